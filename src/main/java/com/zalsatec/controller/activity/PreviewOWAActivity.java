/*
 * Previews an office document inside a WebView and checks whether a locally edited copy still
 * matches the server. When the configured preview type is one of the two web-preview strings, a
 * background task asks the server's preview router for a redirect and loads its target; otherwise
 * the base class's privateOfficePreview runs. Each onStart compares the recorded hash, the server
 * hash and the local file hash, and may show the replace widget. Presentation files get a portrait
 * lock plus play and stop buttons that switch to and from full-screen landscape, and a quick tap
 * toggles the header and footer. After an upload, the metadata is fetched again and the preview
 * reloads.
 */
package com.zalsatec.controller.activity;

import android.content.pm.ActivityInfo;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsatec.AppContext;
import com.zalsatec.async.engine.AsyncOperationEngine;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.remote.RetrieveMetadataAO;
import com.zalsatec.controller.BasePreviewActivity;
import com.zalsatec.controller.helper.FilePreviewHelper;
import com.zalsatec.model.EditFile;
import com.zalsatec.model.FileEntity;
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
import java.util.List;

/**
 * Office file preview.
 *
 */
public class PreviewOWAActivity extends BasePreviewActivity {

    private Params mParams = Params.getInstance();
    private WebView mWebView;

    /**
     * ppt只能旋转屏幕
     */
    private ImageView mPlayPPT;
    private TextView mOverPPT;

    /**
     * Touch-down position and time, stored on ACTION_DOWN and compared on ACTION_UP to detect a
     * tap.
     */
    private int mStartX;
    private int mStartY;
    long downTime = 0;


    /**
     * Model-name prefix compared with Build.MODEL to pick the wide-viewport and desktop user agent
     * settings for spreadsheets.
     */
    private final String SUMSUNGTYPE = "SM-";

    /**
     * Whether the header and footer are currently shown; only the tap handler flips it.
     */
    private boolean mShowHeaderFooter = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mCurrentFile must already be set by the base class's onCreate, because this check reads
        // its path. Presentations start locked to portrait and enter landscape only through the
        // play button.
        if (isPPTExtension()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        init();
    }

    private boolean isPPTExtension() {
        return FilePreviewUtil.isPPTExtension(mCurrentFile.path);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs each time the screen returns to the foreground, so the local-versus-server
        // check repeats each time; past-version previews skip it.
        if (!mIsPastVersionPreview) {
            checkFileAuthority();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cache, history and child views are cleared first, because the WebView can't be used once
        // destroy has been called on it.
        destroy();
        mWebView.destroy();
        System.gc();
    }

    @Override
    public void destroy() {
        mWebView.clearHistory();
        mWebView.clearSslPreferences();
        mWebView.clearCache(true);
        mWebView.removeAllViews();
    }

    private void checkFileAuthority() {

        // No check is made unless the file may be downloaded.
        if (mCurrentFile.canDownload()) {

            if (FilePreviewUtil.isOfficeExtension(mCurrentFile.path)) {
                FilePreviewHelper.preDefineOfficeFile(mCurrentFile);
            }

            previewCommonFile(mCurrentFile);
        }
    }

    private void init() {
        // The layout goes into the base class's mCustomView container; the WebView id comes from a
        // different R class.
        View.inflate(this, R.layout.layout_preview_owa, mCustomView);
        mWebView = (WebView) findViewById(com.lm.artifex.mupdfdemo.R.id.webview);

        if (isPPTExtension()) {
            mPlayPPT = (ImageView) findViewById(R.id.play_ppt);
            mOverPPT = (TextView) findViewById(R.id.over_ppt);

            mPlayPPT.setVisibility(View.VISIBLE);

            // Both buttons edit this same attributes object, so the full-screen flag that play
            // sets is the one that stop clears.
            final WindowManager.LayoutParams attrs = getWindow().getAttributes();

            // 放映
            mPlayPPT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    getWindow().setAttributes(attrs);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    dismissHeaderFooter();

                    mPlayPPT.setVisibility(View.GONE);
                    mOverPPT.setVisibility(View.VISIBLE);

                }
            });

            // 结束放映
            mOverPPT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Undoes each step of play: clears full screen and the no-limits layout,
                    // returns to portrait and shows the header and footer again.
                    attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().setAttributes(attrs);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    showHeaderFooter();

                    mPlayPPT.setVisibility(View.VISIBLE);
                    mOverPPT.setVisibility(View.GONE);
                }
            });
        }

        initWebView();

        // Either of the two web-preview type strings selects the remote redirect preview; any
        // other value uses privateOfficePreview from the base class.
        if (mParams.isSupportPreviewType().equals("owa") || mParams.isSupportPreviewType().equals("lenovoDocs_owa")) {
            openUrl();
        }
        else {
            privateOfficePreview();
        }
    }

    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();

        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);// 隐藏webview缩放按钮
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(false);
        webSettings.setJavaScriptEnabled(true);// 支持js
        // JavaScript is enabled for the loaded preview pages, while DOM storage and file access
        // stay off.
        webSettings.setAllowFileAccess(false);// 不允许文件访问

        mWebView.requestFocus();

        // Applies only to spreadsheet files on devices whose model name starts with the prefix: a
        // wide viewport plus a desktop browser user agent string.
        if (FilePreviewUtil.isXlsExtension(mCurrentFile.path) && Build.MODEL.startsWith(SUMSUNGTYPE)) {
            webSettings.setUseWideViewPort(true);// 可缩放

            String ua = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.93 Safari/537.36";
            webSettings.setUserAgentString(ua);
        }

        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient());

        // 轻点时切换页眉页脚的显示
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN: {
                        mStartX = (int) event.getRawX();
                        mStartY = (int) event.getRawY();
                        downTime = System.currentTimeMillis();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        long updateTime = System.currentTimeMillis();
                        int currentX = (int) event.getRawX();
                        int currentY = (int) event.getRawY();
                        int disX = currentX - mStartX;
                        int disY = currentY - mStartY;
                        long disTime = updateTime - downTime;
                        // A tap is an up event within 5 px horizontally, 50 px vertically and 500
                        // ms of the down event. For example, down at (100,200) and up at (103,230)
                        // after 300 ms toggles the header and footer, but up at (110,200) doesn't.
                        if (Math.abs(disX) < 5 && Math.abs(disY) < 50 && disTime < 500) {
                            if (mShowHeaderFooter) {
                                dismissHeaderFooter();
                            }
                            else {
                                showHeaderFooter();
                            }
                            mShowHeaderFooter = !mShowHeaderFooter;
                        }
                        break;
                    }

                }
                // Returning false leaves the event to the WebView, so scrolling and links still
                // work after a tap.
                return false;
            }
        });
    }

    private void openUrl() {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String uri;
                try {
                    uri = loadRedirectURI();
                }
                catch (Exception e) {
                    // Any failure becomes null, so onPostExecute falls back to the bundled page.
                    uri = null;
                    Log.e("LenovoBox", e.getMessage(), e);
                }
                return uri;
            }

            @Override
            protected void onPostExecute(String result) {
                // A null or empty result means no redirect was obtained, and the bundled asset
                // page preview.html is shown instead.
                if (!TextUtils.isEmpty(result)) {
                    mWebView.loadUrl(result);
                }
                else {
                    mWebView.loadUrl("file:///android_asset/preview.html");
                }
            }
        };
        task.execute();
    }

    private String loadRedirectURI() throws IOException, NoSuchAlgorithmException, KeyManagementException {
        // Appends the parameter string from CRC32Utils to the router URI built from the current
        // file.
        URL url = new URL(buildURI().concat(CRC32Utils.getHasParamCrc()));

        // Redirects are turned off, here for every HttpURLConnection created afterwards in the
        // process and below for this one. The 302 therefore comes back to this code, which can
        // read its Location header instead of following it.
        HttpURLConnection.setFollowRedirects(false);

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");

        connection.setDoInput(true);
        connection.setDoOutput(false);
        connection.setUseCaches(false);
        connection.setDefaultUseCaches(false);
        connection.setInstanceFollowRedirects(false);
        // Ten-second read and connect timeouts bound how long the background task waits.
        connection.setReadTimeout(10000);
        connection.setConnectTimeout(10000);

        // Sends the cookie string from RequestParser with the request.
        connection.addRequestProperty("Cookie", RequestParser.getCookieString());

        String redirectURL = null;

        try {
            int responseCode = connection.getResponseCode();// 返回的响应码，

            // Only a 302 yields a URL; any other status returns null.
            if (responseCode == 302) {

                redirectURL = connection.getHeaderField("Location");
            }
        }
        finally {
            // The connection is closed even when getResponseCode throws.
            connection.disconnect();
        }
        return redirectURL;
    }

    private String buildURI() {
        // Only the path is encoded; pathType, prefix_neid, rev and neid are appended as they are.
        return DynamicURI.getInstance().getMasterURIForVersion() + "/preview_router?type=doc&root=databox&path=/"
                + StringUtils.encodePath(mCurrentFile.path) + "&path_type=" + mCurrentFile.pathType + "&prefix_neid="
                + mCurrentFile.prefix_neid + "&rev=" + mCurrentFile.rev + "&neid=" + mCurrentFile.neid;
    }

    /**
     * 检测预览的文件与本地文件是否一致，如果不一致，则提供替换功能。
     */
    public void previewCommonFile(FileEntity file) {

        // Three hashes are compared: editFile.hash recorded for the local copy, file.hash from the
        // server, and the MD5 of the file on disk.
        EditFile editFile = EditFile.select(file.path, file.pathType, file.neid);
        File f = new File(mParams.getDownloadPosition(AppContext.userId), file.pathType + file.path);

        // With no local copy, any leftover edit record is removed and nothing is shown.
        if (!f.exists()) {
            // 判断本地文件是否存在，如果不存在，则删掉其在editfile数据库中的标记
            if (editFile != null && editFile.exists()) {
                editFile.delete();
            }
            return;
        }

        // Without an edit record there is no recorded hash, so no check is made.
        if (editFile != null && editFile.exists()) {// 判断本地文件是否存在，如果存在
            String title;
            String localFileHash = MD5.getFileMd5(f);
            // When the record matches the server, only the local file can have changed. With
            // record A, server A and disk B, the local-changed prompt appears; with disk A,
            // nothing is shown.
            if (editFile.hash.equals(file.hash)) {

                if (!editFile.hash.equals(localFileHash)) {// 本地文件修改了，需要覆盖服务器文件
                    title = getResources().getString(R.string.local_file_changed);
                    mReplaceWidget.show(file.canUpload(), file.canDownload(), title, file.path, file.pathType);
                }

            }
            else {
                // 本地文件未修改，库中的hash值与服务器上文件的hash值不相等，服务器文件已修改
                if (editFile.hash.equals(localFileHash)) {
                    // When the record differs from the server: a disk copy equal to the record
                    // means only the server changed; a disk copy equal to the server means only
                    // the record is out of date, so the record is updated silently; otherwise both
                    // changed.
                    title = getResources().getString(R.string.remote_file_changed);
                }
                else if (file.hash.equals(localFileHash)) {
                    // 服务器上的文件和本地文件是一致的，只是标记库与本地文件不对应，更新数据库中的hash值，不必删除文件
                    editFile.hash = localFileHash;
                    editFile.saveOrUpdate();
                    return;
                }

                else {
                    // 本地文件和服务器上文件都不相等的时候，直接弹出对话框
                    title = getResources().getString(R.string.local_remote_changed);
                }

                // Shared prompt for the two cases that are not silent. For example, record A,
                // server C and disk B give the both-changed title.
                mReplaceWidget.show(file.canUpload(), file.canDownload(), title, file.path, file.pathType);
            }
        }
    }

    @Override
    protected void onUploadSuccess() {

        // The toast and the progress reset run on the UI thread because they touch views.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AppContext.getInstance().showToast(R.string.update_cloud_success, Toast.LENGTH_LONG);
                resetProgressWidget(true);
            }
        });

        // 上传成功后刷新文件元数据
        RetrieveMetadataAO retrieveMetadataAO = new RetrieveMetadataAO(mCurrentFile, 0, 0, "", "", false,
                new RetrieveMetadataAO.OnRetrieveMetadataResult() {

                    @Override
                    public void onRetrieveMetadataResult(int statusCode, List<FileEntity> files) {

                        if (statusCode == 200) {
                            // The first entry replaces mCurrentFile and is saved, so later router
                            // requests use the new rev. Any status other than 200 leaves the old
                            // entity in place.
                            mCurrentFile = files.get(0);
                            mCurrentFile.saveOrUpdate();

                            // Only the web-preview modes reload here; the private preview is not
                            // refreshed.
                            if (mParams.isSupportPreviewType().equals("owa")
                                    || mParams.isSupportPreviewType().equals("lenovoDocs_owa")) {
                                openUrl();
                            }
                        }
                    }
                });

        // The metadata request runs through the async engine, and its callback does the reload.
        AsyncOperationEngine.submitOperation(retrieveMetadataAO);
    }

    @Override
    public void progressException(final String errorMsg) {
        // Posted to the UI thread because mProgressWidget is a view.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressWidget.exception(errorMsg);
            }
        });
    }

    class WebChromeClient extends android.webkit.WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            changeProgress(newProgress);

            // At full load the content container becomes visible and the progress layout is
            // removed.
            if (newProgress == 100) {
                mCustomView.setVisibility(View.VISIBLE);
                dismissProgressLayout();
            }
        }
    }

    /**
     * Static, so it holds no reference to the activity.
     */
    static class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every SSL error cancels the load instead of proceeding.
            handler.cancel();
        }
    }

}
