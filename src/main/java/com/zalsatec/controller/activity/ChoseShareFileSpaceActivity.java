/*
 * Receives files shared from other apps, or an image-selection request, and lets the user choose
 * one of four cloud spaces as the target. onCreate turns ACTION_SEND or ACTION_SEND_MULTIPLE
 * stream URIs into local files, keeping only existing files outside the app's own data directory,
 * and asks for login when no user id is set. A space click opens either the upload folder picker
 * or the file browser in image mode, depending on chooseType. When the folder picker returns a
 * destination, one upload task per shared file is queued with TransmissionManager; an image result
 * is passed straight back to the caller.
 */
package com.zalsatec.controller.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsatec.AppContext;
import com.zalsatec.Constants;
import com.zalsatec.controller.BaseFragmentActivity;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.model.trans.TransmissionManager;
import com.zalsatec.util.tools.Params;
import com.torlazo.zalsatec.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 优先选择四种空间的入口，选择目录上传
 * 
 * @see ShareUploadPositionActivity
 */
public class ChoseShareFileSpaceActivity extends BaseFragmentActivity {
    /**
     * Request codes; onActivityResult uses them to tell the folder picker, login and image browser
     * results apart.
     */
    final private int TO_CHOOSE_POSITION = 0;
    final private int TO_LOGIN = 1;
    final private int TO_CHOOSE_IMAG = 2;
    private View chose_disk = null;
    private View chose_personalfile = null;
    private View chose_personalshare = null;
    private View chose_receivedshare = null;
    private ImageView back = null;
    private TextView title = null;
    /**
     * Filled only in onCreate and read when the folder picker returns, so every queued upload
     * comes from this list.
     */
    private List<File> shareFileList = new ArrayList<>();
    private Params mParams;
    private TextView tv_chose_disk, tv_chose_personalfile;
    private Pattern uriPattern = Pattern.compile("^content://.+");
    private int chooseType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chose_file_type);
        mParams = Params.getInstance();
        Intent intent = getIntent();

        // Folder selection is the default when the caller passes no select type; image mode skips
        // the shared-file collection entirely.
        chooseType = intent.getIntExtra(Constants.FILE_SELECT_TYPE, Constants.SELECT_TYPE_FOLDER);
        String action = intent.getAction();
        String type = intent.getType();
        if (chooseType != Constants.SELECT_TYPE_IMAGE) {
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri != null) {
                    String path = getRealPathFromURI(uri);
                    // A null path becomes an empty file name, which fails exists() and so is
                    // dropped like any missing file.
                    File shareFile = new File(path == null ? "" : path);
                    if (shareFile.exists() && !isAppPrivateFile(shareFile)) {
                        shareFileList.add(shareFile);
                    }
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
                ArrayList<Uri> uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                // A send-multiple intent without a stream list is treated as an empty share.
                if (uriList == null) {
                    uriList = new ArrayList<>();
                }
                for (Uri uri : uriList) {
                    if (uri != null) {
                        String path = getRealPathFromURI(uri);
                        File shareFile = new File(path == null ? "" : path);
                        if (shareFile.exists() && !isAppPrivateFile(shareFile)) {
                            shareFileList.add(shareFile);
                        }
                    }
                }
            }
            // With nothing usable, a toast naming the app is shown and finish() is requested; the
            // rest of onCreate still runs before the activity closes.
            if (shareFileList.size() == 0) {
                Toast.makeText(this, getString(R.string.share_receive_nosupport, getString(com.lm.artifex.mupdfdemo.R.string.app_name)), Toast.LENGTH_SHORT)
                        .show();
                finish();
            }
        }
        chose_disk = findViewById(R.id.chose_disk);
        chose_disk.setVisibility(View.VISIBLE);
        tv_chose_disk = (TextView) findViewById(R.id.tv_chose_disk);
        tv_chose_disk.setText(Params.getInstance().getCompanySpaceName());

        chose_personalfile = findViewById(R.id.chose_personalfile);
        tv_chose_personalfile = (TextView) findViewById(R.id.tv_chose_personalfile);
        tv_chose_personalfile.setText(Params.getInstance().getSelfSpaceName());

        chose_personalshare = findViewById(R.id.chose_personalshare);
        chose_receivedshare = findViewById(R.id.chose_receivedshare);
        chose_receivedshare.setVisibility(View.VISIBLE);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        // On the public cloud an admin sees only the company space, so uploads can go only there.
        if (mParams.isLoginPublicCloud()) {
            if ("admin".equals(mParams.getUserRole())) {
                chose_personalfile.setVisibility(View.GONE);
                chose_personalshare.setVisibility(View.GONE);
                chose_receivedshare.setVisibility(View.GONE);
            }
        }
        chose_disk.setOnClickListener(this);
        chose_personalfile.setOnClickListener(this);
        chose_personalshare.setOnClickListener(this);
        chose_receivedshare.setOnClickListener(this);
        back.setOnClickListener(this);
        title.setText(R.string.chose_upload_position);
        // An empty user id means not logged in; the login screen is opened with a flag and its
        // result arrives under TO_LOGIN.
        if (TextUtils.isEmpty(AppContext.userId)) {
            Intent i = new Intent(this, AuthActivity.class);
            i.putExtra("tosharefilespace", true);
            startActivityForResult(i, TO_LOGIN);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chose_disk:
                toChoseUploadPosition("ent");
                break;

            case R.id.chose_personalfile:
                toChoseUploadPosition("self");
                break;

            case R.id.chose_personalshare:
                toChoseUploadPosition("share_out");
                break;

            case R.id.chose_receivedshare:
                toChoseUploadPosition("share_in");
                break;
            case R.id.back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Only the folder and image select types launch anything; any other chooseType makes a space
     * click do nothing.
     */
    public void toChoseUploadPosition(String path_type) {
        if (chooseType == Constants.SELECT_TYPE_FOLDER) {
            Intent inIntent = new Intent(this, ShareUploadPositionActivity.class);
            inIntent.putExtra("com.zalsatec.intent.extra.PATH_TYPE", path_type);
            startActivityForResult(inIntent, TO_CHOOSE_POSITION);
        } else if (chooseType == Constants.SELECT_TYPE_IMAGE) {
            FileEntity fileEntity = new FileEntity();
            // The browser opens at the root of the chosen space.
            fileEntity.path = "/";
            fileEntity.pathType = path_type;
            Intent intent = new Intent(this, FileBrowserActivity.class);
            intent.putExtra("OpenFolder", fileEntity);
            intent.putExtra(Constants.FILE_SELECT_TYPE, Constants.SELECT_TYPE_IMAGE);
            startActivityForResult(intent, TO_CHOOSE_IMAG);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The folder picker reports a chosen destination with result code 0; if it returns no
        // destination, the activity stays open.
        if (requestCode == TO_CHOOSE_POSITION && resultCode == 0) {
            FileEntity destination = data == null ? null
                    : (FileEntity) data.getSerializableExtra("com.zalsatec.intent.extra.SHARE_TYPE_DESTINATION");
            if (destination != null) {
                ArrayList<TaskInfo> mUploadTaskInfos = new ArrayList<>();
                for (File file : shareFileList) {
                    TaskInfo taskInfo = new TaskInfo();
                    // The local absolute path doubles as the task id, so distinct files give
                    // distinct ids, while the same file shared twice gives equal ids.
                    taskInfo.id = file.getAbsolutePath();
                    taskInfo.direction = TaskInfo.Direction.U.toString();
                    taskInfo.local_path = file.getAbsolutePath();
                    taskInfo.remote_path = destination.path;
                    taskInfo.state = TaskInfo.State.STATE_NEW;
                    // Every task starts in STATE_NEW with the current time; the remote fields all
                    // come from the chosen destination folder.
                    taskInfo.time = System.currentTimeMillis();
                    taskInfo.uid = AppContext.userId;
                    taskInfo.path_type = destination.pathType;
                    taskInfo.from = destination.from;
                    taskInfo.prefix_neid = destination.prefix_neid;
                    taskInfo.neid = destination.neid;
                    mUploadTaskInfos.add(taskInfo);
                }
                // All tasks are handed over in one call before the screen closes.
                TransmissionManager.getInstance().addTask(mUploadTaskInfos);
                finish();
            }
        } else if (requestCode == TO_LOGIN && resultCode == 1) {
            // 登陆成功
        } else if (requestCode == TO_CHOOSE_IMAG && resultCode == RESULT_OK) {
            if (data != null) {
                // The browser's result intent is returned unchanged to whoever launched this
                // activity.
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * Compares canonical paths, so paths with ".." or symbolic links are compared in resolved
     * form. The separator is appended so a sibling is not matched: with a data dir of "/d/app",
     * "/d/app/f" counts as private but "/d/apple/f" does not. Any IOException counts as private,
     * so the file is skipped.
     */
    private boolean isAppPrivateFile(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    public String getRealPathFromURI(Uri contentUri) {
        String res = contentUri.getPath();
        Matcher m = uriPattern.matcher(contentUri.toString());
        if (m.matches()) {
            String[] proj = {MediaStore.Images.Media.DATA};
            // For content URIs the MediaStore DATA column replaces that path when the query
            // returns a row containing the column; otherwise the URI's own path is kept.
            Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column_index >= 0) {
                    res = cursor.getString(column_index);
                }
            }
            // The cursor is closed whether or not a row was found.
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }
}
