/*
 * Holds the string constants used as Intent actions, extras and a broadcast permission, shared by
 * senders and receivers across the app.
 */
package com.zalsatec.util;

/**
 * Intent常量
 */
public class Intents {

    /**
     * 会话超时
     */
    public static final String ACTION_SESSION_TIMEOUT = "box.zalsatec.session.timeout";
    /**
     * Held by this app alone: the session-timeout broadcast is sent and received with it.
     */
    public static final String PERMISSION_SESSION_TIMEOUT = "com.torlazo.zalsatec.permission.SESSION_TIMEOUT";

    /**
     * 通知刷新数据
     */
    public static final String ACTION_DATA_REFRESH = "com.zalsatec.intent.action.DATA_REFRESH";

    /**
     * 同步
     */
    public static final String ACTION_DATA_SYNC = "com.zalsatec.intent.action.DATA_SYNC";
    /**
     * Action paired with ACTION_DATA_SYNC; sender and receiver must both use this exact string.
     */
    public static final String ACTION_DATA_SYNC_STOP = "com.zalsatec.intent.action.DATA_SYNC_STOP";

    /**
     * 进度条通知
     */
    public static final String ACTION_LOAD_START_PROGRESS = "box.zalsatec.intent.load.start.progress";
    /**
     * Pairs with ACTION_LOAD_START_PROGRESS. Keep the box.zalsatec prefix as written, since
     * receivers match the whole string.
     */
    public static final String ACTION_LOAD_FINISH_PROGRESS = "box.zalsatec.intent.load.finish.progress";

    /**
     * Extra keys share the com.zalsatec.intent.extra prefix; a receiver reads a value only under
     * the exact key the sender used.
     */
    public static final String EXTRA_FORCE_CLEAN = "com.zalsatec.intent.extra.EXTRA_FORCE_CLEAN";

    /**
     * 服务器上文件夹目录
     */
    public static final String EXTRA_PATH = "com.zalsatec.intent.extra.PATH";
    public static final String EXTRA_NEID = "com.zalsatec.intent.extra.NEID";
    public static final String EXTRA_PATH_TYPE = "com.zalsatec.intent.extra.PATH_TYPE";
    public static final String EXTRA_PATH_LIST = "com.zalsatec.intent.extra.PATH_LIST";
    /**
     * The stored value ends in SHARE_TYPE_DESTINATION, not SHARE_FILE_DESTINATION, so code must
     * use the constant rather than a typed string.
     */
    public static final String EXTRA_SHARE_FILE_DESTINATION = "com.zalsatec.intent.extra.SHARE_TYPE_DESTINATION";
    public static final String EXTRA_MOVE_COPY_DESTINATION = "com.zalsatec.intent.extra.MOVE_COPY_DESTINATION";
    public static final String EXTRA_MOVE_COPY_SOURCE_FILE = "com.zalsatec.intent.extra.MOVE_COPY_SOURCE_FILE";

    /**
     * 上传完成
     */
    public static final String ACTION_FILE_UPLOAD_COMPLETED = "com.zalsatec.intent.action.FILE_UPLOAD_COMPLETED";

    /**
     * 收藏的文件被删除
     */
    public static final String ACTION_FAVORITE_FILE_DELETED = "com.zalsatec.intent.action.FAVORITE_FILE_DELETED";

    /**
     * A custom action string placed under the android.intent.action prefix; it is not an action
     * defined by the platform.
     */
    public static final String ACTION_RECEIVE_PUSH = "android.intent.action.receivepush";
}
