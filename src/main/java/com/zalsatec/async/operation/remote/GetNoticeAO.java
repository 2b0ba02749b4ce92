/*
 * Fetches one page of notices as a user-priority async operation and turns it into NoticeInfo
 * objects. exec calls BoxNetServer.getNotice with limit, offset and sort, and keeps the response
 * code. Only on code 200 does it parse the messages array and total_count. post picks one of three
 * callbacks from the stored reply and code, so it depends on exec having run first.
 */
package com.zalsatec.async.operation.remote;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;
import com.zalsatec.model.NoticeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetNoticeAO extends AbstractAsyncOperation {

    public interface OnGetNoticeListener {
        public void OnGetNoticeResult(int resultCode, List<NoticeInfo> noticeList,int total_count);
    }

    OnGetNoticeListener mListener;
    private IBoxNetServer mBoxNetServer;
    private JSONObject jsonResult;
    private int mLimit;
    private int mOffset;
    private List<NoticeInfo> mNoticeLists;
    /**
     * Stays 0 when the reply is null, because exec returns before reading it.
     */
    private int mResponseCode;
    private String mSort;
    private int mTotal;

    public GetNoticeAO(int limit, int offset, String sort, OnGetNoticeListener l) {
        mBoxNetServer = new BoxNetServer();
        mListener = l;
        mLimit = limit;
        mOffset = offset;
        mSort = sort;
    }

    @Override
    public IAsyncOperation.OperationPriority getPriority() {
        return IAsyncOperation.OperationPriority.USER;
    }

    @Override
    protected void exec() throws Exception {
        jsonResult = this.mBoxNetServer.getNotice(this.mLimit, this.mOffset, this.mSort);
        if (this.jsonResult == null) {
            return;
        }
        this.mResponseCode = this.jsonResult.optInt(RequestParser.RESPONSE_CODE);
        // mNoticeLists and mTotal are filled only for code 200. post mirrors this by sending them
        // only in that case.
        if (mResponseCode == 200) {
            this.mNoticeLists = getNoticeList(jsonResult.optJSONArray("messages"));
            this.mTotal = jsonResult.optInt("total_count");
        }
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            if (this.jsonResult != null) {
                if (this.mResponseCode == 200) {
                    mListener.OnGetNoticeResult(
                            this.jsonResult.optInt(RequestParser.RESPONSE_CODE),
                            this.mNoticeLists
                            ,this.mTotal);
                }else {
                    mListener.OnGetNoticeResult(
                            this.jsonResult.optInt(RequestParser.RESPONSE_CODE),
                            null
                            ,0);
                }
            } else {
                // A missing reply is reported as code 0, null list and total 0.
                mListener.OnGetNoticeResult(0, null
                        ,0);
            }
        }
    }

    /**
     * Builds one NoticeInfo per array element, in array order. Keys missing from an element take
     * org.json's opt defaults: 0 for ints, an empty string for strings and false for booleans. For
     * example, an element with only "id":5 gives notice id 5, an empty title and viewed false.
     */
    protected List<NoticeInfo> getNoticeList(JSONArray message) {
        List<NoticeInfo> lists = new ArrayList<>();
        for (int i = 0; i < message.length(); i++) {
            NoticeInfo noticeInfo = new NoticeInfo();
            JSONObject json = message.optJSONObject(i);

            noticeInfo.setNoticeId(json.optInt("id"));
            noticeInfo.setBody(json.optString("body"));
            noticeInfo.setTitle(json.optString("title"));
            noticeInfo.setStatus(json.optBoolean("status"));
            noticeInfo.setViewed(json.optBoolean("isviewed"));
            noticeInfo.setTopIndex(json.optInt("top_index"));
            noticeInfo.setCtime(json.optString("ctime"));
            noticeInfo.setMtime(json.optString("mtime"));

            lists.add(noticeInfo);
        }
        return lists;
    }

}
