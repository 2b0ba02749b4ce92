/*
 * Defines the action codes an activity record can carry and sorts them into lookup tables. Each
 * map stores every code as both key and value, so it works as a set: callers test membership with
 * containsKey, as DynamicInfo.icon does with userinfoMap. The static initializer fills all four
 * maps once, when the class is first loaded, so they are full before outside code can read them.
 * The groups overlap: the authorization-sharing table also holds every personal-settings code, and
 * the files table also holds every authorization code.
 */
package com.zalsatec.model.dynamic;

import java.util.HashMap;

public class DynamicAction {


    //个人设置
    public static final String ACTION_UPDATE_USER_NAME = "update_user_name";
    public static final String ACTION_UPDATE_USER_SPACE = "update_user_space";
    public static final String ACTION_UPDATE_USER_MAIL = "update_user_mail";
    public static final String ACTION_UPDATE_USER_PHONE = "update_user_phone";
    public static final String ACTION_UPDATE_USER_DATACENTER = "update_user_datacenter";
    public static final String ACTION_OPEN_USER_SPACE = "open_user_space";
    public static final String ACTION_CLOSE_USER_SPACE = "close_user_space";
    public static final String ACTION_OPEN_USER_CLOUD_SPACE = "open_user_cloud_space";
    public static final String ACTION_UPDATE_USER_CLOUD_SPACE = "update_user_cloud_space";
    public static final String ACTION_CLOSE_USER_CLOUD_SPACE = "close_user_cloud_space";
    public static final String ACTION_OPEN_ENTERPRISE_CLOUD_SPACE = "open_enterprise_cloud_space";
    public static final String ACTION_UPDATE_ENTERPRISE_CLOUD_SPACE = "update_enterprise_cloud_space";
    public static final String ACTION_CLOSE_ENTERPRISE_CLOUD_SPACE = "close_enterprise_cloud_space";
    public static final String ACTION_OPEN_SPEED_LIMIT = "open_speed_limit";
    public static final String ACTION_UPDATE_UPLOAD_SPEED = "update_upload_speed";
    public static final String ACTION_UPDATE_DOWNLOAD_SPEED = "update_download_speed";
    public static final String ACTION_CLOSE_SPEED_LIMIT = "close_speed_limit";


    //授权共享
    public static final String ACTION_ADD_AUTH = "add_auth";
    public static final String ACTION_UPDATE_AUTH = "update_auth";
    public static final String ACTION_DELETE_AUTH = "delete_auth";
    public static final String ACTION_ADD_AUTH_FOR_CLOUD_SPACE = "add_auth_for_cloud_space";
    public static final String ACTION_UPDATE_AUTH_FOR_CLOUD_SPACE = "update_auth_for_cloud_space";
    public static final String ACTION_DELETE_AUTH_FOR_CLOUD_SPACE = "delete_auth_for_cloud_space";
    public static final String ACTION_ADD_AUTH_FOR_SHARE_FOLDER = "add_auth_for_share_folder";
    public static final String ACTION_UPDATE_AUTH_FOR_SHARE_FOLDER = "update_auth_for_share_folder";
    public static final String ACTION_DELETE_AUTH_FOR_SHARE_FOLDER = "delete_auth_for_share_folder";
    public static final String ACTION_HAND_OVER_SHARE_FOLDER = "hand_over_share_folder";

    //文件管理
    public static final String ACTION_CREATE_FOLDER = "create_folder";
    public static final String ACTION_UPLOAD_FILE = "upload_file";
    public static final String ACTION_UPLOAD_FOLDER = "upload_folder";
    public static final String ACTION_UPDATE_FILE = "update_file";

    /**
     * Holds the seventeen personal-settings codes. DynamicInfo.icon shows the administrator icon
     * for any action found here, and it checks this map before it looks at the record's file.
     */
    public static HashMap<String, String> userinfoMap = new HashMap<>();
    /**
     * Holds the four file-management codes and the ten authorization codes, fourteen entries in
     * all.
     */
    public static HashMap<String, String> filesMap = new HashMap<>();
    /**
     * Holds the ten authorization codes plus all seventeen personal-settings codes, twenty-seven
     * entries in all.
     */
    public static HashMap<String, String> accreditShareMap = new HashMap<>();
    /**
     * Holds only the four file-management codes.
     */
    public static HashMap<String, String> dataMap = new HashMap<>();

    static {
        // Key and value are the same constant, so get returns the code itself for a known action
        // and null otherwise. A new code in a group needs a put here as well as its constant.
        userinfoMap.put(ACTION_UPDATE_USER_NAME, ACTION_UPDATE_USER_NAME);
        userinfoMap.put(ACTION_UPDATE_USER_SPACE, ACTION_UPDATE_USER_SPACE);
        userinfoMap.put(ACTION_UPDATE_USER_MAIL, ACTION_UPDATE_USER_MAIL);
        userinfoMap.put(ACTION_UPDATE_USER_PHONE, ACTION_UPDATE_USER_PHONE);
        userinfoMap.put(ACTION_UPDATE_USER_DATACENTER, ACTION_UPDATE_USER_DATACENTER);
        userinfoMap.put(ACTION_OPEN_USER_SPACE, ACTION_OPEN_USER_SPACE);
        userinfoMap.put(ACTION_CLOSE_USER_SPACE, ACTION_CLOSE_USER_SPACE);
        userinfoMap.put(ACTION_OPEN_USER_CLOUD_SPACE, ACTION_OPEN_USER_CLOUD_SPACE);
        userinfoMap.put(ACTION_UPDATE_USER_CLOUD_SPACE, ACTION_UPDATE_USER_CLOUD_SPACE);
        userinfoMap.put(ACTION_CLOSE_USER_CLOUD_SPACE, ACTION_CLOSE_USER_CLOUD_SPACE);
        userinfoMap.put(ACTION_OPEN_ENTERPRISE_CLOUD_SPACE, ACTION_OPEN_ENTERPRISE_CLOUD_SPACE);
        userinfoMap.put(ACTION_UPDATE_ENTERPRISE_CLOUD_SPACE, ACTION_UPDATE_ENTERPRISE_CLOUD_SPACE);
        userinfoMap.put(ACTION_CLOSE_ENTERPRISE_CLOUD_SPACE, ACTION_CLOSE_ENTERPRISE_CLOUD_SPACE);
        userinfoMap.put(ACTION_OPEN_SPEED_LIMIT, ACTION_OPEN_SPEED_LIMIT);
        userinfoMap.put(ACTION_UPDATE_UPLOAD_SPEED, ACTION_UPDATE_UPLOAD_SPEED);
        userinfoMap.put(ACTION_UPDATE_DOWNLOAD_SPEED, ACTION_UPDATE_DOWNLOAD_SPEED);
        userinfoMap.put(ACTION_CLOSE_SPEED_LIMIT, ACTION_CLOSE_SPEED_LIMIT);


        // Starts with the ten authorization codes. The order of the puts does not matter, because
        // every key is distinct and HashMap keeps no insertion order.
        accreditShareMap.put(ACTION_ADD_AUTH, ACTION_ADD_AUTH);
        accreditShareMap.put(ACTION_UPDATE_AUTH, ACTION_UPDATE_AUTH);
        accreditShareMap.put(ACTION_DELETE_AUTH, ACTION_DELETE_AUTH);
        accreditShareMap.put(ACTION_ADD_AUTH_FOR_CLOUD_SPACE, ACTION_ADD_AUTH_FOR_CLOUD_SPACE);
        accreditShareMap.put(ACTION_UPDATE_AUTH_FOR_CLOUD_SPACE, ACTION_UPDATE_AUTH_FOR_CLOUD_SPACE);
        accreditShareMap.put(ACTION_DELETE_AUTH_FOR_CLOUD_SPACE, ACTION_DELETE_AUTH_FOR_CLOUD_SPACE);
        accreditShareMap.put(ACTION_ADD_AUTH_FOR_SHARE_FOLDER, ACTION_ADD_AUTH_FOR_SHARE_FOLDER);
        accreditShareMap.put(ACTION_UPDATE_AUTH_FOR_SHARE_FOLDER, ACTION_UPDATE_AUTH_FOR_SHARE_FOLDER);
        accreditShareMap.put(ACTION_DELETE_AUTH_FOR_SHARE_FOLDER, ACTION_DELETE_AUTH_FOR_SHARE_FOLDER);
        accreditShareMap.put(ACTION_HAND_OVER_SHARE_FOLDER, ACTION_HAND_OVER_SHARE_FOLDER);
        // From here the personal-settings codes are repeated, which makes this table a superset of
        // userinfoMap. A code added to userinfoMap does not appear here unless it is listed here
        // too.
        accreditShareMap.put(ACTION_UPDATE_USER_NAME, ACTION_UPDATE_USER_NAME);
        accreditShareMap.put(ACTION_UPDATE_USER_SPACE, ACTION_UPDATE_USER_SPACE);
        accreditShareMap.put(ACTION_UPDATE_USER_MAIL, ACTION_UPDATE_USER_MAIL);
        accreditShareMap.put(ACTION_UPDATE_USER_PHONE, ACTION_UPDATE_USER_PHONE);
        accreditShareMap.put(ACTION_UPDATE_USER_DATACENTER, ACTION_UPDATE_USER_DATACENTER);
        accreditShareMap.put(ACTION_OPEN_USER_SPACE, ACTION_OPEN_USER_SPACE);
        accreditShareMap.put(ACTION_CLOSE_USER_SPACE, ACTION_CLOSE_USER_SPACE);
        accreditShareMap.put(ACTION_OPEN_USER_CLOUD_SPACE, ACTION_OPEN_USER_CLOUD_SPACE);
        accreditShareMap.put(ACTION_UPDATE_USER_CLOUD_SPACE, ACTION_UPDATE_USER_CLOUD_SPACE);
        accreditShareMap.put(ACTION_CLOSE_USER_CLOUD_SPACE, ACTION_CLOSE_USER_CLOUD_SPACE);
        accreditShareMap.put(ACTION_OPEN_ENTERPRISE_CLOUD_SPACE, ACTION_OPEN_ENTERPRISE_CLOUD_SPACE);
        accreditShareMap.put(ACTION_UPDATE_ENTERPRISE_CLOUD_SPACE, ACTION_UPDATE_ENTERPRISE_CLOUD_SPACE);
        accreditShareMap.put(ACTION_CLOSE_ENTERPRISE_CLOUD_SPACE, ACTION_CLOSE_ENTERPRISE_CLOUD_SPACE);
        accreditShareMap.put(ACTION_OPEN_SPEED_LIMIT, ACTION_OPEN_SPEED_LIMIT);
        accreditShareMap.put(ACTION_UPDATE_UPLOAD_SPEED, ACTION_UPDATE_UPLOAD_SPEED);
        accreditShareMap.put(ACTION_UPDATE_DOWNLOAD_SPEED, ACTION_UPDATE_DOWNLOAD_SPEED);
        accreditShareMap.put(ACTION_CLOSE_SPEED_LIMIT, ACTION_CLOSE_SPEED_LIMIT);


        filesMap.put(ACTION_CREATE_FOLDER, ACTION_CREATE_FOLDER);
        filesMap.put(ACTION_UPLOAD_FILE, ACTION_UPLOAD_FILE);
        filesMap.put(ACTION_UPLOAD_FOLDER, ACTION_UPLOAD_FOLDER);
        filesMap.put(ACTION_UPDATE_FILE, ACTION_UPDATE_FILE);

        // The authorization codes are repeated here, so the files table overlaps accreditShareMap
        // by ten entries.
        filesMap.put(ACTION_ADD_AUTH, ACTION_ADD_AUTH);
        filesMap.put(ACTION_UPDATE_AUTH, ACTION_UPDATE_AUTH);
        filesMap.put(ACTION_DELETE_AUTH, ACTION_DELETE_AUTH);
        filesMap.put(ACTION_ADD_AUTH_FOR_CLOUD_SPACE, ACTION_ADD_AUTH_FOR_CLOUD_SPACE);
        filesMap.put(ACTION_UPDATE_AUTH_FOR_CLOUD_SPACE, ACTION_UPDATE_AUTH_FOR_CLOUD_SPACE);
        filesMap.put(ACTION_DELETE_AUTH_FOR_CLOUD_SPACE, ACTION_DELETE_AUTH_FOR_CLOUD_SPACE);
        filesMap.put(ACTION_ADD_AUTH_FOR_SHARE_FOLDER, ACTION_ADD_AUTH_FOR_SHARE_FOLDER);
        filesMap.put(ACTION_UPDATE_AUTH_FOR_SHARE_FOLDER, ACTION_UPDATE_AUTH_FOR_SHARE_FOLDER);
        filesMap.put(ACTION_DELETE_AUTH_FOR_SHARE_FOLDER, ACTION_DELETE_AUTH_FOR_SHARE_FOLDER);
        filesMap.put(ACTION_HAND_OVER_SHARE_FOLDER, ACTION_HAND_OVER_SHARE_FOLDER);

        // dataMap is the four-entry subset of filesMap without the authorization codes; keep both
        // in step when a file-management code is added.
        dataMap.put(ACTION_CREATE_FOLDER, ACTION_CREATE_FOLDER);
        dataMap.put(ACTION_UPLOAD_FILE, ACTION_UPLOAD_FILE);
        dataMap.put(ACTION_UPLOAD_FOLDER, ACTION_UPLOAD_FOLDER);
        dataMap.put(ACTION_UPDATE_FILE, ACTION_UPDATE_FILE);

    }
}
