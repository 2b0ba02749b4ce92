/*
 * Uploads one local file to the remote box in 4 MB parts and can resume from parts already
 * recorded in the database. doExecute runs doUpload, which calls these steps in order:
 * requestSpace checks the file and asks the server to allow its byte count; requestRevision stores
 * the remote revision; initFileParts builds and hashes mFileParts; upload sends each part the
 * server still needs through blockUpload, uploadPart and writeTo; commit posts every hash to
 * finish. The shared task object carries position, rev, length and state through these steps and
 * is saved with task.update(). Any exception ends the run with task.error set and a failure
 * notification.
 */
package com.zalsatec.model.trans.internal;

import android.text.TextUtils;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.HttpResponse;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.model.trans.PartInfo;
import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.util.DynamicURI;
import com.zalsatec.util.Logger;
import com.zalsatec.util.Utils;
import com.zalsatec.util.tools.StringUtils;
import com.zalsatec.util.tools.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传文件的请求
 */
public class AsyncUploadFileRequest extends AsyncRequest {

    // 分片大小 4MB
    private static final long STANDARD_PART_SIZE = 4194304L;

    /**
     * Singleton supplying base URIs: the content URI becomes task.upload_base_url, and the master
     * URI is used only for the space check.
     */
    private DynamicURI mDynamicURI;

    // 用于记录所有文件的分片信息
    private List<PartInfo> mFileParts;

    /**
     * initialize runs here, so a wait notification goes out as soon as the request is built.
     */
    public AsyncUploadFileRequest(TransmissionService context,
                                  TaskInfo task, IResponseHandler handler) {
        super(context, task, handler);

        mDynamicURI = DynamicURI.getInstance();

        initialize();
    }

    /**
     * Stored parts are deleted whenever a new base URL is assigned, so a later resume cannot reuse
     * parts recorded against another base; mFileParts always starts empty and is filled only by
     * initFileParts.
     */
    private void initialize() {
        // 如果修改了配置, 需要重置 url
        if (TextUtils.isEmpty(task.upload_base_url)) {
            task.upload_base_url = mDynamicURI.getContentURIForVersion();

            // 更新到数据库
            this.task.update();

            // 删除分片信息
            PartInfo.deleteAll(task.id, task.uid);
        }

        mFileParts = new ArrayList<>();

        sendWaitNotification();
    }

    /**
     * Returns false without touching the network when the task was paused or cancelled before it
     * started.
     */
    @Override
    protected boolean doExecute() {
        if (isPausedOrCancelled()) {
            return false;
        }
        return doUpload();
    }

    /**
     * 执行上传操作
     *
     * @return
     */
    private boolean doUpload() {
        // Becomes true once the parts are initialised, even when upload() stopped early for a
        // pause or cancel; in that case commit is skipped.
        boolean isUploaded = false; // 本方法执行成功标识

        try {
            boolean validSpace = requestSpace();
            if (!isPausedOrCancelled() && validSpace) {
                // A failed revision lookup does not stop the upload: task.rev keeps its earlier
                // value, and commit sends it as parent_rev.
                requestRevision(); // 请求版本号
                if (initFileParts()) {
                    sendStartNotification();
                    boolean result = upload();
                    if (result) {
                        // Commit runs only after every part was handled without a pause or cancel.
                        commit();
                    }

                    isUploaded = true;
                }

            }
        } catch (RequestException e) {
            Logger.e("LenovoBox", e.getMessage(), e);

            this.task.error = e.getMessage();
            sendFailureNotification();
        } catch (IllegalArgumentException e) {
            Logger.e("LenovoBox", e.getMessage(), e);

            this.task.error = TaskInfo.TRANS_ERROR_PROTOCOL;
            sendFailureNotification();
        } catch (UnknownHostException e) {
            Logger.e("LenovoBox", e.getMessage(), e);

            this.task.error = TaskInfo.TRANS_ERROR_NETWORK;
            sendFailureNotification();
        } catch (SSLException e) {
            Logger.e("LenovoBox", e.getMessage(), e);

            this.task.error = TaskInfo.TRANS_ERROR_NETWORK;
            sendFailureNotification();
        } catch (SocketTimeoutException e) {
            Logger.e("LenovoBox", e.getMessage(), e);

            this.task.error = TaskInfo.TRANS_ERROR_TIMEOUT;
            sendFailureNotification();
        } catch (IOException e) {
            Logger.e("LenovoBox", e.getMessage(), e);
            // 原因未知
            this.task.error = TaskInfo.TRANS_ERROR_UNKOWN;
            sendFailureNotification();
        } catch (Exception e) {
            Logger.e("LenovoBox", e.getMessage(), e);

            this.task.error = TaskInfo.TRANS_ERROR_UNKOWN;
            sendFailureNotification();
        }
        return isUploaded;
    }

    /**
     * Returns false only when paused or cancelled; every other refusal throws a RequestException
     * carrying a TaskInfo code, so doUpload can store it.
     */
    private boolean requestSpace() throws RequestException, IOException {
        if (isPausedOrCancelled())
            return false;

        File file = new File(task.local_path);

        // 文件不存在, 或文件长度为0, 则抛出异常
        if (!file.exists()) {
            throw new RequestException(TaskInfo.TRANS_ERROR_FILE_NOT_FOUND3);
        }

        if (file.length() == 0) {
            throw new RequestException(TaskInfo.TRANS_ERROR_EMPTY_FILE);
        }

        String contentURI = mDynamicURI.getMasterURIForVersion();
        String encodedDirectory = StringUtils.encodePath(task.remote_path);
        long requiredLenth = file.length();
        // Locale.US keeps the %4$d byte count in ASCII digits whatever the device locale.
        String url = String.format(Locale.US,
                "%1$s/fileops/auth_upload/databox/%2$s?path_type=%3$s&bytes=%4$d&from=%5$s&prefix_neid=%6$s&language=zh",
                contentURI, encodedDirectory, task.path_type, requiredLenth,
                task.from, task.prefix_neid);

        IBoxNetServer server = new BoxNetServer();

        try {
            HttpResponse response = server.requestSpace(url);

            int statusCode = response.getResponseCode();

            // 403 and 405 replies are also parsed, because the JSON state decides the error. For
            // example, a body of {"result":"fail","state":403} throws TRANS_ERROR_BOX_SPACE, while
            // a 405 reply whose state is neither 200 nor 403 throws TRANS_ERROR_ENT_SAPCE.
            if (statusCode == 200 || statusCode == 403 || statusCode == 405) {
                InputStream input = response.getHttpInputStream();
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                RequestParser.copyStream(input, bao);
                String body = bao.toString();
                input.close();

                JSONObject json = new JSONObject(body);
                String result = json.optString("result");

                if (result.equals("success")) {
                    return true;
                } else {
                    int state = json.optInt("state", 0);
                    if (state == 200) {
                        return true;
                    } else if (state == 403) {
                        Logger.e("LenovoBox", "传输失败，网盘空间不足. body: " + body);
                        throw new RequestException(TaskInfo.TRANS_ERROR_BOX_SPACE);
                    } else if (statusCode == 401) {
                        throw new RequestException(TaskInfo.TRANS_ERROR_TIMEOUT);
                    } else if (statusCode == 405) {
                        throw new RequestException(TaskInfo.TRANS_ERROR_ENT_SAPCE);
                    }
                    Logger.e("LenovoBox", "获取用户空间，未处理的状态码, state=" + state);
                    throw new RequestException(TaskInfo.TRANS_ERROR_UNKOWN);
                }
            } else {
                // 其他，包括网络超时
                throw new RequestException(TaskInfo.TRANS_ERROR_UNKOWN);
            }
        } catch (JSONException e) {
            // TODO: 消息优化
            Logger.e("LenovoBox", "获取用户空间，数据无法解析", e);
            // An unparsable body is reported as an unknown error rather than as a JSON failure.
            throw new RequestException(TaskInfo.TRANS_ERROR_UNKOWN);
        }

    }

    /**
     * 获取最新版本号信息
     *
     * @return
     * @throws IOException
     */
    private boolean requestRevision() throws IOException {
        // Only a 200 reply is read; any other status and any JSON parse failure return false
        // without throwing, but IOExceptions still propagate.
        String meta = task.upload_base_url;
        String unEncodedDirectory = task.remote_path;
        String encodedDirectory = StringUtils.encodePath(unEncodedDirectory);
        String filename = StringUtils.encode(task.getFullFileName());
        String url = String
                .format(Locale.getDefault(),
                        "%1$s/metadata/databox/%2$s/%3$s?path_type=%4$s&from=%5$s&prefix_neid=%6$s",
                        meta, encodedDirectory, filename, task.path_type,
                        task.from, task.prefix_neid);

        IBoxNetServer server = new BoxNetServer();

        try {
            HttpResponse response = server.retrieveRevision(url);

            int statusCode = response.getResponseCode();

            if (statusCode == 200) {
                InputStream input = response.getHttpInputStream();
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                RequestParser.copyStream(input, bao);
                String body = bao.toString();
                input.close();

                JSONObject json = new JSONObject(body);
                String rev = json.optString("rev", "");
                // A missing or empty rev leaves task.rev and the database row unchanged.
                if (!TextUtils.isEmpty(rev)) {
                    this.task.rev = rev;

                    // 更新
                    this.task.update();
                }
                return true;
            }
        } catch (JSONException e) {
            // 暂时不处理
            Logger.e("LenovoBox", "获取文件版本信息，数据无法解析");
        }

        return false;
    }

    /**
     * 计算并设置分片信息
     *
     * @return
     * @throws FileNotFoundException
     * @throws IOException
     */
    private boolean initFileParts() throws FileNotFoundException, IOException {
        // The part count is ceil(length / 4 MB). For example, a 10,000,000-byte file gives
        // (10,000,000 + 4,194,303) / 4,194,304 = 3 parts.
        File file = new File(task.local_path);

        if (!file.exists()) {
            throw new FileNotFoundException();
        }

        // 总大小
        this.task.length = file.length();

        // 总分片数
        long numberOfParts = (task.length + STANDARD_PART_SIZE - 1L) / STANDARD_PART_SIZE;

        // 数据库中已记录的分片
        List<PartInfo> partInfos = PartInfo.selectAll(task.id, task.uid);
        // Counts the rows stored for this task and user, whatever their progress; the count alone
        // decides whether to reuse them.
        int completedParts = partInfos.size();

        // 部分完成
        if (completedParts != numberOfParts) {
            // 分片数目发生变化，删除已记录的分片
            if (completedParts > numberOfParts) {
                // More stored rows than parts means the file shrank since they were recorded, so
                // all rows are dropped and parts are rebuilt from index 0.
                PartInfo.deleteAll(task.id, task.uid);
                completedParts = 0;
            } else {
                // Fewer rows than parts: the stored rows are kept and only the missing indexes are
                // created below.
                mFileParts.addAll(partInfos);
            }
            // 计算并记录信息

            this.task.update(); // 更新 task 信息

            // Bytes left after the reused parts. For example, 10,000,000 bytes with 2 stored rows
            // gives 10,000,000 - 8,388,608 = 1,611,392, so the loop creates seq 2 at offset
            // 8,388,608 with length 1,611,392.
            long maxRemainder = task.length - completedParts * STANDARD_PART_SIZE;
            for (int i = completedParts; i < numberOfParts; i++) {

                // 判断是否被取消, 或者暂停
                if (isPausedOrCancelled()) {
                    // Parts inserted before the pause stay in the database, and the next run picks
                    // them up as stored rows.
                    return false;
                }

                // 为文件分片信息
                PartInfo partInfo = new PartInfo();

                partInfo.tid = this.task.id;
                partInfo.uid = this.task.uid;
                // 偏移
                partInfo.offset = i * STANDARD_PART_SIZE;
                if (maxRemainder >= STANDARD_PART_SIZE) {
                    partInfo.length = STANDARD_PART_SIZE;
                    maxRemainder -= STANDARD_PART_SIZE;
                } else {
                    partInfo.length = maxRemainder;
                }
                partInfo.progress = 0;
                partInfo.seq = i;
                // 保存
                partInfo.hash = Utils.getHashCode(file, partInfo.offset, (int) partInfo.length);

                // Each part is persisted before any data is sent, so an interrupted run can resume
                // from the database.
                partInfo.insert();

                mFileParts.add(partInfo);
            }
        } else {
            // Counts match, so the stored list replaces mFileParts as it is and no hashes are
            // recomputed.
            mFileParts = partInfos;

            this.task.update();

        }

        return true;
    }

    /**
     * 配置所有的分片信息并进行上传
     *
     * @return
     * @throws IOException
     */
    boolean upload() throws Exception {
        // set the start position to 0
        task.position = 0;

        // task.position is rebuilt from 0 on every run by adding each part as it finishes. A
        // non-empty needed_block means the server wants the data, and its upload_id goes to
        // blockUpload. An empty or missing needed_block means the part is counted as fully done
        // without sending bytes. If requestHash returned "", the JSONObject constructor throws and
        // doUpload reports an unknown error.
        for (PartInfo partInfo : mFileParts) {
            String content = requestHash(partInfo.hash);

            JSONObject json = new JSONObject(content);

            JSONArray array = json.optJSONArray("needed_block");

            if (array != null && array.length() > 0) {
                long oldPosition = task.position;
                try {
                    // 上传分片
                    blockUpload(partInfo, json.optString("upload_id"));
                } catch (Exception e) {
                    // Rolls back the bytes writeTo added for this failed part and saves the task
                    // before the exception reaches doUpload.
                    task.position = oldPosition;
                    this.task.update();

                    throw e;
                }
            } else {
                partInfo.progress = partInfo.length;
                partInfo.update();

                // 总进度更新
                task.position += partInfo.length;
                // 更新 task 信息
                this.task.update();
            }

            // 返回标记
            if (isPausedOrCancelled()) {
                // Pause and cancel are checked only between parts; writeTo checks them inside a
                // part.
                return false;
            }
        }
        return true;
    }

    /**
     * 请求 hash 值
     *
     * @param hashCode
     * @return
     * @throws RequestException
     * @throws IOException
     */
    private String requestHash(String hashCode) throws RequestException, IOException {

        // Returns the body on 200 and throws TRANS_ERROR_TIMEOUT on 401; any other status falls
        // through to return "". RequestException is rethrown before the generic catch, which would
        // otherwise rewrap it as unknown.
        String meta = task.upload_base_url;

        String url = String.format(Locale.getDefault(),
                "%1$s/commit_chunked_upload/commit/databox/",
                meta);

        IBoxNetServer server = new BoxNetServer();

        InputStream input = null;
        try {
            Map<String, Object> postBody = new HashMap<>();
            // Only this part's hash is sent, under the "hashes[]" form key.
            postBody.put("hashes[]", hashCode);

            HttpResponse response = server.retrieveBlockHash(url, postBody);
            int statusCode = response.getResponseCode();
            if (statusCode == 200) {
                input = response.getHttpInputStream();
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                RequestParser.copyStream(input, bao);
                return bao.toString();
            } else if (statusCode == 401) {
                throw new RequestException(TaskInfo.TRANS_ERROR_TIMEOUT);
            }
        } catch (UnknownHostException e) {
            Logger.e("LenovoBox", e.getMessage(), e);
            throw new RequestException(TaskInfo.TRANS_ERROR_NETWORK);
        } catch (IOException e) {
            Logger.e("LenovoBox", e.getMessage(), e);
            throw e;
        } catch (RequestException e) {
            throw e;
        } catch (Exception e) {
            Logger.e("LenovoBox", e.getMessage(), e);
            throw new RequestException(TaskInfo.TRANS_ERROR_UNKOWN);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    Logger.e("LenovoBox", e.getMessage(), e);
                }
            }
        }

        return "";
    }


    /**
     * 对于每个分片，检查和提交.
     *
     * @param partInfo 分片信息
     * @throws Exception
     */
    private void blockUpload(PartInfo partInfo, String uploadId) throws Exception {
        // offset is always 0 because each part goes up in a single request of its own length.
        String meta = task.upload_base_url;

        String encodedUrl = String.format(Locale.getDefault(),
                "%1$s/chunked_upload?upload_id=%2$s&hash=%3$s&offset=0",
                meta, uploadId, partInfo.hash);

        HttpResponse response = uploadPart(encodedUrl, partInfo);

        // The response stream is closed unread, since only the status matters. 200 passes; 403,
        // 404 and 401 map to permission, not-found and timeout; 400 is accepted silently only when
        // the task is paused or cancelled, because writeTo then stops writing early; anything else
        // is unknown.
        int statusCode = response.getResponseCode();
        InputStream input = response.getHttpInputStream();
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                Logger.e("LenovoBox", e.getMessage(), e);
            }
        }

        // 1. 操作允许, 可继续
        // 2. 操作错误, 并且不能继续.
        if (statusCode == 200) {
            // 操作成功.
        } else if (statusCode == 403) {
            // 上传内容校验失败.
            throw new RequestException(TaskInfo.TRANS_ERROR_UPLOAD_PERMISSION);
        } else if (statusCode == 404) {
            throw new RequestException(TaskInfo.TRANS_ERROR_FILE_NOT_FOUND4);
        } else if (statusCode == 401) {
            throw new RequestException(TaskInfo.TRANS_ERROR_TIMEOUT);
        } else if (statusCode == 400) {
            // 任务是否仅是被暂停/取消.
            if (!isPaused() && !isCancelled()) {
                // 意外的失败， 文件信息被修改
                throw new RequestException(TaskInfo.TRANS_ERROR_UNKOWN);
            }
        } else {
            // 其他错误
            throw new RequestException(TaskInfo.TRANS_ERROR_UNKOWN);
        }
    }

    /**
     * 全部分片上传成功后，请求提交这次上传。
     *
     * @throws IOException
     * @throws RequestException
     */
    private void commit() throws IOException, RequestException {
        // The URL ends in the encoded remote directory and file name. Only 200 marks the task
        // complete; 403, 404 and 401 get their own codes, and every other status is logged and
        // thrown as unknown.
        String meta = task.upload_base_url;

        String encodedDirectory = StringUtils.encodePath(task.remote_path);
        String filename = StringUtils.encode(task.getFullFileName());
        String encodedUrl = String.format(Locale.getDefault(),
                "%1$s/commit_chunked_upload/commit/databox/%2$s/%3$s",
                meta, encodedDirectory, filename);

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        // The form carries every part hash, so commit must follow a full pass of upload().
        Map<String, Object> postBody = buildCommitForm();


        IBoxNetServer server = new BoxNetServer();
        HttpResponse response = server.commitUpload(encodedUrl, postBody,
                headers);


        int statusCode = response.getResponseCode();
        Logger.e("LenovoBox", "入库状态码:" + statusCode);

        if (statusCode == 200) {
            // 上传完成状态
            task.state = TaskInfo.State.STATE_COMPLETED;
            // Current time in whole seconds, passed as a string to be formatted as the completion
            // date.
            task.completedTime = Tools.timeStamp2Date(String.valueOf((System.currentTimeMillis() / 1000)), "");
            task.update();
            return;
        } else if (statusCode == 403) {
            throw new RequestException(TaskInfo.TRANS_ERROR_UPLOAD_PERMISSION);
        } else if (statusCode == 404) {
            throw new RequestException(TaskInfo.TRANS_ERROR_FILE_NOT_FOUND4);
        } else if (statusCode == 401) {
            throw new RequestException(TaskInfo.TRANS_ERROR_TIMEOUT);
        }

        // For an unexpected status the body is read only for the log; "?empty" marks a blank body.
        InputStream inputStream = response.getHttpInputStream();
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        RequestParser.copyStream(inputStream, bao);
        String body = bao.toString();
        body = TextUtils.isEmpty(body) ? "?empty" : body;
        Logger.e("LenovoBox", "上传完成，更新meta失败，状态码:" + statusCode + ", body:" + body);
        throw new RequestException(TaskInfo.TRANS_ERROR_UNKOWN);
    }


    /**
     * Hashes go in mFileParts order as one list under "hashes[]"; bytes is the total length set by
     * initFileParts and parent_rev is the revision from requestRevision.
     */
    Map<String, Object> buildCommitForm() {
        Map<String, Object> postBody = new HashMap<>();
        List<String> hashes = new ArrayList<>();
        for (PartInfo partInfo : mFileParts) {
            hashes.add(partInfo.hash);
        }
        postBody.put("hashes[]", hashes);
        postBody.put("bytes", String.valueOf(task.length));
        postBody.put("is_file_commit", "true");
        postBody.put("overwrite", "true");
        postBody.put("parent_rev", task.rev);
        postBody.put("path_type", task.path_type);
        postBody.put("from", task.from);
        postBody.put("prefix_neid", task.prefix_neid);

        return postBody;
    }


    /**
     * 上传文件分片
     *
     * @param strUrl
     * @param partInfo
     * @return
     * @throws IOException
     */
    private HttpResponse uploadPart(String strUrl, PartInfo partInfo)
            throws IOException {
        // Opens its own HttpURLConnection with 10-second connect and read timeouts, reusing the
        // shared user agent and cookie from RequestParser.
        URL url = new URL(strUrl);
        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();

        urlConn.setRequestMethod("POST");
        urlConn.setConnectTimeout(10000);
        urlConn.setReadTimeout(10000);
        urlConn.setDoInput(true);
        urlConn.setDoOutput(true);
        urlConn.setUseCaches(false);
        urlConn.setRequestProperty("User-Agent", RequestParser.getUserAgent());
        urlConn.setRequestProperty("Cookie", RequestParser.getCookieString());
        urlConn.setRequestProperty("Connection", "Keep-Alive");
        urlConn.setRequestProperty("Content-Type", "application/octet-stream");
        urlConn.setRequestProperty("Cache-Control", "no-cache");
        // Chunked streaming makes HttpURLConnection send the body as it is written instead of
        // buffering the whole part; the chunk size equals the part length, up to 4,194,304 bytes.
        urlConn.setChunkedStreamingMode((int) partInfo.length);

        OutputStream os = urlConn.getOutputStream();
        try {
            writeTo(partInfo, os);

            os.flush();
            os.close();
        } catch (IOException e) {
            try {
                os.close();
            } catch (IOException ignored) {
            }
            urlConn.disconnect();
            throw e;
        }

        int statusCode = urlConn.getResponseCode();
        InputStream input = null;
        // Non-200 replies are read from the error stream so the returned HttpResponse always has a
        // body stream; blockUpload closes it.
        if (statusCode != HttpURLConnection.HTTP_OK) {
            input = urlConn.getErrorStream();
        } else {
            input = urlConn.getInputStream();
        }

        HttpResponse response = new HttpResponse(statusCode, input,
                urlConn.getHeaderFields());

        return response;
    }

    /**
     * 实际写入数据
     *
     * @param partInfo
     * @param output
     * @throws IOException
     */
    private void writeTo(PartInfo partInfo, OutputStream output)
            throws IOException {
        // Streams one part from its file offset in 8 KB reads, saving part progress and adding
        // each read to task.position as it goes.
        RandomAccessFile raf = null;
        try {

            raf = new RandomAccessFile(new File(task.local_path), "r");
            raf.seek(partInfo.offset);

            int maxRead = 8 * 1024; // 8KB
            byte[] buffer = new byte[maxRead];
            // 每次读 8KB
            long remainLength = partInfo.length;
            long loopTimes = 0;

            // The inherited mStartTime and mStartPos are set at the start of each part; a non-zero
            // mStartTime means a write is under way.
            mStartTime = System.currentTimeMillis();
            mStartPos = task.position;

            // 1000ms * 60 = 60s
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mStartTime > 0) {
                        // 更新任务距离上次更新的时间
                        reportTransState(0, "");
                    }
                }
            }, 5 * 12 * 1000);

            // A pause or cancel ends the loop mid-part, leaving the progress saved so far in the
            // part row.
            while (remainLength > 0 && !isPausedOrCancelled()) {
                int readCount = raf.read(buffer, 0, (int) Math.min(maxRead,
                        remainLength));
                // Stops early if the file is now shorter than the recorded part.
                if (readCount == -1) {
                    // 已经读到文件尾
                    break;
                }

                output.write(buffer, 0, readCount);

                remainLength -= readCount;
                // Notifications go out every 8 reads (64 KB) or when the part completes. For
                // example, a 4,194,304-byte part takes 512 reads and sends 64 notifications.
                loopTimes++;
                // 更新分片的进度
                partInfo.progress += readCount;
                // 更新分片进度到数据库
                partInfo.update();

                // 总进度更新
                task.position += readCount;

                // 每隔8次或读取完本片 更新进度
                if (loopTimes % 8 == 0 || partInfo.isCompleted()) {
                    sendProgressNotification();
                }
            }


            // The final report and the reset to 0 mean the delayed runnable does nothing if it
            // fires after this part ends.
            if (mStartTime > 0) {
                // 更新任务距离上次更新的时间
                reportTransState(0, "");
                mStartTime = 0;
            }

        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception e) {
                }
            }
        }
    }

}
