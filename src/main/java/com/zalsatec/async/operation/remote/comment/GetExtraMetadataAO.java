/*
 * Requests extra metadata for a list of neids and writes each returned comment count and
 * being-edited flag into the matching local FileEntity rows. exec builds mFilesList from the rows
 * it updated, and post hands that list with the response code to an optional listener. The path
 * type given to the constructor chooses which local rows are looked up.
 */
package com.zalsatec.async.operation.remote.comment;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;
import com.zalsatec.model.FileEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetExtraMetadataAO extends AbstractAsyncOperation {
    private OnGetExtraMetadataResultListener mListener;
    private List<Integer> mNeidList;
    private IBoxNetServer mBoxNetServer;
    private JSONObject mResult;
    private List<FileEntity> mFilesList;
    private String mPathType;

    public GetExtraMetadataAO(String pathType, List<Integer> nids, OnGetExtraMetadataResultListener listener) {
        this.mPathType = pathType;
        this.mNeidList = nids;
        this.mListener = listener;
        this.mBoxNetServer = new BoxNetServer();
        // Created up front, so a reply with no matching rows yields an empty list rather than
        // null. Only a missing reply produces null in post.
        this.mFilesList = new ArrayList<FileEntity>();
    }

    @Override
    protected void exec() throws Exception {
        mResult = mBoxNetServer.getExtraMetadata(mNeidList);
        if (mResult != null) {
            JSONArray array = mResult.optJSONArray("comments");
            // A reply without a comments array gives a length of 0, so the loop is skipped and the
            // list stays empty.
            int len = array != null ? array.length() : 0;
            for (int i = 0; i < len; i++) {
                JSONObject commentItem = array.optJSONObject(i);
                int neid = commentItem.optInt("neid");
                int comentsnum = commentItem.optInt("comentsnum");
                boolean beingEdited = commentItem.optBoolean("beingEdited");
                // Rows not stored locally under this path type and neid are skipped. For example,
                // asking for 3 neids when only 2 are cached gives a 2-element list.
                FileEntity file = FileEntity.select(mPathType, neid);
                if (file != null) {
                    file.commentNum = comentsnum;
                    file.isBeingEdited = beingEdited;
                    // compute runs before saveOrUpdate, the same order used for folder saves
                    // during delta sync.
                    file.compute();
                    file.saveOrUpdate();
                    mFilesList.add(file);
                }
            }
        }
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            if (mResult != null) {
                // The list is sent whatever the code is, so a non-200 reply usually arrives with
                // an empty list.
                mListener.onGetExtraMetadataResult(mResult.optInt(RequestParser.RESPONSE_CODE), mFilesList);
            } else {
                mListener.onGetExtraMetadataResult(0, null);
            }
        }
    }

    @Override
    public OperationPriority getPriority() {
        return OperationPriority.USER;
    }

    public interface OnGetExtraMetadataResultListener {
        public void onGetExtraMetadataResult(int code, List<FileEntity> filesList);
    }
}
