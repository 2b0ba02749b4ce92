/*
 * Models a file or folder entry that the current user has either collected (favorited) or recently
 * browsed, and persists it as one row of the favorite table per user and node id. Entries come
 * from three sources: a FileEntity that was opened, an online favorites JSON record, or a row of
 * an old collection database that is being migrated. Each of these is turned into a Favorite, and
 * then saveOrUpdate checks for a matching row and either updates it or inserts a new one. The
 * generic select method reads rows back and maps their columns onto the public fields. The
 * permission helpers all read the accessMode bit field through PermissionUtil. The upgrade methods
 * add the later columns to the table and repair older rows.
 */
package com.zalsatec.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.zalsatec.AppContext;
import com.zalsatec.Constants;
import com.zalsatec.model.database.DatabaseManager;
import com.zalsatec.util.Storage;
import com.zalsatec.util.Utils;
import com.zalsatec.util.tools.PermissionUtil;
import com.zalsatec.util.tools.StringUtils;
import com.zalsatec.util.tools.Tools;
import com.torlazo.zalsatec.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable so that an instance can be passed as a whole. The public fields are read and
 * written directly by the mapping methods below, with the getters and setters as a second route to
 * the same data.
 */
public class Favorite implements Serializable {

    /**
     * Every query, insert, update and delete in this class targets this table, through the shared
     * DatabaseManager.
     */
    public static final String TABLE_NAME = "favorite";

    /**
     * Column names of the favorite table. The generic select reads every one of them except the id
     * column, and insert writes the same set, so a column that is missing from an old database
     * makes those calls fail until the matching upgradeVersionToN method has run.
     */
    public static final String COLUMN_ACCESS_MODE = "_access_mode";
    public static final String COLUMN_BEING_EDITED = "_being_Edited";
    public static final String COLUMN_BYTES = "_bytes";
    public static final String COLUMN_COLLECTION = "_collection";
    public static final String COLUMN_COMMENT_NUM = "_comment_num";
    public static final String COLUMN_CREATOR_UID = "_creator_uid";
    public static final String COLUMN_CTIME = "_ctime";
    public static final String COLUMN_DELIVERY_CODE = "_delivery_code";
    public static final String COLUMN_DIR_TYPE = "_dir_type";
    public static final String COLUMN_FROM = "_from";
    public static final String COLUMN_HASH = "_hash";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_IS_DIR = "_is_dir";
    public static final String COLUMN_IS_SHARED = "_is_shared";
    public static final String COLUMN_IS_TEAM = "_is_team";
    public static final String COLUMN_LATEST_TIME = "_latest_time";
    public static final String COLUMN_LOCK_UID = "_lock_uid";
    public static final String COLUMN_MODIFIED = "_modified";
    public static final String COLUMN_NAME = "_name";
    public static final String COLUMN_NEID = "_neid";
    public static final String COLUMN_ONLINE_ID = "_online_id";
    public static final String COLUMN_PATH = "_path";
    public static final String COLUMN_PATH_TYPE = "_path_type";
    public static final String COLUMN_PREFIX_NEID = "_prefix_neid";
    public static final String COLUMN_RECENT_BROWSE = "_recent_browse";
    public static final String COLUMN_REV = "_rev";
    public static final String COLUMN_SHARE_TO_PERSONAL = "_share_to_personal";
    public static final String COLUMN_STATE = "_state";
    public static final String COLUMN_TITLE = "_title";
    public static final String COLUMN_TYPE = "_type";
    public static final String COLUMN_UID = "_uid";
    public static final String COLUMN_VERSION = "_version";

    /**
     * 收藏
     */
    public static final int TYPE_COLLECTION = 1;
    /**
     * 最近浏览
     */
    public static final int TYPE_RECENT_BROWSE = 2;
    /**
     * 普通
     */
    public static final int STATE_NORMAL = 1;

    /**
     * 已删除
     */
    public static final int STATE_DELETED = 2;

    /**
     * 已删除，显示标志已点击过
     */
    public static final int STATE_DELETED_PRESSED = 4;

    /**
     * 有更新
     */
    public static final int STATE_UPDATED = 3;
    /**
     * 有更新，显示标志已点击过
     */
    public static final int STATE_UPDATED_PRESSED = 5;

    /**
     * Not used by the state checks in this class.
     */
    public static final int TYPE_STATE = 1;
    /**
     * 共享目录
     */
    public static final int DIR_TYPE_SHARE = 2;
    /**
     * 普通目录
     */
    public static final int DIR_TYPE_NORMAL = 4;

    /**
     * Descending sort on the last-browsed time. getAll uses its string form as the ORDER BY clause
     * for recent-browse lists.
     */
    public static final FileEntity.Sort sSortLatestTimeDESC = new FileEntity.Sort(COLUMN_LATEST_TIME,
            false);
    /**
     * Descending sort on the collection time. Collection lists use it so that the newest favorite
     * comes first.
     */
    public static final FileEntity.Sort sSortLatestCTimeDESC = new FileEntity.Sort(COLUMN_CTIME, false);


    private static final long serialVersionUID = -5654905494768925912L;

    public String id;

    public String name;

    public String path = "";

    public String rev = "";

    public long bytes = 0;

    public String hash = "";

    public int accessMode = 0;

    public String uid = "";

    public Boolean isDir = false;

    /**
     * A value of "0", an empty string or null all mean unlocked, as isLocked shows.
     */
    public String lock_uid = "0";

    public String deliveryCode;

    /**
     * Takes one of the STATE_* values. Each deleted or updated state has a matching pressed
     * variant, and updateState moves an entry from the first to the second.
     */
    public int state = STATE_NORMAL;

    /**
     * Node id. Paired with uid, it is the key that update and delete match rows on, and -1 is left
     * in place when no source supplies a value.
     */
    public int neid = -1;

    public String pathType = "";

    public Boolean shareToPersonal = true;

    public String from = "";
    public String prefix_neid = "";

    /**
     * Set to 1 when the entry is in the user's collection, otherwise 0. getAll filters on this
     * column.
     */
    public int collection = 0;

    /**
     * Set to 1 when the entry is in the recent-browse list, otherwise 0. insert trims that list,
     * and addRecentBrowsedFile sets this flag.
     */
    public int recentBrowse = 0;

    public String latestTime = "";

    public String ctime = "";

    /**
     * Id of the favorite record on the server, taken from the JSON "id" key. A value of -1 means
     * the entry was never loaded from the server.
     */
    public int online_id = -1;

    public String title = "";

    public int type;

    public Boolean isTeam = false;

    public Boolean isShared = false;

    public String version;

    public int commentNum = 0;

    public int creatorUid = 0;

    public int dirType = 0;

    public boolean isBeingEdited = false;

    /**
     * Not written to or read from the database by insert, update or select, so it only lives in
     * memory.
     */
    public boolean check = false;

    public String getId() {
        return id;
    }

    /**
     * Shared by all instances and created when the class is loaded. All database access in this
     * class goes through it.
     */
    private static DatabaseManager mDBManager = DatabaseManager.getInstance();

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRev() {
        return rev;
    }

    public void setRev(String rev) {
        this.rev = rev;
    }

    public long getBytes() {
        return bytes;
    }

    public void setBytes(long bytes) {
        this.bytes = bytes;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getAccessMode() {
        return accessMode;
    }

    public void setAccessMode(int accessMode) {
        this.accessMode = accessMode;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setLockUid(String uid) {
        this.lock_uid = uid;
    }

    public String getLockUid() {
        return this.lock_uid;
    }

    public String getDeliveryCode() {
        return deliveryCode;
    }

    public void setDeliveryCode(String deliveryCode) {
        this.deliveryCode = deliveryCode;
    }

    public Boolean getIsDir() {
        return isDir;
    }

    public void setIsDir(Boolean isDir) {
        this.isDir = isDir;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Returns true for both the plain deleted state (2) and the deleted state whose flag was
     * already clicked (4).
     */
    public boolean isDeleted() {
        return state == Favorite.STATE_DELETED || state == Favorite.STATE_DELETED_PRESSED;
    }

    /**
     * Returns true for both the plain updated state (3) and the updated state whose flag was
     * already clicked (5).
     */
    public boolean isUpdated() {
        return state == Favorite.STATE_UPDATED || state == Favorite.STATE_UPDATED_PRESSED;
    }


    /**
     * The flag is shown only until the user clicks it. The pressed variants (4 and 5) return false
     * here.
     */
    public boolean isShowFlag() {
        return state == STATE_DELETED || state == STATE_UPDATED;
    }

    /**
     * Moves 2 to 4 and 3 to 5, and leaves every other state as it is. It only changes the field,
     * so the caller must still save the entry.
     */
    public void updateState() {
        if (state == STATE_DELETED) {
            state = STATE_DELETED_PRESSED;
        } else if (state == STATE_UPDATED) {
            state = STATE_UPDATED_PRESSED;
        }
    }


    /**
     * Holds the modification time as a string. desc reads it for collections when online
     * collection is off.
     */
    public String modified;

    /**
     * Builds the secondary line shown for an entry. For collections it takes ctime or modified,
     * depending on Constants.ONLINE_COLLECTION, and replaces the ISO form date T time +zone with
     * date, a space and time. The two regexes differ only in the zone form: ctime expects +hhmm
     * and modified expects +hh:mm. A string that does not match passes through unchanged. A
     * collected folder shows only the date. For any other type the date is latestTime as stored,
     * and the line is the size, two spaces, then the date.
     */
    public String desc(int type) {
        String date = "";
        // Storage.toUnit turns the byte count into a readable size string. It is computed even
        // when a folder ends up returning only the date.
        String size = Storage.toUnit(bytes);
        if (type == Favorite.TYPE_COLLECTION) {
            if (Constants.ONLINE_COLLECTION) {
                date = ctime.replaceAll("(\\d{2,4}\\-\\d{2}\\-\\d{2})T(\\d{2}:\\d{2}:\\d{2})\\+\\d{2}\\d{2}",
                        "$1 $2");
            } else {
                date = modified.replaceAll(
                        "(\\d{2,4}\\-\\d{2}\\-\\d{2})T(\\d{2}:\\d{2}:\\d{2})\\+\\d{2}:\\d{2}", "$1 $2");
            }
            // Applies only in the collection branch. Recent-browse folders still get the size in
            // front.
            if (isDir) {
                return date;
            }
        } else {
            date = this.latestTime;
        }
        return size + "  " + date;
    }

    public boolean hasLink() {
        return !TextUtils.isEmpty(deliveryCode);
    }

    public boolean isLocked() {
        // Any lock_uid other than null, "" or "0" counts as locked, whoever holds the lock.
        return lock_uid != null && !lock_uid.equals("") && !"0".equals(lock_uid);
    }

    public boolean isSelfLocked() {
        // Compares the current user's id with the lock owner.
        return AppContext.userId.equals(lock_uid);
    }

    /**
     * Chooses the list icon. For folders, an explicit dirType of share (2) or normal (4) wins
     * first. Then an "ent" path on a team folder gives the team icon, and a shared folder that is
     * not a team folder gives the shared icon, with the plain folder icon as the fallback. For
     * files, the icon comes from the extension of the lower-cased, encoded path.
     */
    public int iconRes() {
        int id;
        if (isDir) {
            if (this.dirType == Favorite.DIR_TYPE_SHARE) {
                id = R.drawable.img_yun_share;
            } else if (this.dirType == Favorite.DIR_TYPE_NORMAL) {
                id = R.drawable.img_yun_normal;
            } else if ("ent".equals(this.pathType) && isTeam != null && isTeam) {
                id = R.drawable.img_team;
            } else if (isTeam != null && isShared != null && isShared && !isTeam) {
                id = R.drawable.img_shared;
            } else {
                id = R.drawable.img_folder;
            }
        } else {
            // Encoding the path and adding a leading slash lets MimeTypeMap parse it as a URL. For
            // example, a path ending in ".PDF" is lower-cased, so the extension found is "pdf".
            String url = "/" + StringUtils.encodePath(this.path);
            String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(url.toLowerCase(Locale.getDefault()));
            id = Utils.getResId(fileExtensionFromUrl);
        }
        return id;
    }

    /**
     * 判断文件是否可以预览
     *
     * @return 是否可以预览
     */
    public boolean isPreview() {
        // True only when the user has neither upload nor upload-link rights and has at least one
        // of preview, download or download-link. Any upload right makes the file count as editable
        // instead of preview-only.
        return !canUpLink() && !canUpload() && (canPreview() || canDownload() || canDownLink());
    }

    /**
     * 判断是否是可编辑文件
     *
     * @return 是否可编辑
     */
    public boolean isEdit() {
        // The four cases reduce to needing some upload right (upload or upload link) and some
        // download right (download or download link).
        return this.canUpload() && this.canDownload()
                || this.canUpload() && this.canDownLink()
                || this.canUpLink() && this.canDownload()
                || this.canUpLink() && this.canDownLink();
    }

    /**
     * 是否有下载链接权限
     *
     * @return 是否有下载链接权限
     */
    public boolean canDownLink() {
        // For a folder the download-link bit alone is enough. A file also needs preview or
        // download rights before a link counts.
        if (isDir) {
            return PermissionUtil.canDownloadLink(accessMode);
        } else {
            return PermissionUtil.canDownloadLink(accessMode) && (canPreview() || canDownload());
        }
    }

    /**
     * 是否有上传链接权限
     *
     * @return 是否有上传链接权限
     */
    public boolean canUpLink() {
        // Upload links apply only to folders, so for a file this is false whatever the bits say.
        return PermissionUtil.canUploadLink(accessMode) && isDir;
    }

    /**
     * 是否可以新建
     *
     * @return 是否可以新建
     */
    public boolean canCreateDir() {
        return PermissionUtil.canNew(accessMode);
    }

    /**
     * 是否可以预览
     *
     * @return 是否可以预览
     */
    public boolean canPreview() {
        return PermissionUtil.canPreview(accessMode);
    }

    /**
     * 是否有上传权限
     *
     * @return 是否有上传权限
     */
    public boolean canUpload() {
        return PermissionUtil.canUpload(accessMode);
    }

    /**
     * 是否有下载权限
     *
     * @return 是否有下载权限
     */
    public boolean canDownload() {
        return PermissionUtil.canDownload(accessMode);
    }

    /**
     * 是否有重命名权限
     *
     * @return 是否有重命名权限
     */
    public boolean canRename() {
        return PermissionUtil.canReName(accessMode);
    }

    /**
     * 是否有移动权限
     *
     * @return 是否有移动权限
     */
    public boolean canMove() {
        return PermissionUtil.canMove(accessMode);
    }

    /**
     * 是否有复制权限
     *
     * @return 是否有复制权限
     */
    public boolean canCopy() {
        return PermissionUtil.canCopy(accessMode);
    }

    /**
     * 是否有删除权限
     *
     * @return 是否有删除权限
     */
    public boolean canDelete() {
        return PermissionUtil.canDelete(accessMode);
    }

    /**
     * Records a FileEntity that was just opened as a recent-browse entry. It is converted first
     * and then shares the same steps as the Favorite overload below.
     */
    public static void addRecentBrowsedFile(FileEntity fileEntity) {
        Favorite favorite = Favorite.fromFileEntity(fileEntity);
        // When a matching row exists, the collection fields are copied from the stored row.
        // Without this, saveOrUpdate would overwrite collection, ctime, online_id, title and type
        // with the zero or empty values of a new object, and a collected file would drop out of
        // the collection.
        if (favorite.exists()) {
            Favorite collected = Favorite.select(favorite.neid,
                    AppContext.userId);
            favorite.collection = collected.collection;
            favorite.ctime = collected.ctime;
            favorite.online_id = collected.online_id;
            favorite.title = collected.title;
            favorite.type = collected.type;
        }
        // The entry is marked as recently browsed and stamped with the current time in epoch
        // seconds, formatted through Tools.timeStamp2Date. getAll sorts the recent list on this
        // value.
        favorite.recentBrowse = 1;
        favorite.latestTime = Tools.timeStamp2Date(String.valueOf(System.currentTimeMillis() / 1000), "");
        favorite.saveOrUpdate();
    }

    /**
     * Does the same as the FileEntity overload, for an entry that is already a Favorite, so the
     * stored collection fields are kept here in the same way.
     */
    public static void addRecentBrowsedFile(Favorite favorite) {
        if (favorite.exists()) {
            Favorite collected = Favorite.select(favorite.neid,
                    AppContext.userId);
            favorite.collection = collected.collection;
            favorite.ctime = collected.ctime;
            favorite.online_id = collected.online_id;
            favorite.title = collected.title;
            favorite.type = collected.type;
        }
        favorite.recentBrowse = 1;
        favorite.latestTime = Tools.timeStamp2Date(String.valueOf(System.currentTimeMillis() / 1000), "");
        favorite.saveOrUpdate();
    }

    /**
     * Copies file metadata field by field. uid is set to the current user rather than taken from
     * the entity, so the row belongs to whoever is browsing. collection, recentBrowse and state
     * keep their defaults of 0, 0 and normal.
     */
    public static Favorite fromFileEntity(FileEntity fileEntity) {
        Favorite favorite = new Favorite();
        favorite.setPath(fileEntity.path);
        favorite.setBytes(fileEntity.bytes);
        favorite.setDeliveryCode(fileEntity.deliveryCode);
        favorite.setAccessMode(fileEntity.accessMode);
        favorite.setHash(fileEntity.hash);
        favorite.setModified(fileEntity.modified);
        favorite.setName(fileEntity.name);
        favorite.setRev(fileEntity.rev);
        favorite.setLockUid(fileEntity.lock_uid);
        favorite.setUid(AppContext.userId);
        favorite.setIsDir(fileEntity.isDir);
        favorite.neid = fileEntity.neid;
        favorite.pathType = fileEntity.pathType;
        favorite.from = fileEntity.from;
        favorite.shareToPersonal = fileEntity.shareToPersonal;
        favorite.isShared = fileEntity.isShared;
        favorite.isTeam = fileEntity.isTeam;
        favorite.prefix_neid = fileEntity.prefix_neid;
        favorite.version = fileEntity.version;
        favorite.creatorUid = fileEntity.creatorUid;
        favorite.commentNum = fileEntity.commentNum;
        favorite.dirType = fileEntity.dirType;
        favorite.isBeingEdited = fileEntity.isBeingEdited;

        return favorite;
    }

    /**
     * Maps one server favorite record. The record's "id" becomes online_id, and the title doubles
     * as the path. When the "snapshot" object is missing, the entry keeps its default file fields
     * and is marked deleted, because no current file data exists for it.
     */
    public static Favorite fromJson(JSONObject json) {
        Favorite favorite = new Favorite();
        favorite.ctime = json.optString("ctime");
        favorite.online_id = json.optInt("id");
        favorite.neid = json.optInt("neid");
        favorite.title = json.optString("title");
        favorite.type = json.optInt("type");
        favorite.uid = json.optString("uid");
        // The name is the text after the last slash. For example, "/a/b/c.txt" gives "c.txt", and
        // a title with no slash gives lastIndexOf -1, so substring(0) keeps the whole title.
        favorite.path = json.optString("title");
        favorite.name = favorite.path.substring(favorite.path
                .lastIndexOf("/") + 1);
        JSONObject snapshot = json.optJSONObject("snapshot");
        if (snapshot != null) {
            favorite.accessMode = snapshot.optInt("access_mode");
            favorite.bytes = snapshot.optLong("bytes");
            favorite.deliveryCode = snapshot.optString("delivery_code");
            // optString turns a JSON null into the text "null". That text is reset to "" so that
            // hasLink and the later display do not treat it as a real code.
            if (favorite.deliveryCode != null
                    && favorite.deliveryCode.equalsIgnoreCase("null")) {
                favorite.deliveryCode = "";
            }
            favorite.hash = snapshot.optString("hash");
            if (favorite.hash != null && favorite.hash.equalsIgnoreCase("null")) {
                favorite.hash = "";
            }

            // Uses optBoolean, so a missing key gives false.
            favorite.isDir = snapshot.optBoolean("is_dir");
            String modified = snapshot.optString("modified");
            // modified is normalized with the time patterns of FileEntity. The first pattern that
            // matches joins its groups 1 and 2 with a space. A value that matches neither pattern
            // is kept as it is, and an empty value becomes "".
            if (!TextUtils.isEmpty(modified)) {
                Matcher timeMatcher = FileEntity.sTimePattern.matcher(modified);
                if (timeMatcher.matches()) {
                    modified = timeMatcher.group(1) + " " + timeMatcher.group(2);
                } else {
                    Matcher timeMatcher1 = FileEntity.sTimePattern1.matcher(modified);
                    if (timeMatcher1.matches()) {
                        modified = timeMatcher1.group(1) + " " + timeMatcher1.group(2);
                    }
                }
            } else {
                modified = "";
            }
            favorite.modified = modified;
            favorite.rev = snapshot.optString("rev");
            // lock_uid is read as an int and turned into a string. A missing key therefore becomes
            // "0", which isLocked treats as unlocked.
            favorite.lock_uid = snapshot.optInt("lock_uid") + "";
            favorite.from = snapshot.optString("from");
            favorite.pathType = snapshot.optString("path_type");
            if (favorite.pathType != null
                    && favorite.pathType.equalsIgnoreCase("null")) {
                favorite.pathType = "";
            }
            favorite.prefix_neid = snapshot.optString("prefix_neid");
            // Every record that has a snapshot is flagged as collected, because it came from the
            // online favorites list.
            favorite.collection = 1;
            favorite.isShared = snapshot.optBoolean("is_shared");
            favorite.isTeam = snapshot.optBoolean("is_team");
            favorite.version = snapshot.optString("rev_index");
            favorite.creatorUid = snapshot.optInt("creator_uid");
            favorite.dirType = snapshot.optInt("dir_type");
        } else {
            favorite.state = Favorite.STATE_DELETED;
        }
        return favorite;
    }

    /**
     * A null array gives an empty list. An element whose get throws JSONException is logged and
     * skipped, so one bad entry does not drop the rest.
     */
    public static List<Favorite> fromJson(JSONArray json) {
        List<Favorite> resultList = new ArrayList<Favorite>();
        if (json != null) {
            for (int i = 0; i < json.length(); ++i) {
                try {
                    JSONObject jsonObject = (JSONObject) json.get(i);
                    Favorite f = Favorite.fromJson(jsonObject);
                    if (f != null) {
                        resultList.add(f);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return resultList;
    }


    /**
     * Reads a row from the old collection_info table, whose column names differ from the current
     * ones. neid, pathType and the collection fields are not read, so migrated entries keep their
     * defaults, such as neid -1.
     */
    private static Favorite fromCursor(Cursor cursor) {
        Favorite favorite = new Favorite();
        favorite.path = cursor.getString(cursor
                .getColumnIndex("mPath"));
        favorite.name = cursor.getString(cursor
                .getColumnIndex("mName"));
        boolean isDir = (cursor.getInt(cursor.getColumnIndex("mIsDir")) != 0);
        favorite.isDir = isDir;
        long bytes = cursor.getLong(cursor
                .getColumnIndex("mBytesSize"));
        favorite.bytes = bytes;

        String deliveryCode = cursor.getString(cursor
                .getColumnIndex("delivery_code"));
        // Both an empty value and the text "null" become "", so these entries show no link.
        if (!TextUtils.isEmpty(deliveryCode)
                && !deliveryCode.equalsIgnoreCase("null")) {
            favorite.deliveryCode = deliveryCode;
        } else {
            favorite.deliveryCode = "";
        }

        favorite.uid = cursor.getString(cursor.getColumnIndex("userId"));

        String modified = cursor.getString(cursor
                .getColumnIndex("mModifyTime"));
        favorite.modified = modified;
        String hash = cursor.getString(cursor.getColumnIndex("hash"));
        favorite.hash = hash;
        String rev = cursor.getString(cursor.getColumnIndex("rev"));
        favorite.rev = rev;
        int accessMode = cursor.getInt(cursor.getColumnIndex("access_mode"));
        favorite.accessMode = accessMode;

        int hasUpdate = cursor.getInt(cursor.getColumnIndex("mHasUpdate"));
        int isDeleted = cursor.getInt(cursor.getColumnIndex("isDelete"));

        // A deleted row wins over a row that has updates. A row flagged both ways becomes
        // STATE_DELETED, and a row with neither flag becomes STATE_NORMAL.
        if (isDeleted == 1) {
            favorite.state = STATE_DELETED;

        } else if (hasUpdate == 1) {
            favorite.state = STATE_UPDATED;
        } else {
            favorite.state = STATE_NORMAL;
        }

        return favorite;
    }

    /**
     * Reads only the columns that existed in the current table at the upgradeVersion15 and
     * upgradeVersion17 steps, including the row id. The other fields stay at their defaults.
     */
    private static Favorite fromCursor15(Cursor cursor) {
        Favorite favorite = new Favorite();
        String id = cursor.getString(cursor.getColumnIndex(COLUMN_ID));
        favorite.id = id;
        String name = cursor.getString(cursor
                .getColumnIndex(COLUMN_NAME));
        favorite.name = name;
        String path = cursor.getString(cursor
                .getColumnIndex(COLUMN_PATH));
        favorite.path = path;
        String rev = cursor.getString(cursor
                .getColumnIndex(COLUMN_REV));
        favorite.rev = rev;
        long bytes = cursor.getLong(cursor.getColumnIndex(COLUMN_BYTES));
        favorite.bytes = bytes;
        String hash = cursor.getString(cursor.getColumnIndex(COLUMN_HASH));
        favorite.hash = hash;
        int access_mode = cursor.getInt(cursor
                .getColumnIndex(COLUMN_ACCESS_MODE));
        favorite.accessMode = access_mode;
        String uid = cursor.getString(cursor.getColumnIndex(COLUMN_UID));
        favorite.uid = uid;

        String deliveryCode = cursor.getString(cursor
                .getColumnIndex(COLUMN_DELIVERY_CODE));
        favorite.deliveryCode = deliveryCode;

        boolean isDir = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_DIR)) != 0;
        favorite.isDir = isDir;
        String modified = cursor.getString(cursor
                .getColumnIndex(COLUMN_MODIFIED));
        favorite.modified = modified;
        int state = cursor.getInt(cursor.getColumnIndex(COLUMN_STATE));
        favorite.state = state;
        return favorite;
    }

    /**
     * Returns all of the user's rows, in no set order.
     */
    public static List<Favorite> select(String uid) {
        String selection = COLUMN_UID + "=?";
        String[] selectionArgs = {uid};

        return Favorite.select(selection, selectionArgs, null, null, null,
                null);
    }

    /**
     * Returns the first row that matches, or null when there is none. The caller must check for
     * null.
     */
    public static Favorite select(int neid, String uid) {
        String selection = COLUMN_NEID + "=?" + " AND " + COLUMN_UID + "=?";
        String[] selectionArgs = {Integer.toString(neid), AppContext.userId};
        List<Favorite> favorites = Favorite.select(selection, selectionArgs,
                null, null, null, null);
        return favorites.size() != 0 ? favorites.get(0) : null;
    }

    /**
     * Matches on path, pathType and neid for any user, and returns the first match or null.
     */
    public static Favorite select(String path, String pathType, int neid) {
        String selection = COLUMN_PATH + "=?" + " AND " + COLUMN_PATH_TYPE
                + "=?" + " AND " + COLUMN_NEID + "=?";
        String[] selectionArgs = {path, pathType, Integer.toString(neid)};

        List<Favorite> favorites = Favorite.select(selection, selectionArgs,
                null, null, null, null);
        return favorites.size() != 0 ? favorites.get(0) : null;
    }

    /**
     * Used by exists(). It matches path, pathType, neid and user, and returns the first row or
     * null.
     */
    public static Favorite select(String path, String pathType, int neid,
                                  String uid) {
        String selection = COLUMN_PATH + "=?" + " AND " + COLUMN_PATH_TYPE
                + "=?" + " AND " + COLUMN_NEID + "=?" + " AND " + COLUMN_UID
                + "=?";
        String[] selectionArgs = {path, pathType, Integer.toString(neid),
                AppContext.userId};
        List<Favorite> favorites = Favorite.select(selection, selectionArgs,
                null, null, null, null);
        return favorites.size() != 0 ? favorites.get(0) : null;
    }

    /**
     * Both branches bind "1", the value of TYPE_COLLECTION, as the flag value, so the query picks
     * rows whose collection or recentBrowse flag is set. Both lists are ordered by ctime, newest
     * first.
     */
    public static List<Favorite> getOnlineAll(String uid, int type) {
        String selection;
        if (type == Favorite.TYPE_COLLECTION) {
            selection = COLUMN_UID + "=?" + " AND " + COLUMN_COLLECTION + "=?";
        } else {
            selection = COLUMN_UID + "=?" + " AND " + COLUMN_RECENT_BROWSE + "=?";
        }
        String[] selectionArgs = {uid, Integer.toString(Favorite.TYPE_COLLECTION)};
        String orderBy = Favorite.sSortLatestCTimeDESC.toString();
        List<Favorite> favorites = Favorite.select(selection, selectionArgs,
                null, null, orderBy, null);

        return favorites;
    }

    /**
     * Same query as select(String): every row of the user, in no set order.
     */
    public static List<Favorite> getAll(String uid) {
        String selection = COLUMN_UID + "=?";
        String[] selectionArgs = {uid};
        return Favorite.select(selection, selectionArgs, null, null, null,
                null);
    }

    /**
     * Lists the user's collection or recent-browse rows. Either flag is compared with 1.
     * Collections are ordered by ctime and recent entries by latestTime, both newest first, so the
     * last item of a recent list is the oldest one browsed.
     */
    public static List<Favorite> getAll(String uid, int type) {
        String selection;
        String[] selectionArgs;
        if (type == Favorite.TYPE_COLLECTION) {
            selection = COLUMN_UID + "=?" + " AND " + COLUMN_COLLECTION + "=?";
        } else {
            selection = COLUMN_UID + "=?" + " AND " + COLUMN_RECENT_BROWSE + "=?";
        }
        selectionArgs = new String[]{uid, Integer.toString(Favorite.TYPE_COLLECTION)};
        String orderBy;
        if (type == Favorite.TYPE_COLLECTION) {
            orderBy = Favorite.sSortLatestCTimeDESC.toString();
        } else {
            orderBy = Favorite.sSortLatestTimeDESC.toString();
        }
        List<Favorite> favorites = Favorite.select(selection, selectionArgs,
                null, null, orderBy, null);
        return favorites;
    }

    /**
     * A row counts as existing only when path, pathType, neid and user all match. An entry whose
     * path changed is therefore not found, and saveOrUpdate inserts a new row for it.
     */
    public boolean exists() {
        Favorite f = Favorite.select(path, pathType, neid, uid);
        return f != null;
    }

    /**
     * Chooses between update, which is keyed on neid and uid, and insert. insert itself falls back
     * to update when the insert fails.
     */
    public void saveOrUpdate() {
        if (exists()) {
            update();
        } else {
            insert();
        }
    }

    /**
     * Runs the query over all columns (the columns argument is null) and maps each row onto a new
     * Favorite. The id column is not read, so id stays null on the results. Integer columns are
     * turned into booleans by comparing with 0. The cursor is closed before the list is returned,
     * and a query with no rows gives an empty list.
     */
    public static List<Favorite> select(String selection,
                                        String[] selectionArgs, String groupBy, String having,
                                        String orderBy, String limit) {
        Cursor cursor = mDBManager.query(TABLE_NAME, null, selection,
                selectionArgs, groupBy, having, orderBy, limit);
        List<Favorite> resultList = new ArrayList<Favorite>();
        while (cursor.moveToNext()) {
            Favorite favorite = new Favorite();
            favorite.name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
            favorite.path = cursor.getString(cursor.getColumnIndex(COLUMN_PATH));
            favorite.rev = cursor.getString(cursor.getColumnIndex(COLUMN_REV));
            favorite.bytes = cursor.getLong(cursor.getColumnIndex(COLUMN_BYTES));
            favorite.hash = cursor.getString(cursor.getColumnIndex(COLUMN_HASH));
            favorite.accessMode = cursor.getInt(cursor
                    .getColumnIndex(COLUMN_ACCESS_MODE));
            favorite.uid = cursor.getString(cursor.getColumnIndex(COLUMN_UID));

            favorite.deliveryCode = cursor.getString(cursor
                    .getColumnIndex(COLUMN_DELIVERY_CODE));

            favorite.isDir = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_DIR)) != 0;
            favorite.lock_uid = cursor.getString(cursor
                    .getColumnIndex(COLUMN_LOCK_UID));
            favorite.modified = cursor.getString(cursor
                    .getColumnIndex(COLUMN_MODIFIED));
            favorite.state = cursor.getInt(cursor.getColumnIndex(COLUMN_STATE));
            favorite.neid = cursor.getInt(cursor.getColumnIndex(COLUMN_NEID));
            favorite.pathType = cursor.getString(cursor
                    .getColumnIndex(COLUMN_PATH_TYPE));
            favorite.shareToPersonal = cursor.getInt(cursor
                    .getColumnIndex(COLUMN_SHARE_TO_PERSONAL)) != 0;
            favorite.from = cursor
                    .getString(cursor.getColumnIndex(COLUMN_FROM));
            favorite.prefix_neid = cursor.getString(cursor
                    .getColumnIndex(COLUMN_PREFIX_NEID));

            favorite.collection = cursor.getInt(cursor.getColumnIndex(COLUMN_COLLECTION));
            favorite.recentBrowse = cursor.getInt(cursor.getColumnIndex(COLUMN_RECENT_BROWSE));
            favorite.latestTime = cursor.getString(cursor.getColumnIndex(COLUMN_LATEST_TIME));

            favorite.ctime = cursor.getString(cursor.getColumnIndex(COLUMN_CTIME));
            favorite.online_id = cursor.getInt(cursor.getColumnIndex(COLUMN_ONLINE_ID));
            favorite.title = cursor.getString(cursor.getColumnIndex(COLUMN_TITLE));
            favorite.type = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE));
            favorite.isTeam = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_TEAM)) != 0;
            favorite.isShared = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_SHARED)) != 0;
            favorite.version = cursor.getString(cursor.getColumnIndex(COLUMN_VERSION));
            favorite.creatorUid = cursor.getInt(cursor.getColumnIndex(COLUMN_CREATOR_UID));
            favorite.commentNum = cursor.getInt(cursor.getColumnIndex(COLUMN_COMMENT_NUM));
            favorite.dirType = cursor.getInt(cursor.getColumnIndex(COLUMN_DIR_TYPE));
            favorite.isBeingEdited = cursor.getInt(cursor.getColumnIndex(COLUMN_BEING_EDITED)) != 0;

            resultList.add(favorite);
        }
        cursor.close();
        return resultList;
    }

    /**
     * Writes every persisted field as a new row. When this entry is being added to the recent
     * list, the oldest recent entries are unflagged first to make room. If the insert reports -1,
     * the row is written through update instead.
     */
    public void insert() {
        ContentValues args = new ContentValues();
        args.put(COLUMN_NAME, name);
        args.put(COLUMN_PATH, path);
        args.put(COLUMN_REV, rev);
        args.put(COLUMN_BYTES, bytes);
        args.put(COLUMN_HASH, hash);
        args.put(COLUMN_ACCESS_MODE, accessMode);
        args.put(COLUMN_UID, uid);
        args.put(COLUMN_DELIVERY_CODE, deliveryCode);
        args.put(COLUMN_IS_DIR, isDir);
        args.put(COLUMN_LOCK_UID, lock_uid);
        args.put(COLUMN_MODIFIED, modified);
        args.put(COLUMN_STATE, state);
        args.put(COLUMN_NEID, neid);
        args.put(COLUMN_PATH_TYPE, pathType);
        args.put(COLUMN_SHARE_TO_PERSONAL, shareToPersonal);
        args.put(COLUMN_FROM, from);
        args.put(COLUMN_PREFIX_NEID, prefix_neid);

        args.put(COLUMN_COLLECTION, collection);
        args.put(COLUMN_RECENT_BROWSE, recentBrowse);

        args.put(COLUMN_CTIME, ctime);
        args.put(COLUMN_ONLINE_ID, online_id);
        args.put(COLUMN_TITLE, title);
        args.put(COLUMN_TYPE, type);

        // Keep at most 30 recently browsed entries: drop the oldest one
        if (recentBrowse == Favorite.TYPE_COLLECTION) {
            List<Favorite> favorites = getAll(AppContext.userId,
                    Favorite.TYPE_RECENT_BROWSE);
            // The list is ordered newest first, so the entry removed from the end is the oldest.
            // For example, with 30 recent rows the loop unflags one and stops at 29, and this
            // insert then brings the list back to 30. Unflagged rows are updated, not deleted, so
            // their collection state stays.
            while (favorites.size() >= 30) {
                Favorite last = favorites.remove(favorites.size() - 1);
                last.recentBrowse = 0;
                last.update();
            }
        }
        args.put(COLUMN_LATEST_TIME, latestTime);
        args.put(COLUMN_IS_SHARED, isShared);
        args.put(COLUMN_IS_TEAM, isTeam);
        args.put(COLUMN_VERSION, version);
        args.put(COLUMN_CREATOR_UID, creatorUid);
        args.put(COLUMN_COMMENT_NUM, commentNum);
        args.put(COLUMN_DIR_TYPE, dirType);
        args.put(COLUMN_BEING_EDITED, isBeingEdited);

        if (mDBManager.insert(TABLE_NAME, args) == -1) {
            update();
        }
    }

    /**
     * Overwrites every persisted column except path and uid on the row with this neid and uid. Any
     * field left at its default in this object therefore replaces the stored value. When neither
     * key matches, nothing changes.
     */
    public void update() {
        String whereClause = COLUMN_NEID + "=?" + " AND " + COLUMN_UID + "=?";
        String[] whereArgs = {Integer.toString(neid), uid};
        ContentValues args = new ContentValues();
        args.put(COLUMN_NAME, name);
        args.put(COLUMN_REV, rev);
        args.put(COLUMN_BYTES, bytes);
        args.put(COLUMN_HASH, hash);
        args.put(COLUMN_ACCESS_MODE, accessMode);
        args.put(COLUMN_DELIVERY_CODE, deliveryCode);
        args.put(COLUMN_IS_DIR, isDir);
        args.put(COLUMN_LOCK_UID, lock_uid);
        args.put(COLUMN_MODIFIED, modified);
        args.put(COLUMN_STATE, state);
        args.put(COLUMN_NEID, neid);
        args.put(COLUMN_PATH_TYPE, pathType);
        args.put(COLUMN_SHARE_TO_PERSONAL, shareToPersonal);
        args.put(COLUMN_FROM, from);
        args.put(COLUMN_PREFIX_NEID, prefix_neid);

        args.put(COLUMN_COLLECTION, collection);
        args.put(COLUMN_RECENT_BROWSE, recentBrowse);
        args.put(COLUMN_LATEST_TIME, latestTime);

        args.put(COLUMN_CTIME, ctime);
        args.put(COLUMN_ONLINE_ID, online_id);
        args.put(COLUMN_TITLE, title);
        args.put(COLUMN_TYPE, type);
        args.put(COLUMN_IS_SHARED, isShared);
        args.put(COLUMN_IS_TEAM, isTeam);
        args.put(COLUMN_VERSION, version);
        args.put(COLUMN_CREATOR_UID, creatorUid);
        args.put(COLUMN_COMMENT_NUM, commentNum);
        args.put(COLUMN_DIR_TYPE, dirType);
        args.put(COLUMN_BEING_EDITED, isBeingEdited);

        mDBManager.update(TABLE_NAME, args, whereClause, whereArgs);
    }

    /**
     * Deletes every row for this neid and uid, whatever its collection or recent-browse flags are.
     */
    public void delete() {
        String whereClause = COLUMN_NEID + "=?" + " AND " + COLUMN_UID + "=?";
        String[] whereArgs = {Integer.toString(neid), uid};
        mDBManager.delete(TABLE_NAME, whereClause, whereArgs);
    }

    /**
     * Migrates the separate collection.db file into the favorite table. Each collection_info row
     * is mapped with fromCursor and saved through saveOrUpdate, and the old database is closed
     * afterwards. A null database skips the whole migration.
     */
    public static void upgradeVersion12(Context context) {
        SQLiteOpenHelper helper = new OldFavoriteSQLiteOpenHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        if (db != null) {
            String sql = "SELECT * FROM collection_info";
            Cursor cursor = db.rawQuery(sql, new String[]{});
            // moveToFirst returns false for an empty table, so the do-while loop only runs when at
            // least one row exists.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Favorite oldCollection = Favorite
                            .fromCursor(cursor);
                    oldCollection.saveOrUpdate();

                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            helper.close();
        }
    }

    /**
     * Revisits rows whose delivery code is stored as the text "null". Each row is read back with
     * fromCursor15 and written again through update, which is keyed on the neid and uid just read.
     */
    public static void upgradeVersion15() {
        String sql = "SELECT * FROM "
                + TABLE_NAME + " WHERE " + COLUMN_DELIVERY_CODE
                + "=?";
        // Reads through the shared manager's database, not the old helper, because this step works
        // on the current table.
        SQLiteDatabase db = mDBManager.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{"null"});
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Favorite collection = Favorite
                        .fromCursor15(cursor);
                collection.update();
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Revisits rows whose lock_uid is stored as "" or "null". Each row is read back with
     * fromCursor15 and written again through update.
     */
    public static void upgradeVersion17() {
        String sql = "SELECT * FROM "
                + TABLE_NAME + " WHERE " + COLUMN_LOCK_UID
                + "=? OR " + COLUMN_LOCK_UID + "=?";
        SQLiteDatabase db = mDBManager.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{"", "null"});
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Favorite collection = Favorite
                        .fromCursor15(cursor);
                collection.update();
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Each upgradeVersionToN method adds the columns introduced at that schema version. SQLite
     * rejects adding a column that already exists, so each one must run exactly once, in version
     * order, from the database upgrade path.
     */
    public static void upgradeVersionTo17(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
                + COLUMN_LOCK_UID + " Text");
    }

    /**
     * Adds the neid, path type, share-to-personal and from columns that the later lookups and
     * updates match and write on.
     */
    public static void upgradeVersionTo18(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_NEID
                + " Integer");
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
                + COLUMN_PATH_TYPE + " Text");
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
                + COLUMN_SHARE_TO_PERSONAL + " Integer");
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_FROM
                + " Integer");
    }

    public static void upgradeVersionTo20(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
                + COLUMN_PREFIX_NEID + " Text");
    }

    /**
     * Adds the collection and recent-browse flags and the latest-time column that getAll filters
     * and sorts on.
     */
    public static void upgradeVersionTo24(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
                + COLUMN_COLLECTION + " Integer");
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
                + COLUMN_RECENT_BROWSE + " Integer");
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
                + COLUMN_LATEST_TIME + " Text");
    }

    /**
     * Adds the columns filled from online favorite records, plus the team and shared flags that
     * iconRes reads.
     */
    public static void upgradeVersionTo28(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_CTIME
                + " Text");
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
                + COLUMN_ONLINE_ID + " Integer");
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_TITLE
                + " Text");
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_TYPE
                + " Integer");
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
                + COLUMN_IS_SHARED + " Integer");
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_IS_TEAM
                + " Integer");
    }

    public static void upgradeVersionTo29(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_VERSION
                + " Text");
    }

    public static void upgradeVersionTo31(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_CREATOR_UID
                + " Integer");
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_COMMENT_NUM
                + " Integer");
    }

    /**
     * Adds the last two columns read by select, so after this step the insert and select column
     * sets are complete.
     */
    public static void upgradeVersionTo32(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_DIR_TYPE
                + " Integer");
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_BEING_EDITED
                + " Integer");
    }

    /**
     * Opens the old collection.db file at version 1. onCreate and onUpgrade are empty, so the
     * helper never creates or changes tables and only gives read access to whatever the file
     * already holds.
     */
    static class OldFavoriteSQLiteOpenHelper extends SQLiteOpenHelper {

        public OldFavoriteSQLiteOpenHelper(Context context) {
            super(context, "collection.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

    }
}
