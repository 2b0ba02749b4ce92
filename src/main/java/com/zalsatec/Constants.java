/*
 * Holds app-wide constants: feature switches, selection keys and types, message categories and
 * image load types and states. The feature switches are public static but not final, so any code
 * can change them at runtime and every later reader sees the new value.
 */
package com.zalsatec;

public class Constants {

    // 功能开关
    public static boolean ONLINE_PDF_PREVIEW = true;
    public static boolean FEATURE_NEW_LENOVOBOXNOTE = false;
    public static boolean SUPPORT_MOREIMAGE_PREVIEW = false;
    public static boolean SAVE_LAST_PREVIEW = false;
    public static boolean ONLINE_COLLECTION = true;
    public static boolean ONLINE_MEDIA_PREVIEW = true;
    public static boolean FILE_COMMENT = true;
    public static boolean VARIABLE_CONTENT_URI = true;
    public static boolean CAD_PREVIEW = true;
    public static boolean PUBLIC_NOTICE = true;
    public static boolean AUTO_LOGIN = true;
    public static boolean TXT_CREATE_READ = true;

    /**
     * FILE_SELECT_TYPE is a key string, and SELECT_TYPE_FOLDER 100 and SELECT_TYPE_IMAGE 101 are
     * values stored under it.
     */
    public static String FILE_SELECT_TYPE = "file_type_to_select";
    public static int SELECT_TYPE_FOLDER = 100;
    public static int SELECT_TYPE_IMAGE = 101;
    public static String SELECT_IMAGE = "selected_image";
    public static String HAS_MESSAGE_BUTTON = "has_message_button";

    /*消息类别：0 动态 1 评论 2 通知*/
    public static final int MESSAGE_TYPE_DYNAMIC = 0;
    public static final int MESSAGE_TYPE_COMMENT = 1;
    public static final int MESSAGE_TYPE_NOTICE = 2;

    /**
     * Numbered 0 to 5 in order from small to self-defined. IMAGE_LOAD_STATE_FAILED 0 and
     * IMAGE_LOAD_STATE_SUCCESS 1 report the result of a load.
     */
    public static final int IMAGE_LOAD_TYPE_SMALL = 0;
    public static final int IMAGE_LOAD_TYPE_MEDIUM = 1;
    public static final int IMAGE_LOAD_TYPE_LARGE = 2;
    public static final int IMAGE_LOAD_TYPE_GIF = 3;
    public static final int IMAGE_LOAD_TYPE_NOTE = 4;
    public static final int IMAGE_LOAD_TYPE_SELF_DEFINED = 5;
    public static int IMAGE_LOAD_STATE_FAILED = 0;
    public static int IMAGE_LOAD_STATE_SUCCESS = 1;
}
