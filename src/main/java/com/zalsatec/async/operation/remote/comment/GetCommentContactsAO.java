/*
 * Searches the server's contacts by a key string, one page at a time, for the comment feature. It
 * passes the response code and raw JSON to an optional listener. The page size comes from a static
 * field, and the type string limits the search to users, teams or both.
 */
package com.zalsatec.async.operation.remote.comment;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;

import org.json.JSONObject;

public class GetCommentContactsAO extends AbstractAsyncOperation {
    /**
     * This is a mutable static, so a change to it affects every later request from all instances.
     * For example, page 2 with the value 50 requests the second block of up to 50 results.
     */
    public static int PAGE_SIZE = 50;
    private String mKey;
    private int mPageNo;
    private String mType;
    private OnGetCommentContactsResultListener mListener;
    private IBoxNetServer mBoxNetServer;
    private JSONObject mResult;
    /**
     * String values that a caller can pass as the type argument.
     */
    public static String CONTACTS_TYPE_USER = "user";
    public static String CONTACTS_TYPE_TEAM = "team";
    public static String CONTACTS_TYPE_ALL = "all";

    public GetCommentContactsAO(String key, int pNo, String type, OnGetCommentContactsResultListener listener) {
        this.mKey = key;
        this.mPageNo = pNo;
        this.mType = type;
        this.mListener = listener;
        this.mBoxNetServer = new BoxNetServer();
    }

    @Override
    protected void exec() throws Exception {
        // The static PAGE_SIZE is read when exec runs, not when the operation is constructed.
        mResult = mBoxNetServer.searchContacts(mKey, PAGE_SIZE, mPageNo, mType, true);
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            if (mResult != null) {
                // A missing reply is reported as 0 with null. A reply without a code key also
                // yields 0 from optInt, but its JSON is still passed.
                mListener.onGetCommentContactsResult(mResult.optInt(RequestParser.RESPONSE_CODE), mResult);
            } else {
                mListener.onGetCommentContactsResult(0, null);
            }
        }
    }

    @Override
    public OperationPriority getPriority() {
        return OperationPriority.USER;
    }

    public interface OnGetCommentContactsResultListener {
        public void onGetCommentContactsResult(int code, JSONObject resp);
    }
}
