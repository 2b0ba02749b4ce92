/*
 * Removes a list of favorites from the online collection in one server call and reports the JSON
 * reply with its response code. exec stores the reply, and post hands it to the listener, or hands
 * over 0 and null if no reply came back.
 */
package com.zalsatec.async.operation.remote;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;
import com.zalsatec.model.Favorite;

import java.util.List;

import org.json.JSONObject;

public class DeleteOnlineCollectionAO extends AbstractAsyncOperation {
    public interface DeleteOnlineCollectionListener {
        void deleteOnlineCollectionResult(int responseCode, JSONObject result);
    }

    private IBoxNetServer mBoxNetServer = new BoxNetServer();
    private JSONObject mResult;
    DeleteOnlineCollectionListener mListener;
    private List<Favorite> mFavorites;

    /**
     * The list is stored by reference, not copied, so its contents at the time exec runs are what
     * is sent.
     */
    public DeleteOnlineCollectionAO(List<Favorite> favoritse, DeleteOnlineCollectionListener listener) {
        this.mListener = listener;
        this.mFavorites = favoritse;
    }

    @Override
    public IAsyncOperation.OperationPriority getPriority() {
        return IAsyncOperation.OperationPriority.USER;
    }

    @Override
    protected void exec() throws Exception {
        mResult = mBoxNetServer.deleteOnLineCollectionFile(mFavorites);
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            if (mResult != null) {
                // Code 0 arrives either with a null result, when there was no reply, or with a
                // reply that lacks RESPONSE_CODE.
                mListener.deleteOnlineCollectionResult(mResult.optInt(RequestParser.RESPONSE_CODE), mResult);
            }
            else {
                mListener.deleteOnlineCollectionResult(0, null);
            }
        }
    }
}
