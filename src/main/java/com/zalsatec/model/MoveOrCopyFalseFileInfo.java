package com.zalsatec.model;

/**
 * One entry of the "failed" array of a batch move or copy reply.
 */
public class MoveOrCopyFalseFileInfo {

    public String fromPath;
    public String toPath;
    public String type;
    public int state;
    public String code;
    public String message;
    public String requestId;

    public MoveOrCopyFalseFileInfo(String fromPath, String toPath, String type, int state, String code,
                                   String message, String requestId) {
        this.fromPath = fromPath;
        this.toPath = toPath;
        this.type = type;
        this.state = state;
        this.code = code;
        this.message = message;
        this.requestId = requestId;
    }
}
