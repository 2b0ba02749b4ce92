/*
 * Plays a video or audio file inside the preview screen that BasePreviewActivity supplies, either
 * from the local download path or by streaming it from the server. Online preview applies when
 * Constants.ONLINE_MEDIA_PREVIEW and morethan17SDK() hold and the file is neither local nor
 * preview-only. In that mode onCreate first asks the server, through CheckVideoStateAO, whether
 * the file can play online, and it closes the screen if not. loadFile and onDownloadingFinished
 * build the views with init. playVideo then plays the local copy when its MD5 matches the file
 * hash, and otherwise resolves a redirect URL on a background thread and streams that URL.
 */
package com.zalsatec.controller.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.zalsatec.AppContext;
import com.zalsatec.Constants;
import com.zalsatec.async.engine.AsyncOperationEngine;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.remote.CheckVideoStateAO;
import com.zalsatec.controller.BasePreviewActivity;
import com.zalsatec.util.DynamicURI;
import com.zalsatec.util.FilePreviewUtil;
import com.zalsatec.util.MD5;
import com.zalsatec.util.tools.CRC32Utils;
import com.zalsatec.util.tools.Params;
import com.zalsatec.util.tools.StringUtils;
import com.torlazo.zalsatec.R;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

/**
 * 视频播放
 */
public class PreviewVideoActivity extends BasePreviewActivity {
    private VideoView mVideoView;//视频播放view
    private String mVideoAddress;//视频播放地址
    private MediaController mMediaController;//播放view的控制器
    private ImageView mAudioImage;
    private Dialog mProgress;
    /**
     * -1 means no saved position. onPause stores the current position in milliseconds, and
     * onResume consumes it and resets it to -1.
     */
    private int mPositionWhenPaused = -1;
    /**
     * Flipped on every touch down: true means the next touch shows the header and footer, and
     * false means the next touch hides them.
     */
    private boolean mShowHeaderFooter = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are the same four conditions playVideo uses to choose streaming, so the server
        // check runs only when the file may be streamed.
        if (Constants.ONLINE_MEDIA_PREVIEW && morethan17SDK() && !mOpenLocalFile && !mIsOnlyPreview) {
            checkVideoState();
        }
    }

    /**
     * 询问服务器视频能否在线播放，不能则提示并关闭页面
     */
    private void checkVideoState() {
        CheckVideoStateAO checkVideoStateAO = new CheckVideoStateAO(mCurrentFile, new CheckVideoStateAO.OnCheckVideoStateListener() {
            @Override
            public void onCheckVideoStateResult(int code, JSONObject result) {
                // A 200 response still closes the screen unless its "type" field is "succeed", and
                // the server's "message" text becomes the toast. Any other status code shows the
                // generic online-play error and finishes.
                if (code == 200) {
                    if (!result.optString("type").equals("succeed")) {
                        Toast.makeText(PreviewVideoActivity.this, result.optString("message"), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    Toast.makeText(PreviewVideoActivity.this, R.string.video_online_play_error, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
        // The result arrives later through the listener, and onCreate returns without waiting for
        // it.
        AsyncOperationEngine.submitOperation(checkVideoStateAO);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With a saved position, playback resumes and seeks back to it, so a pause at 42000 ms
        // resumes at 42000 ms and the marker returns to -1. Without a saved position the player is
        // stopped and playVideo starts it again.
        if ((mPositionWhenPaused >= 0) && (mVideoView != null)) {
            mVideoView.resume();
            mVideoView.seekTo(mPositionWhenPaused);
            mPositionWhenPaused = -1;
        } else if (mVideoView != null) {
            mVideoView.stopPlayback();
            playVideo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVideoView != null) {
            // The position is captured before pausing so that onResume can seek back to the same
            // point.
            mPositionWhenPaused = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
    }

    /**
     * Inflates the player layout into mCustomView and computes mVideoAddress, the local download
     * path that playVideo checks and playNativeVideo plays. It must run before playVideo, which
     * returns early while mVideoView is null.
     */
    private void init() {
        mCustomView.setVisibility(View.VISIBLE);
        View.inflate(this, R.layout.layout_preview_video, mCustomView);
        mVideoView = (VideoView) findViewById(R.id.videoview);
        mAudioImage = (ImageView) findViewById(R.id.audio_image);
        mMediaController = new MediaController(this);
        mVideoView.setMediaController(mMediaController);
        // A past version is stored under the path getPastVersionDownloadPosition builds from
        // pathType, version and path. The current version is stored at the download root + "/" +
        // pathType + path.
        if (mIsPastVersionPreview) {
            mVideoAddress = Params.getInstance().getDownloadPosition(AppContext.userId)
                    + "/" + Params.getInstance().getPastVersionDownloadPosition(mCurrentFile.pathType, mCurrentFile.version, mCurrentFile.path);
        } else {
            mVideoAddress = Params.getInstance().getDownloadPosition(AppContext.userId)
                    + "/" + mCurrentFile.pathType + mCurrentFile.path;
        }

        // Audio files show a static image and get no touch toggle, prepared listener or progress
        // dialog. mProgress therefore stays null for them, so showProgress and dismissProgress do
        // nothing.
        if (FilePreviewUtil.isAudioExtension(mCurrentFile.path)) {
            mAudioImage.setVisibility(View.VISIBLE);
        } else {
            mVideoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (mShowHeaderFooter) {
                                showHeaderFooter();
                            } else {
                                dismissHeaderFooter();
                            }
                            mShowHeaderFooter = !mShowHeaderFooter;
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the MediaController still
                    // receives it.
                    return false;
                }
            });
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // The progress dialog shown while streaming closes once the media is ready to
                    // play.
                    dismissProgress();
                }
            });
            initProgressView();
        }
    }

    @Override
    protected void loadFile() {
        // Only builds the views and does not start playback itself.
        init();
    }

    @Override
    protected void onDownloadingFinished() {
        // Builds the views and then plays now that the download has completed.
        init();
        playVideo();
    }

    /**
     * 播放视频
     */
    private void playVideo() {
        if (mVideoView == null) {
            return;
        }
        // The local copy plays only when its MD5 equals mCurrentFile.hash; a differing or missing
        // copy is streamed instead. Outside online-preview mode the local path is played directly.
        if (Constants.ONLINE_MEDIA_PREVIEW && morethan17SDK() && !mOpenLocalFile && !mIsOnlyPreview) {
            File file = new File(mVideoAddress);
            if (file != null && file.exists()) {
                String md5 = MD5.getFileMd5(file);
                if (md5.equals(mCurrentFile.hash)) {
                    playNativeVideo();
                } else {
                    // The dialog is shown before the network lookup, and it is dismissed either in
                    // onPrepared or when the lookup yields no URL.
                    showProgress();
                    openUrl();
                }
            } else {
                showProgress();
                openUrl();
            }
        } else {
            playNativeVideo();
        }
    }

    /**
     * The redirect is resolved off the main thread. If it yields null or an empty string, nothing
     * plays, the progress dialog is dismissed and an error is shown.
     */
    private void openUrl() {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {
                // Any exception from the lookup is logged and leaves url null, which onPostExecute
                // treats as failure.
                String url = null;
                try {
                    url = loadRedirectURI();
                } catch (Exception e) {
                    Log.e("LenovoBox", e.getMessage(), e);
                }
                return url;
            }

            @Override
            protected void onPostExecute(String s) {
                // onPostExecute runs on the main thread, where the VideoView may be touched.
                if (!TextUtils.isEmpty(s)) {
                    mVideoView.setVideoURI(Uri.parse(s));
                    mVideoView.start();
                } else {
                    dismissProgress();
                    Toast.makeText(PreviewVideoActivity.this, R.string.video_online_play_error, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Sends a GET carrying the session cookie to the preview router and returns the Location
     * header of a 302 response; any other status returns null. Redirects are turned off both
     * globally and for this connection, so the 302 arrives here instead of being followed.
     */
    private String loadRedirectURI() throws IOException, NoSuchAlgorithmException, KeyManagementException {
        // The URL is the buildURI result with the CRC parameter string from CRC32Utils appended.
        URL url = new URL(buildURI().concat(CRC32Utils.getHasParamCrc()));
        HttpURLConnection.setFollowRedirects(false);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        connection.setDoOutput(false);
        connection.setUseCaches(false);
        connection.setDefaultUseCaches(false);
        connection.setInstanceFollowRedirects(false);
        // Each timeout is 10000 ms; exceeding one throws, and openUrl turns that into a null URL.
        connection.setReadTimeout(10000);
        connection.setConnectTimeout(10000);
        connection.addRequestProperty("Cookie", RequestParser.getCookieString());
        try {
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                return connection.getHeaderField("Location");
            }
            return null;
        } finally {
            // Runs on every path, including when getResponseCode throws.
            connection.disconnect();
        }
    }

    /**
     * Builds the query that identifies the file to the av preview router. Only the path goes
     * through StringUtils.encodePath; the other fields are appended as they are.
     */
    private String buildURI() {
        return DynamicURI.getInstance().getMasterURIForVersion()
                + "/preview_router?type=av"
                + "&root=databox"
                + "&path=/" + StringUtils.encodePath(mCurrentFile.path)
                + "&path_type=" + mCurrentFile.pathType
                + "&prefix_neid=" + mCurrentFile.prefix_neid
                + "&rev=" + mCurrentFile.rev
                + "&neid=" + mCurrentFile.neid;
    }

    private void initProgressView() {
        // Created only for non-audio files. Back cancels it, but a touch outside does not.
        mProgress = new Dialog(this, R.style.noback_dialog);
        mProgress.setContentView(R.layout.loading_dialog_content_view);
        mProgress.setOwnerActivity(this);
        mProgress.setCancelable(true);
        mProgress.setCanceledOnTouchOutside(false);

        mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    public void showProgress() {
        if (mProgress != null) {
            if (!mProgress.isShowing()) {
                mProgress.show();
            }
        }
    }

    public void dismissProgress() {
        if (mProgress != null) {
            if (mProgress.isShowing()) {
                // Exceptions thrown by dismiss are ignored.
                try {
                    mProgress.dismiss();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Plays mVideoAddress directly without showing the progress dialog.
     */
    private void playNativeVideo() {
        if (mVideoView != null) {
            mVideoView.setVideoPath(mVideoAddress);
            mVideoView.start();
        }
    }
}
