/*
 * Downloads one remote file into a temp file and then renames it to the task's local path. When a
 * partial temp file exists, the download resumes with a ranged request. The constructor resolves
 * the temp and local paths and trims remote_path. doExecute then either reports a matching local
 * copy as done without any network call, or runs the download and maps each exception type to a
 * TaskInfo error code. task.position is the shared state: it is set from the temp file size,
 * advanced per chunk and used as the range start. Progress, failure and finish go to the parent
 * folder request for sub-requests and to notifications otherwise.
 */
package com.zalsatec.model.trans.internal;

import android.text.TextUtils;
import android.util.Log;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.HttpResponse;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.model.EditFile;
import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.util.FilePreviewUtil;
import com.zalsatec.util.Logger;
import com.zalsatec.util.MD5;
import com.zalsatec.util.codec.DigestUtils;
import com.zalsatec.util.tools.CRC32Utils;
import com.zalsatec.util.tools.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLException;

public class AsyncDownloadFileRequest1 extends AsyncDownloadRequest1 {
    /**
     * Path that receives bytes before the final rename; mParentFolder is the service's download
     * directory.
     */
    private String mTempFile;
    private File mParentFolder;

    public AsyncDownloadFileRequest1(TransmissionService service,
                                     TaskInfo task,
                                     IResponseHandler handler,
                                     AsyncDownloadFolderRequest1 parentRequest) {
        super(service, task, handler);

        // The parent is set before initialize, which already fires onWait.
        setParentRequest(parentRequest);
        initialize();
    }


    public AsyncDownloadFileRequest1(TransmissionService service,
                                     TaskInfo task,
                                     IResponseHandler handler) {
        this(service, task, handler, null);
    }

    /**
     * Returns false on every path; success or failure is reported through onFinish and onFail
     * instead.
     */
    @Override
    protected boolean doExecute() {
        if (isPausedOrCancelled()) {
            return false;
        }

        onStart(task);
        // A local copy that matches the remote hash finishes the task without any network request.
        if (hasAlreadyDownloaded()) {
            onFinish(task);
        } else {
            startDownload();
        }
        return false;
    }

    /**
     * Fires the wait event, then picks the temp path. When local_path is null, empty or equal to
     * the default, the temp name is the SHA-256 hex of remote_path plus hash inside the download
     * directory, and local_path becomes the default. Otherwise ".tmp" is appended to local_path,
     * so "/sd/a.pdf" gives "/sd/a.pdf.tmp".
     */
    private void initialize() {
        this.onWait(task);

        this.mParentFolder = service.getDownloadDirectory();
        String defaultPath = mParams.getDefaultDownloadFilePath(this.task);
        if (this.task.local_path == null || TextUtils.isEmpty(this.task.local_path) || this.task.local_path.equals(defaultPath)) {
            String hashed = DigestUtils.sha256Hex(this.task.remote_path + this.task.hash);
            File file = new File(this.mParentFolder, hashed);
            this.mTempFile = file.getAbsolutePath();

            this.task.local_path = mParams.getDefaultDownloadFilePath(this.task);
        } else {
            this.mTempFile = new File(this.task.local_path + ".tmp").getAbsolutePath();
        }
        // strip everything up to and including the "databox" prefix
        int index = this.task.remote_path.indexOf("databox");
        if (index != -1) {
            this.task.remote_path = this.task.remote_path.substring(index + "databox".length());
        }
    }

    /**
     * Decides whether local_path already holds the current remote version, setting task.position
     * to 0 when it does not and to the file size when it does.
     */
    private boolean hasAlreadyDownloaded() {
        boolean result = false;
        File localFile = new File(this.task.local_path);
        if (!localFile.exists()) {
            Logger.e("Download", this.task.remote_path + "does not exist");
            this.task.position = 0;
        } else {
            EditFile ef = EditFile.select(this.task.remote_path, this.task.path_type, this.task.neid);
            // With no saved EditFile record, or for office, text or note types checked on task.id,
            // the file's MD5 is compared with task.hash; otherwise the hash recorded in EditFile
            // is compared, which avoids reading the file.
            if (ef == null || !ef.exists()
                    || FilePreviewUtil.isOfficeExtension(this.task.id)
                    || FilePreviewUtil.isTxtExtension(this.task.id)
                    || FilePreviewUtil.isLenovoNoteExtension(this.task.id)) {
                String hashCode = MD5.getFileMd5(localFile);
                if (!this.task.hash.equals(hashCode)) {
                    Logger.e("Download", this.task.remote_path + "updated in remote");
                    this.task.position = 0;
                    return result;
                }
            } else if (!ef.hash.equals(this.task.hash)) {
                Logger.e("Download", this.task.remote_path + "updated in remote");
                this.task.position = 0;
                return result;
            }

            result = true;
            this.task.position = localFile.length();
            // The whole file length is credited to progress so totals add up as if the file had
            // been downloaded.
            this.onProgress(this.task, localFile.length());
            Log.e("Download", this.task.remote_path + "already exists");
        }
        return result;
    }

    /**
     * Returns true only when downloadFile1 wrote and moved the file. Any exception becomes onFail
     * with the bytes still missing, so length 1000 and position 400 reports 600. The specific
     * IOException subclasses are caught before IOException so they keep their own error codes.
     */
    private boolean startDownload() {
        boolean isSuccess = false;
        try {
            isSuccess = downloadFile1();
        } catch (RequestException e) {
            Logger.e("LenovoBox", e.getMessage(), e);
            this.task.error = e.getMessage();
            this.onFail(this.task, this.task.length - this.task.position);
        } catch (IllegalStateException e) {
            Logger.e("LenovoBox", e.getMessage(), e);
            this.task.error = TaskInfo.TRANS_ERROR_ILLEGAL_STATE;
            this.onFail(this.task, this.task.length - this.task.position);
        } catch (FileNotFoundException e) {
            Logger.e("LenovoBox", e.getMessage(), e);
            this.task.error = TaskInfo.TRANS_ERROR_UNKOWN;
            this.onFail(this.task, this.task.length - this.task.position);
        } catch (SocketTimeoutException e) {
            Logger.e("LenovoBox", e.getMessage(), e);
            this.task.error = TaskInfo.TRANS_ERROR_TIMEOUT;
            this.onFail(this.task, this.task.length - this.task.position);
        } catch (UnknownHostException e) {
            Logger.e("LenovoBox", e.getMessage(), e);
            this.task.error = TaskInfo.TRANS_ERROR_NETWORK;
            this.onFail(this.task, this.task.length - this.task.position);
        } catch (SSLException e) {
            Logger.e("LenovoBox", e.getMessage(), e);
            this.task.error = TaskInfo.TRANS_ERROR_NETWORK;
            this.onFail(this.task, this.task.length - this.task.position);
        } catch (IOException e) {
            Logger.e("LenovoBox", e.getMessage(), e);
            this.task.error = TaskInfo.TRANS_ERROR_UNKOWN;
            this.onFail(this.task, this.task.length - this.task.position);
        } catch (Exception e) {
            Logger.e("LenovoBox", e.getMessage(), e);
            this.task.error = TaskInfo.TRANS_ERROR_UNKOWN;
            this.onFail(this.task, this.task.length - this.task.position);
        }

        return isSuccess;
    }

    private boolean downloadFile1() throws RequestException, FileNotFoundException, IOException, KeyManagementException, NoSuchAlgorithmException {
        // Every failure below surfaces as an exception that startDownload turns into onFail.
        checkParentDirectory();

        String urlPath = task.downloadFullUrl();
        String crc = CRC32Utils.getHasParamCrc();
        String downloadUrl = urlPath.concat(crc);

        File tmpFile = new File(mTempFile);
        File destFile;

        // resume from an existing temp file unless it is larger than the remote file
        if (tmpFile.exists()) {
            if (tmpFile.length() > this.task.length) {
                tmpFile.delete();
            } else {
                this.task.position = tmpFile.length();
                onProgress(task, this.task.position);
            }
        } else {
            this.task.position = 0;
        }

        IBoxNetServer server = new BoxNetServer();
        // When position is 0, the response to this length probe is also the one read below. When
        // resuming, a second ranged request from position to length replaces it.
        HttpResponse response = server.getFileLength(downloadUrl);
        this.task.length = response.getContentLength();
        if (this.task.position > 0) {
            response = server.downloadFile(downloadUrl, this.task.position, this.task.length);
        }
        // A null response or a negative length, meaning the server gave no content length, is
        // reported as file not found.
        if (response == null || this.task.length < 0) {
            throw new RequestException(TaskInfo.TRANS_ERROR_FILE_NOT_FOUND);
        }
        int responseCode = response.getResponseCode();
        // 200 carries the full body and 206 the requested range.
        if (responseCode == 200 ||
                responseCode == 206) {
            InputStream resEntry = response.getHttpInputStream();
            if (responseCode == 200 && this.task.position > 0) {
                // The whole file comes again, so the share credited for the temp file is taken back.
                long stalePosition = this.task.position;
                tmpFile.delete();
                this.task.position = 0;
                onProgress(task, -stalePosition);
            }

            // The rename happens only after the stream ends without pause or cancel, so an
            // interrupted temp file stays in place for a later resume.
            if (writeFile(resEntry, tmpFile)) {
                destFile = new File(this.task.local_path);
                if (moveFile(tmpFile, destFile)) {
                    onFinish(task);
                    return true;
                }
            }
            return false;
        } else if (responseCode == 404) {
            throw new RequestException(TaskInfo.TRANS_ERROR_FILE_NOT_FOUND);
        } else if (responseCode == 401) {
            throw new RequestException(TaskInfo.TRANS_ERROR_TIMEOUT);
        } else {
            throw new RequestException(TaskInfo.TRANS_ERROR_UNKOWN);
        }
    }

    /**
     * Makes sure the download directory exists as a directory, replacing a plain file of that
     * name, and reports a write-permission error if it cannot be created.
     */
    private void checkParentDirectory() throws RequestException {
        if (!this.mParentFolder.exists()) {
            if (!this.mParentFolder.mkdirs()) {
                throw new RequestException(TaskInfo.TRANS_ERROR_WRITE_PERMISSION);
            }
        } else if (!this.mParentFolder.isDirectory()) {
            if (!this.mParentFolder.delete() || !this.mParentFolder.mkdirs()) {
                throw new RequestException(TaskInfo.TRANS_ERROR_WRITE_PERMISSION);
            }
        }
    }

    /**
     * Writes at offset task.position, so a 206 body lands after the bytes already in the temp
     * file. Returns false for a null stream or on pause or cancel mid-stream, and true when the
     * stream is exhausted.
     */
    private boolean writeFile(InputStream inStream, File destFile) throws IllegalStateException, FileNotFoundException, IOException {
        if (inStream == null) {
            return false;
        }

        RandomAccessFile outBuf = null;
        try {
            outBuf = new RandomAccessFile(destFile.getAbsolutePath(), "rw");
            outBuf.seek(this.task.position);
            long speedCount = 0;
            byte buffer[] = new byte[8 * 1024];
            int byteCount = 0;
            long length = 0;

            // mStartTime and mStartPos give reportTransState its baseline; mStartTime is zeroed
            // after a normal end, so the delayed check below then does nothing.
            mStartTime = System.currentTimeMillis();
            mStartPos = this.task.position;

            // One minute after the start, a transfer state report is sent if the write is still
            // marked as running.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mStartTime > 0)
                        reportTransState(0, "");
                }
            }, 1 * 60 * 1000);

            while ((byteCount = inStream.read(buffer)) != -1) {
                outBuf.write(buffer, 0, byteCount);
                this.task.position += byteCount;
                speedCount += 1;
                // length holds the bytes since the last report, so onProgress gets deltas; 32 full
                // 8 KB reads send 262144.
                length += byteCount;
                // report progress every 32 chunks or on completion
                if (speedCount >= 32 || this.task.isCompleted()) {
                    speedCount = 0;
                    onProgress(this.task, length);
                    length = 0;
                }

                // Checked after every chunk, so pause or cancel stops within one buffer, and the
                // finally block still closes both streams.
                if (isPausedOrCancelled()) {
                    return false;
                }
            }

            reportTransState(0, "");
            mStartTime = 0;
        } finally {
            if (inStream != null) {
                inStream.close();
            }

            if (outBuf != null) {
                outBuf.close();
            }
        }

        return true;
    }

    private boolean moveFile(File src, File dest) throws RequestException {
        // A pause or cancel that arrives after the write leaves the temp file in place.
        if (isPausedOrCancelled())
            return false;

        if (dest.exists()) {
            if (!src.renameTo(new File(dest.getParentFile(), dest.getName()))) {
                throw new RequestException(TaskInfo.TRANS_ERROR_FILE_STORE);
            }
        } else {
            File parent = dest.getParentFile();
            if (!parent.exists() && !parent.exists()) {
                if (!parent.mkdirs()) {
                    throw new RequestException(TaskInfo.TRANS_ERROR_FILE_STORE);
                }
            }
            if (!src.renameTo(dest)) {
                throw new RequestException(TaskInfo.TRANS_ERROR_FILE_STORE);
            }
        }

        // Only top-level tasks are saved here.
        if (!this.task.isSubTask) {
            this.task.update();
        }

        // For plain file downloads, excluding folder tasks and old-version downloads, the moved
        // file's MD5 is stored in an EditFile record, which hasAlreadyDownloaded later compares
        // with task.hash.
        if (this.task.isFolderTask == 0 && this.task.is_oldversion_download == 0) {
            EditFile ef = EditFile.fromTask(this.task);
            String hash = MD5.getFileMd5(dest);
            ef.hash = hash;
            ef.saveOrUpdate();
        }

        return true;
    }

    /**
     * Wait and start notifications are sent only for top-level requests; sub-requests send
     * neither.
     */
    @Override
    protected void onWait(TaskInfo task) {
        if (!mIsSubRequest) {
            Log.e("progress", "onWait:" + task.id);
            sendWaitNotification();
        }
    }

    @Override
    protected void onStart(TaskInfo task) {
        if (!mIsSubRequest) {
            Log.e("progress", "onStart:" + task.id);
            sendStartNotification();
        }
    }

    @Override
    protected void onProgress(TaskInfo task, long skippedSize) {
        Log.e("progress", "onProgress:" + task.id + "length:" + skippedSize);
        if (mIsSubRequest) {
            mParentRequest.onProgress(task, skippedSize);
        } else {
            sendProgressNotification();
        }
    }

    @Override
    protected void onFail(TaskInfo task, long failedLength) {
        Log.e("progress", "onFail:" + task.id + "skipped length:" + failedLength);
        if (mIsSubRequest) {
            mParentRequest.onFail(task, failedLength);
        } else {
            sendFailureNotification();
        }
    }

    @Override
    protected void onFinish(TaskInfo task) {
        this.task.state = TaskInfo.State.STATE_COMPLETED;
        this.task.completedTime = Tools.timeStamp2Date(String.valueOf(System.currentTimeMillis() / 1000), "");

        if (mIsSubRequest) {
            mParentRequest.onFinish(task);
        } else {
            Log.e("progress", "onFinish:" + task.id);
            sendFinishNotification();
        }
    }
}
