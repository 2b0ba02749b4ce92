/*
 * Copies a list of files into a target folder on the server and reports the results for each file.
 * exec sends one copyFiles request. post parses the reply: for code 200 it extracts the copied
 * paths and the failed-file details through ParseJson, and for any other code it passes on the
 * server's message instead.
 */
package com.zalsatec.async.operation.remote;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.MoveOrCopyFalseFileInfo;
import com.zalsatec.util.tools.ParseJson;

import java.util.List;

import org.json.JSONObject;

public class CopyFilesAO extends AbstractAsyncOperation {

    public interface OnCopyFilesResult {

        void onCopyFilesResult(int responseCode,
                               List<String> list_file_path,
                               List<MoveOrCopyFalseFileInfo> fileInfo_list, String message);
    }

    private JSONObject mJson;
    private OnCopyFilesResult mListener;
    /**
     * Typed as the concrete BoxNetServer rather than IBoxNetServer.
     */
    private BoxNetServer mBoxNetServer = new BoxNetServer();
    private FileEntity mToFile;
    private List<FileEntity> mList;

    public CopyFilesAO(List<FileEntity> list, FileEntity toFile, OnCopyFilesResult listener) {
        mList = list;
        mToFile = toFile;
        mListener = listener;
    }

    @Override
    public IAsyncOperation.OperationPriority getPriority() {
        return IAsyncOperation.OperationPriority.USER;
    }

    @Override
    protected void exec() throws Exception {
        mJson = mBoxNetServer.copyFiles(mList, mToFile);
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            if (mJson == null) {
                // Every argument is null when no reply came back, and code 0 marks that case.
                mListener.onCopyFilesResult(0, null, null, null);
            } else {
                // getInt throws JSONException if the reply lacks a code, and post lets it
                // propagate rather than reporting 0.
                int responseCode = mJson.getInt(RequestParser.RESPONSE_CODE);
                // Only exactly 200 counts as success; a 201, for example, takes the error path
                // with a message and null lists.
                if (responseCode == 200) {
                    List<String> list_file_path = ParseJson.getMoveOrCopySuccessFiles(mJson);
                    List<MoveOrCopyFalseFileInfo> list_file = ParseJson.getMoveOrCopyFailedFiles(mJson);
                    mListener.onCopyFilesResult(responseCode, list_file_path, list_file, null);
                } else {
                    // optString returns an empty string when "message" is absent, so the listener
                    // gets "" rather than null.
                    String message = mJson.optString("message");
                    mListener.onCopyFilesResult(responseCode, null, null, message);
                }
            }
        }
    }

}
