/*
 * Checks a server for a newer app build and, if the user agrees, downloads and installs it. As an
 * AsyncTask it shows a blocking loading dialog, fetches and parses a version XML in the
 * background, compares it with the installed version name, and posts the outcome to NotifyHandler.
 * A MSG_DIALOG offer leads, on confirmation, to DownloadThread, which resumes a .tmp file with an
 * HTTP Range request, reports percentages, renames the file and starts the installer. mVersion and
 * mApkFile are written during the check and read by the dialog and the download, so a download
 * must follow a successful check.
 */
package com.zalsatec.util.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;

import com.zalsatec.util.DynamicURI;
import com.zalsatec.util.Storage;
import com.zalsatec.util.Utils;
import com.zalsatec.util.http.BoxClient;
import com.torlazo.zalsatec.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractHttpClient;
import org.xmlpull.v1.XmlPullParser;

public class Update extends AsyncTask<Void, Void, Void> {

    private Activity mContext;
    private DynamicURI mDynamicURI;
    private ProgressDialog mProgress;
    private File mWorkspace;
    private File mApkFile;
    private Dialog mloadDialog;

    /**
     * Message codes for NotifyHandler. Each is a distinct power of two, but they are only matched
     * one at a time in the switch.
     */
    static final int MSG_DIALOG = 1;
    static final int MSG_NORMAL = 2;
    static final int MSG_ERROR = 4;
    static final int MSG_DOWNLAOD_RUNNING = 8;
    static final int MSG_DOWNLAOD_COMPLETE = 16;
    /**
     * Buffer reads allowed between progress messages; because the test is sendTimes > INTERVAL, a
     * message goes out on every 17th read.
     */
    static final int INTERVAL = 16;

    /**
     * Created during construction, so the Handler binds to the Looper of the constructing thread.
     * Update must therefore be built on the UI thread for the dialogs that handleMessage shows.
     */
    private NotifyHandler mNotifyHandler = new NotifyHandler();
    private Version mVersion;
    /**
     * Atomic because the cancel listener sets it on the UI thread while DownloadThread polls it on
     * each buffer.
     */
    private AtomicBoolean mCanceled = new AtomicBoolean(false);
    /**
     * When true, failures and "already latest" results stay silent, and only an available update
     * is announced.
     */
    private Boolean mBackgroundUpdate = false;

    DialogInterface.OnCancelListener mListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            mCanceled.set(true);
        }
    };

    public Update(Activity context) {
        mContext = context;
        mDynamicURI = DynamicURI.getInstance();

        // Back and outside touches are blocked, so only onPostExecute closes this dialog.
        mloadDialog = new Dialog(mContext, R.style.noback_dialog);
        mloadDialog.getWindow().setContentView(R.layout.loading_dialog_content_view);
        mloadDialog.setCancelable(false);// 屏蔽按键事件
        mloadDialog.setCanceledOnTouchOutside(false);//屏蔽触摸事件

        mProgress = new ProgressDialog(mContext);
        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgress.setTitle(mContext.getString(R.string.setting_update_update));
        mProgress.setMessage(mContext.getString(R.string.setting_update_download));
        mProgress.setIndeterminate(false);
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);// 屏蔽触摸事件
        mProgress.setOnCancelListener(mListener);

        // Holds both the final APK and its .tmp partial; mkdirs also creates any missing parents.
        mWorkspace = new File(Storage.getAppWorkspace(), "upgrade");
        if (!mWorkspace.exists()) {
            mWorkspace.mkdirs();
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        // Closes the loading dialog once the check ends. Messages posted from doInBackground are
        // shown separately by NotifyHandler.
        if (mloadDialog.isShowing()) {
            if (mloadDialog != null) {
                mloadDialog.dismiss();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        if (!mloadDialog.isShowing()) {
            if (mloadDialog != null) {
                mloadDialog.show();
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Any network or parse failure, including a non-200 response, lands in this catch.
            mVersion = requestVersion();
        } catch (Exception e) {
            if (!mBackgroundUpdate) {
                String errorMsg = mContext.getResources().getString(R.string.setting_request_version_failed);
                Message.obtain(mNotifyHandler, MSG_NORMAL, errorMsg).sendToTarget();
            }
            return null;
        }

        // Null means the XML had no root element, so no Version was ever created.
        if (mVersion == null) {
            if (!mBackgroundUpdate) {
                String errorMsg = mContext.getResources().getString(R.string.setting_request_version_failed);
                Message.obtain(mNotifyHandler, MSG_NORMAL, errorMsg).sendToTarget();
            }
        } else {
            String currentVersion = Utils.getVersionName(mContext);
            if (TextUtils.isEmpty(currentVersion)) {
                if (!mBackgroundUpdate) {
                    String errorMsg = mContext.getResources().getString(R.string.setting_get_version_failed);
                    Message.obtain(mNotifyHandler, MSG_NORMAL, errorMsg).sendToTarget();
                }
            } else if (!mVersion.isNewVersion(currentVersion)) {
                if (!mBackgroundUpdate) {
                    String errorMsg = mContext.getResources().getString(R.string.setting_latest_version);
                    Message.obtain(mNotifyHandler, MSG_NORMAL, errorMsg).sendToTarget();
                }
            } else {
                // versionName comes from the server, so the resulting path is checked against the
                // workspace before it is used.
                File apkFile = new File(mWorkspace, "LenovoBox_" + mVersion.versionName + ".apk");
                if (!isInWorkspace(apkFile)) {
                    if (!mBackgroundUpdate) {
                        String errorMsg = mContext.getResources().getString(R.string.setting_request_version_failed);
                        Message.obtain(mNotifyHandler, MSG_NORMAL, errorMsg).sendToTarget();
                    }
                } else {
                    // mApkFile is set only here, so installApk and DownloadThread depend on this
                    // branch having run.
                    mApkFile = apkFile;
                    Message.obtain(mNotifyHandler, MSG_DIALOG).sendToTarget();
                }
            }
        }
        return null;
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links first, and the trailing separator stops
     * a sibling such as "upgrade2" from matching "upgrade". Any IOException counts as outside the
     * workspace.
     */
    private boolean isInWorkspace(File file) {
        try {
            String base = mWorkspace.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    void downloadApk(Version version) throws Exception {


    }


    /**
     * A blocking GET of the upgrade URI: only status 200 is parsed and anything else throws. The
     * entity is consumed in finally so the connection is released even when parsing fails.
     */
    Version requestVersion() throws Exception {
        AbstractHttpClient httpclient = BoxClient.getHttpClient();
        HttpGet request = new HttpGet(mDynamicURI.getUpgradeURI());

        HttpResponse response = httpclient.execute(request);
        StatusLine status = response.getStatusLine();
        HttpEntity entity = response.getEntity();
        try {
            if (status.getStatusCode() == 200) {

                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(entity.getContent(), "UTF-8");
                int eventType = parser.getEventType();
                String name;
                Version version = null;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            name = parser.getName();
                            // A Version exists only after the root start tag, and each later known
                            // tag overwrites its field with the element's text.
                            if (name.equals("root")) {
                                version = new Version();
                            } else if (name.equals("version")) {
                                version.versionName = parser.nextText();
                            } else if (name.equals("description")) {
                                version.description = parser.nextText();
                            } else if (name.equals("package")) {
                                version.path = parser.nextText();
                            } else if (name.equals("force_update")) {
                                // Only the exact text "true" marks a forced update; "TRUE" or "1"
                                // do not.
                                version.force_update = parser.nextText().equals("true") ? true : false;
                            }
                            break;
                    }
                    eventType = parser.next();
                }

                return version;
            } else {
                throw new Exception();
            }
        } finally {
            if (entity != null) {
                try {
                    entity.consumeContent();
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * ACTION_VIEW with the APK MIME type hands the downloaded file to the system installer.
     */
    public void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(mApkFile), "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }


    class DownloadThread extends Thread {
        /**
         * Resolved when the thread object is created, which reads mVersion, so the version check
         * must have finished first.
         */
        String url = mDynamicURI.getMasterURI() + mVersion.path;

        public void run() {
            final int MAX_BUFFER = 8192;
            // The partial file survives failures and cancels, so its length becomes the resume
            // offset next time.
            File tempApkFile = new File(mWorkspace, "LenovoBox_" + mVersion.versionName + ".apk" + ".tmp");

            AbstractHttpClient httpclient = BoxClient.getHttpClient();
            HttpGet request = new HttpGet(url);
            // resume from what is already in the temporary file
            request.setHeader("Range", String.format(Locale.US, "bytes=%1$d-", tempApkFile.length()));

            RandomAccessFile raf = null;
            HttpEntity entity = null;

            String errorMsg = mContext.getResources().getString(R.string.setting_downloading_package_failed);

            try {
                HttpResponse response = httpclient.execute(request);

                int statusCode = response.getStatusLine().getStatusCode();
                entity = response.getEntity();
                // For a 206 this is the length of the remaining part, not of the whole file, so
                // the percentage covers only this response.
                long length = entity.getContentLength();

                if (statusCode == 206 || statusCode == 200) {
                    InputStream is = entity.getContent();
                    raf = new RandomAccessFile(tempApkFile, "rw");

                    byte[] buf = new byte[MAX_BUFFER];
                    int nread;
                    int readTotal = 0;

                    // A 200 means the server ignored the Range header and is sending the whole
                    // file, so old partial bytes are discarded first.
                    if (statusCode == 200) {
                        raf.setLength(0);
                    }
                    // The seek lands at 0 after truncation, or at the existing end for a 206, so
                    // new bytes are appended.
                    raf.seek(tempApkFile.length());
                    int sendTimes = 0;
                    while ((nread = is.read(buf)) != -1) {
                        // Checked once per buffer. Aborting stops the transfer, and finally still
                        // closes the file, keeping the partial data for a later resume.
                        if (mCanceled.get()) {
                            request.abort();
                            return;
                        }

                        raf.write(buf, 0, nread);

                        readTotal += nread;
                        sendTimes++;
                        if (sendTimes > INTERVAL || readTotal == length) {
                            // The 100L makes the product long, so readTotal times 100 cannot
                            // overflow int. For example, with length 819200, after 17 reads of
                            // 8192 bytes readTotal is 139264 and the percentage is 17.
                            int readPercent = (int) (readTotal * 100L / length);
                            Message.obtain(mNotifyHandler, MSG_DOWNLAOD_RUNNING, readPercent).sendToTarget();
                            sendTimes = 0;
                        }
                    }

                    // renameTo reports failure by returning false rather than throwing, so a
                    // failed move is sent as a download error.
                    if (tempApkFile.renameTo(mApkFile)) {
                        Message.obtain(mNotifyHandler, MSG_DOWNLAOD_COMPLETE).sendToTarget();
                    } else {
                        Message.obtain(mNotifyHandler, MSG_ERROR, errorMsg).sendToTarget();
                    }
                } else if (statusCode == 416 && tempApkFile.renameTo(mApkFile)) {
                    Message.obtain(mNotifyHandler, MSG_DOWNLAOD_COMPLETE).sendToTarget();
                } else {
                    Message.obtain(mNotifyHandler, MSG_ERROR, errorMsg).sendToTarget();
                }
            } catch (Exception e) {
                Message.obtain(mNotifyHandler, MSG_ERROR, errorMsg).sendToTarget();
            } finally {
                if (entity != null) {
                    try {
                        entity.consumeContent();
                    } catch (Exception e) {
                    }
                }
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Starts the transfer on its own thread; the dialog button shows mProgress before calling
     * this.
     */
    public void download() {
        new DownloadThread().start();
    }

    boolean isCanceled() {
        return mCanceled.get();
    }

    private void showDownloadDialog() {
        StringBuilder sb = new StringBuilder();
        AlertDialog.Builder build = new AlertDialog.Builder(mContext);

        sb.append(mContext.getString(R.string.setting_update_version)).append(mVersion.versionName);
        sb.append("\n").append(mContext.getString(R.string.setting_update_desc)).append("\n").append(mVersion.description);

        build.setTitle(mContext.getString(R.string.setting_update_new));
        build.setMessage(sb.toString());
        build.setPositiveButton(R.string.setting_update_update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if ((mProgress != null) && !mProgress.isShowing()) {
                    mProgress.show();
                    download();
                }
            }
        });
        // A cancel button is offered only when the update is not forced.
        if (!mVersion.force_update) {
            build.setNegativeButton(R.string.cancel, null);
        }
        AlertDialog alertDialog = build.create();
        if (mVersion.force_update) {
            alertDialog.setCancelable(true);
        } else {
            alertDialog.setCancelable(true);
        }
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void showInfoDialog(String message) {
        Tools.showDiskDialog(mContext, mContext.getString(R.string.setting_update_update), message);
    }

    class NotifyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DIALOG:
                    showDownloadDialog();
                    break;
                case MSG_NORMAL:
                    showInfoDialog((String) msg.obj);
                    break;
                // Errors close the progress dialog before showing the message, just as completion
                // closes it before installing.
                case MSG_ERROR:
                    mProgress.dismiss();
                    showInfoDialog((String) msg.obj);

                    break;
                case MSG_DOWNLAOD_RUNNING:
                    if (mProgress != null) {
                        mProgress.setProgress((Integer) msg.obj);
                    }
                    break;
                case MSG_DOWNLAOD_COMPLETE:
                    mProgress.dismiss();
                    installApk();
                    break;
            }
        }
    }

    static class Version {
        public String versionName;
        public String description;
        public String path;
        public boolean force_update;

        /**
         * True only when the installed name is strictly lower than the server's versionName.
         */
        public boolean isNewVersion(String currentVersion) {
            int ret = compareVersion(currentVersion, versionName);
            return ret < 0;
        }

        /**
         * Compares dot-separated numeric parts from left to right and returns -1, 0 or 1 as the
         * old version is lower, equal or higher. For example, "1.2" vs "1.10" stops at 2 - 10 = -8
         * and returns -1. When one list is a prefix of the other, any extra nonzero part decides,
         * so "1.2" vs "1.2.1" gives -1 while "1.0" vs "1.0.0" gives 0. Non-numeric parts throw
         * NumberFormatException.
         */
        public static int compareVersion(String versionOld, String versionNew) {
            if (versionOld.equals(versionNew)) return 0;
            String vals1[] = versionOld.split("\\.");
            String vals2[] = versionNew.split("\\.");
            int i = 0;
            int diff = 0;
            int end = Math.min(vals1.length, vals2.length);

            while (i < end && ((diff = (Integer.parseInt(vals1[i]) - Integer.parseInt(vals2[i]))) == 0)) {
                i++;
            }

            if (diff == 0) {
                for (int m = i; m < vals1.length; m++) {
                    if (Integer.parseInt(vals1[m]) > 0) {
                        return 1;
                    }
                }

                for (int m = i; m < vals2.length; m++) {
                    if (Integer.parseInt(vals2[m]) > 0) {
                        return -1;
                    }
                }

                return 0;
            } else {
                return diff > 0 ? 1 : -1;
            }
        }
    }

    public Boolean isBackgroundUpdate() {
        return mBackgroundUpdate;
    }

    /**
     * Set before execute so that doInBackground sees the chosen mode.
     */
    public void setBackgroundUpdate(Boolean backgroundUpdate) {
        this.mBackgroundUpdate = backgroundUpdate;
    }
}
