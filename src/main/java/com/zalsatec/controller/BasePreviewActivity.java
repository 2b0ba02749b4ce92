/*
 * Shows a preview of one cloud or offline file and manages the transfers that preview needs.
 * onCreate reads the file and the mode flags from the launching Intent and builds the title bar,
 * the icon and loading area, three alternative bottom bars and two progress displays. checkFile
 * then either calls the loadFile hook at once or first starts a download through
 * ExceptionProgress. While the activity is started it receives TransmissionManager task events.
 * onStateChanged and onProgressChanged keep only the task for the current file, store it in
 * mCurrentTask and drive the in-page or overlay progress according to mDownloadType. On completion
 * they record the file hash in EditFile and call the subclass hooks onDownloadingFinished or
 * onUploadSuccess.
 */
package com.zalsatec.controller;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsatec.AppContext;
import com.zalsatec.Constants;
import com.zalsatec.controller.activity.CommentActivity;
import com.zalsatec.controller.helper.FileOperationHelper;
import com.zalsatec.controller.helper.FilePreviewHelper;
import com.zalsatec.model.EditFile;
import com.zalsatec.model.Favorite;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.interfaces.IFileOperationListener;
import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.model.trans.TaskListener;
import com.zalsatec.model.trans.TransmissionManager;
import com.zalsatec.util.FilePreviewUtil;
import com.zalsatec.util.MD5;
import com.zalsatec.util.Storage;
import com.zalsatec.util.Utils;
import com.zalsatec.util.tools.Params;
import com.zalsatec.util.tools.StringUtils;
import com.zalsatec.util.tools.Tools;
import com.zalsatec.view.dialog.DiskCustomDialog;
import com.zalsatec.view.dialog.DownProgressWidget;
import com.zalsatec.view.dialog.ShareAdvancesSettingDialog;
import com.zalsatec.view.dialog.UpdateReplaceWidget;
import com.torlazo.zalsatec.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements TaskListener to receive transfer events, and IFileOperationListener so that
 * FileOperationHelper can report back; both delete callbacks simply finish the activity.
 */
public class BasePreviewActivity extends Activity implements TaskListener, IFileOperationListener {
    /**
     * Taken from the "openFile_FileEntity" extra, or built from a Favorite extra when that is
     * absent; almost every method reads it.
     */
    protected FileEntity mCurrentFile;
    /**
     * Only passed to restoreOldVersion when a past version is made current.
     */
    protected FileEntity mParentFile;

    /**
     * The last transfer task that passed the current-file filter in onStateChanged or
     * onProgressChanged. It stays null until such an event arrives, which makes cancelTask a no-op
     * and lets back press leave without a prompt.
     */
    private TaskInfo mCurrentTask;
    private boolean mIsNewLenovoBoxNote = false;
    protected ImageView mBack;
    private ImageView mIconImageView;
    protected DownProgressWidget mProgressWidget;
    protected UpdateReplaceWidget mReplaceWidget;
    /**
     * Stored when a task reports STATE_FAILED, so that the progress widget's retry button can
     * queue that same task again.
     */
    private TaskInfo failedTask;
    public boolean mIsPastVersionPreview;
    public boolean mIsCurrentVersion;
    public boolean mIsNewLenovoBoxTxt = false;
    private Params mParams;
    public boolean mIsOnlyPreview = false;
    private TextView mDocumentName;
    private RelativeLayout mTitleBar;
    private RelativeLayout mIconLayout;
    private LinearLayout mProgressLayout;
    private ProgressBar mLoadingProgress;
    private TextView mLoadingText;
    private TextView mLoadingFailedText;
    private FrameLayout mBottomBar;
    private FrameLayout mOfflineBottomBar;
    private FrameLayout mPastVersoinBottomBar;
    private FrameLayout mAppProgressControl;
    public boolean mOpenLocalFile = false;

    private ProgressBar mAppProgressBar;
    private TextView mAppProgressPercentage;
    private TextView mAppProgressError;
    private Button mAppCancelButton;

    private Button mRetryButton;

    private ImageView mDownloadButton;
    private ImageView mCollectButton;
    private ImageView mDeleteButton;
    private ImageView mShareButton;
    private ImageView mOpenButton;
    private ImageView mOfflineDownloadButton;
    private ImageView mOfflineDeleteButton;
    private ImageView mOfflineOpenButton;
    private ImageView mPastVersoinDownloadButton;
    private ImageView mPastVersoinOpenButton;
    private ImageView mPastVersoinSetcurrentButton;

    private LinearLayout mCommentLayout;
    private LinearLayout mFileOpenLayout;
    private ImageView mCommetButton;
    protected RelativeLayout mCustomView;

    /**
     * Duration in milliseconds shared by all four header and footer slide animations.
     */
    private static int ANIMATION_DURATION = 300;
    private TranslateAnimation mDownTranslateBottom;
    private TranslateAnimation mUpTranslateBottom;
    private TranslateAnimation mDownTranslateHeader;
    private TranslateAnimation mUpTranslateHeader;

    private FileOperationHelper mFileOperationHelper;

    /**
     * mDownloadType chooses which UI reacts to later progress, failure and success events. 0
     * drives the in-page loading area and then onDownloadingFinished. 1 drives the overlay and
     * then opens the file in another app. 2 updates neither. Each button sets it before starting a
     * transfer, and the default 0 covers the download started by checkFile.
     */
    private static int DOWNLOAD_TO_OPEN_LOCALLY = 0;
    private static int DOWNLOAD_TO_OPEN_BY_OTHER_APP = 1;
    private static int DOWNLOAD_TO_OFFLINE = 2;
    private int mDownloadType = DOWNLOAD_TO_OPEN_LOCALLY;

    private AppContext mInstance;

    public String lockUid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters. initFileInfo must fill mCurrentFile before initViews reads its name,
        // extension, bookmark flag and neid. checkFile must come last because it toggles the bars
        // and checkPermission reads the loading layout's visibility.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_base_doc_preview);

        initFileInfo();
        initViews();
        checkFile();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listening is limited to the started period and paired with the unregister in onStop, so
        // the manager does not call back into a stopped activity.
        TransmissionManager.getInstance().registerTaskListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        TransmissionManager.getInstance().unregisterTaskListener(this);
    }

    private void initFileInfo() {
        // Every mode flag defaults to false when its extra is missing, which selects the normal
        // cloud preview path in checkFile.
        Intent intent = this.getIntent();
        mIsPastVersionPreview = intent.getBooleanExtra("is_pastverion_preview", false);
        mIsCurrentVersion = intent.getBooleanExtra("is_current_version", false);
        mOpenLocalFile = intent.getBooleanExtra("openFile_Offline", false);
        mIsNewLenovoBoxNote = intent.getBooleanExtra("is_new_lenovo_box_note", false);
        mIsNewLenovoBoxTxt = intent.getBooleanExtra("is_new_lenovo_box_txt", false);
        mIsOnlyPreview = intent.getBooleanExtra("openFile_isOnlyPreview", false);
        mParentFile = (FileEntity) intent.getSerializableExtra("openFile_parentFile");
        mCurrentFile = (FileEntity) intent.getSerializableExtra("openFile_FileEntity");
        // The caller must supply either the FileEntity extra or the Favorite extra; the Favorite
        // is converted and compute() is run on it before use.
        if (mCurrentFile == null) {
            Favorite favorite = (Favorite) intent.getSerializableExtra("openFile_Favorite");
            FileEntity file = FileEntity.fromFavorite(favorite);
            file.compute();
            mCurrentFile = file;
        }
        // The lock uid is copied once here and later tested by checkFileIsLocked.
        lockUid = mCurrentFile.lock_uid;
        mInstance = AppContext.getInstance();
        mParams = Params.getInstance();
        mFileOperationHelper = new FileOperationHelper(this, this);
    }

    private void initViews() {
        // initTitleBar must run before initBottomBar, because in comment mode the open button is
        // looked up inside mTitleBar and a null title bar would fail there.
        initAnims();
        initTitleBar();
        initIconView();
        initBottomBar();
        initAppProgressView();
        initProgressWidget();
        initReplaceWidget();
        mCustomView = (RelativeLayout) findViewById(R.id.custom_view);
    }

    private void initTitleBar() {
        mBack = (ImageView) findViewById(R.id.close_preview);
        mDocumentName = (TextView) findViewById(R.id.document_name);
        mTitleBar = (RelativeLayout) findViewById(R.id.title_bar);

        // Only the last segment of the remote path is shown as the title.
        String fileName = StringUtils.extractFilename(mCurrentFile.path);
        mDocumentName.setText(fileName);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initIconView() {
        mIconLayout = (RelativeLayout) findViewById(R.id.icon_view);
        mIconImageView = (ImageView) findViewById(R.id.file_icon);
        mLoadingFailedText = (TextView) findViewById(R.id.unsupport_text);
        mProgressLayout = (LinearLayout) findViewById(R.id.loading_progress);
        mLoadingProgress = (ProgressBar) findViewById(R.id.loading_progressbar);
        mLoadingText = (TextView) findViewById(R.id.loading_text);
        mRetryButton = (Button) findViewById(R.id.btn_retry);

        //switchIcon
        String ext = mCurrentFile.getExtension();
        // The large icon is chosen from the file extension, so it shows before any content loads.
        mIconImageView.setImageResource(Utils.getLargeResId(ext));

        // Starts the loading text at 0% in black, with the retry button and the failure text
        // hidden.
        resetProgress();
        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button only becomes visible through setOnProgressException. Pressing
                // it clears the red error and queues the remembered task again.
                resetProgress();
                mInstance.addTask(mCurrentTask);
            }
        });
    }

    /**
     * Shows the file icon on its own, with the loading bar, the failure text and the retry button
     * all hidden.
     */
    public void onlyShowIconView() {
        mIconLayout.setVisibility(View.VISIBLE);
        mIconImageView.setVisibility(View.VISIBLE);
        mLoadingFailedText.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.GONE);
        mRetryButton.setVisibility(View.GONE);
    }
    /**
     * Replaces the custom content with the icon area and shows a "too big" message in place of the
     * loading progress.
     */
    public void previewTxtTooBig() {
        mCustomView.setVisibility(View.GONE);
        showProgressLayout();
        mProgressLayout.setVisibility(View.GONE);
        mLoadingFailedText.setVisibility(View.VISIBLE);
        mLoadingFailedText.setText(R.string.error_opentxt_toobig);
    }
    /**
     * Picks the message from the file's rights. With download rights it also clicks the open
     * button of whichever bar is in use, past-version or normal, so the file is handed to another
     * app. With only preview rights, or none, it just shows a message.
     */
    public void privateOfficePreview() {
        // 显示失败的信息
        mProgressLayout.setVisibility(View.GONE);
        mLoadingFailedText.setVisibility(View.VISIBLE);
        if (mCurrentFile.canDownload()) {
            mLoadingFailedText.setText(R.string.file_owa_not_support);
            if (mIsPastVersionPreview) {
                mPastVersoinOpenButton.performClick();
            } else {
                mOpenButton.performClick();
            }
        } else if (mCurrentFile.canPreview()) {
            mLoadingFailedText.setText(R.string.no_owa_preivew);
        } else {
            mLoadingFailedText.setText(R.string.no_permission_preivew);
        }
    }

    private void initAppProgressView() {
        // This overlay is used only when a file is downloaded to be opened by another app.
        mAppProgressControl = (FrameLayout) findViewById(R.id.layout_downloading);
        mAppProgressBar = (ProgressBar) findViewById(R.id.downloading_progress);
        // A maximum of 100 matches the percentages computed in onProgressChanged.
        mAppProgressBar.setMax(100);
        mAppProgressPercentage = (TextView) findViewById(R.id.progress_percent);
        mAppProgressError = (TextView) findViewById(R.id.progress_error);
        resetAppProgress();

        mAppCancelButton = (Button) findViewById(R.id.download_cancel);
        mAppCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides asking the helper to cancel, it marks the remembered task canceled so
                // that onBackPressed no longer treats it as running.
                mFileOperationHelper.cancelTask(mCurrentFile);
                if (mCurrentTask != null) {
                    mCurrentTask.state = TaskInfo.State.STATE_CANCELED;
                }
                resetAppProgress();
                dismissAppProgressLayout();
            }
        });
    }

    private void initProgressWidget() {
        // This dialog shows upload progress; setProgress feeds it only while it is showing.
        mProgressWidget = new DownProgressWidget(this, R.style.resDialogStyle);
        mProgressWidget.setRetryListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // On wifi, or with no network, the failed task is queued again straight away. On
                // any other network type the user is first asked to confirm, with the size of the
                // failed task in the message.
                if (Tools.getNetStatus(BasePreviewActivity.this) == Tools.NET_STATUS_NONE
                        || Tools.getNetStatus(BasePreviewActivity.this) == Tools.NET_STATUS_WIFI) {
                    mInstance.addTask(failedTask);
                } else {
                    // A failed download is retried with the stored EditFile for the path. A failed
                    // upload is retried with an EditFile built from the current file's metadata.
                    if (failedTask!=null&&TaskInfo.Direction.D.toString().equals(failedTask.direction)) {
                        createNetExceptionDialog(getString(R.string.net_3g_msg_download, Storage.toUnit(failedTask.length)), mCurrentFile,EditFile.select(mCurrentFile.path), true);
                    } else {
                        EditFile editFile = editFileFromFileEntity();
                        createNetExceptionDialog(getString(R.string.net_3g_msg_upload, Storage.toUnit(failedTask.length)), mCurrentFile, editFile, false);
                    }
                }
            }
        });

        mProgressWidget.setCancelListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                cancelTask();
            }
        });
    }

    /**
     * Does nothing when no task has matched yet. Otherwise it marks the task canceled, cancels it
     * through AppContext and deletes the task record.
     */
    public void cancelTask() {
        if (mCurrentTask == null) {
            return;
        }
        mCurrentTask.state = TaskInfo.State.STATE_CANCELED;
        mInstance.cancelTask(mCurrentTask);
        mCurrentTask.delete();
    }

    private void initReplaceWidget() {
        // Offers three choices: upload the local copy over the cloud copy, download the cloud copy
        // over the local copy, or open the local file.
        mReplaceWidget = new UpdateReplaceWidget(this, R.style.resDialogStyle);
        mReplaceWidget.setUpdateCloudListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // updateNative false means upload, so the size checked later is that of the local
                // file.
                ExceptionProgress(mReplaceWidget.getCurFileEntity(), mReplaceWidget.getCurEditFile(), false);
            }
        });

        mReplaceWidget.setUpdateNativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long fileSize = mReplaceWidget.getCurFileEntity().bytes;
                // The download is refused unless free external space is strictly larger than the
                // file. For example, 5 MB free and a 5 MB file gives the toast and no download.
                if (Storage.getExternalStorageFreeBytes() <= fileSize) {
                    Toast.makeText(BasePreviewActivity.this, R.string.local_space_insufficient, Toast.LENGTH_SHORT).show();
                } else
                    ExceptionProgress(mReplaceWidget.getCurFileEntity(), mReplaceWidget.getCurEditFile(), true);
            }
        });

        mReplaceWidget.setOpenLocalListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilePreviewHelper.openFileOnLocal(BasePreviewActivity.this, mReplaceWidget.getCurFile());
            }
        });
    }

    private void checkFile() {
        // The past-version flag only swaps in the past-version bar. It does not return, so the
        // mode checks below still run.
        if (mIsPastVersionPreview) {
            mBottomBar.setVisibility(View.GONE);
            mOfflineBottomBar.setVisibility(View.GONE);
            mPastVersoinBottomBar.setVisibility(View.VISIBLE);
            if(Constants.FILE_COMMENT) {
                mOpenButton.setVisibility(View.GONE);
            }
        }
        // The only-preview, note/txt and offline modes all hide the icon area and load at once,
        // without any permission, format or hash check; they differ only in which bottom bar stays
        // visible.
        if (mIsOnlyPreview) {
            dismissProgressLayout();
            mBottomBar.setVisibility(View.GONE);
            mOfflineBottomBar.setVisibility(View.GONE);
            mPastVersoinBottomBar.setVisibility(View.GONE);
            if(Constants.FILE_COMMENT) {
                mOpenButton.setVisibility(View.GONE);
            }
            loadFile();
        } else if (mIsNewLenovoBoxNote || mIsNewLenovoBoxTxt) {
            dismissProgressLayout();
            mBottomBar.setVisibility(View.GONE);
            mOfflineBottomBar.setVisibility(View.GONE);
            mPastVersoinBottomBar.setVisibility(View.GONE);
            if(Constants.FILE_COMMENT) {
                mOpenButton.setVisibility(View.GONE);
            }
            loadFile();
        } else if (mOpenLocalFile) {
            dismissProgressLayout();
            mBottomBar.setVisibility(View.GONE);
            mOfflineBottomBar.setVisibility(View.VISIBLE);
            mPastVersoinBottomBar.setVisibility(View.GONE);
            if(Constants.FILE_COMMENT) {
                mOpenButton.setVisibility(View.GONE);
            }
            loadFile();
        } else if (checkPermission() && checkSupportedState()) {
            // These cases are previewed online without a local copy: every office file; a PDF when
            // online PDF preview is enabled and the user may preview but not download it; and
            // media when online media preview is enabled on API 18 or later.
            if (FilePreviewUtil.isOfficeExtension(mCurrentFile.path)
                    || (Constants.ONLINE_PDF_PREVIEW && FilePreviewUtil.isPDFExtension(mCurrentFile.path) && !mCurrentFile.canDownload() && mCurrentFile.canPreview())
                    || (Constants.ONLINE_MEDIA_PREVIEW&& FilePreviewUtil.isMediaExtension(mCurrentFile.path) && morethan17SDK())) {
                // Only media hides the icon area here; office and PDF previews keep it visible
                // when loadFile is called.
                if(FilePreviewUtil.isMediaExtension(mCurrentFile.path)) {
                    dismissProgressLayout();
                }
                loadFile();
            } else if (mIsPastVersionPreview) {
                // A past version is looked for under a version-specific path inside the user's
                // download folder. If it is not there, a download is requested.
                File f = new File(mParams.getDownloadPosition(AppContext.userId), mParams.getPastVersionDownloadPosition(mCurrentFile.pathType, mCurrentFile.version, mCurrentFile.path));
                if (f.exists()) {
                    dismissProgressLayout();
                    loadFile();
                } else {
                    ExceptionProgress(mCurrentFile, null, true);
                }
            } else {
                // A cached copy is reused only if five things hold: the file exists at
                // downloadDir/pathType+path, an EditFile record exists, its exists() is true, the
                // server hash equals the recorded hash, and the recorded hash equals the MD5 of
                // the file on disk. If the cloud copy changed after the last download, the first
                // hash comparison fails and the file is downloaded again.
                EditFile editFile = EditFile.select(mCurrentFile.path);

                File f = new File(mParams.getDownloadPosition(AppContext.userId),
                        mCurrentFile.pathType + mCurrentFile.path);
                // 存在文件且文件未修改
                if (f.exists() && editFile != null && editFile.exists() && mCurrentFile.hash.equals(editFile.hash)
                        && editFile.hash.equals(MD5.getFileMd5(f))) {
                    dismissProgressLayout();
                    loadFile();
                } else {
                    ExceptionProgress(mCurrentFile, null, true);
                }
            }
        }
    }

    /**
     * Hook that subclasses override to render the file; the base class renders nothing.
     */
    protected void loadFile() {
    }

    private boolean checkPermission() {
        // Office files need preview rights. Other supported formats need download rights, unless
        // online media preview (API 18 or later) or online PDF preview is enabled and the user has
        // preview rights. For example, a PDF with preview rights but no download rights passes
        // when ONLINE_PDF_PREVIEW is true. Unsupported extensions pass here and are rejected by
        // checkSupportedState.
        boolean ret = true;
        if (FilePreviewUtil.isOfficeExtension(mCurrentFile.path)  &&!mCurrentFile.canPreview()) {
            ret = false;
        } else if (FilePreviewUtil.isSupportedExtension(mCurrentFile.path) && !mCurrentFile.canDownload()) {
            ret = false;
            if (Constants.ONLINE_MEDIA_PREVIEW && FilePreviewUtil.isMediaExtension(mCurrentFile.path) && mCurrentFile.canPreview()&& morethan17SDK()) {
                ret = true;
            }
            if (Constants.ONLINE_PDF_PREVIEW && FilePreviewUtil.isPDFExtension(mCurrentFile.path)  && mCurrentFile.canPreview()) {
                ret = true;
            }
        }

        // The message is written only while the loading layout is visible. It says "preview only"
        // when the user still has preview rights, and "no permission" otherwise.
        if (!ret && mProgressLayout.getVisibility() == View.VISIBLE) {
            mProgressLayout.setVisibility(View.GONE);
            mLoadingFailedText.setVisibility(View.VISIBLE);
            if(mCurrentFile.canPreview()) {
                mLoadingFailedText.setText(R.string.no_preivew_only_preview);
            } else
            mLoadingFailedText.setText(R.string.no_permission_preivew);
        }
        return ret;
    }

    private boolean checkSupportedState() {
        boolean ret = true;
        // Rejects a file only when its extension is neither an office type nor one of the
        // supported preview types.
        if (!FilePreviewUtil.isOfficeExtension(mCurrentFile.path) && !FilePreviewUtil.isSupportedExtension(mCurrentFile.path)) {
            ret = false;
            if (mProgressLayout.getVisibility() == View.VISIBLE) {
                mProgressLayout.setVisibility(View.GONE);
                mLoadingFailedText.setVisibility(View.VISIBLE);
                mLoadingFailedText.setText(R.string.file_format_not_support);
            }
        }
        return ret;
    }

    private void initBottomBar() {
        // The normal bottom bar's id comes from a different R class than the other views, but the
        // buttons inside it are found with the app's own ids.
        mBottomBar = (FrameLayout) findViewById(com.lm.artifex.mupdfdemo.R.id.bottom_bar);
        mDownloadButton = (ImageView) mBottomBar.findViewById(R.id.photo_file_download);
        mCollectButton = (ImageView) mBottomBar.findViewById(R.id.photo_file_collection);
        mDeleteButton = (ImageView) mBottomBar.findViewById(R.id.photo_file_delete);
        mShareButton = (ImageView) mBottomBar.findViewById(R.id.photo_file_share);
        mCommentLayout= (LinearLayout) mBottomBar.findViewById(R.id.ll_comment);
        mFileOpenLayout= (LinearLayout) mBottomBar.findViewById(R.id.ll_file_open);
        // Without comments, open sits in the bottom bar. With comments, the comment button
        // replaces the bottom open layout and the open button is taken from the title bar instead.
        if(!Constants.FILE_COMMENT){
            mOpenButton = (ImageView) mBottomBar.findViewById(R.id.photo_file_open);
        } else {
            mCommetButton= (ImageView) mBottomBar.findViewById(R.id.btn_comment);
            mOpenButton=(ImageView)mTitleBar.findViewById(R.id.btn_open);
            mCommetButton.setOnClickListener(mOnBottomBarClickListener);
            mCommentLayout.setVisibility(View.VISIBLE);
            mFileOpenLayout.setVisibility(View.GONE);
        }
        // The button is made visible here first; checkFile may hide it again in comment mode.
        mOpenButton.setVisibility(View.VISIBLE);
        // Every bottom-bar button shares one listener, which tells them apart by view identity.
        mDownloadButton.setOnClickListener(mOnBottomBarClickListener);
        mCollectButton.setOnClickListener(mOnBottomBarClickListener);
        mDeleteButton.setOnClickListener(mOnBottomBarClickListener);
        mShareButton.setOnClickListener(mOnBottomBarClickListener);
        mOpenButton.setOnClickListener(mOnBottomBarClickListener);
        setCollectButtonDrawable(mCurrentFile.is_bookmark);

        mOfflineBottomBar = (FrameLayout) findViewById(R.id.offline_bottom_bar);
        mOfflineDownloadButton = (ImageView) mOfflineBottomBar.findViewById(R.id.offline_file_download);
        mOfflineOpenButton = (ImageView) mOfflineBottomBar.findViewById(R.id.offline_file_open);
        mOfflineDeleteButton = (ImageView) mOfflineBottomBar.findViewById(R.id.offline_file_delete);
        mOfflineDownloadButton.setOnClickListener(mOnBottomBarClickListener);
        mOfflineOpenButton.setOnClickListener(mOnBottomBarClickListener);
        mOfflineDeleteButton.setOnClickListener(mOnBottomBarClickListener);
        // Files with a negative neid cannot be refreshed from the offline bar.
        if(mCurrentFile.neid < 0) {
            mOfflineDownloadButton.setEnabled(false);
        }

        mPastVersoinBottomBar = (FrameLayout) findViewById(R.id.pastversion_bottom_bar);
        mPastVersoinDownloadButton = (ImageView) mPastVersoinBottomBar.findViewById(R.id.pastversion_file_download);
        mPastVersoinOpenButton = (ImageView) mPastVersoinBottomBar.findViewById(R.id.pastversion_file_open);
        mPastVersoinSetcurrentButton = (ImageView) mPastVersoinBottomBar.findViewById(R.id.pastversion_file_setcurrent);
        // Making the current version current again is prevented by disabling that button.
        if (mIsCurrentVersion) {
            mPastVersoinSetcurrentButton.setEnabled(false);
        }
        mPastVersoinDownloadButton.setOnClickListener(mOnBottomBarClickListener);
        mPastVersoinOpenButton.setOnClickListener(mOnBottomBarClickListener);
        mPastVersoinSetcurrentButton.setOnClickListener(mOnBottomBarClickListener);
    }

    private void initAnims() {
        // RELATIVE_TO_SELF makes 1 mean the view's own height. The bottom bar moves down from 0 to
        // +1 (out) and up from +1 to 0 (in). The header moves down from -1 to 0 (in) and up from 0
        // to -1 (out).
        mDownTranslateBottom = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1);

        mUpTranslateBottom = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1,
                TranslateAnimation.RELATIVE_TO_SELF, 0);

        mDownTranslateHeader = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1,
                TranslateAnimation.RELATIVE_TO_SELF, 0);

        mUpTranslateHeader = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -1);

        mDownTranslateBottom.setDuration(ANIMATION_DURATION);
        mUpTranslateBottom.setDuration(ANIMATION_DURATION);
        mDownTranslateHeader.setDuration(ANIMATION_DURATION);
        mUpTranslateHeader.setDuration(ANIMATION_DURATION);

        // Only the two incoming animations have end listeners, and each makes its bar visible only
        // after the slide finishes.
        mDownTranslateHeader.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {}

            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationEnd(Animation animation) {
                mTitleBar.setVisibility(View.VISIBLE);
            }
        });

        mUpTranslateBottom.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {}

            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationEnd(Animation animation) {
                mBottomBar.setVisibility(View.VISIBLE);
            }
        });
    }

    private void dismissHeaderFooterAinm() {
        // Only bars that are visible are animated out. Each is set GONE right after its animation
        // starts, so a second call does nothing.
        if (mTitleBar.getVisibility() == View.VISIBLE) {
            mTitleBar.startAnimation(mUpTranslateHeader);
            mTitleBar.setVisibility(View.GONE);
        }
        if (mBottomBar.getVisibility() == View.VISIBLE) {
            mBottomBar.startAnimation(mDownTranslateBottom);
            mBottomBar.setVisibility(View.GONE);
        }
    }

    private void showHeaderFooterAnim() {

        // The title bar becomes visible in mDownTranslateHeader's end listener, not here.
        if (mTitleBar.getVisibility() == View.GONE) {
            mTitleBar.startAnimation(mDownTranslateHeader);
        }
        // The normal bottom bar is never brought back in only-preview, offline or past-version
        // mode, where checkFile keeps it hidden.
        if (mBottomBar.getVisibility() == View.GONE && !mIsOnlyPreview && !mOpenLocalFile && !mIsPastVersionPreview) {
            mBottomBar.startAnimation(mUpTranslateBottom);
        }
    }

    public void showHeaderFooter() {
        showHeaderFooterAnim();
    }

    public void dismissHeaderFooter() {
        dismissHeaderFooterAinm();
    }

    private View.OnClickListener mOnBottomBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == mDownloadButton) {
                // Both download buttons and the past-version download set the offline type, so
                // progress and failures from those transfers do not touch the preview UI.
                mDownloadType = DOWNLOAD_TO_OFFLINE;
                mFileOperationHelper.downloadFile(mCurrentFile);
            } else if (view == mCollectButton) {
                // Local collection goes straight to the helper. Online collection toggles on
                // is_bookmark, and the icon and flag change only inside the success callbacks.
                if (!Constants.ONLINE_COLLECTION) {
                    mFileOperationHelper.collectFileOnNative(mCurrentFile);
                } else {
                    if (mCurrentFile.is_bookmark) {
                        // If no Favorite record is found for the neid and user, an empty list is
                        // passed to the cancel call.
                        ArrayList<Favorite> favorites = new ArrayList<Favorite>();
                        Favorite select = Favorite.select(mCurrentFile.neid, AppContext.userId);
                        if (select != null) {
                            favorites.add(select);
                        }
                        mFileOperationHelper.cancelOnlineCollection(favorites, new FileOperationHelper.OnlineCancelCollectSuccessListener() {
                            public void onlineCancelCollectSuccess(List<Favorite> deletedFavorites) {
                                mCurrentFile.is_bookmark = false;
                                setCollectButtonDrawable(false);
                            }
                        });
                    } else {

                        mFileOperationHelper.onlineCollectionFile(mCurrentFile, new FileOperationHelper.OnlineCollectionSuccessListener() {
                            @Override
                            public void onlineCollectionSuccess() {
                                mCurrentFile.is_bookmark=true;
                                setCollectButtonDrawable(true);
                                Toast.makeText(BasePreviewActivity.this,R.string.file_collect_success, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            } else if (view == mDeleteButton) {
                mFileOperationHelper.deleteFile(mCurrentFile);
            } else if (view == mShareButton) {
                mFileOperationHelper.shareFile(mCurrentFile);
            } else if (view == mOpenButton||view==mOfflineOpenButton) {
                // When openByOtherApp returns false, the overlay is shown and a download starts.
                // onDownloadSuccess later calls openByOtherApp again once the file has arrived.
                mDownloadType = DOWNLOAD_TO_OPEN_BY_OTHER_APP;
                if (!mFileOperationHelper.openByOtherApp(mCurrentFile, mIsPastVersionPreview)) {
                    showAppProgressLayout();
                    mFileOperationHelper.downloadFile(mCurrentFile);
                }
            } else if (view == mCommetButton) {
                // Comments open in CommentActivity only when the file grants the comment right;
                // otherwise a toast is shown.
                if(mCurrentFile.canComment()){
                    Intent intent = new Intent(BasePreviewActivity.this,
                            CommentActivity.class);
                    intent.putExtra("file", mCurrentFile);
                    startActivity(intent);
                }else{
                    Toast.makeText(BasePreviewActivity.this,R.string.no_permission_comment, Toast.LENGTH_SHORT).show();
                }
            } else if (view == mOfflineDeleteButton) {
                mFileOperationHelper.deleteOfflineFile(mCurrentFile);
            } else if (view == mOfflineDownloadButton) {
                mDownloadType = DOWNLOAD_TO_OFFLINE;
                mFileOperationHelper.refreshOffline(mCurrentFile);
            } else if (view == mPastVersoinDownloadButton) {
                mDownloadType = DOWNLOAD_TO_OFFLINE;
                mFileOperationHelper.downloadPastVersionFiles(mCurrentFile);
            } else if (view == mPastVersoinOpenButton) {
                mDownloadType = DOWNLOAD_TO_OPEN_BY_OTHER_APP;
                if (!mFileOperationHelper.openByOtherApp(mCurrentFile, mIsPastVersionPreview)) {
                    showAppProgressLayout();
                    mFileOperationHelper.downloadPastVersionFiles(mCurrentFile);
                }
            } else if (view == mPastVersoinSetcurrentButton) {
                // The button is disabled during the restore and re-enabled only from the success
                // callback.
                view.setEnabled(false);
                mFileOperationHelper.restoreOldVersion(mParentFile,mCurrentFile.path,mCurrentFile.neid,mCurrentFile.rev,new FileOperationHelper.RestoreOldVersionListener(){
                    @Override
                    public void onRestoreOldVersionSuccess(){
                        view.setEnabled(true);
                    }
                });
            }
        }
    };

    @Override
    public void onFileDeleted(List<FileEntity> deletedFiles) {
        finish();
    }

    @Override
    public void onOfflineFileDeleted(FileEntity files) {
        finish();
    }

    @Override
    public void onCreateFolderSucceeded(FileEntity newFile) {}

    @Override
    public void onMoveFilesFinished(List<FileEntity> movedFiles) {}

    @Override
    public void onCopyFilesFinished() {
    }

    @Override
    public void onStateChanged(TaskInfo task) {
        String nativeParentPath = mParams.getDownloadPosition(AppContext.userId);
        if (!task.id.equals(mCurrentFile.path)&& task.direction.equals(TaskInfo.Direction.D.toString())) {
            return;
        }
        if (task.direction.equals(TaskInfo.Direction.U.toString())
                && !task.id.substring(nativeParentPath.length()).equals("/" + mCurrentFile.pathType + mCurrentFile.path)) {
            return;
        }
        if (task.id.equals(mCurrentFile.path) && task.direction.equals(TaskInfo.Direction.D.toString())
                || task.direction.equals(TaskInfo.Direction.U.toString()) && task.id.substring(nativeParentPath.length()).equals("/" +
                mCurrentFile.pathType + mCurrentFile.path)) {
            mCurrentTask = task;
        }

        String path = task.id;
        String downloadPath = mParams.getDownloadPosition(AppContext.userId);
        // transfer finished
        if (task.state == TaskInfo.State.STATE_COMPLETED) {
            if (task.direction.equals(TaskInfo.Direction.D.toString())) {
				// A completed download whose id does not contain the download folder is taken to
				// carry a remote path. Its local path is then built as the past-version location
				// or downloadDir/pathType+id; uploads use task.local_path.
				if (task.id.indexOf(downloadPath) == - 1) {
                    if (mIsPastVersionPreview) {
                        path = downloadPath + "/" + mParams.getPastVersionDownloadPosition(mCurrentFile.pathType, mCurrentFile.version, mCurrentFile.path);
                    } else {
                        path = downloadPath + "/" + task.path_type + task.id;
                    }
				}
			} else {
                path = task.local_path;
            }
            File file = new File(path);
            if (file != null && file.exists()) {
				// For current versions the MD5 of the local file is stored in EditFile, and
				// checkFile later compares it to decide whether the cache can be reused.
				if (!mIsPastVersionPreview) {
					EditFile editFile = EditFile.fromTask(task);
					String fileHash = MD5.getFileMd5(file);
					editFile.hash = fileHash;
					editFile.saveOrUpdate();
				}
				// Upload success is reported on the callback thread, while download success is
				// posted to the UI thread because it changes views.
				if (task.direction.equals(TaskInfo.Direction.U.toString())) {
                    onUploadSuccess();
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onDownloadSuccess();
						}
					});
				}
			}
        } else if (task.state == TaskInfo.State.STATE_FAILED) {
            // transfer failed
            String error = StringUtils.isEmpty(task.error) ? getString(R.string.open_file_failed) : task.error;
            if (task.direction.equals(TaskInfo.Direction.U.toString())) {
                if (TaskInfo.TRANS_ERROR_NETWORK.equals(task.error)
                        || TaskInfo.TRANS_ERROR_TIMEOUT.equals(task.error)) {
                    error = getString(R.string.cover_file_failed_for_network);
                }
            } else {

                if (TaskInfo.TRANS_ERROR_NETWORK.equals(task.error)
                        || TaskInfo.TRANS_ERROR_TIMEOUT.equals(task.error)) {
                    error = getString(R.string.open_file_failed_for_network);
                }

                // A failed download of the current file deletes its task record.
                if (task.id.equals(mCurrentFile.path)) {
                    task.delete();
                }

            }
            failedTask = task;
            final String error_re = error;
            // Upload failures go to the progressException hook. Download failures are shown in the
            // loading area or the overlay according to mDownloadType, and are not shown at all for
            // the offline type.
            if (task.direction.equals(TaskInfo.Direction.U.toString())) {
                progressException(error_re);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mDownloadType == DOWNLOAD_TO_OPEN_LOCALLY) {
                            setOnProgressException(error_re);
                        } else if (mDownloadType == DOWNLOAD_TO_OPEN_BY_OTHER_APP) {
                            setOnAppProgressException(error_re);
                        }
                    }
                });
            }
        }
    }

    protected void onUploadSuccess() {}

    @Override
    public void onProgressChanged(TaskInfo task) {
        String nativeParentPath = mParams.getDownloadPosition(AppContext.userId);
        // Uses the same current-file filter as onStateChanged and also updates mCurrentTask.
        if (!task.id.equals(mCurrentFile.path)&& task.direction.equals(TaskInfo.Direction.D.toString())) {
			return;
		}
        if (task.direction.equals(TaskInfo.Direction.U.toString())
                && !task.id.substring(nativeParentPath.length()).equals("/" + mCurrentFile.pathType + mCurrentFile.path)) {
			return;
		}

        if (task.id.equals(mCurrentFile.path) && task.direction.equals(TaskInfo.Direction.D.toString())
                || task.direction.equals(TaskInfo.Direction.U.toString()) && task.id.substring(nativeParentPath.length()).equals("/" +
                mCurrentFile.pathType + mCurrentFile.path)) {
            mCurrentTask = task;
        }

        if (task.direction.equals(TaskInfo.Direction.U.toString())) {
            setProgress(task);
        } else {
            // The long arithmetic avoids overflow for large files, and a zero length gives 0
            // instead of dividing by zero. For example, position 512 of length 2048 gives
            // 512*100/2048 = 25.
            final int progress = task.length > 0 ? (int) (task.position * 100L / task.length) : 0;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The id is checked again on the UI thread, and only download tasks for the
                    // current path move either progress display.
                    if (mCurrentFile.path.equals(task.id)) {
                        if (mDownloadType == DOWNLOAD_TO_OPEN_BY_OTHER_APP) {
                            changeAppProgress(progress);
                        } else {
                            changeProgress(progress);
                        }
                    }
                }
            });
        }
    }

    protected void changeProgress(int newProgress) {
        // Both branches set the bar and the text; only values below 100 also make a hidden bar
        // visible again.
        if (newProgress == 100) {
            mLoadingProgress.setProgress(100);
            mLoadingText.setText(getResources().getString(R.string.loading_file)+newProgress+"%");
        } else {
            if (mLoadingProgress.getVisibility() == View.GONE) {
                mLoadingProgress.setVisibility(View.VISIBLE);
            }
            mLoadingProgress.setProgress(newProgress);
            mLoadingText.setText(getResources().getString(R.string.loading_file)+newProgress+"%");
        }
    }

    private void resetProgress() {
        // Undoes setOnProgressException: it sets the text back to black and hides the retry button
        // and the failure text.
        mLoadingProgress.setProgress(0);
        mLoadingText.setVisibility(View.VISIBLE);
        mLoadingText.setText(getResources().getString(R.string.loading_file) + "0%");
        mLoadingText.setTextColor(getResources().getColor(R.color.black));
        mRetryButton.setVisibility(View.GONE);
        mLoadingFailedText.setVisibility(View.GONE);
    }

    protected void dismissProgressLayout() {
        // The loading progress lives inside the icon layout, so hiding that layout hides the
        // progress too.
        mIconLayout.setVisibility(View.GONE);
    }

    protected void showProgressLayout() {
        mIconLayout.setVisibility(View.VISIBLE);
    }

    private void resetAppProgress() {
        String loadingPercent = getResources().getString(R.string.loading_file);
        mAppProgressBar.setProgress(0);
        mAppProgressPercentage.setVisibility(View.VISIBLE);
        mAppProgressPercentage.setText(loadingPercent + "0%");
        mAppProgressError.setVisibility(View.GONE);
    }

    private void changeAppProgress(int progress) {
        String loadingPercent = getResources().getString(R.string.loading_file);
        // Shows one point ahead of the real progress and caps the text at 100. For example, 0
        // shows 1% and 99 shows 100%.
        mAppProgressBar.setProgress(progress + 1);
        mAppProgressPercentage.setText(loadingPercent + Math.min((progress + 1), 100) + "%");
    }

    private void setOnAppProgressException(String errorMsg) {
        // Swaps the percentage for the error text, but leaves the overlay visible so the user must
        // press cancel to close it.
        mAppProgressPercentage.setVisibility(View.GONE);
        mAppProgressError.setVisibility(View.VISIBLE);
        mAppProgressError.setText(errorMsg);
    }

    private void showAppProgressLayout() {
        // Reset happens before showing, so the overlay never shows the percentage from an earlier
        // download.
        resetAppProgress();
        mAppProgressControl.setVisibility(View.VISIBLE);
    }

    private void dismissAppProgressLayout() {
        mAppProgressControl.setVisibility(View.GONE);
    }

    private void onDownloadSuccess() {
        // For open-by-other-app it hides the overlay and hands the file over. For the local type
        // it clears the loading area and calls the onDownloadingFinished hook. The offline type
        // does nothing here.
        if (mDownloadType == DOWNLOAD_TO_OPEN_BY_OTHER_APP) {
            dismissAppProgressLayout();
            mFileOperationHelper.openByOtherApp(mCurrentFile, mIsPastVersionPreview);
        } else if (mDownloadType == DOWNLOAD_TO_OPEN_LOCALLY){
            resetProgress();
            dismissProgressLayout();
            onDownloadingFinished();
        }
    }

    /**
     * Hook for subclasses, called once the file for in-page preview has been downloaded.
     */
    protected void onDownloadingFinished() {}

    /**
     * Asks the user to confirm a transfer on a cellular network or of a large file. The dialog
     * cannot be dismissed by touching outside it.
     */
    public void createNetExceptionDialog(final String msg, final FileEntity file, final EditFile editFile, final boolean updateNative) {
        View view = View.inflate(this, R.layout.layout_netexception_dialog, null);
        TextView message = (TextView) view.findViewById(R.id.dialog_message);
        message.setText(msg);
        ShareAdvancesSettingDialog.Builder build = new ShareAdvancesSettingDialog.Builder(BasePreviewActivity.this);
        build.setHasTitle(View.GONE);
        build.setContentView(view);
        build.setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Confirming a download always downloads mCurrentFile, with the overlay shown only
                // for the open-by-other-app type. Confirming an upload shows the progress widget
                // before uploading editFile.
                if (updateNative) {
                    if (mAppProgressControl != null && mDownloadType == DOWNLOAD_TO_OPEN_BY_OTHER_APP) {
                        showAppProgressLayout();
                    }
                    mFileOperationHelper.downloadFile(mCurrentFile,mIsPastVersionPreview);
                } else {
                    if (mProgressWidget != null && !mProgressWidget.isShowing()) {
                        mProgressWidget.show();
                    }
                    mInstance.uploadEditFile(editFile);
                }
            }
        });
        build.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancel also closes the progress widget if it is showing, since no transfer will
                // start.
                if (mProgressWidget != null && mProgressWidget.isShowing()) {
                    mProgressWidget.dismiss();
                }
            }
        });
        DiskCustomDialog dialog = build.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Starts a download (updateNative true) or an upload (false), asking the user first where
     * needed.
     */
    public void ExceptionProgress(final FileEntity fileEntity, final EditFile editFile, final boolean updateNative) {
        // 3: no network, 1: wifi
        if (Tools.getNetStatus(this) == Tools.NET_STATUS_NONE) {
            // With no network it only shows a toast and starts nothing.
            Toast.makeText(this, R.string.open_file_failed_for_network, Toast.LENGTH_SHORT).show();
        } else {
            long fileSize;
            // A download is sized by the remote byte count, an upload by the length of the local
            // file at downloadDir/pathType+path.
            if (updateNative) {
                fileSize = fileEntity.bytes;
            } else {
                File file = new File(mParams.getDownloadPosition(AppContext.userId) + "/" + editFile.pathType + editFile.path);
                fileSize = file.length();
            }

            // Any network other than none or wifi always asks first, whatever the size.
            if (Tools.getNetStatus(this) != Tools.NET_STATUS_NONE && Tools.getNetStatus(this) != Tools.NET_STATUS_WIFI) {
                if (updateNative) {
                    createNetExceptionDialog(getString(R.string.net_3g_msg_download, Storage.toUnit(fileSize)), fileEntity, editFile, updateNative);
                } else {
                    createNetExceptionDialog(getString(R.string.net_3g_msg_upload, Storage.toUnit(fileSize)), fileEntity, editFile, updateNative);
                }
            } else if (Tools.getNetStatus(this) == Tools.NET_STATUS_WIFI) {
                // On wifi the user is asked only at 10*1024*1024 = 10485760 bytes or more; a 9 MB
                // file starts at once.
                if (fileSize >= 10 * 1024 * 1024) {
                    if (updateNative) {
                        createNetExceptionDialog(getString(R.string.more_tenM_msg_download, Storage.toUnit(fileSize)), fileEntity, editFile, updateNative);
                    } else {
                        createNetExceptionDialog(getString(R.string.more_tenM_msg_upload, Storage.toUnit(fileSize)), fileEntity, editFile, updateNative);
                    }
                } else {
                    if (updateNative) {
                        if (mAppProgressControl != null && mDownloadType == DOWNLOAD_TO_OPEN_BY_OTHER_APP) {
                            showAppProgressLayout();
                        }
                        mFileOperationHelper.downloadFile(fileEntity,mIsPastVersionPreview);
                    } else {
                        if (mProgressWidget != null && !mProgressWidget.isShowing()) {
                            mProgressWidget.show();
                        }
                        mInstance.uploadEditFile(editFile);
                    }
                }
            }
        }
    }

    public void setProgress(TaskInfo task) {
        // Updates only while the widget is showing. The task is handed over on the calling thread
        // and the refresh runs on the UI thread.
        if (mProgressWidget != null && mProgressWidget.isShowing()) {
            mProgressWidget.setTask(task);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressWidget.setProgressChange();
                }
            });
        }
    }

    /**
     * Acts only on a showing widget; dismiss chooses whether to close it as well as reset it.
     */
    protected void resetProgressWidget(boolean dismiss) {
        if (mProgressWidget != null) {
            if (mProgressWidget.isShowing()) {
                if (dismiss) {
                    mProgressWidget.dismiss();
                }
                mProgressWidget.reset();
            }
        }
    }

    /**
     * Hook for subclasses, called with the message when an upload fails.
     */
    public void progressException(String error) {
    }

    /**
     * Asks before leaving while a transfer is still running. Confirming cancels the task, deletes
     * its record and finishes the activity; cancel keeps the user here.
     */
    private void showIsOutDialog() {
        DiskCustomDialog.Builder builder = new DiskCustomDialog.Builder(BasePreviewActivity.this);
        builder.setTitle(R.string.info);
        builder.setMessage(R.string.loading_isout);
        builder.setPositiveButton(R.string.action_logout, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which) {
                AppContext.getInstance().cancelTask(mCurrentTask);
                mCurrentTask.delete();
                finish();
            }
        });


        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the download overlay is showing, so only its cancel button can
        // leave that state.
        if (mAppProgressControl != null && mAppProgressControl.getVisibility() == View.VISIBLE) {
            return;
        }
        // In offline mode back always leaves. Otherwise a task that is neither completed nor
        // canceled triggers the leave prompt.
        if (mOfflineBottomBar.getVisibility() == View.GONE) {
            if(mCurrentTask != null && mCurrentTask.state != TaskInfo.State.STATE_COMPLETED && mCurrentTask.state != TaskInfo.State.STATE_CANCELED) {
                showIsOutDialog();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    private void setOnProgressException(String error) {
        // Red error text together with the retry button; resetProgress restores both.
        mLoadingText.setTextColor(getResources().getColor(R.color.red));
        mLoadingText.setText(error);
        mRetryButton.setVisibility(View.VISIBLE);
    }

    /**
     * The icon reflects the bookmark state: collected shows the cancel-collection image, otherwise
     * the collect image.
     */
    private void setCollectButtonDrawable(boolean iscollected){
        Drawable drawable;
        if(iscollected){
            drawable=AppContext.getInstance().getResources().getDrawable(R.drawable.bottom_calcel_collection_img);
        }else{
            drawable=AppContext.getInstance().getResources().getDrawable(R.drawable.bottom_collection_img);
        }
        mCollectButton.setBackgroundDrawable(drawable);
    }

    @Override
    public void onCopyFilesSucceeded() {
    }

    /**
     * Parses the SDK level string; the result is true only for API 18 and later.
     */
    public boolean morethan17SDK() {
        if(Integer.parseInt(Build.VERSION.SDK)>17) {
            return true;
        }
        return false;
    }

    /**
     * Builds an upload record from the current file's metadata, used when retrying a failed
     * upload.
     */
    public EditFile editFileFromFileEntity(){
        EditFile editFile = new EditFile();
        editFile.path=mCurrentFile.path;
        editFile.pathType=mCurrentFile.pathType;
        editFile.parent_url = mCurrentFile.parent;
        editFile.from = mCurrentFile.from;
        editFile.prefix_neid = mCurrentFile.prefix_neid;
        editFile.hash = mCurrentFile.hash;
        return editFile;
    }

    /**
     * Shows a toast when FileEntity.isLockedByOther reports the stored lock uid as another user's;
     * it changes no state.
     */
    public void checkFileIsLocked(){
        if(FileEntity.isLockedByOther(lockUid)){
            Toast.makeText(this, getResources().getString(R.string.preview_error_lock_byother_noedit), Toast.LENGTH_SHORT).show();
        }
    }
}
