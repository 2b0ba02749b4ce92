/*
 * Captures a photo with the system camera app into a new file under the public Pictures directory,
 * shows a downscaled and EXIF-rotated preview, and on confirmation queues that file for upload
 * into the folder passed in the launching intent. onCreate starts the camera only on a fresh
 * launch. The target Uri and File are saved in onSaveInstanceState and restored, so
 * onActivityResult and the preview still work after the activity is recreated. getOutputMediaFile
 * sets pictureFile, which the upload button, the saved state and the preview all share. Decoding
 * runs in BitmapWorkerTask through decodeSampledBitmapFromFile, calculateInSampleSize and
 * rotateBitmap.
 */
package com.zalsatec.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalsatec.AppContext;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.model.trans.TransmissionManager;
import com.zalsatec.util.tools.Params;
import com.zalsatec.util.tools.StringUtils;
import com.torlazo.zalsatec.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TakePictureActivity extends Activity {
    /**
     * Matched in onActivityResult to recognise the camera's reply; replies with other request
     * codes are ignored there.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    /**
     * Destination folder for the upload, read from the "parent_file" intent extra; when it is null
     * the upload button only closes the activity.
     */
    private FileEntity parentFile;
    private Button upload_camera_pic;
    private ImageView btnBack;
    private ImageView showPic;
    private EditText etRename;
    /**
     * Where the camera app is told to write the photo; onActivityResult reads the path back from
     * it, so it has to survive recreation through the saved state.
     */
    private Uri fileUri;
    /**
     * The same target as a File, set as a side effect of getOutputMediaFile; while it is null the
     * upload button queues nothing.
     */
    private File pictureFile;
    /**
     * Lets only the first tap on the rename field select all of its text.
     */
    private boolean firstTimeEdit = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_takepictureactivity);
        init();
        // 获取传递数据:FileEntity
        parentFile = (FileEntity) getIntent().getSerializableExtra("parent_file");
        // A null bundle means a fresh launch, so the camera is started; after recreation the
        // camera was already launched, and only the saved target is restored so no second capture
        // starts.
        if (savedInstanceState == null) {
            takePicture();
        } else {
            fileUri = savedInstanceState.getParcelable("file_uri");
            pictureFile = (File) savedInstanceState.getSerializable("picture_file");
            if (pictureFile != null && pictureFile.exists()) {
                // The preview is redrawn only if the photo was actually written; a missing file
                // leaves the view empty.
                new BitmapWorkerTask(showPic).execute(pictureFile.getPath());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are stored so that a recreated instance can still find the photo the camera
        // was asked to write.
        outState.putParcelable("file_uri", fileUri);
        outState.putSerializable("picture_file", pictureFile);
    }

    private void init() {
        upload_camera_pic = (Button) findViewById(R.id.upload_camera_pic);
        btnBack = (ImageView) findViewById(R.id.iv_back);
        showPic = (ImageView) findViewById(R.id.show_pic);
        etRename = (EditText) findViewById(R.id.et_rename);
        upload_camera_pic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a photo file or a destination folder nothing is queued, but the activity
                // still finishes below.
                if (pictureFile != null && parentFile != null) {
                    ArrayList<TaskInfo> tasks = new ArrayList<TaskInfo>();
                    FileEntity tofile = parentFile;
                    TaskInfo task = new TaskInfo();
                    // The local path doubles as the task id, so one captured file maps to one
                    // task.
                    task.id = pictureFile.getPath();
                    String toName = etRename.getText().toString().trim();
                    // A blank or whitespace-only name leaves upload_name unset, so the task keeps
                    // the default that TaskInfo gives it.
                    if (!TextUtils.isEmpty(toName)) {
                        task.upload_name = toName;
                    }
                    task.direction = TaskInfo.Direction.U.toString();
                    task.local_path = pictureFile.getPath();
                    task.remote_path = parentFile.path;
                    task.state = TaskInfo.State.STATE_NEW;
                    task.time = System.currentTimeMillis();
                    task.uid = AppContext.userId;
                    task.path_type = tofile.pathType;
                    task.from = tofile.from;
                    task.prefix_neid = tofile.prefix_neid;
                    task.neid = parentFile.neid;
                    tasks.add(task);
                    // Tasks are handed over only when the TransmissionManager singleton is
                    // initialized; otherwise the task is dropped without notice.
                    if (!tasks.isEmpty() && TransmissionManager.getInstance().isInitialized()) {
                        TransmissionManager.getInstance().addTask(tasks);
                    }
                }
                // Runs on every tap, whether or not a task was queued.
                finish();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the same text again and calling selectAll highlights the suggested name,
                // so the first keystroke replaces it; later taps place the cursor normally.
                if (firstTimeEdit) {
                    ((EditText) v).setText(((EditText) v).getText().toString());
                    ((EditText) v).selectAll();
                    firstTimeEdit = false;
                }
            }
        });
    }

    /**
     * Picks a downsampling factor from options, which must already hold outWidth and outHeight
     * from a bounds-only decode. Each side is divided by its requested size and rounded, and the
     * shorter side's ratio is returned. For a 4000x3000 photo and 600x600 requested: heightRatio =
     * round(5.0) = 5, widthRatio = round(6.67) = 7; the width is larger, so 5 is returned, giving
     * about 800x600. An image no larger than the request on either side gets 1, meaning no
     * downsampling.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 原图片的高度和宽度
        final int progectHeight = options.outHeight;
        final int progectWidth = options.outWidth;
        int inSampleSize = 1;

        if (progectHeight > reqHeight || progectWidth > reqWidth) {

            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) progectHeight
                    / (float) reqHeight);
            final int widthRatio = Math.round((float) progectWidth
                    / (float) reqWidth);
            // Using the shorter side's ratio keeps that side near the requested size, so the
            // longer side comes out roughly at or above its request.
            inSampleSize = (progectWidth > progectHeight) ? heightRatio
                    : widthRatio;

        }
        return inSampleSize;
    }

    public Bitmap decodeSampledBitmapFromFile(String filePath, int reqWidth,
                                              int reqHeight) {

        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass: with inJustDecodeBounds set, decodeFile fills only outWidth and outHeight
        // and allocates no pixels, which is what calculateInSampleSize reads.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        // Second pass decodes the pixels at the reduced size; inJustDecodeBounds has to be cleared
        // first, or no bitmap comes back.
        Bitmap src = BitmapFactory.decodeFile(filePath, options);

        // Rotation reads EXIF data from the same path, so it is attempted only while the file is
        // present.
        if (new File(filePath).exists()) {
            src = rotateBitmap(src, filePath);
        }

        return src;
    }

    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = getOutputMediaFileUri();
        // With nowhere to store the photo, the camera is never started and the screen closes.
        if (fileUri == null) {
            finish();
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    private Uri getOutputMediaFileUri() {
        File mediaFile = getOutputMediaFile();
        // A file: Uri that points at the exact file the camera should write.
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    private File getOutputMediaFile() {
        File mediaStorageDir = null;
        try {
            // Photos go into a fixed subfolder of the shared Pictures directory.
            mediaStorageDir = new File(
                    Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "LenovoCloudCamera");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()
                && !mediaStorageDir.mkdirs()) {
            // The folder is created on first use; if it cannot be created there is no target, and
            // null is returned.
            return null;
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // The file name is the user name, an underscore, a timestamp to the second and ".jpg".
        String userName = Params.getInstance().getUserName();
        // Assigning the field here is what lets the upload button and onSaveInstanceState see the
        // target.
        pictureFile = new File(mediaStorageDir.getPath()
                + File.separator + userName + "_" + timeStamp + ".jpg");

        return pictureFile;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            //如果拍摄成功
            if (RESULT_OK == resultCode) {
                // The camera writes to the EXTRA_OUTPUT location, so the photo is read from the
                // saved fileUri rather than from data.
                String path = fileUri.getPath();
                BitmapWorkerTask task = new BitmapWorkerTask(showPic);
                task.execute(path);

                // The rename box is prefilled with the file name, shortened by the length of
                // StringUtils.getFileType's result plus one character for the dot; if that result
                // is "jpg" for "name.jpg", then 8 - 3 - 1 = 4 leaves "name".
                String fileName = StringUtils.extractFilename(path);
                // 去文件后缀
                etRename.setText(fileName.substring(0, fileName.length() - StringUtils.getFileType(fileName).length() - 1));

            } else if (resultCode == RESULT_CANCELED) {// 取消拍摄
                // Cancelling, like any other result code, closes the screen without a photo.
                finish();
            } else {
                finish();
            }
        }
    }

    /**
     * Decodes the preview off the UI thread in doInBackground and hands the bitmap to
     * onPostExecute, which runs on the UI thread.
     */
    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Weak, so a pending decode does not keep the ImageView, and through it the activity, from
         * being collected.
         */
        private final WeakReference<ImageView> imageViewReference;
        private String data = null;

        public BitmapWorkerTask(ImageView imageView) {
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        // 后台加载图片
        @Override
        protected Bitmap doInBackground(String... params) {
            data = params[0];
            // 600x600 is the target handed to calculateInSampleSize, not an exact output size.
            return decodeSampledBitmapFromFile(data, 600, 600);
        }

        // 设置到ImageView
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The bitmap is set only if decoding produced one and the view still exists.
            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Returns the bitmap turned upright according to the file's EXIF orientation; when no rotation
     * is needed the input bitmap is returned unchanged.
     */
    public Bitmap rotateBitmap(Bitmap resizeBitmap, String picImgpath) {
        /**
         * 首先调用方法getPicRotate获取旋转角度
         */
        int rotate = getPicRotate(picImgpath);

        /**
         * 如果需要进行旋转
         */
        if (rotate > 0) {
            /**
             * 调用Matrix类的Matrix()方法，实例化对象matrix
             */
            Matrix matrix = new Matrix();
            /**
             * 调用matrix类的setRotate()方法指定旋转角度
             *
             */
            matrix.setRotate(rotate);
            /**
             * 调用Bitmap类的createBitmap()方法创建旋转后的Bitmap对象
             */
            Bitmap rBitmap = Bitmap.createBitmap(resizeBitmap, 0, 0, resizeBitmap.getWidth(),
                    resizeBitmap.getHeight(), matrix, true);

            /**
             *     判断新的bitmap是否为空，如果非空证明已经旋转过了，需要把传入bitmap进行释放内存
             */
            if (rBitmap != null) {
                // The unrotated bitmap is recycled once the rotated one exists, so only one
                // full-size bitmap stays in memory; callers must use the return value, not the
                // argument.
                resizeBitmap.recycle();
                resizeBitmap = rBitmap;
            }
        }
        return resizeBitmap;
    }


    /**
     *     判断图片文件的旋转角度
     * @param picImgpath 图片文件路径
     * @return 旋转角度
     */
    private int getPicRotate(String picImgpath) {
        // Stays 0 for normal, missing or other orientation values, mirrored ones included, so such
        // images are not rotated.
        int degree = 0;
        try {
            /* 实例化定义ExifInterface */
            ExifInterface exifInterface = new ExifInterface(picImgpath);
            /* 取得跟图片有关TAG_ORIENTATION属性的TAG内容 */
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

            /* 判断如果需要旋转 */
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            // A file whose EXIF data cannot be read is logged and treated as needing no rotation.
            e.printStackTrace();
        }
        return degree;
    }
}
