/*
 * Fetches the server's change list for one folder and applies it to the local FileEntity store,
 * then reports the outcome to an optional listener. exec passes the JSON reply to processResult,
 * which sets mStatusCode and mErrorMessage and saves the changed entities and the folder. post
 * only reads those fields, so it depends on exec having run first. A null reply leaves the status
 * at 0 and the message empty. isSame returns 0 for another sync of the same folder and -1 for
 * anything else.
 */
package com.zalsatec.async.operation.remote;

import com.zalsatec.Constants;
import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;
import com.zalsatec.model.FileEntity;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncDeltaAO extends AbstractAsyncOperation {
    private FileEntity mFolder;
    private IBoxNetServer mBoxNetServer;
    /**
     * Stays 0 when the reply is null, because processResult returns before assigning it.
     */
    private int mStatusCode;
    private String mErrorMessage = "";
    private OnSyncDeltaFinishedListener mListener;

    public SyncDeltaAO(FileEntity currentDir, OnSyncDeltaFinishedListener listener) {
        mBoxNetServer = new BoxNetServer();
        mFolder = currentDir;
        mListener = listener;
    }

    @Override
    protected void exec() throws Exception {
        JSONObject json = mBoxNetServer.syncDelta(mFolder);
        processResult(json);
    }

    @Override
    protected void post() throws Exception {
        if (null != mListener)
            mListener.onSyncDeltaFinished(mStatusCode, mErrorMessage, mFolder);
    }

    @Override
    public OperationPriority getPriority() {
        return OperationPriority.BACKGROUND;
    }

    @Override
    public int isSame(IAsyncOperation asyncOperation) {
        if (asyncOperation != null && asyncOperation instanceof SyncDeltaAO) {
            SyncDeltaAO ao = (SyncDeltaAO) asyncOperation;
            // A match needs the same path, path type and neid. A null argument or any other
            // operation type falls through to -1.
            if (ao.mFolder.path.equals(mFolder.path) && ao.mFolder.pathType.equals(mFolder.pathType) && ao.mFolder.neid == mFolder.neid)
                return 0;
        }
        return -1;
    }

    private void processResult(JSONObject json) {
        if (null == json)
            return;
        mStatusCode = json.optInt(RequestParser.RESPONSE_CODE);
        // Any code other than 200 keeps only the server's message and applies no local changes, so
        // the folder's stored cursor is left unchanged.
        if (mStatusCode != 200) {
            mErrorMessage = json.optString("message");
            return;
        } else {
            String cursor = json.optString("cursor");
            boolean reset = json.optBoolean("reset", false);
            JSONArray entries = json.optJSONArray("entries");
            boolean hasMore = json.optBoolean("has_more", false);
            // On reset the folder's stored children are deleted before any entry is applied, using
            // the same path, path type and prefix_neid that new children receive below.
            if (reset)
                FileEntity.deleteChildren(mFolder.path, mFolder.pathType, mFolder.prefix_neid);
            int length = entries.length();
            for (int i = 0; i < length; i++) {
                // Each entry is a pair: index 0 holds the path and index 1 holds a metadata
                // object. A null metadata slot means every stored row for that path is deleted.
                JSONArray entity = entries.optJSONArray(i);
                String path = entity.optString(0);
                JSONObject metadata = entity.optJSONObject(1);
                if (metadata == null)
                    FileEntity.deleteAll(path, mFolder.pathType, mFolder.prefix_neid);
                else {
                    FileEntity file = FileEntity.fromJson(metadata);
                    if (file.isCanceled())
                        file.delete();
                    else {
                        // For files, when the FILE_COMMENT flag is on, the comment count is copied
                        // from the cached row with the same path, path type and neid. The saved
                        // row then keeps that cached count instead of whatever fromJson produced.
                        if (!file.isDir && Constants.FILE_COMMENT) {
                            FileEntity cache = FileEntity.select(file.path, file.pathType, file.neid);
                            if (cache != null)
                                file.commentNum = cache.commentNum;
                        }
                        // Children take the folder's prefix_neid, the same key that the reset and
                        // delete calls above use.
                        file.prefix_neid = mFolder.prefix_neid;
                        file.compute();
                        file.saveOrUpdate();
                    }
                }
            }
            // The new cursor and has_more flag are saved only after every entry is processed. If
            // an exception is thrown partway through, it leaves the folder's old cursor stored.
            mFolder.cursor = cursor;
            mFolder.hasMore = hasMore;
            mFolder.compute();
            mFolder.saveOrUpdate();
        }
    }

    public interface OnSyncDeltaFinishedListener {
        void onSyncDeltaFinished(int statusCode, String errorMessage, FileEntity folder);
    }
}
