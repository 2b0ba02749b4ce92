/*
 * Wraps the app's default SharedPreferences as a process-wide singleton that holds login details,
 * per-user settings, space names, sort order and the last browsed location. init must run first,
 * because it binds the preferences and the one editor that all setters share. Every setter writes
 * through that editor and commits at once, and getters read with a fallback default. Per-user
 * values use keys made by appending a fixed suffix to a user id. A few getters derive values: the
 * account path from name, domain and sub-account flag, download paths from the stored download
 * root, and localized space names from the current language.
 */
package com.zalsatec.util.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalsatec.AppContext;
import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.util.FilePreviewUtil;
import com.zalsatec.util.Storage;
import com.torlazo.zalsatec.R;

import java.io.File;

public class Params {

    /**
     * Key names for the preference store. Per-user keys are built by appending the suffix to a
     * user id, so id "42" with SET_ONLY_WIFI uses the key "42set_only_wifi".
     */
    public static final String SET_ONLY_WIFI = "set_only_wifi";
    public static final String SET_SAVE_ACCOUNT = "save_account";
    public static final String SET_USER_NAME = "user_name";
    public static final String SET_USER_ROLE = "user_role";
    public static final String SET_PASSWD = "passwd";
    public static final String SET_DOMAIN = "domain";
    public static final String SET_RECEIVE_PUSH = "set_receive_push";
    public static final String SET_REAL_SUB_ACCOUNT = "real_master_account";
    public static final String SET_SUB_ACCOUNT = "master_account";
    public static final String SET_FIRST_TIME = "first_time";

    /**
     * Fallback values passed to getBoolean for the save-account, receive-push, real-sub-account
     * and sub-account flags.
     */
    public static final boolean SET_SAVE_ACCOUNT_DEFAULT = true;
    public static final boolean SET_RECEIVE_PUSH_DEFAULT = true;
    public static final boolean SET_REAL_SUB_ACCOUNT_DEFAULT = true;
    public static final boolean SET_SUB_ACCOUNT_DEFAULT = false;

    public static final String SET_DOWNLOAD_POSITION = "download_position";

    // 各种空间
    public static final String SET_LONG_SPACE_ALL = "space_all_long";
    /**
     * The long space values are stored per user under userId plus this suffix, and they read back
     * as 0 when absent.
     */
    public static final String SET_LONG_SPACE_USED = "space_used_long";
    public static final String SET_STRING_SPACE_ALL = "space_all_string";
    public static final String SET_STRING_SPACE_USED = "space_used_string";
    public static final String SET_STRING_SPACE_DEFAULT = "0 k";

    public static final String SET_USER_ID = "user_id";

    /**
     * Values for sort and order-by. getSort falls back to SORT_ASC and getOrderBy falls back to
     * ORDERBY_TIME when the user has none stored.
     */
    public static final String SORT_ASC = "asc";
    public static final String SORT_DESC = "desc";
    public static final String KEY_SORT = "sort";
    public static final String KEY_ORDERBY = "orderby";

    public static final String ORDERBY_NAME = "name";
    public static final String ORDERBY_TIME = "mtime";
    public static final String ORDERBY_SIZE = "size";

    // 其他key
    private static final String HTTP_PARAM_S = "http_param_s";
    private static final String KEY_FIRST_LIST_METADATA = "_first_list_metadata";

    public static final String SET_PREVIEW_SUPPORT = "preview_support";
    private static final String DOCUMENT_DOWNLOAD_FILE = "document_download_file";
    private static final String LOGIN_PUBLIC_CLOUD = "login_public_cloud";
    private static final String SUPPORT_PREVIEW_TYPE = "support_preview_type";

    // 登录用户角色
    /**
     * 企业相关角色
     */
    // 普通角色
    public static final int ROLE_MEMBER = 1;
    // 安全管理员
    public static final int ROLE_SAFETY = 1 << 1;
    // 业务管理员
    public static final int ROLE_BUSINESS = 1 << 2;
    // 管理员
    public static final int ROLE_ADMIN = ROLE_MEMBER + ROLE_SAFETY + ROLE_BUSINESS;
    // 所有权限
    public static final int ROLE_ALL = ROLE_ADMIN + ROLE_SAFETY * 4;

    /**
     * 公有云相关角色
     */
    // 系统角色
    public static final int ROLE_SYSTEM = ROLE_SAFETY * 4;

    private static final String COMPANY_SPACE_NAME_ZH = "company_space_name_zh";

    private static final String COMPANY_SPACE_NAME_EN = "company_space_name_en";

    private static final String SELF_SPACE_NAME_ZH = "Self_SPACE_NAME_ZH";

    private static final String SELF_SPACE_NAME_EN = "Self_SPACE_NAME_EN";

    private static final String LAST_REVIEWED_PREFIX_NEID = "last_reviewed_prefix_neid";

    private static final String LAST_REVIEWED_PARENT_NEID = "last_reviewed_parent_neid";

    private static final String LAST_REVIEWED_PARENT_CURSOR = "last_reviewed_parent_cursor";

    private static final String DEFAULT_OPEN_NODE = "default_open_node";

    /**
     * Account path returned by getAccountPath when no user name is stored.
     */
    private static final String ACCOUNT_PATH_DEFAULT = "unknown";

    private static final String LAST_REVIEWED_FOLDER = "last_reviewed_folder";

    private static final String LAST_REVIEWED_SPACE = "last_reviewed_space";

    private static final String USER_COLOR = "user_color";

    private static final String USER_ROLE_ID = "user_role_id";

    /**
     * 企业客户是否显示/隐藏水印水印
     */
    public static final String WATER_MARK_ENABLED = "watermark_enable";

    /**
     * The constructor is private, so getInstance is the only way to get the instance.
     */
    private Params() {
    }

    public static Params getInstance() {
        return Holder.instance;
    }

    /**
     * The JVM initializes Holder on the first getInstance call, so the single instance is created
     * lazily, and class initialization makes that creation thread-safe.
     */
    private static class Holder {
        private static Params instance = new Params();
    }

    /**
     * Both fields are null until init runs, so any call that reads or writes preferences before
     * then throws NullPointerException.
     */
    private SharedPreferences mPreference;
    private SharedPreferences.Editor mPEdit;

    /**
     * Must run before any preference access. It creates the one Editor that every setter reuses,
     * and calling it again replaces both fields.
     */
    public void init(Context context) {
        mPreference = PreferenceManager.getDefaultSharedPreferences(context);
        mPEdit = mPreference.edit();
    }

    /**
     * 设置用户角色ID
     */
    public void setUserRoleId(int userRoleId) {
        // commit writes synchronously and returns a success flag, which this setter and every
        // other setter ignore.
        mPEdit.putInt(USER_ROLE_ID, userRoleId);
        mPEdit.commit();
    }

    /**
     * 获取用户角色ID
     */
    public int getUserRoleId() {
        // Reads ROLE_MEMBER (1) when no role id has been stored.
        return mPreference.getInt(USER_ROLE_ID, ROLE_MEMBER);
    }

    /**
     * 是否业务管理员
     */
    public boolean isRoleBusiness() {
        // Role ids are bit sets: MEMBER 1, SAFETY 2, BUSINESS 4, ADMIN 7, SYSTEM 8, ALL 15. Only
        // bit 4 is tested, so 7 and 15 give true, while 3 and the default 1 give false.
        int role = getUserRoleId();
        return (role & ROLE_BUSINESS) != 0;
    }

    /**
     * 是否仅wifi
     */
    public void setOnlyWifi(String userId, boolean isOnlyWifi) {
        // The flag is kept per user, so the same userId must be passed to getIsOnlyWifi to read it
        // back.
        mPEdit.putBoolean(userId + SET_ONLY_WIFI, isOnlyWifi);
        mPEdit.commit();
    }

    /**
     * 是否仅wifi
     */
    public boolean getIsOnlyWifi(String userId) {
        // Reads false for a user who has never stored this flag.
        return mPreference.getBoolean(userId + SET_ONLY_WIFI, false);
    }

    /**
     * 是否接收推送
     */
    public void setIsReceivePush(String userId, boolean isReceivePush) {
        mPEdit.putBoolean(userId + SET_RECEIVE_PUSH, isReceivePush);
        mPEdit.commit();
    }

    /**
     * 是否接收推送
     */
    public boolean getIsReceivePush(String userId) {
        // Reads true for a user who has never stored this flag.
        return mPreference.getBoolean(userId + SET_RECEIVE_PUSH, SET_RECEIVE_PUSH_DEFAULT);
    }

    /**
     * 账号是否保存，包括用户名和密码
     */
    public void setSaveAccount(boolean saveAccount) {
        mPEdit.putBoolean(SET_SAVE_ACCOUNT, saveAccount);
        mPEdit.commit();
    }

    /**
     * 账号是否保存
     */
    public boolean getSaveAccount() {
        // Reads true until setSaveAccount stores a value.
        return mPreference.getBoolean(SET_SAVE_ACCOUNT, SET_SAVE_ACCOUNT_DEFAULT);
    }

    /**
     * 设置用户名
     */
    public void setUserName(String userName) {

        mPEdit.putString(SET_USER_NAME, userName);
        mPEdit.commit();
    }

    /**
     * 获取用户名
     */
    public String getUserName() {
        // Reads an empty string when no name is stored. getAccountPath and the default download
        // directory both depend on this value.
        return mPreference.getString(SET_USER_NAME, "");
    }

    /**
     * 设置role
     */
    public void setUserRole(String role) {

        mPEdit.putString(SET_USER_ROLE, role);
        mPEdit.commit();
    }

    /**
     * 获取role
     */
    public String getUserRole() {
        return mPreference.getString(SET_USER_ROLE, "");
    }

    /**
     * 设置密码
     */
    public void setPasswd(String passwd) {
        mPEdit.putString(SET_PASSWD, passwd);
        mPEdit.commit();
    }

    /**
     * 获取密码
     */
    public String getPasswd() {
        return mPreference.getString(SET_PASSWD, "");
    }

    /**
     * 设置HttpParamS
     */
    public void setHttpParamS(String httpParamS) {
        mPEdit.putString(HTTP_PARAM_S, httpParamS);
        mPEdit.commit();
    }

    /**
     * 获取HttpParamS
     */
    public String getHttpParamS() {
        // CRC32Utils reads this value to build its S query fragments. It stays at its empty
        // default until setHttpParamS runs.
        return mPreference.getString(HTTP_PARAM_S, "");
    }

    /**
     * 设置domain
     */
    public void setDomain(String domain) {
        mPEdit.putString(SET_DOMAIN, domain);
        mPEdit.commit();
    }

    /**
     * 获取domain
     */
    public String getDomain() {
        // Reads an empty string when unset, and getAccountPath then leaves the domain out of the
        // path.
        return mPreference.getString(SET_DOMAIN, "");
    }

    /**
     * 是否真实主账号，区别于子账号去掉后缀的账号
     */
    public void setRealSubAccount(boolean realSub) {
        mPEdit.putBoolean(SET_REAL_SUB_ACCOUNT, realSub);
        mPEdit.commit();
    }

    /**
     * 是否真实主账号，区别于子账号去掉后缀的账号
     */
    public boolean getRealSubAccount() {

        // Returns the flag stored by setRealSubAccount. When none is stored, it is derived from
        // the stored user name: true when it holds no "@". "alice" gives true,
        // "alice@corp" gives false, and a missing name, read as "", gives true.
        if (mPreference.contains(SET_REAL_SUB_ACCOUNT)) {
            return mPreference.getBoolean(SET_REAL_SUB_ACCOUNT, SET_REAL_SUB_ACCOUNT_DEFAULT);
        }
        String tempUserName = mPreference.getString(SET_USER_NAME, "");
        return tempUserName.indexOf("@") == -1;
    }

    /**
     * 设置是否子账号
     */
    public void setSubAccount(boolean sub) {
        mPEdit.putBoolean(SET_SUB_ACCOUNT, sub);
        mPEdit.commit();
    }

    /**
     * 获取是否子账号
     */
    public boolean getSubAccount() {
        // Reads false when unset, so getAccountPath then uses the bare user name.
        return mPreference.getBoolean(SET_SUB_ACCOUNT, SET_SUB_ACCOUNT_DEFAULT);
    }

    /**
     * 获取用户路径名，去相关字符
     */
    public String getAccountPath() {

        String domain = getDomain();
        String userName = getUserName();

        String accountPath;
        // With no stored name the result is "unknown". A sub-account with a domain gets
        // name_domain, so "bob" with "corp" gives "bob_corp". Every other case gets just the name.
        if (userName.length() == 0) {
            accountPath = ACCOUNT_PATH_DEFAULT;
        } else {
            if (getSubAccount() && domain.length() != 0) {
                // 子账号
                accountPath = userName + "_" + domain;
            } else {
                // 主账号
                accountPath = userName;
            }
        }
        return accountPath;
    }

    /**
     * 设置userId
     */
    public void setUserId(String userId) {
        mPEdit.putString(SET_USER_ID, userId);
        mPEdit.commit();
    }

    /**
     * 获取userId
     */
    public String getUserId() {
        return mPreference.getString(SET_USER_ID, "");
    }

    /**
     * 设置存贮位置
     */
    public void setDownloadPosition(String userId, String downloadPosition) {

        // Stored under userId plus "download_position", the same key that getDownloadPosition
        // reads.
        mPEdit.putString(userId + SET_DOWNLOAD_POSITION, downloadPosition);
        mPEdit.commit();
    }

    /**
     * 获取存贮位置
     */
    public String getDownloadPosition(String userId) {
        // The default is rebuilt on each call from the workspace directory and the stored user
        // name, not from the userId argument. With the name "bob" it is <workspace>/download/bob.
        File DEFAULT_DOWNLOAD_POSITION = new File(Storage.getAppWorkspace(),
                "download/" + Params.getInstance().getUserName());

        // A path stored for this user is used instead of the default whenever one has been set.
        return mPreference
                .getString(userId + SET_DOWNLOAD_POSITION,
                        DEFAULT_DOWNLOAD_POSITION.getAbsolutePath());
    }

    public String getPastVersionDownloadPosition(String path_type,
                                                 String version, String remote_path) {

        // The result is relative and has no separator between path_type and remote_path. Type
        // "ent", version "3" and remote_path "/a/b.doc" give "pastversion/ent/a/b.doc/v3."
        // followed by whatever extension FilePreviewUtil returns.
        String file_path = "pastversion/" + path_type + remote_path + "/v"
                + version + "."
                + FilePreviewUtil.getFileExtension(remote_path);

        return file_path;
    }

    /**
     * 获取用户存贮位置目录
     */
    public File getUserDowloadRootDir() {
        // Uses the static AppContext.userId, so the result follows whichever user that field holds
        // at call time.
        String fileString = getDownloadPosition(AppContext.userId);

        return new File(fileString);
    }

    public String getDefaultDownloadFilePath(TaskInfo taskinfo) {
        String root = getDownloadPosition(AppContext.userId);

        String file_path = "";

        // When is_oldversion_download is zero the path is root/path_type/remote_path. Any other
        // value places the file under root/pastversion/, with its version in the file name.
        if (taskinfo.is_oldversion_download == 0) {
            // 非历史版本
            file_path = root + "/" + taskinfo.path_type + "/"
                    + taskinfo.remote_path;
        } else {
            file_path = root
                    + "/"
                    + getPastVersionDownloadPosition(taskinfo.path_type,
                    taskinfo.version, taskinfo.remote_path);
        }

        return file_path;
    }

    /**
     * 获取LongSpaceAll
     */
    public long getLongSpaceAll(String userId) {

        // Reads 0 when this user has no total space stored, and the used-space getter behaves the
        // same way.
        return mPreference.getLong(userId + SET_LONG_SPACE_ALL, 0);
    }

    /**
     * 设置LongSpaceAll
     */
    public void setLongSpaceAll(String userId, long longSpaceAll) {
        mPEdit.putLong(userId + SET_LONG_SPACE_ALL, longSpaceAll);
        mPEdit.commit();
    }

    /**
     * 获取LongSpaceUsed
     */
    public long getLongSpaceUsed(String userId) {

        return mPreference.getLong(userId + SET_LONG_SPACE_USED, 0);
    }

    /**
     * 设置LongSpaceUsed
     */
    public void setLongSpaceUsed(String userId, long longSpaceUsed) {
        mPEdit.putLong(userId + SET_LONG_SPACE_USED, longSpaceUsed);
        mPEdit.commit();
    }

    /**
     * 获取sort
     */
    public String getSort(String userId) {

        // Falls back to SORT_ASC. The setter stores any string as given and does not check that it
        // is asc or desc.
        return mPreference.getString(userId + KEY_SORT, Params.SORT_ASC);
    }

    /**
     * 设置sort
     */
    public void setSort(String userId, String sort) {
        mPEdit.putString(userId + KEY_SORT, sort);
        mPEdit.commit();
    }

    /**
     * 获取orderby
     */
    public String getOrderBy(String userId) {

        // Falls back to ORDERBY_TIME when the user has no order-by stored.
        return mPreference.getString(userId + KEY_ORDERBY, Params.ORDERBY_TIME);
    }

    /**
     * 设置orderby
     */
    public void setOrderBy(String userId, String orderBy) {
        mPEdit.putString(userId + KEY_ORDERBY, orderBy);
        mPEdit.commit();
    }


    /**
     * 获取预览是否支持
     */
    public boolean isPreviewSupport(String userId) {
        // Reads false for a user with no stored value.
        return mPreference.getBoolean(userId + SET_PREVIEW_SUPPORT, false);
    }

    /**
     * 设置预览是否支持
     */
    public void setPreviewSupport(String userId, boolean isPreviewSupport) {
        mPEdit.putBoolean(userId + SET_PREVIEW_SUPPORT, isPreviewSupport);
        mPEdit.commit();
    }

    /**
     * 获取是否第一次打开应用
     */
    public boolean getFirstTime() {
        // Reads true until setFirstTime has run once.
        return mPreference.getBoolean(SET_FIRST_TIME, true);
    }

    /**
     * 设置是否第一次打开应用
     */
    public void setFirstTime() {
        // Always stores false, so through this class the first-time flag can only be cleared,
        // never set back to true.
        mPEdit.putBoolean(SET_FIRST_TIME, false);
        mPEdit.commit();
    }

    public boolean isPreviewFileDownload() {
        // A global flag, not a per-user one, and it reads false when unset.
        return mPreference.getBoolean(DOCUMENT_DOWNLOAD_FILE, false);
    }

    public void setPreviewFileDownload(boolean isPreviewFileDownload) {
        mPEdit.putBoolean(DOCUMENT_DOWNLOAD_FILE, isPreviewFileDownload);
        mPEdit.commit();
    }

    /**
     * 登录的模式是否是公有云
     */
    public boolean isLoginPublicCloud() {
        // Reads false when the key is unset.
        return mPreference.getBoolean(LOGIN_PUBLIC_CLOUD, false);
    }

    /**
     * 预览是否支持的类型
     */
    public String isSupportPreviewType() {
        // The fallback depends on the login mode: "owa" for a public-cloud login and an empty
        // string otherwise. A stored value overrides both.
        if (isLoginPublicCloud()) {
            return mPreference.getString(SUPPORT_PREVIEW_TYPE, "owa");
        } else {
            return mPreference.getString(SUPPORT_PREVIEW_TYPE, "");
        }
    }

    public void setSupportPreviewType(String isSupportPreviewType) {
        mPEdit.putString(SUPPORT_PREVIEW_TYPE, isSupportPreviewType);
        mPEdit.commit();
    }

    /**
     * 获取企业空间名称
     */
    public String getCompanySpaceName() {
        // Uses the English stored name when Tools.isEn returns true for the app context, and the
        // Chinese one otherwise.
        if (Tools.isEn(AppContext.getInstance())) {
            return getCompanySpaceNameEn();
        } else {
            return getCompanySpaceNameZh();
        }
    }

    /**
     * 获取企业空间中文名称
     */
    public String getCompanySpaceNameZh() {
        // Both language variants fall back to the same string resource, which Android resolves for
        // the current locale.
        return mPreference.getString(COMPANY_SPACE_NAME_ZH, AppContext
                .getInstance().getString(R.string.menu_disk));
    }

    /**
     * 设置企业空间中文名称
     */
    public void setCompanySpaceNameZh(String companySpaceNameZh) {
        mPEdit.putString(COMPANY_SPACE_NAME_ZH, companySpaceNameZh);
        mPEdit.commit();
    }

    /**
     * 获取企业空间英文名称
     */
    public String getCompanySpaceNameEn() {
        return mPreference.getString(COMPANY_SPACE_NAME_EN, AppContext
                .getInstance().getString(R.string.menu_disk));
    }

    /**
     * 设置企业空间英文名称
     */
    public void setCompanySpaceNameEn(String companySpaceNameEn) {
        mPEdit.putString(COMPANY_SPACE_NAME_EN, companySpaceNameEn);
        mPEdit.commit();
    }

    /**
     * 获取个人空间名称
     */
    public String getSelfSpaceName() {
        if (Tools.isEn(AppContext.getInstance())) {
            return getSelfSpaceNameEn();
        } else {
            return getSelfSpaceNameZh();
        }
    }

    /**
     * 获取个人空间中文名称
     */
    public String getSelfSpaceNameZh() {
        // Falls back to the menu_personalfile string resource, as the English variant does.
        return mPreference.getString(SELF_SPACE_NAME_ZH, AppContext
                .getInstance().getString(R.string.menu_personalfile));
    }

    /**
     * 设置个人空间中文名称
     */
    public void setSelfSpaceNameZh(String selfSpaceNameZh) {
        mPEdit.putString(SELF_SPACE_NAME_ZH, selfSpaceNameZh);
        mPEdit.commit();
    }

    /**
     * 获取个人空间英文名称
     */
    public String getSelfSpaceNameEn() {
        return mPreference.getString(SELF_SPACE_NAME_EN, AppContext
                .getInstance().getString(R.string.menu_personalfile));
    }

    /**
     * 设置个人空间英文名称
     */
    public void setSelfSpaceNameEn(String selfSpaceNameEn) {
        mPEdit.putString(SELF_SPACE_NAME_EN, selfSpaceNameEn);
        mPEdit.commit();
    }


    /**
     * 获取默认打开的节点页面
     */
    public String getDefaultOpenNode() {
        // Falls back to "ent" when no node has been stored.
        return mPreference.getString(DEFAULT_OPEN_NODE, "ent");
    }

    public void setDefaultOpenNode(String defaultOpenNode) {
        mPEdit.putString(DEFAULT_OPEN_NODE, defaultOpenNode);
        mPEdit.commit();
    }

    /**
     * @return 用户最近浏览的文件夹
     */
    public String getLastReviewedFolder() {
        return mPreference.getString(LAST_REVIEWED_FOLDER, "");
    }

    public void setLastReviewedFolder(String lastReviewedFolder) {
        mPEdit.putString(LAST_REVIEWED_FOLDER, lastReviewedFolder);
        mPEdit.commit();
    }

    /**
     * @return 用户最近浏览的文件夹所在的space
     */
    public String getLastReviewedSpace() {
        return mPreference.getString(LAST_REVIEWED_SPACE, "");
    }

    public void setLastReviewedSpace(String lastReviewedSpace) {
        mPEdit.putString(LAST_REVIEWED_SPACE, lastReviewedSpace);
        mPEdit.commit();
    }

    public String getLastReviewedPrefixNeid() {
        return mPreference.getString(LAST_REVIEWED_PREFIX_NEID, "");
    }

    public void setLastReviewedPrefixNeid(String lastReviewedPrefixNeid) {
        mPEdit.putString(LAST_REVIEWED_PREFIX_NEID, lastReviewedPrefixNeid);
        mPEdit.commit();
    }

    public int getLastReviewedParentNeid() {
        // Reads -1 when no parent id is stored, unlike the other last-reviewed values, which read
        // as empty strings.
        return mPreference.getInt(LAST_REVIEWED_PARENT_NEID, -1);
    }

    public void setLastReviewedParentNeid(int lastReviewedParentNeid) {
        mPEdit.putInt(LAST_REVIEWED_PARENT_NEID, lastReviewedParentNeid);
        mPEdit.commit();
    }

    public String getLastReviewedParentCursor() {
        return mPreference.getString(LAST_REVIEWED_PARENT_CURSOR, "");
    }

    public void setLastReviewedParentCursor(String lastReviewedParentCursor) {
        mPEdit.putString(LAST_REVIEWED_PARENT_CURSOR, lastReviewedParentCursor);
        mPEdit.commit();
    }

    /**
     * @return 获取用户头像颜色，不设置则默认黑色
     */
    public String getUserColor() {
        return mPreference.getString(USER_COLOR, "#000000");
    }

    public void setUserColor(String userColor) {
        mPEdit.putString(USER_COLOR, userColor);
        mPEdit.commit();
    }

    /**
     * @return 获取水印状态，默认是false关闭水印
     */
    public boolean getWaterMarkState() {
        return mPreference.getBoolean(WATER_MARK_ENABLED, false);
    }

    /**
     * 设置水印状态
     */
    public void setWaterMarkState(boolean enabled) {
        mPEdit.putBoolean(WATER_MARK_ENABLED, enabled);
        mPEdit.commit();
    }
}
