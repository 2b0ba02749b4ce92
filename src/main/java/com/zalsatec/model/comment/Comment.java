/*
 * Holds one comment entry built from server JSON. fromJson(JSONObject) fills the id, state,
 * creation time, comment type, user name and attached file. The JSONArray overload applies it to
 * each element in order. mContent, mUserId, mFrom, mReplyCommentId and mCommTos are never set by
 * parsing and keep their defaults.
 */
package com.zalsatec.model.comment;

import com.zalsatec.model.FileEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论词条
 */
public class Comment {
    public static int SENDING_TYPE_REPLY = 1;
    public static int SENDING_TYPE_NORMAL = 2;

    /**
     * 评论发送状态
     */
    public static int STATE_SENDIND = 0;
    public static int STATE_SEND_SUCCESSFULLY = 1;
    public static int STATE_SEND_FAILED = 2;

    public int mId;

    /**
     * 创建时间
     */
    public long mDateTime;

    /**
     * 评论人
     */
    public String mFrom;

    public int mImageColor;

    /**
     * 评论人昵称
     */
    public String mUserName;

    /**
     * 评论人ID
     */
    public String mUserId;

    /**
     * 评论内容
     */
    public String mContent;

    /**
     * 评论对应文件
     */
    public FileEntity mFile;

    /**
     * 0 发送中，
     * 1 发送成功，
     * 2 发送失败
     */
    public int mState;

    public int mCommentType;

    /**
     * -1 stands for no replied-to comment, and fromJson leaves it at -1.
     */
    public int mReplyCommentId = -1;

    public List<Integer> mCommTos;

    /**
     * A missing "state" yields 0, the same value as STATE_SENDIND. "content" and "currentUser"
     * must be objects: optJSONObject returns null otherwise, and the chained optInt or optString
     * then throws NullPointerException.
     */
    public static Comment fromJson(JSONObject json) {
        Comment comment = new Comment();
        comment.mId = json.optInt("id");
        comment.mState = json.optInt("state");
        comment.mDateTime = json.optLong("ctime");
        comment.mCommentType = json.optJSONObject("content").optInt("commType");
        comment.mUserName = json.optJSONObject("currentUser").optString("user_name");
        JSONObject metadataJson = json.optJSONObject("meta_data");
        comment.mFile = FileEntity.fromJson(metadataJson);
        return comment;
    }

    /**
     * Keeps array order. An element that is not an object reaches fromJson as null and throws
     * NullPointerException there.
     */
    public static List<Comment> fromJson(JSONArray jsonArray) {
        List<Comment> list = new ArrayList<Comment>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Comment comment = fromJson(jsonArray.optJSONObject(i));
            list.add(comment);
        }
        return list;
    }

}
