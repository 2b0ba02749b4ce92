/*
 * Moves a list of files into a target folder through a server call and reports the outcome to a
 * listener. The engine runs exec, which stores the server's JSON reply in mJson, and then post,
 * which reads that field, so post depends on exec having run first. The listener gets one of three
 * results. A null reply gives result 0 and no lists. Code 200 gives separate lists of moved and
 * failed files. Any other code passes only the reply's message text.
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

/**
 * 移动文件。
 */
public class MoveFilesAO extends AbstractAsyncOperation {

    private BoxNetServer mBoxNetServer;
    private OnMoveFilesResult mListener;
    private List<FileEntity> mList;
    private FileEntity mToFile;
    private boolean mIgnoreShare;
    private JSONObject mJson;

    public MoveFilesAO(List<FileEntity> list, FileEntity toFile, boolean ignore_share, OnMoveFilesResult listener) {
        mBoxNetServer = new BoxNetServer();
        this.mList = list;
        this.mToFile = toFile;
        this.mIgnoreShare = ignore_share;
        this.mListener = listener;
    }

    @Override
    public IAsyncOperation.OperationPriority getPriority() {
        return IAsyncOperation.OperationPriority.USER;
    }

    @Override
    protected void exec() throws Exception {
        // Blocking network call. post treats a null return as no reply at all.
        mJson = mBoxNetServer.moveFiles(mList, mToFile, mIgnoreShare);
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            if (mJson == null) {
                mListener.onMoveFilesResult(0, null, null, null);
            } else {
                // getInt throws if the code field is missing or not numeric, unlike the optInt
                // used elsewhere, so post then ends with an exception instead of calling the
                // listener.
                int result = mJson.getInt(RequestParser.RESPONSE_CODE);
                if (result == 200) {
                    List<String> list_file_path = ParseJson.getMoveOrCopySuccessFiles(mJson);
                    List<MoveOrCopyFalseFileInfo> list_file = ParseJson.getMoveOrCopyFailedFiles(mJson);
                    mListener.onMoveFilesResult(result, list_file_path, list_file, null);
                } else {
                    if (mJson != null) {
                        String message = mJson.optString("message");
                        mListener.onMoveFilesResult(result, null, null, message);
                    }
                }
            }
        }
    }

    /**
     * Callback for the outcome. On code 200 both lists are filled and message is null. On other
     * codes only message is set. With no reply, all three are null and result is 0.
     */
    public interface OnMoveFilesResult {
        void onMoveFilesResult(int result, List<String> list_file_path, List<MoveOrCopyFalseFileInfo> list_file, String message);
    }
}
