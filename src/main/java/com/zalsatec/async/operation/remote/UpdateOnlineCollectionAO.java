/*
 * Sends a Favorite together with a snapshot string to the server's online-collection update call
 * in exec, and reports the reply in post. The reply is kept in mResult between the two steps, and
 * the listener is optional.
 */
package com.zalsatec.async.operation.remote;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;
import com.zalsatec.model.Favorite;

import org.json.JSONObject;

public class UpdateOnlineCollectionAO extends AbstractAsyncOperation {

    private Favorite mFavorite;
    private String mSnapshot;
    private IBoxNetServer mBoxNetServer;
    private JSONObject mResult;
    UpdateOnlineCollectionListener mListener;

    public UpdateOnlineCollectionAO(Favorite file, String snapshot, UpdateOnlineCollectionListener listener) {
        mBoxNetServer = new BoxNetServer();
        mFavorite = file;
        mSnapshot = snapshot;
        mListener = listener;
    }

    @Override
    public OperationPriority getPriority() {
        return OperationPriority.USER;
    }

    @Override
    protected void exec() throws Exception {
        mResult = mBoxNetServer.updateOnlineCollectionFile(mFavorite, mSnapshot);
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null){
            // A missing reply is reported as code 0 with a null result. optInt also yields 0 when
            // the reply has no code key, but in that case the JSON is still passed along.
            if (mResult != null){
                mListener.updateOnlineCollectionResult(mResult.optInt(RequestParser.RESPONSE_CODE), mResult);
            } else {
                mListener.updateOnlineCollectionResult(0, null);
            }
        }
    }

    public interface UpdateOnlineCollectionListener {
        void updateOnlineCollectionResult(int responseCode, JSONObject result);
    }
}
