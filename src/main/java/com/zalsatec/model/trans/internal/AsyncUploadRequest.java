/*
 * Uploads one local file to a remote path as fixed-size parts that are stored per task, so an
 * interrupted upload can resume from them. doExecute runs the steps in order and checks for pause
 * or cancel between them: requestSpaceLimit asks the master host whether the upload is allowed and
 * may point task.upload_base_url at a region host, requestRev records the remote revision or stops
 * on a file locked by another user, initFileParts builds or reuses the hashed parts, upload sends
 * only the parts the upload host asks for, and commit submits every part hash. Each failure
 * becomes a task.error code plus a failure notification.
 */
package com.zalsatec.model.trans.internal;

import android.text.TextUtils;

import com.zalsatec.Constants;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.exception.LockedByOtherException;
import com.zalsatec.model.trans.PartInfo;
import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.util.DynamicURI;
import com.zalsatec.util.Logger;
import com.zalsatec.util.codec.DigestUtils;
import com.zalsatec.util.tools.CRC32Utils;
import com.zalsatec.util.tools.StringUtils;
import com.zalsatec.util.tools.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步分块上传
 */
public class AsyncUploadRequest extends AsyncRequest {
    private static final String TAG = "LenovoBox";
    /**
     * Bytes per part (4194304, that is 4 MiB); initFileParts also uses it to round the part count
     * up, and hash casts a part length to int, which this size keeps in range.
     */
    private static final long PART_BLOCK_LENGTH = 4194304L;
    /**
     * Chunk size used by PartHttpEntity.writeTo; with a notification every 8 chunks, progress is
     * reported about every 65536 bytes.
     */
    private static final int BUFFER_SIZE = 8192;

    private DynamicURI mDynamicURI = DynamicURI.getInstance();
    /**
     * Filled by initFileParts in seq order, then read by upload to send parts and by
     * buildCommitForm to list hashes in that same order.
     */
    private List<PartInfo> parts = new ArrayList<PartInfo>();

    /**
     * Besides 200 and 403, requestSpaceLimit accepts these two status codes so that their JSON
     * body can be read for a message instead of failing at once.
     */
    private final int NO_FREE_SPACE = 405;
    private final int PATH_TOO_LONG = 400;

    /**
     * initialize runs after the base constructor, so task is already set when it is read.
     */
    public AsyncUploadRequest(TransmissionService service, TaskInfo task, IResponseHandler handler) {
        super(service, task, handler);
        initialize();
    }

    /**
     * An empty upload_base_url marks a task whose upload has not been set up, so the content URI
     * is taken as the upload host and saved, and any stored part records for this task and user
     * are deleted so initFileParts builds them again.
     */
    void initialize() {
        if (TextUtils.isEmpty(task.upload_base_url)) {
            task.upload_base_url = mDynamicURI.getContentURIForVersion();
            task.update();
            PartInfo.deleteAll(task.id, task.uid);

        }
        parts = new ArrayList<PartInfo>();
        sendWaitNotification();
    }

    /**
     * Returns true when commit succeeds and also when initFileParts throws FileNotFoundException;
     * a pause, a cancel or any other failure returns false.
     */
    @Override
    protected boolean doExecute() {

        // Checks before each network step mean a paused or cancelled task makes no further request
        // and sends no failure notification.
        if (this.isPausedOrCancelled()) {
            return false;
        }

        if (this.isPausedOrCancelled()) {
            return false;
        }

        // A RequestException carries its error text as its message, which is copied into
        // task.error; other exceptions are mapped by kind: protocol errors, network errors
        // (unknown host, SSL), timeouts (connect timeout, read timeout, refused connection), and
        // anything else as unknown.
        try {
            requestSpaceLimit();
        } catch (RequestException e) {
            Logger.e(TAG, e.getMessage(), e);
            task.error = e.getMessage();
            sendFailureNotification();
            return false;
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_PROTOCOL;
            sendFailureNotification();
            return false;
        } catch (ClientProtocolException e) {
            Logger.e(TAG, e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_PROTOCOL;
            sendFailureNotification();
            return false;
        } catch (UnknownHostException e) {
            Logger.e(TAG, e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_NETWORK;
            sendFailureNotification();
            return false;
        } catch (javax.net.ssl.SSLException e) {
            Logger.e(TAG, e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_NETWORK;
            sendFailureNotification();
            return false;
        } catch (ConnectTimeoutException e) {
            Logger.e(TAG, e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_TIMEOUT;
            sendFailureNotification();
            return false;
        } catch (SocketTimeoutException e) {
            Logger.e(TAG, e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_TIMEOUT;
            sendFailureNotification();
            return false;
        } catch (HttpHostConnectException e) {
            Logger.e(TAG, e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_TIMEOUT;
            sendFailureNotification();
            return false;
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_UNKOWN;
            sendFailureNotification();
            return false;
        }

        if (this.isPausedOrCancelled()) {
            return false;
        }

        // Must run after requestSpaceLimit and before commit, because the task.rev it stores is
        // sent to commit as parent_rev.
        try {
            requestRev();
        } catch (ClientProtocolException e) {
            Logger.e(TAG, e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_PROTOCOL;
            sendFailureNotification();
            return false;
        } catch (UnknownHostException e) {
            Logger.e(TAG, e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_NETWORK;
            sendFailureNotification();
            return false;
        } catch (javax.net.ssl.SSLException e) {
            Logger.e(TAG, e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_NETWORK;
            sendFailureNotification();
            return false;
        } catch (ConnectTimeoutException e) {
            Logger.e(TAG, e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_TIMEOUT;
            sendFailureNotification();
            return false;
        } catch (SocketTimeoutException e) {
            Logger.e(TAG, e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_TIMEOUT;
            sendFailureNotification();
            return false;
        } catch (org.apache.http.conn.HttpHostConnectException e) {
            Logger.e(TAG, e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_TIMEOUT;
            sendFailureNotification();
            return false;
        } catch (LockedByOtherException e) {
            Logger.e(TAG, e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_LOCK_BY_OTHER;
            sendFailureNotification();
            return false;
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_UNKOWN;
            sendFailureNotification();
            return false;
        }

        if (this.isPausedOrCancelled()) {
            return false;
        }

        // A false result means pause or cancel arrived while parts were being built, so the method
        // returns with no failure notification.
        try {
            if (!initFileParts()) {
                return false;
            }
        } catch (FileNotFoundException e) {
            Logger.e(TAG, e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_FILE_NOT_FOUND2;
            sendFailureNotification();
            return true;
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_ILLEGAL_STATE;
            sendFailureNotification();
            return false;
        }

        if (this.isPausedOrCancelled()) {
            return false;
        }
        // The start notification is sent only after the parts list is ready, so progress can be
        // measured against task.length.
        sendStartNotification();

        boolean result = false;
        try {
            result = upload();
        } catch (RequestException e) {
            Logger.e(TAG, e.getMessage(), e);
            task.error = e.getMessage();
            sendFailureNotification();
            return false;
        }
        catch (FileNotFoundException e) {
            Logger.e(TAG, e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_FILE_NOT_FOUND2;
            sendFailureNotification();
            return false;
        } catch (UnknownHostException e) {
            Logger.e(TAG, e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_NETWORK;
            sendFailureNotification();
            return false;
        } catch (SSLException e) {
            Logger.e(TAG, e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_NETWORK;
            sendFailureNotification();
            return false;
        } catch (ConnectTimeoutException e) {
            Logger.e(TAG, e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_TIMEOUT;
            sendFailureNotification();
            return false;
        } catch (SocketTimeoutException e) {
            Logger.e(TAG, e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_TIMEOUT;
            sendFailureNotification();
            return false;
        } catch (HttpHostConnectException e) {
            Logger.e(TAG, e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_TIMEOUT;
            sendFailureNotification();
            return false;
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_UNKOWN;
            sendFailureNotification();
            return false;
        }

        // commit runs only when upload went through every part; a false result means it stopped on
        // pause or cancel.
        if (!result || this.isPausedOrCancelled()) {
            return false;
        }

        try {
            commit();
            return true;
        } catch (RequestException e) {
            Logger.e(TAG, e.getMessage(), e);
            task.error = e.getMessage();
            sendFailureNotification();
            return false;
        } catch (UnknownHostException e) {
            Logger.e(TAG, e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_NETWORK;
            sendFailureNotification();
            return false;
        } catch (SSLException e) {
            Logger.e(TAG, e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_NETWORK;
            sendFailureNotification();
            return false;
        } catch (ConnectTimeoutException e) {
            Logger.e(TAG, e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_TIMEOUT;
            sendFailureNotification();
            return false;
        } catch (SocketTimeoutException e) {
            Logger.e(TAG, e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_TIMEOUT;
            sendFailureNotification();
            return false;
        } catch (HttpHostConnectException e) {
            Logger.e(TAG, e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_TIMEOUT;
            sendFailureNotification();
            return false;
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
            task.error = TaskInfo.TRANS_ERROR_UNKOWN;
            sendFailureNotification();
            return false;
        }
    }

    /**
     * Throws RequestException with a task error code or a server message when the file is missing,
     * empty, or refused by the server; on success it may set task.upload_base_url to the region
     * host the server returned.
     */
    void requestSpaceLimit() throws RequestException, IOException {
        File file = new File(task.local_path);
        if (!file.exists()) {
            throw new RequestException(TaskInfo.TRANS_ERROR_FILE_NOT_FOUND3);
        }

        // Empty files are rejected here, so initFileParts never sees a length of zero and never
        // builds zero parts.
        if (file.length() == 0L) {
            throw new RequestException(TaskInfo.TRANS_ERROR_EMPTY_FILE);
        }

        String host = mDynamicURI.getMasterURIForVersion();
        String encodePath = StringUtils.encodePath(task.remote_path);
        // The query sends the file size in bytes and the encoded file name, and a CRC parameter
        // from CRC32Utils is appended to the query string below.
        String urlStr = String.format(Locale.US, "%1$s/fileops/auth_upload/databox/%2$s?path_type=%3$s&bytes=%4$d&from=%5$s&prefix_neid=%6$s&language=zh&filename=%7$s", host, encodePath, task.path_type, file.length(), task.from, task.prefix_neid, StringUtils.encodePath(task.getFullFileName()));
        HttpGet get = new HttpGet(urlStr + CRC32Utils.getHasParamCrc());

        HttpEntity entity = null;
        try {
            HttpResponse response = client.execute(get);
            int code = response.getStatusLine().getStatusCode();
            entity = response.getEntity();
            String message = "";
            // Any status other than 200, 403, 405 or 400 fails without reading the body.
            if (code != 200 && code != 403 && code != NO_FREE_SPACE && code != PATH_TOO_LONG) {
                throw new RequestException(TaskInfo.TRANS_ERROR_UNKOWN);
            }

            String body = AsyncUploadRequest.toString(entity);
            int state = 0;
            JSONObject spaceJson = new JSONObject(body);
            message = spaceJson.optString("message");
            String result = spaceJson.optString("result");
            // result "success" allows the upload; when Constants.VARIABLE_CONTENT_URI is set, a
            // non-empty region value plus "/v2" becomes the host for later requests.
            if (result.equals("success")) {
                if (Constants.VARIABLE_CONTENT_URI) {
                    String tempHost = spaceJson.optString("region");
                    if (!StringUtils.isEmpty(tempHost)) {
                        task.upload_base_url = tempHost + "/v2";
                    }
                }
                return;
            }

            // Without success, the JSON state field decides first, defaulting to 0 when absent;
            // only state 200 still allows the upload.
            state = spaceJson.optInt("state", 0);
            if (state == 200) {
                if (Constants.VARIABLE_CONTENT_URI) {
                    String tempHost = spaceJson.optString("region");
                    if (!StringUtils.isEmpty(tempHost)) {
                        task.upload_base_url = tempHost + "/v2";
                    }
                }
            } else if (state == 403) {
                Logger.w(TAG, "传输失败，网盘空间不足. body: " + body);
                throw new RequestException(TaskInfo.TRANS_ERROR_BOX_SPACE);
            } else if (code == 401) {
                throw new RequestException(TaskInfo.TRANS_ERROR_TIMEOUT);
            } else if (code == 405) {
                if (!StringUtils.isEmpty(message)) {
                    throw new RequestException(message);
                } else {
                    throw new RequestException(TaskInfo.TRANS_ERROR_ENT_SAPCE);
                }
            } else if (code == PATH_TOO_LONG) {
                throw new RequestException(message);
            } else {
                Logger.w(TAG, "获取用户空间，未处理的状态码, state=" + state);
                throw new RequestException(TaskInfo.TRANS_ERROR_UNKOWN);
            }
        } catch (JSONException e) {
            Logger.w(TAG, "获取用户空间，数据无法解析", e);
            throw new RequestException(TaskInfo.TRANS_ERROR_UNKOWN);
        } finally {
            // Consuming the entity releases the response stream so the client's connection can be
            // reused; a failure here is only logged.
            if (entity != null) {
                try {
                    entity.consumeContent();
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Only a 200 response is parsed; any other status returns with task.rev unchanged and the
     * upload goes on.
     */
    void requestRev() throws IOException, LockedByOtherException {
        String host = DynamicURI.getInstance().getMasterURIForVersion();
        String path = StringUtils.encodePath(task.remote_path);
        String filename = StringUtils.encode(task.getFullFileName());
        String urlStr = String.format(Locale.getDefault(), "%1$s/metadata/databox/%2$s/%3$s?path_type=%4$s&from=%5$s&prefix_neid=%6$s", host, path, filename, task.path_type, task.from, task.prefix_neid);
        HttpGet get = new HttpGet(urlStr + CRC32Utils.getHasParamCrc());

        HttpEntity entity = null;
        try {
            HttpResponse response = client.execute(get);
            int code = response.getStatusLine().getStatusCode();
            entity = response.getEntity();
            if (code == HttpStatus.SC_OK) {
                String body = toString(entity);

                JSONObject json = new JSONObject(body);
                String rev = json.optString("rev", "");
                // lock_uid defaults to "0" when absent before being passed to
                // FileEntity.isLockedByOther.
                String lock_uid = json.optString("lock_uid", "0");
                if (FileEntity.isLockedByOther(lock_uid)) {
                    throw new LockedByOtherException(TaskInfo.TRANS_ERROR_LOCK_BY_OTHER);
                } else {
                    // An empty rev leaves the previous task.rev in place; a non-empty one is saved
                    // now, because commit sends it as parent_rev.
                    if (!TextUtils.isEmpty(rev)) {
                        task.rev = rev;
                        task.update();
                    }
                }
            }

        } catch (JSONException e) {
            // Unparseable metadata is logged and ignored, so the upload goes on without a new
            // revision.
            Logger.w(TAG, "获取文件版本信息，数据无法解析");
        } finally {
            if (entity != null) {
                try {
                    entity.consumeContent();
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Returns false only when paused or cancelled while new parts are made; parts inserted before
     * that stay stored, so the next run counts them and resumes from there.
     */
    boolean initFileParts() throws FileNotFoundException, IOException {
        File file = new File(task.local_path);
        if (!file.exists()) {
            throw new FileNotFoundException();
        }
        // The current file length decides the part count, so each run uses the file as it is now.
        task.length = file.length();

        // Ceiling division: 10,000,000 bytes gives (10,000,000 + 4,194,303) / 4,194,304 = 3 parts.
        long blockLength = (task.length + PART_BLOCK_LENGTH - 1) / PART_BLOCK_LENGTH;
        // Stored parts are matched to the file by count only; their hashes are not computed again.
        List<PartInfo> existParts = PartInfo.selectAll(task.id, task.uid);
        int existLength = existParts.size();
        // An equal count reuses every stored part; fewer stored parts are kept and the missing
        // ones are added after them.
        if (existLength != blockLength) {
            if (existLength > blockLength) {
                PartInfo.deleteAll(task.id, task.uid);
                // all stored parts were removed, so the parts are rebuilt from the first block
                existLength = 0;
            } else {
                parts.addAll(existParts);
            }
            task.update();

            // Bytes not covered by kept parts: with 2 parts kept for 10,000,000 bytes, 10,000,000
            // − 2 × 4,194,304 = 1,611,392, so one final part of that length is made.
            long length = task.length - existLength * PART_BLOCK_LENGTH;
            for (int i = existLength; i < blockLength; i++) {
                if (this.isPausedOrCancelled()) {
                    return false;
                }

                PartInfo part = new PartInfo();
                part.tid = task.id;
                part.uid = task.uid;
                // i is widened to long before multiplying, so offsets past 2 GiB do not overflow;
                // the third part starts at 8,388,608.
                part.offset = i * PART_BLOCK_LENGTH;
                // Every part but the last is a full block; the last takes what remains, for
                // example 1,611,392 bytes.
                if (length >= PART_BLOCK_LENGTH) {
                    part.length = PART_BLOCK_LENGTH;
                    length -= PART_BLOCK_LENGTH;
                } else {
                    part.length = length;
                }
                part.progress = 0;
                part.seq = i;
                // The part's SHA-256 is computed at creation and stored with it, so resumed runs
                // do not read the file again to get it.
                part.hash = this.hash(file, part.offset, (int)part.length);
                // Each part is stored as soon as it is made, which lets a paused run keep the
                // parts it has already hashed.
                part.insert();

                parts.add(part);
            }
        } else {
            // The stored list replaces the in-memory list, so its order comes from
            // PartInfo.selectAll.
            this.parts = existParts;
            task.update();
        }
        return true;
    }

    /**
     * Opens the file read-only at offset, reads count bytes into a buffer of that size, and
     * returns the SHA-256 of that buffer as hex; an error on close is ignored.
     */
    String hash(File file, long offset, int count) throws FileNotFoundException, IOException {
        RandomAccessFile stream = null;
        try {
            stream = new RandomAccessFile(file, "r");
            stream.seek(offset);
            byte[] buffer = new byte[count];
            stream.read(buffer, 0, count);
            return DigestUtils.sha256Hex(buffer);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Rebuilds task.position from zero each run by adding the length of every part that is already
     * on the server or has just been sent.
     */
    boolean upload() throws Exception {
        task.position = 0;
        for (PartInfo part : parts) {
            // One hash per request; the upload host returns JSON, and a needed_block array that is
            // missing or empty means it already holds this part.
            String body = requestHash(part.hash);
            JSONObject json = new JSONObject(body);
            JSONArray blocks = json.optJSONArray("needed_block");
            // A part the server already has is marked fully sent without reading the file.
            if (blocks == null || blocks.length() <= 0) {
                part.progress = part.length;
                part.update();
                task.position += part.length;
                task.update();
            } else {
                // If sending fails, task.position goes back to its value before this part and is
                // saved, so bytes counted by writeTo for the failed part are removed before the
                // exception reaches doExecute.
                long oldPosition = task.position;
                try {
                    String id = json.optString("upload_id");
                    blockUpload(part, id);
                } catch(Exception e) {
                    task.position = oldPosition;
                    task.update();
                    throw e;
                }
            }
            // Stopping here leaves the finished parts' progress stored; doExecute then skips
            // commit.
            if (this.isPausedOrCancelled()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Posts each given hash as a hashes[] form field to the upload host's commit endpoint, which
     * has no file path, and returns the body of a 200 response or "" for other codes except 401.
     */
    String requestHash(String... hashes) throws RequestException,IOException {
        String host = task.upload_base_url;
        String url = String.format(Locale.getDefault(), "%1$s/commit_chunked_upload/commit/databox/", host);
        HttpPost post = new HttpPost(url + CRC32Utils.getNoParamCrc());

        HttpEntity entity = null;
        String body = "";
        try {
            post.setHeader("Content-Type", "application/x-www-form-urlencoded");
            ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
            for (String hash : hashes) {
                nvps.add(new BasicNameValuePair("hashes[]", hash));
            }
            post.setEntity(new UrlEncodedFormEntity(nvps));

            HttpResponse response = client.execute(post);
            int code = response.getStatusLine().getStatusCode();
            entity = response.getEntity();
            // An empty body from another status makes the JSONObject constructor in upload throw,
            // and doExecute reports that as an unknown error.
            if (code == HttpStatus.SC_OK) {
                body = toString(entity);
            } else if (code == HttpStatus.SC_UNAUTHORIZED) {
                throw new RequestException(TaskInfo.TRANS_ERROR_TIMEOUT);
            }
        } catch (UnknownHostException e) {
            // UnknownHostException is an IOException, so it has to be caught before the
            // IOException clause to become a network error code.
            throw new RequestException(TaskInfo.TRANS_ERROR_NETWORK);
        } catch (IOException e) {
            // Other IOExceptions such as timeouts pass through unchanged, so doExecute can map
            // them to timeout or network codes.
            throw e;
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
            throw new RequestException(TaskInfo.TRANS_ERROR_UNKOWN);
        } finally {
            if (entity != null) {
                try {
                    entity.consumeContent();
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage(), e);
                }
            }
        }
        return body;
    }

    /**
     * Sends one whole part in one request; offset=0 means the part body always starts at its first
     * byte, whatever progress was stored earlier.
     */
    void blockUpload(PartInfo part, String id) throws Exception {
        String host = task.upload_base_url;
        String url = String.format(Locale.getDefault(), "%1$s/chunked_upload?upload_id=%2$s&hash=%3$s&offset=0", host, id, part.hash);
        HttpPost post = new HttpPost(url + CRC32Utils.getHasParamCrc());
        post.setHeader("Content-Type", "application/octet-stream");
        // The body is written by PartHttpEntity.writeTo straight from the local file while the
        // request runs.
        post.setEntity(new PartHttpEntity(part));

        HttpEntity entity = null;
        try {
            HttpResponse response = client.execute(post);
            int code = response.getStatusLine().getStatusCode();
            entity = response.getEntity();
            // 200 needs no action; the part's progress was already updated while writing.
            if (code == HttpStatus.SC_OK) {}
            else if (code == HttpStatus.SC_FORBIDDEN) {
                throw new RequestException(TaskInfo.TRANS_ERROR_UPLOAD_PERMISSION);
            } else if (code == HttpStatus.SC_NOT_FOUND) {
                throw new RequestException(TaskInfo.TRANS_ERROR_FILE_NOT_FOUND4);
            } else if (code == HttpStatus.SC_UNAUTHORIZED) {
                throw new RequestException(TaskInfo.TRANS_ERROR_TIMEOUT);
            } else if (code == HttpStatus.SC_BAD_REQUEST) {
                // writeTo stops writing when paused or cancelled, so the body can end early; a 400
                // is then not reported, and upload stops at its next check.
                if (!this.isPaused() && !this.isCancelled()) {
                    throw new RequestException(TaskInfo.TRANS_ERROR_UNKOWN);
                }
            } else {
                throw new RequestException(TaskInfo.TRANS_ERROR_UNKOWN);
            }
        } finally {
            if (entity != null) {
                try {
                    entity.consumeContent();
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Creates the remote file from the part hashes; on 200 the task is marked completed and saved,
     * and on any other status the body's message, or an unknown code, is thrown.
     */
    void commit() throws IOException, RequestException {
        String host = task.upload_base_url;
        String path = StringUtils.encodePath(task.remote_path);
        String filename = StringUtils.encode(task.getFullFileName());
        String url = String.format(Locale.getDefault(), "%1$s/commit_chunked_upload/commit/databox/%2$s/%3$s", host, path, filename);
        HttpPost post = new HttpPost(url + CRC32Utils.getNoParamCrc());
        post.addHeader("Content-Type", "application/x-www-form-urlencoded");
        // The form lists the hashes in part order along with the total size and the parent
        // revision.
        post.setEntity(new UrlEncodedFormEntity(buildCommitForm()));

        HttpEntity entity = null;
        try {
            HttpResponse response = client.execute(post);
            int code = response.getStatusLine().getStatusCode();
            entity = response.getEntity();
            if (code == HttpStatus.SC_OK) {
                task.state = TaskInfo.State.STATE_COMPLETED;
                // The time is passed as whole seconds since the epoch, for example
                // 1,700,000,000,123 ms becomes "1700000000".
                task.completedTime = Tools.timeStamp2Date(String.valueOf(System.currentTimeMillis() / 1000), "");
                task.update();
            } else {
                // A failed commit body is read as JSON only to pull out its message; a body that
                // is not JSON gives an unknown error.
                String body = AsyncUploadRequest.toString(entity);
                try {
                    JSONObject spaceJson = new JSONObject(body);
                    String message = spaceJson.optString("message");
                    Logger.w(TAG, "上传完成，更新meta失败，状态码:" + code + ", body:" + body);

                    if (!TextUtils.isEmpty(message)) {
                        throw new RequestException(message);
                    } else {
                        throw new RequestException(TaskInfo.TRANS_ERROR_UNKOWN);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    throw new RequestException(TaskInfo.TRANS_ERROR_UNKOWN);
                }
            }
        } finally {
            if (entity != null) {
                try {
                    entity.consumeContent();
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Builds the commit form: one hashes[] per part in list order, then the total byte count, the
     * overwrite and file-commit flags, and the task's revision and path fields.
     */
    List<NameValuePair> buildCommitForm() {
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        for (PartInfo part : parts) {
            values.add(new BasicNameValuePair("hashes[]", part.hash));
        }
        values.add(new BasicNameValuePair("bytes", String.valueOf(task.length)));
        values.add(new BasicNameValuePair("is_file_commit", "true"));
        values.add(new BasicNameValuePair("overwrite", "true"));
        // task.rev holds the value requestRev stored; if the remote file had no rev, the value
        // kept from before is sent.
        values.add(new BasicNameValuePair("parent_rev", task.rev));
        values.add(new BasicNameValuePair("path_type", task.path_type));
        values.add(new BasicNameValuePair("from", task.from));
        values.add(new BasicNameValuePair("prefix_neid", task.prefix_neid));
        return values;
    }

    /**
     * Falls back to UTF-8 when the response declares no charset.
     */
    static String getContentCharSet(final HttpEntity entity) {
        String charset = EntityUtils.getContentCharSet(entity);
        if (TextUtils.isEmpty(charset)) {
            charset = "UTF-8";
        }
        return charset;
    }

    /**
     * Reads the whole entity into a string with that charset; callers consume the entity
     * afterwards in their finally blocks.
     */
    static String toString(final HttpEntity entity) throws IOException {
        String charset = getContentCharSet(entity);
        return EntityUtils.toString(entity, charset);
    }

    /**
     * Request body for one part that copies the part's byte range from the local file into the
     * connection and updates part and task progress as it writes.
     */
    class PartHttpEntity implements HttpEntity {
        private PartInfo part;
        public PartHttpEntity(PartInfo part) {
            this.part = part;
            // Progress restarts at 0 because each request resends the part from its first byte.
            part.progress = 0;
        }

        /**
         * Holds no stream between calls, since writeTo opens and closes the file itself.
         */
        @Override
        public void consumeContent() throws IOException {
        }

        /**
         * The body is produced only through writeTo; reading it as a stream is not supported.
         */
        @Override
        public InputStream getContent() throws IOException, IllegalStateException {
            throw new UnsupportedOperationException();
        }

        @Override
        public Header getContentEncoding() {
            return new BasicHeader(org.apache.http.protocol.HTTP.CONTENT_ENCODING, "application/octet-stream");
        }

        /**
         * The length is reported as unknown; with isChunked true, HttpClient sends the body in
         * chunked transfer encoding.
         */
        @Override
        public long getContentLength() {
            return -1;
        }

        @Override
        public Header getContentType() {
            return new BasicHeader(org.apache.http.protocol.HTTP.CONTENT_TYPE, "application/octet-stream");
        }

        @Override
        public boolean isChunked() {
            return true;
        }

        /**
         * Repeatable because each writeTo call opens the file again and seeks to the part's
         * offset.
         */
        @Override
        public boolean isRepeatable() {
            return true;
        }

        @Override
        public boolean isStreaming() {
            return false;
        }

        /**
         * Example: a full 4,194,304-byte part is written in 512 chunks of 8192 bytes, giving 64
         * progress notifications, the last when the part completes.
         */
        @Override
        public void writeTo(OutputStream outputstream) throws IOException {
            RandomAccessFile stream = null;
            try {
                stream = new RandomAccessFile(new File(task.local_path), "r");
                stream.seek(part.offset);

                byte[] buffer = new byte[BUFFER_SIZE];
                long remaining = part.length;
                long step = 0;
                // mStartTime and mStartPos are fields shared with the base class; a nonzero
                // mStartTime marks a transfer still running, for both the delayed check and the
                // final report.
                mStartTime = System.currentTimeMillis();
                mStartPos = task.position;

                // 60秒后若仍在传输则上报传输状态
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs only if the transfer has not finished, because the end of writeTo
                        // sets mStartTime back to 0.
                        if(mStartTime > 0) {
                            reportTransState(0, "");
                        }
                    }
                }, 60 * 1000);

                while (remaining > 0) {
                    // On pause or cancel the bytes written so far are flushed and writing stops,
                    // so the server gets a shorter body.
                    if (AsyncUploadRequest.this.isPausedOrCancelled()) {
                        outputstream.flush();
                        break;
                    }

                    // The cast is safe because the value never exceeds BUFFER_SIZE.
                    int readLen = stream.read(buffer, 0, (int)Math.min(BUFFER_SIZE, remaining));

                    // End of file before the part is complete stops the copy without an error.
                    if (readLen == -1) {
                        break;
                    }

                    outputstream.write(buffer, 0, readLen);
                    remaining -= readLen;

                    ++step;
                    // Part progress is saved after every chunk, while task.position is only raised
                    // in memory here; upload saves or resets it.
                    part.progress += readLen;
                    part.update();
                    task.position += readLen;

                    // Notifications are limited to every eighth chunk or the chunk that completes
                    // the part.
                    if (step % 8 == 0 || part.isCompleted()) {
                        sendProgressNotification();
                    }
                }
                outputstream.flush();
                // Reports once at the end and clears mStartTime, so the delayed task scheduled
                // above does nothing.
                if(mStartTime > 0) {
                    reportTransState(0, "");
                    mStartTime = 0;
                }
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

}
