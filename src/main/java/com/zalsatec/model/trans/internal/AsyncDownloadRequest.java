/*
 * Downloads one remote file over HTTP into a temporary file in the download directory, then moves
 * it to its final path. doExecute first looks for a local copy whose MD5 matches task.hash. If
 * none is found, requestLength fetches the size when unknown and checks free space, and
 * requestEntity and makeRequest then issue a ranged GET that resumes from any partial temporary
 * file. writeToFile streams the body, advancing the task's position and, for sub-tasks, the shared
 * root task's position under its lock. moveFile renames the result and records its hash. Failures
 * become task error codes in doExecute, which sends a failure notification and returns false.
 */
package com.zalsatec.model.trans.internal;

import android.util.Log;

import com.zalsatec.AppContext;
import com.zalsatec.model.EditFile;
import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.util.Logger;
import com.zalsatec.util.MD5;
import com.zalsatec.util.Storage;
import com.zalsatec.util.codec.DigestUtils;
import com.zalsatec.util.tools.Params;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class AsyncDownloadRequest extends AsyncRequest {

    /**
     * The download directory. The temporary file sits directly in it, and the final file goes
     * under path_type/remote_path beneath it.
     */
    private File parent;

    public AsyncDownloadRequest(TransmissionService service, TaskInfo task, IResponseHandler handler) {
        super(service, task, handler);
        initialize();
    }

    void initialize() {
        parent = service.getDownloadDirectory();
        // temporary file is named after the hash of the remote path
        File file = new File(parent, DigestUtils.sha256Hex(task.remote_path));
        // local_path first names the temporary file; moveFile later replaces it with the final
        // path.
        task.local_path = file.getAbsolutePath();

        // Strips everything up to and including the first "databox". This runs after the temporary
        // name was derived, so that hash uses the unstripped path.
        int indexOf = task.remote_path.indexOf("databox");
        if (indexOf != -1) {
            task.remote_path = task.remote_path.substring(indexOf + "databox".length());
        }
        // Sub-tasks skip the wait notification; their folder request reports for them.
        if (!task.isSubTask) {
            sendWaitNotification();
        }
    }

    private boolean hasAlreadyDownloaded() {
        File localFile;
        // A value of 0 selects the current-version location path_type/remote_path. Any other value
        // selects the past-version location built from path_type, version and remote_path.
        if (task.is_oldversion_download == 0) {
            localFile = new File(Params.getInstance().getDownloadPosition(AppContext.userId), task.path_type + "/" + task.remote_path);
        } else {
            localFile = new File(Params.getInstance().getDownloadPosition(AppContext.userId),
                Params.getInstance().getPastVersionDownloadPosition(
                        task.path_type,task.version,
                        task.remote_path)
            );
        }

        if (!localFile.exists()) {
            Log.e("Download", task.remote_path + "does not exist");
            task.position = 0L;
            return false;
        }
        // The content is compared by MD5 against task.hash. A missing file or a mismatch resets
        // the position to 0 and forces a fresh download.
        String localFileHash = MD5.getFileMd5(localFile);
        if (!task.hash.equals(localFileHash)) {
            Log.e("Download", task.remote_path + "updated in remote");
            task.position = 0L;
            return false;
        } else {
            // A skipped file still credits its full length to the root task, so the folder's
            // progress can reach its total.
            if (task.isSubTask) {
                synchronized (task.rootTask) {
                    task.rootTask.position += localFile.length();
                }
            }
            String filename = task.path_type + task.remote_path;
            task.position = localFile.length();
            if (task.is_oldversion_download == 1) {
                task.local_path = getPastVersionTaskLocalPath();
            } else {
                task.local_path = parent.getPath() + "/" + filename;
            }
            sendProgressNotification();
            Log.e("Download", task.remote_path + "already exists");
            return true;
        }
    }

    private String getPastVersionTaskLocalPath() {
        return parent.getPath() + "/" + Params.getInstance().getPastVersionDownloadPosition(
                task.path_type, task.version,
                task.remote_path);
    }

    @Override
    protected boolean doExecute() {
        if (isPausedOrCancelled()) return false;
        if (!task.isSubTask) {
            sendStartNotification();
        }

        // A matching local copy counts as a finished download, with no network request.
        if (hasAlreadyDownloaded()) {
            return true;
        }

        // RequestException carries its error code as its message. Timeouts and host-connect
        // failures map to TRANS_ERROR_TIMEOUT, DNS and TLS failures to TRANS_ERROR_NETWORK, and
        // anything else to TRANS_ERROR_UNKOWN.
        try {
            requestLength();
        } catch (RequestException e) {
            task.error = e.getMessage();
            sendFailureNotification();
            return false;
        } catch (ClientProtocolException e) {
            Logger.e("LenovoBox", e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_PROTOCOL;
            sendFailureNotification();
            return false;
        } catch (ConnectTimeoutException e) {
            Logger.e("LenovoBox", e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_TIMEOUT;
            sendFailureNotification();
            return false;
        } catch (SocketTimeoutException e) {
            Logger.e("LenovoBox", e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_TIMEOUT;
            sendFailureNotification();
            return false;
        } catch (HttpHostConnectException e) {
            Logger.e("LenovoBox", e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_TIMEOUT;
            sendFailureNotification();
            return false;
        } catch (UnknownHostException e) {
            Logger.e("LenovoBox", e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_NETWORK;
            sendFailureNotification();
            return false;
        } catch (SSLException e) {
            Logger.e("LenovoBox", e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_NETWORK;
            sendFailureNotification();
            return false;
        } catch (Exception e) {
            Logger.e("LenovoBox", e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_UNKOWN;
            sendFailureNotification();
            return false;
        }

        // Checked again because requestLength returns quietly, without throwing, when paused
        // mid-request.
        if (isPausedOrCancelled()) {
            return false;
        }

        try {
            return requestEntity();

        } catch (RequestException e) {
            task.error = e.getMessage();
            sendFailureNotification();
            return false;
        } catch (IllegalStateException e) {
            Logger.e("LenovoBox", e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_ILLEGAL_STATE;
            sendFailureNotification();
            return false;
        } catch (ClientProtocolException e) {
            Logger.e("LenovoBox", e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_PROTOCOL;
            sendFailureNotification();
            return false;
        } catch (ConnectTimeoutException e) {
            Logger.e("LenovoBox", e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_TIMEOUT;
            sendFailureNotification();
            return false;
        } catch (SocketTimeoutException e) {
            Logger.e("LenovoBox", e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_TIMEOUT;
            sendFailureNotification();
            return false;
        } catch (HttpHostConnectException e) {
            Logger.e("LenovoBox", e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_TIMEOUT;
            sendFailureNotification();
            return false;
        } catch (UnknownHostException e) {
            Logger.e("LenovoBox", e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_NETWORK;
            sendFailureNotification();
            return false;
        } catch (SSLException e) {
            Logger.e("LenovoBox", e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_NETWORK;
            sendFailureNotification();
            return false;
        } catch (Exception e) {
            Logger.e("LenovoBox", e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_UNKOWN;
            sendFailureNotification();
            return false;
        }
    }

    /**
     * Issues an HTTP request only when length is 0, which is treated as unknown. The free-space
     * check always runs afterwards.
     */
    void requestLength() throws IOException, RequestException {

        // fetch the file length from the server when it is not known yet
        if (task.length == 0L) {
            // A full GET is sent only to read Content-Length; consumeContent in the finally block
            // discards the body.
            HttpGet httpget = new HttpGet(task.downloadFullUrl());
            HttpResponse response = null;
            HttpEntity entity = null;
            try {
                response = client.execute(httpget);
                entity = response.getEntity();
                if (isPausedOrCancelled()) {
                    return;
                }
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                if (statusCode != 200) {
                    // A 401 reply is reported with the timeout code, any other non-200 code as a
                    // file-length error.
                    if (statusCode == 401) {
                        throw new RequestException(TaskInfo.TRANS_ERROR_TIMEOUT);
                    } else {
                        throw new RequestException(TaskInfo.TRANS_ERROR_FILE_LENGTH);
                    }
                }

                task.length = entity.getContentLength();
                // A zero-byte remote file marks the task as empty, so requestEntity still fetches
                // it.
                if (task.length == 0) {
                    task.isNullTask = true;
                }
            } finally {
                if (entity != null) {
                    try {
                        entity.consumeContent();
                    } catch (Exception e) {
                        Logger.e("LenovoBox", e.getMessage(), e);
                    }
                }
            }
        }

        // check if storage has enough free space to store the file
        if (task.length > Storage.getExternalStorageFreeBytes())
            throw new RequestException(TaskInfo.TRANS_ERROR_SPACE);
    }

    boolean requestEntity() throws IOException, RequestException {
        checkParentDirectory();

        // A completed non-empty task needs no request. An empty task still reaches makeRequest,
        // whose write creates the zero-byte file.
        if (task.isCompleted() && !task.isNullTask) {
            return true;
        }

        if (isPausedOrCancelled()) {
            return false;
        }

        return makeRequest();
    }

    void checkParentDirectory() throws RequestException {
        // The first check creates a missing directory. The second replaces a plain file occupying
        // that path with a directory.
        if (!parent.exists() && !parent.mkdirs()) {
            throw new RequestException(TaskInfo.TRANS_ERROR_WRITE_PERMISSION);
        }

        if (!parent.isDirectory() && (!parent.delete() || !parent.mkdirs())) {
            throw new RequestException(TaskInfo.TRANS_ERROR_WRITE_PERMISSION);
        }
    }

    boolean makeRequest() throws IOException, RequestException {
        String filename = task.path_type + "/" + task.remote_path;

        File tempFile = new File(task.local_path);
        File saveFile;
        if (task.is_oldversion_download == 1) {
            saveFile = new File(parent, Params.getInstance().getPastVersionDownloadPosition(
                    task.path_type, task.version,
                    task.remote_path
            ));
        } else {
            saveFile = new File(parent, filename);
        }
        // Rejects a final path that resolves outside the download directory.
        if (!isWithin(parent, saveFile)) {
            throw new RequestException(TaskInfo.TRANS_ERROR_FILE_STORE);
        }

        // resume from a partial temporary file unless it is larger than expected
        if (tempFile.exists()) {
            // A temporary file longer than task.length is deleted. Otherwise its length becomes
            // the resume offset: 3000 bytes on disk of a 10000-byte file resume at byte 3000.
            if (tempFile.length() > task.length) {
                tempFile.delete();
            } else {
                task.position = tempFile.length();
            }
        } else {
            task.position = 0;
        }
        // Bytes already on disk are credited to the root task once, before streaming adds the
        // rest.
        if (task.isSubTask) {
            synchronized (task.rootTask) {
                task.rootTask.position += task.position;
            }
        }

        HttpGet httpget = new HttpGet(task.downloadFullUrl());
        // With position 3000 and length 10000, this sends "bytes=3000-10000".
        httpget.setHeader("Range", String.format("bytes=%1$d-%2$d", task.position, task.length));
        HttpResponse response = null;
        try {
            response = client.execute(httpget);
            if (isPausedOrCancelled()) {
                return false;
            }

            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            HttpEntity entity = response.getEntity();

            // Only 200 and 206 are accepted. 404 maps to file-not-found and 401 to the timeout
            // code.
            if (statusCode != 200 && statusCode != 206) {
                if (statusCode == 404) {
                    throw new RequestException(TaskInfo.TRANS_ERROR_FILE_NOT_FOUND);
                } else if (statusCode == 401) {
                    throw new RequestException(TaskInfo.TRANS_ERROR_TIMEOUT);
                } else {
                    throw new RequestException(TaskInfo.TRANS_ERROR_UNKOWN);
                }
            }

            // A 200 reply carries the whole file, so writing restarts from the beginning.
            if (statusCode == 200 && task.position > 0) {
                // The root task's credit for the partial file is taken back, because those bytes
                // will be written again from offset 0.
                if (task.isSubTask) {
                    synchronized (task.rootTask) {
                        task.rootTask.position -= task.position;
                    }
                }
                task.position = 0;
            }

            if (!writeToFile(entity, tempFile)) {
                return false;
            }

            if (!moveFile(tempFile, saveFile)) {
                return false;
            }

            return true;

        } catch (SocketTimeoutException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        } catch (InterruptedIOException e) {
            return false;
        } finally {
            try {
                // Aborting releases the connection whatever the outcome, including a body left
                // unread after a pause.
                httpget.abort();
            } catch (Exception e) {
                Logger.e("LenovoBox", e.getMessage(), e);
            }
        }
    }

    private static boolean isWithin(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The caller's position decides where writing starts. Returns false if paused or cancelled
     * mid-stream, and true once the stream ends.
     */
    boolean writeToFile(HttpEntity entity, File file) throws IllegalStateException, IOException, RequestException {
        if (entity == null) {
            throw new RequestException(TaskInfo.TRANS_ERROR_CONTENT);
        }

        InputStream is = null;
        RandomAccessFile fos = null;
        try {
            is = entity.getContent();
            fos = new RandomAccessFile(file, "rw");
            // Seeking to the position makes a resumed write continue after the bytes already on
            // disk. After a 200 reply the position is 0, so writing starts at the file's
            // beginning.
            fos.seek(task.position);
            byte[] buffer = new byte[8 * 1024];// 8k
            int len = 0;
            long progressCount = 0;
            // mStartTime marks the transfer start and is reset to 0 only after a full read.
            mStartTime = System.currentTimeMillis();
            mStartPos = task.position;
            // report the transfer state if the download is still running after a minute
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mStartTime > 0) {
                        reportTransState(0, "");
                    }

                }
            }, 60000);
            while ((len = is.read(buffer)) != -1) {

                fos.write(buffer, 0, len);

                task.position += len;
                if (task.isSubTask) {
                    synchronized (task.rootTask) {
                        task.rootTask.position += len;
                    }
                }
                progressCount++;
                // Progress is sent every 32 reads (at most 32 × 8 KB = 256 KB) or as soon as the
                // task is complete.
                if (progressCount >= 32 || task.isCompleted()) {
                    sendProgressNotification();
                    progressCount = 0;
                }

                // Returning here leaves the partial temporary file, so a later run can resume from
                // its length.
                if (isPausedOrCancelled()) {
                    return false;
                }
            }
            reportTransState(0, "");
            mStartTime = 0;
            return true;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                Logger.e("LenovoBox", e.getMessage(), e);
            }
        }
    }

    boolean moveFile(File tempFile, File saveFile) throws RequestException {
        if (isPausedOrCancelled()) {
            return false;
        }

        // When the target exists, the temporary file is renamed onto that same path. Otherwise the
        // parent directories are created first, and failure to create them throws
        // TRANS_ERROR_FILE_STORE.
        if (saveFile.exists()) {
            if (isPausedOrCancelled()) {
                return false;
            }

            tempFile.renameTo(new File(saveFile.getParentFile(), saveFile.getName()));
        } else {
            if (isPausedOrCancelled()) {
                return false;
            }

            File dp = saveFile.getParentFile();
            if (dp.exists() || dp.mkdirs()) {
                tempFile.renameTo(saveFile);
            } else {
                throw new RequestException(TaskInfo.TRANS_ERROR_FILE_STORE);
            }
        }

        task.local_path = saveFile.getAbsolutePath();

        // Only top-level tasks are persisted here, now holding the final path.
        if (!task.isSubTask) {
            task.update();
        }
        // record the downloaded file together with its local hash
        if (task.isFolderTask == 0 && task.is_oldversion_download == 0) {
            EditFile editFile = EditFile.fromTask(task);
            File file = new File(task.local_path);
            String fileHash = MD5.getFileMd5(file);
            editFile.hash = fileHash;
            editFile.saveOrUpdate();

        }
        return true;

    }
}
