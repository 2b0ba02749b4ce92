/*
 * Holds one push notification: title, body, event type, status, user and entry ids, path, path
 * type, the sender's uid and a prefix neid, exposed through plain getters and setters. formString
 * builds a separate instance from JSON text and returns it, leaving the object it is called on
 * unchanged.
 */
package com.zalsatec.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage {
    private String title;
    /**
     * body and prefixNeid start as empty text and 0, while the other fields keep Java's defaults
     * of null or 0 until they are set.
     */
    private String body = "";
    private int eventType;
    private int status;
    private int uid;
    private int neid;
    private String path;
    private String pathType;
    private int fromUid;
    private int prefixNeid = 0;

    public PushMessage() {
    }

    public PushMessage(String title, String body, int eventType, int status, int uid, int neid, String path, String pathType, int fromUid, int prefixNeid) {
        this.title = title;
        this.body = body;
        this.eventType = eventType;
        this.status = status;
        this.uid = uid;
        this.neid = neid;
        this.path = path;
        this.pathType = pathType;
        this.fromUid = fromUid;
        this.prefixNeid = prefixNeid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getNeid() {
        return neid;
    }

    public void setNeid(int neid) {
        this.neid = neid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPathType() {
        return pathType;
    }

    public void setPathType(String pathType) {
        this.pathType = pathType;
    }

    public int getFromUid() {
        return fromUid;
    }

    public void setFromUid(int fromUid) {
        this.fromUid = fromUid;
    }

    public int getPrefixNeid() {
        return prefixNeid;
    }

    public void setPrefixNeid(int prefixNeid) {
        this.prefixNeid = prefixNeid;
    }


    /**
     * 字符串转换为实例
     *
     * @param msgStr JSON text of the message
     * @return the parsed message, or null if msgStr is not valid JSON
     */
    public PushMessage formString(String msgStr) {
        // A new instance is filled and returned; the receiver is only used to reach this method,
        // and its own fields are not touched.
        PushMessage push = null;
        try {
            push = new PushMessage();
            // A syntax error jumps to the catch, which drops the half-built instance. In valid
            // JSON, absent keys read as empty text for strings and 0 for ints through the opt
            // getters, without throwing.
            JSONObject jsonObject = new JSONObject(msgStr);
            push.title = jsonObject.optString("title");
            push.body = jsonObject.optString("body");
            push.eventType = jsonObject.optInt("eventType");
            push.status = jsonObject.optInt("status");
            push.uid = jsonObject.optInt("uid");
            push.neid = jsonObject.optInt("neid");
            push.path = jsonObject.optString("path");
            push.pathType = jsonObject.optString("pathType");
            push.fromUid = jsonObject.optInt("fromUid");
            push.prefixNeid = jsonObject.optInt("prefixNeid");
        } catch (JSONException e) {
            e.printStackTrace();
            push = null;
        }
        return push;
    }

}
