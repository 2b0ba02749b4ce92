/*
 * Shows a swipeable full-screen preview of the photos held by PhotoPreviewHelper, with a title bar
 * that shows the name and an "n/total" index, and a bottom bar of file actions. The pager adapter
 * keeps one ImageData per file, which records how far a download of the original image has got.
 * Each page first shows a scaled image from ImageLoader, or a GIF, and can then ask
 * FileOperationHelper to download the original. Progress and completion of that download arrive
 * through the TaskListener callbacks, which are registered between onStart and onStop, and are
 * written into ImageData before the page is redrawn. When FileOperationHelper reports deleted
 * files, they are removed from the adapter and from the shared photo list, and the preview moves
 * to a neighbouring photo or closes when none are left.
 */
package com.zalsatec.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsatec.AppContext;
import com.zalsatec.Constants;
import com.zalsatec.controller.helper.FileOperationHelper;
import com.zalsatec.controller.helper.PhotoPreviewHelper;
import com.zalsatec.model.Favorite;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.interfaces.IFileOperationListener;
import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.model.trans.TaskListener;
import com.zalsatec.model.trans.TransmissionManager;
import com.zalsatec.util.FilePreviewUtil;
import com.zalsatec.util.Storage;
import com.zalsatec.util.image.AsyncImageOperation;
import com.zalsatec.util.image.ImageLoader;
import com.zalsatec.util.tools.Tools;
import com.zalsatec.view.GifViewLayout;
import com.zalsatec.view.MyViewPager;
import com.zalsatec.view.glimageview.GLImageView;
import com.zalsatec.view.glimageview.SimpleGLImageProgram;
import com.torlazo.zalsatec.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives page changes from the pager, results of file operations from FileOperationHelper, and
 * transfer-task updates from TransmissionManager.
 */
public class PreviewPhotoActivity extends Activity implements
        ViewPager.OnPageChangeListener, IFileOperationListener,
        TaskListener {

    private ImageView mBackButton;

    private FrameLayout mTitleBar;

    private TextView mTitle;

    private TextView mPageIndex;

    /**
     * Index of the page the user is on; kept in step by onPageSelected and stepped back by
     * notifyDataChange after a deletion.
     */
    private int mCurrentPosition = 0;

    private MyViewPager mViewPager;

    private ImagePagerAdapter mImagePagerAdapter;

    /**
     * Created on the main thread, so runnables posted through it, such as the delayed hiding of
     * the scaled image, run on the UI thread.
     */
    private Handler mHandler = new Handler();

    private LinearLayout mBottomActionBar;

    private ImageView mDownloadButton;

    private ImageView mDeleteButton;

    private ImageView mCollectButton;

    private ImageView mPropertyButton;

    private ImageView mCommentButton;

    private ImageView mShareButton;

    private ImageView mPastVersionOpenButton;

    private ImageView mPastVersionDownButton;

    private ImageView mPastVersionSetCurrentButton;

    private LinearLayout mPasrVersionBottomBar;

    /**
     * The file that every bottom-bar action works on; replaced on each page change and after each
     * deletion.
     */
    private FileEntity mCurrentFile;

    /**
     * Read from the intent; used only as the first argument when an older version is restored as
     * the current one.
     */
    private FileEntity parentFile;

    private FileOperationHelper mFileOperationHelper;

    /**
     * When true, the bottom action bar is hidden, the footer is not attached to page views and no
     * recent-browse record is written.
     */
    private boolean isNotePreview;

    /**
     * When true, the past-version bar replaces the normal action bar, and downloading the original
     * image is not offered.
     */
    private boolean isPastVersionPreview;

    private boolean isCurrentVersion;

    /**
     * Number of slots in mViewList; the view for page p is stored at slot p % VIEW_SIZE.
     */
    private int VIEW_SIZE = 3;

    /**
     * Replaced in initPagerViews by a list that already holds VIEW_SIZE views, because
     * ArrayList.set in instantiateItem needs the slot to exist.
     */
    private List<View> mViewList = new ArrayList<View>(VIEW_SIZE);

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_image_pager);
        // Every mode flag defaults to false, which gives the normal preview with the full action
        // bar.
        isNotePreview = getIntent()
                .getBooleanExtra("is_note_preview", false);
        isPastVersionPreview = getIntent().getBooleanExtra(
                "is_pastverion_preview", false);
        isCurrentVersion = getIntent().getBooleanExtra(
                "is_current_version", false);
        parentFile = (FileEntity)getIntent().getSerializableExtra("filentity_parentfile");
        // The bars must exist before initViewPager runs, because it passes them to the pager as
        // header and footer.
        initTitleBar();
        initBottomActionBar();
        // PhotoPreviewHelper must already hold the photo list and start position before this
        // activity is launched; initViewPager also sets mCurrentFile, which the next lines read.
        initViewPager(PhotoPreviewHelper.getDisplayPhotos(),
                PhotoPreviewHelper.getStartPosition());
        // The index is shown one-based, so a start position of 0 in a list of 8 photos displays
        // "1/8".
        mTitle.setText(mCurrentFile.name);
        mPageIndex
                .setText(String.valueOf(PhotoPreviewHelper.getStartPosition() + 1)
                        + "/"
                        + String.valueOf(mImagePagerAdapter.getCount()));
        setCollectionButtonState();
        // Created last; it is used only by click handlers and page views, which cannot run before
        // onCreate returns.
        mFileOperationHelper = new FileOperationHelper(this, this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Progress and completion callbacks are delivered only while the activity is started;
        // transfers that finish while it is stopped are not reflected in ImageData.
        TransmissionManager.getInstance().registerTaskListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        TransmissionManager.getInstance().unregisterTaskListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases cached images held by ImageLoader when the preview goes away.
        ImageLoader.clearCache(2);
    }

    private void initTitleBar() {
        mTitleBar = (FrameLayout)findViewById(R.id.preview_header);
        mTitle = (TextView)findViewById(R.id.photo_name);
        mPageIndex = (TextView)findViewById(R.id.photo_index);
        mBackButton = (ImageView)findViewById(R.id.preview_back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Looks up the action buttons, chooses which bars are shown for the current mode, and sends
     * every action to mOnClickListener.
     */
    private void initBottomActionBar() {
        mBottomActionBar = (LinearLayout)findViewById(R.id.bar);
        mDownloadButton = (ImageView)findViewById(R.id.photo_file_download);
        mCollectButton = (ImageView)findViewById(R.id.photo_file_collection);
        mDeleteButton = (ImageView)findViewById(R.id.photo_file_delete);
        mShareButton = (ImageView)findViewById(R.id.photo_file_share);
        mPropertyButton = (ImageView)findViewById(R.id.photo_file_property);
        mCommentButton = (ImageView)findViewById(R.id.photo_file_comment);
        // Only one of the comment and property entries is made visible, depending on the build
        // flag.
        if (Constants.FILE_COMMENT) {
            this.findViewById(R.id.ll_comment).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.ll_property).setVisibility(View.VISIBLE);
        }
        if (isNotePreview) {
            mBottomActionBar.setVisibility(View.GONE);
        }
        mPasrVersionBottomBar = (LinearLayout)findViewById(R.id.pastverion_bottom_bar);
        mPastVersionOpenButton = (ImageView)findViewById(R.id.pastversion_file_open);
        mPastVersionDownButton = (ImageView)findViewById(R.id.pastversion_file_download);
        mPastVersionSetCurrentButton = (ImageView)findViewById(R.id.pastversion_file_setcurrent);

        // In past-version mode the normal bar is hidden even when it was already hidden for a note
        // preview, so only the past-version bar remains.
        if (isPastVersionPreview) {
            mPasrVersionBottomBar.setVisibility(View.VISIBLE);
            mBottomActionBar.setVisibility(View.GONE);
        }
        // The open button of the past-version bar is always hidden.
        mPastVersionOpenButton.setVisibility(View.GONE);

        // A version that is already current cannot be set as current again.
        if (isCurrentVersion) {
            mPastVersionSetCurrentButton.setEnabled(false);
        }
        mDownloadButton.setOnClickListener(mOnClickListener);
        mCollectButton.setOnClickListener(mOnClickListener);
        mDeleteButton.setOnClickListener(mOnClickListener);
        mShareButton.setOnClickListener(mOnClickListener);
        mPropertyButton.setOnClickListener(mOnClickListener);
        mCommentButton.setOnClickListener(mOnClickListener);
        mPastVersionDownButton.setOnClickListener(mOnClickListener);
        mPastVersionSetCurrentButton.setOnClickListener(mOnClickListener);
    }

    /**
     * Builds the adapter from the file list, attaches the bar that matches the mode as the pager
     * footer, and moves to the start page.
     */
    private void initViewPager(ArrayList<FileEntity> files, int position) {
        mViewPager = (MyViewPager)findViewById(R.id.pager);
        mImagePagerAdapter = new ImagePagerAdapter(this);
        mImagePagerAdapter.set(files);
        mViewPager.setAdapter(mImagePagerAdapter);
        mViewPager.setHeader(mTitleBar);
        if (isPastVersionPreview) {
            mViewPager.setFooter(mPasrVersionBottomBar);
        } else {
            mViewPager.setFooter(mBottomActionBar);
        }
        // setCurrentItem is called before the listener is attached, so onPageSelected does not
        // fire for the start page and no recent-browse record is written for it.
        mViewPager.setCurrentItem(position);
        mCurrentPosition = position;
        // mCurrentFile is set only when the start position falls inside the list; with 3 files a
        // position of 3 would leave it unset.
        if (files.size() > position) {
            mCurrentFile = mImagePagerAdapter.data.get(position).mFileInfo;
        }
        mViewPager.setOnPageChangeListener(this);
        mViewPager.hideHeaderAndFooterDelay();

        initPagerViews();
    }

    /**
     * Fills each of the VIEW_SIZE slots with a view so that instantiateItem can replace them with
     * ArrayList.set.
     */
    private void initPagerViews() {
        mViewList = new ArrayList<View>();
        for (int i = 0; i < VIEW_SIZE; i++) {
            ViewGroup contentView = (ViewGroup)View.inflate(
                    mViewPager.getContext(), R.layout.item_pager_image, null);
            mViewList.add(contentView);
        }
    }

    /**
     * 删除文件信息
     * 
     * @param files
     */
    private void remove(List<FileEntity> files) {
        // Files are matched by path and only the first match is removed from each list; a path
        // that is in neither list is ignored.
        mImagePagerAdapter.remove(files);
        // The list held by PhotoPreviewHelper is edited in place, so it stays in step with the
        // adapter.
        ArrayList<FileEntity> photos = PhotoPreviewHelper.getDisplayPhotos();
        for (FileEntity file : files) {
            for (int i = 0, size = photos.size(); i < size; i++) {
                FileEntity f = photos.get(i);
                if (f.path.equals(file.path)) {
                    photos.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * 删除文件信息后，页面信息刷新
     */
    private void notifyDataChange() {
        // Deletion results may arrive off the main thread, so the title, index and pager are
        // updated on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mImagePagerAdapter.getCount() > 0) {
                    // Example: with 5 photos and the user on index 3, a deletion leaves 4 photos
                    // and moves to index 2, showing "3/4". At index 0 the position stays at 0,
                    // which now holds the photo that followed.
                    if (mCurrentPosition != 0) {
                        // 回到上一张图片
                        mCurrentPosition = mCurrentPosition - 1;
                        mCurrentFile = mImagePagerAdapter.data
                                .get(mCurrentPosition).mFileInfo;
                    } else {
                        // 当前在第一张图片位置，删除后自动切换下一张图片填补空位
                        mCurrentFile = mImagePagerAdapter.data
                                .get(mCurrentPosition).mFileInfo;
                    }
                    mTitle.setText(mCurrentFile.name);
                    mPageIndex.setText(String.valueOf(mCurrentPosition + 1)
                            + "/"
                            + String.valueOf(mImagePagerAdapter.getCount()));
                    setCollectionButtonState();
                    // Clearing the remembered primary position makes the next setPrimaryItem call
                    // start the original-image load again, even though the index number may be the
                    // same.
                    mImagePagerAdapter.mCurrentPos = -1;
                    // getItemPosition returns POSITION_NONE, so this rebuilds every page from the
                    // edited data.
                    mImagePagerAdapter.notifyDataSetChanged();
                    mViewPager.setCurrentItem(mCurrentPosition);
                } else {
                    // The last photo was deleted, so the preview closes.
                    finish();
                }
            }
        });
    }

    private void photoDataChanged(List<FileEntity> files) {
        remove(files);
        notifyDataChange();
    }

    public void onPageScrollStateChanged(int arg0) {

    }

    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Updates the current file and the title bar for the newly selected page and, outside note
     * preview, records the file as recently browsed.
     */
    public void onPageSelected(int position) {
        mCurrentPosition = position;
        mCurrentFile = mImagePagerAdapter.data.get(position).mFileInfo;

        if (!isNotePreview) {
            Favorite recentBrowse = Favorite.fromFileEntity(mCurrentFile);
            // When a stored record already exists, its collection flag, creation time, online id,
            // title and type are copied across, so saving the recent-browse fields does not
            // overwrite them.
            if (recentBrowse.exists()) {
                Favorite select = Favorite.select(recentBrowse.neid,
                        AppContext.userId);
                recentBrowse.collection = select.collection;
                recentBrowse.ctime = select.ctime;
                recentBrowse.online_id = select.online_id;
                recentBrowse.title = select.title;
                recentBrowse.type = select.type;
            }
            recentBrowse.recentBrowse = 1;
            // The current time is passed in whole seconds, for example 1700000000123 ms becomes
            // "1700000000".
            recentBrowse.latestTime = Tools.timeStamp2Date(
                    String.valueOf(System.currentTimeMillis() / 1000), "");
            recentBrowse.saveOrUpdate();
        }

        mTitle.setText(mCurrentFile.name);
        mPageIndex.setText(String.valueOf(position + 1) + "/"
                + String.valueOf(mImagePagerAdapter.getCount()));
        setCollectionButtonState();

    }

    /**
     * The icon reflects the bookmark flag only when collections are kept online; otherwise the
     * icon is left as the layout sets it.
     */
    private void setCollectionButtonState() {
        if (Constants.ONLINE_COLLECTION) {
            setCollectButtonDrawable(mCurrentFile.is_bookmark);
        }
    }

    /**
     * Chooses the cancel-collection icon for a file that is already collected and the collect icon
     * for one that is not.
     */
    private void setCollectButtonDrawable(boolean iscollected) {
        Drawable imageCollect;
        if (iscollected) {
            imageCollect = AppContext
                    .getInstance()
                    .getResources()
                    .getDrawable(
                            R.drawable.bottom_calcel_collection_img);
        } else {
            imageCollect = AppContext.getInstance().getResources()
                    .getDrawable(R.drawable.bottom_collection_img);
        }
        mCollectButton.setBackgroundDrawable(imageCollect);
    }

    /**
     * 下载，删除，分享，收藏等动作的响应事件
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every action works on mCurrentFile, the file on the page that is showing.
            if (view == mDownloadButton) {
                mFileOperationHelper.downloadFile(mCurrentFile);
            } else if (view == mCollectButton) {
                // Without online collections the file is collected locally; with them, the
                // bookmark flag decides between cancelling and adding.
                if (!Constants.ONLINE_COLLECTION) {
                    mFileOperationHelper
                            .collectFileOnNative(mCurrentFile);
                } else {
                    if (mCurrentFile.is_bookmark) {
                        ArrayList<Favorite> currentFavorites = new ArrayList<Favorite>();
                        // The stored record for this file and user is looked up; when there is
                        // none, an empty list is passed on to the cancel call.
                        Favorite select = Favorite.select(
                                mCurrentFile.neid,
                                AppContext.userId);
                        if (select != null) {
                            currentFavorites.add(select);
                        }
                        mFileOperationHelper
                                .cancelOnlineCollection(
                                        currentFavorites,
                                        new FileOperationHelper.OnlineCancelCollectSuccessListener() {
                                            @Override
                                            public void onlineCancelCollectSuccess(
                                                    List<Favorite> files) {
                                                // The flag and icon change only in the success
                                                // callback, so a failed request leaves the button as
                                                // it was.
                                                mCurrentFile.is_bookmark = false;
                                                setCollectButtonDrawable(false);
                                            }
                                        });
                    } else {
                        mFileOperationHelper
                                .onlineCollectionFile(
                                        mCurrentFile,
                                        new FileOperationHelper.OnlineCollectionSuccessListener() {
                                            @Override
                                            public void onlineCollectionSuccess() {
                                                mCurrentFile.is_bookmark = true;
                                                setCollectButtonDrawable(true);
                                                Toast.makeText(
                                                        PreviewPhotoActivity.this,
                                                        R.string.file_collect_success,
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                            }

                                        });
                    }
                }
            } else if (view == mDeleteButton) {
                mFileOperationHelper.deleteFile(mCurrentFile);
            } else if (view == mShareButton) {
                mFileOperationHelper.shareFile(mCurrentFile);
            } else if (view == mPropertyButton) {
                mFileOperationHelper.showFileProperty(mCurrentFile);
            } else if (view == mCommentButton) {
                // Files the user may not comment on get a message instead of the comment screen.
                if (mCurrentFile.canComment()) {
                    Intent i = new Intent(PreviewPhotoActivity.this,
                            CommentActivity.class);
                    i.putExtra("file", mCurrentFile);
                    startActivity(i);
                } else {
                    Toast.makeText(PreviewPhotoActivity.this,
                            R.string.no_permission_comment,
                            Toast.LENGTH_SHORT).show();
                }
            } else if (view == mPastVersionDownButton) {
                mFileOperationHelper.downloadPastVersionFiles(mCurrentFile);
            } else if (view == mPastVersionSetCurrentButton) {
                // Restores this version under parentFile, identified by its path, neid and
                // revision.
                mFileOperationHelper.restoreOldVersion(parentFile,
                        mCurrentFile.path, mCurrentFile.neid,
                        mCurrentFile.rev,
                        null);
            }
        }
    };

    @Override
    public void onFileDeleted(List<FileEntity> deletedFiles) {
        // Deleted files leave the pager, and the view moves to a neighbouring photo.
        photoDataChanged(deletedFiles);
    }

    @Override
    public void onOfflineFileDeleted(FileEntity files) {

    }

    @Override
    public void onCreateFolderSucceeded(FileEntity newFolder) {

    }

    @Override
    public void onMoveFilesFinished(List<FileEntity> files) {

    }

    @Override
    public void onCopyFilesFinished() {

    }

    @Override
    public void onCopyFilesSucceeded() {

    }

    @Override
    public void onStateChanged(TaskInfo task) {
        // Only completed download tasks count, and the task id is passed on as the path to match
        // against the adapter's files.
        if (task.state == TaskInfo.State.STATE_COMPLETED && task.direction.equals(TaskInfo.Direction.D.name())) {
            mImagePagerAdapter.onDownloadOriginImageCompleted(task.id);
        }
    }

    @Override
    public void onProgressChanged(TaskInfo task) {
        setProgress(task);
    }

    /**
     * Turns the byte position of a transfer into a percentage and passes it to the adapter.
     */
    public void setProgress(TaskInfo task) {
        int progress = 0;
        if (task.position != task.length) {
            // The long multiply keeps large sizes from overflowing, and the +1 means a transfer
            // that has begun shows at least 1%; position 50 of length 200 gives 50*100/200 + 1 =
            // 26.
            progress = (int)(task.position * 100L / task.length) + 1;
        } else {
            progress = 100;
        }
        mImagePagerAdapter.updateProgress(task.id, progress);
    }

    /**
     * ViewPager Image Item实现
     */
    public class ImagePagerAdapter extends PagerAdapter {

        private Context context;

        /**
         * One ImageData per file, in pager order; the index into this list is the page position.
         */
        private ArrayList<ImageData> data = new ArrayList<ImageData>();

        /**
         * Position last handled by setPrimaryItem; -1 means none, which makes the next call load
         * again.
         */
        int mCurrentPos = -1;

        public ImagePagerAdapter(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        public void add(ImageData item) {
            data.add(item);
        }

        /**
         * Removes the first item whose path equals the file's path.
         */
        public void remove(FileEntity file) {
            for (int i = 0, size = data.size(); i < size; i++) {
                FileEntity f = data.get(i).mFileInfo;
                if (f.path.equals(file.path)) {
                    data.remove(i);
                    break;
                }
            }
        }

        public void remove(List<FileEntity> files) {
            for (FileEntity file : files) {
                for (int i = 0, size = data.size(); i < size; i++) {
                    FileEntity f = data.get(i).mFileInfo;
                    if (f.path.equals(file.path)) {
                        data.remove(i);
                        break;
                    }
                }
            }
        }

        /**
         * Replaces the contents with one entry per file, each starting in STATE_UNKNOW with
         * progress 0.
         */
        public void set(List<FileEntity> files) {
            data.clear();
            ArrayList<ImageData> list = new ArrayList<ImageData>();
            for (FileEntity file : files) {
                ImageData d = new ImageData();
                d.mFileInfo = file;
                d.mLoadingState = ImageData.STATE_UNKNOW;
                list.add(d);
            }
            data.addAll(list);
        }

        @Override
        public void setPrimaryItem(final ViewGroup container,
                final int position, final Object view) {

            Log.e("PreviewPhotoActivity", "setPrimaryItem:" + position);
            // The pager calls this repeatedly for the same page, so the background decode runs
            // only when the primary position changes.
            if (mCurrentPos == position) {
                return;
            }
            mCurrentPos = position;

            AsyncTask<Void, Void, Bitmap> t = new AsyncTask<Void, Void, Bitmap>() {

                @Override
                protected void onPreExecute() {
                }

                @Override
                protected Bitmap doInBackground(Void... params) {

                    // Only originals that already exist on the device are decoded here;
                    // downloading them is left to the button on the page.
                    FileEntity file = data.get(position).mFileInfo;
                    File f = ImageLoader.getOriginalImage(file);
                    boolean hasOriginalImage = f != null;

                    Bitmap b = null;
                    if (hasOriginalImage) {
                        // If the user has swiped on before the decode starts, the page is skipped,
                        // so a large bitmap is not decoded for a page that is no longer shown.
                        int pos = mViewPager.getCurrentItem();
                        if (position != pos) {
                            Log.e("PreviewPhotoActivity",
                                    "setPrimaryItem skip pos:" + position);
                        } else {
                            b = loadImage(f.getAbsolutePath());
                        }
                    }
                    return b;
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    if (result != null) {
                        // 根据View中的tag还原
                        View v = (View)view;
                        ViewHolder holder = (ViewHolder)v.getTag();
                        // The holder is taken from the tag of the page view passed to
                        // setPrimaryItem, so the bitmap goes to the page that started the load.
                        setOriginalBitmap(container, holder, null, result);
                    }
                }

            };
            t.execute();
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        /**
         * Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so
         * state changes in ImageData reach the views.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Each call inflates a new page, wires its views through a ViewHolder kept as the view's
         * tag, shows the original-image label according to the loading state, and starts loading
         * the image.
         */
        @Override
        public Object instantiateItem(ViewGroup view, final int position) {

            Log.e("PreviewPhotoActivity", "instantiateItem:" + position);

            final FileEntity file = data.get(position).mFileInfo;
            final ViewGroup contentView = (ViewGroup)View.inflate(
                    mViewPager.getContext(), R.layout.item_pager_image, null);
            final ViewHolder holder = new ViewHolder();
            holder.imageView = (GLImageView)contentView
                    .findViewById(R.id.image);
            holder.originalImageView = (GLImageView)contentView
                    .findViewById(R.id.original_image);
            holder.gifView = (GifViewLayout)contentView
                    .findViewById(R.id.gif_view);
            holder.refresh = (Button)contentView
                    .findViewById(R.id.refresh_loading);
            holder.refreshLinearlayout = (LinearLayout)contentView
                    .findViewById(R.id.refresh_linearlayout);
            holder.imageProgress = (FrameLayout)contentView
                    .findViewById(R.id.loading);
            holder.loadOriginView = (TextView)contentView
                    .findViewById(R.id.check_origin_image);
            // Each GLImageView gets its own program instance.
            SimpleGLImageProgram program = new SimpleGLImageProgram();
            holder.imageView.setupRendererWithProgram(program);

            SimpleGLImageProgram program1 = new SimpleGLImageProgram();
            holder.originalImageView.setupRendererWithProgram(program1);

            contentView.setTag(holder);
            holder.gifView.setHeader(mTitleBar);
            holder.originalImageView.setHeader(mTitleBar);
            holder.imageView.setHeader(mTitleBar);
            // Past-version mode attaches the past-version bar; note preview attaches no footer to
            // the page views.
            if (isPastVersionPreview) {
                holder.imageView.setFooter(mPasrVersionBottomBar);
                holder.originalImageView.setFooter(mPasrVersionBottomBar);
                holder.gifView.setFooter(mPasrVersionBottomBar);
            } else {
                if (!isNotePreview) {
                    holder.imageView.setFooter(mBottomActionBar);
                    holder.originalImageView.setFooter(mBottomActionBar);
                    holder.gifView.setFooter(mBottomActionBar);
                }
            }

            // While a download runs, the label shows the stored percentage and cannot be tapped;
            // once the original is loaded it is hidden; otherwise it offers the original with its
            // size.
            if (data.get(position).mLoadingState == ImageData.STATE_LOADING_ORIGIN) {
                holder.loadOriginView.setVisibility(View.VISIBLE);
                holder.loadOriginView
                        .setText(data.get(position).mLoadingProgress + "%");
                holder.loadOriginView.setEnabled(false);
            } else if (data.get(position).mLoadingState == ImageData.STATE_ORIGIN_LOADED) {
                holder.loadOriginView.setVisibility(View.GONE);
            } else {
                String s = getString(R.string.check_origin_image);
                s += "(" + Storage.toUnit(file.bytes) + ")";
                holder.loadOriginView.setText(s);
            }

            // The label is hidden for empty files, files that cannot be downloaded, past versions
            // and unsupported extensions, whatever the loading state.
            if (file.bytes == 0 || !file.canDownload() || isPastVersionPreview
                    || FilePreviewUtil.isUnsurportedImageExtension(file.path)) {
                holder.loadOriginView.setVisibility(View.GONE);
            }

            holder.loadOriginView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state is marked before the download starts, so a page rebuilt during the
                    // download shows the percentage instead of the button.
                    data.get(position).mLoadingState = ImageData.STATE_LOADING_ORIGIN;
                    holder.loadOriginView.setText("0%");
                    holder.loadOriginView.setEnabled(false);
                    mFileOperationHelper.downloadFile(file);
                }
            });

            // The first load; the refresh button below repeats it after a failure, showing the
            // spinner again.
            loadImage(file, contentView, holder);

            // 点击重新加载
            holder.refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.imageProgress.setVisibility(View.VISIBLE);
                    holder.refreshLinearlayout.setVisibility(View.GONE);
                    loadImage(file, contentView, holder);
                }
            });

            ((ViewPager)view).addView(contentView, 0);
            final View r = contentView;
            // Example: page 4 is stored at slot 4 % 3 = 1, which is where updateProgress looks for
            // it.
            mViewList.set(position % VIEW_SIZE, r);

            return contentView;
        }

        private void setBitmap(ViewGroup contentView, ViewHolder holder,
                String path, Bitmap b) {
            // Shows the scaled image and hides the loading spinner.
            holder.imageView.setImage(b);
            holder.imageView.requestRender();

            holder.imageProgress.setVisibility(View.GONE);
        }

        /**
         * Shows the original over the scaled image and hides the scaled one half a second later,
         * so the swap does not leave a blank frame.
         */
        private void setOriginalBitmap(ViewGroup contentView, ViewHolder holder,
                String path, Bitmap b) {
            holder.originalImageView.setImage(b);
            holder.originalImageView.requestRender();
            holder.originalImageView.setVisibility(View.VISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    holder.imageView.setVisibility(View.GONE);
                }
            }, 500);
        }

        private void loadImage(final FileEntity file,
                final ViewGroup contentView, final ViewHolder holder) {
            // The extension check ignores case, so ".GIF" also takes the GIF path.
            if (!file.path.toLowerCase().endsWith(".gif")) {
                // 清除上次的显示
                holder.gifView.setVisibility(View.INVISIBLE);
                holder.imageView.setVisibility(View.VISIBLE);
                setImage(file, contentView, holder);
            } else {
                // 处理Gif 图
                holder.imageView.setVisibility(View.INVISIBLE);
                holder.loadOriginView.setVisibility(View.GONE);
                holder.gifView.setVisibility(View.VISIBLE);
                // GIF pages never offer the original; a failed fetch shows the refresh button.
                ImageLoader.loadGif(file,
                        new AsyncImageOperation.OnGifRetrievedListener() {

                            @Override
                            public void onGifRetrieved(int errorCode, File f) {

                                if (errorCode == Constants.IMAGE_LOAD_STATE_FAILED) {
                                    holder.imageProgress
                                            .setVisibility(View.GONE);
                                    holder.refreshLinearlayout
                                            .setVisibility(View.VISIBLE);
                                } else if (!holder.gifView
                                        .setGif(f.getAbsolutePath())) {
                                    // gif加载失败
                                    holder.imageView.setVisibility(View.VISIBLE);
                                    holder.gifView.setVisibility(View.INVISIBLE);
                                    // A GIF that was fetched but cannot be played falls back to
                                    // the still-image path.
                                    setImage(file, contentView, holder);
                                } else {
                                    holder.imageProgress
                                            .setVisibility(View.GONE);
                                }
                            }
                        });
            }
        }

        /**
         * Decodes a resized bitmap from a file on disk; called off the main thread in
         * setPrimaryItem.
         */
        private Bitmap loadImage(String path) {
            Bitmap b = SimpleGLImageProgram
                    .getResizedBitmap(path);
            return b;
        }

        /**
         * Hides the original-image label when the original is already on the device, then loads
         * the scaled image and shows it on the UI thread.
         */
        public void setImage(final FileEntity file, final ViewGroup contentView,
                final ViewHolder holder) {

            Log.e("PreviewPhotoActivity", "setImage:" + file.path);
            // 判断，若已经下载原图，不在显示图标
            File f = ImageLoader.getOriginalImage(file);
            final boolean hasOriginalImage = f != null;
            if (hasOriginalImage) {
                holder.loadOriginView.setVisibility(View.GONE);
            }

            // The listener may be called off the main thread, so its results are handed to
            // runOnUiThread.
            ImageLoader.loadImage(file,
                    1,
                    new AsyncImageOperation.OnImageRetrievedListener() {

                        @Override
                        public void onImageRetrieved(int errorCode, String path,
                                BitmapDrawable d) {

                            final String p = path;
                            final BitmapDrawable b = d;
                            final int e = errorCode;
                            final ViewHolder h = holder;
                            // 在主线程显示
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Log.e("PreviewPhotoActivity",
                                            "setImage onImageRetrieved:"
                                                    + file.path);
                                    // The spinner is hidden whatever the result; a failure shows
                                    // the refresh button instead of an image.
                                    h.imageProgress.setVisibility(View.GONE);
                                    if (e == Constants.IMAGE_LOAD_STATE_FAILED) {
                                        h.refreshLinearlayout
                                                .setVisibility(View.VISIBLE);
                                    } else {
                                        if (b != null) {
                                            setBitmap(contentView, h, p,
                                                    b.getBitmap());
                                        } else {
                                            setBitmap(contentView, h, p, null);
                                        }

                                        // 原图加载
                                        if (!hasOriginalImage
                                                && file.bytes > 0
                                                && file.canDownload()
                                                && !file.path.toLowerCase()
                                                        .endsWith(".gif")
                                                && !isPastVersionPreview) {
                                            // The label is shown again only when all of these
                                            // hold: no local original, a size above zero,
                                            // downloadable, not a GIF and not a past version.
                                            h.loadOriginView
                                                    .setVisibility(View.VISIBLE);
                                        }

                                        // Unsupported extensions never show the label, even when
                                        // the checks above made it visible.
                                        if (FilePreviewUtil
                                                .isUnsurportedImageExtension(file.path)) {
                                            h.loadOriginView
                                                    .setVisibility(View.GONE);
                                        }
                                    }
                                }
                            });
                        }
                    });
        }

        /**
         * Pages are the inflated views themselves, so a page matches its key only by equality.
         */
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view.equals(o);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        /**
         * No pager state is saved, so a recreated activity rebuilds it from onCreate.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        /**
         * Stores the progress for the file whose path matches, and redraws the label only when
         * that file is the current one.
         */
        public void updateProgress(String path, int perc) {

            for (int i = 0, size = data.size(); i < size; i++) {
                FileEntity f = data.get(i).mFileInfo;
                if (f.path.equals(path)) {
                    data.get(i).mLoadingProgress = perc;
                    if (mCurrentFile.path.equals(path)) {
                        // 刷新
                        final int pos = i;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The page is found through its mViewList slot, pos % VIEW_SIZE.
                                ViewGroup contentView = (ViewGroup)mViewList
                                        .get(pos % VIEW_SIZE);
                                ViewHolder holder = (ViewHolder)contentView
                                        .getTag();
                                // The text changes only while the item is in the downloading
                                // state, so progress for a download started elsewhere does not
                                // show a percentage.
                                if (data.get(pos).mLoadingState == ImageData.STATE_LOADING_ORIGIN) {
                                    holder.loadOriginView
                                            .setVisibility(View.VISIBLE);
                                    holder.loadOriginView.setText(data.get(pos).mLoadingProgress
                                            + "%");
                                }
                            }
                        });
                    }
                    break;
                }
            }
        }

        /**
         * Marks the matching item as loaded at 100%; when it is the current file, all pages are
         * rebuilt, and resetting mCurrentPos makes setPrimaryItem decode the new original.
         */
        public void onDownloadOriginImageCompleted(String path) {
            for (int i = 0, size = data.size(); i < size; i++) {
                FileEntity f = data.get(i).mFileInfo;
                if (f.path.equals(path)) {
                    data.get(i).mLoadingProgress = 100;
                    data.get(i).mLoadingState = ImageData.STATE_ORIGIN_LOADED;
                    if (mCurrentFile.path.equals(path)) {
                        // 刷新
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCurrentPos = -1;
                                ImagePagerAdapter.this.notifyDataSetChanged();
                            }
                        });
                    }
                    break;
                }
            }
        }
    }

    /**
     * Per-file loading state kept by the adapter, which outlives the page views so it survives
     * their rebuilding.
     */
    public class ImageData {

        public static final int STATE_UNKNOW = 0;

        public static final int STATE_TO_LOAD_ORIGIN = 1;

        /**
         * Set when the user taps the original-image label; the label then shows mLoadingProgress
         * as a percentage.
         */
        public static final int STATE_LOADING_ORIGIN = 2;

        /**
         * Set on download completion; the label is hidden from then on.
         */
        public static final int STATE_ORIGIN_LOADED = 3;

        public FileEntity mFileInfo;

        /**
         * Percentage from 0 to 100, written by updateProgress and set to 100 on completion.
         */
        public int mLoadingProgress;

        public int mLoadingState;

    }

    /**
     * Views of one page, stored as the page's tag so callbacks can find them from the page view
     * alone.
     */
    public static class ViewHolder {
        public GLImageView imageView;

        public GLImageView originalImageView;

        public FrameLayout imageProgress;

        public GifViewLayout gifView;

        public Button refresh;

        public LinearLayout refreshLinearlayout;

        public TextView loadOriginView;
    }

}
