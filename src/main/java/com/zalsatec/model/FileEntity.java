/*
 * Keeps a local SQLite cache of file and folder metadata in the "metadata" table and converts its
 * rows to FileEntity objects and back through the shared DatabaseManager. Entities come from
 * server JSON, favorites, offline files, transfer tasks, or earlier entities. fromJson ends by
 * calling compute(), which derives parent, name, order and a reformatted modified time from the
 * path and type flags. saveOrUpdate() first looks the item up with exists(), then either rewrites
 * the row or inserts a new one. Reads go through the generic select(), and folder listings sort by
 * the order column before the caller's Sort. The class also answers permission questions from
 * accessMode and holds the ALTER TABLE steps that grew the table across schema versions.
 */
package com.zalsatec.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.zalsatec.AppContext;
import com.zalsatec.model.comment.Comment;
import com.zalsatec.model.database.DatabaseManager;
import com.zalsatec.model.dynamic.DynamicInfo;
import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.util.Logger;
import com.zalsatec.util.Storage;
import com.zalsatec.util.Utils;
import com.zalsatec.util.tools.PermissionUtil;
import com.zalsatec.util.tools.StringUtils;
import com.torlazo.zalsatec.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Each instance mirrors one row of TABLE_NAME. Most public fields have a matching COLUMN_
 * constant, but checked and the manual fields below are never written to the table.
 */
public class FileEntity implements Serializable {
    public static final String TABLE_NAME = "metadata";
    public static final String COLUMN_ACCESS_MODE = "_access_mode";
    public static final String COLUMN_BEING_EDITED = "_being_Edited";
    public static final String COLUMN_BYTES = "_bytes";
    public static final String COLUMN_COMMENT_NUM = "_comment_num";
    public static final String COLUMN_CREATOR = "_creator";
    public static final String COLUMN_CREATOR_UID = "_creator_uid";
    public static final String COLUMN_CURSOR = "_cursor";
    public static final String COLUMN_DELIVERY_CODE = "_delivery_code";
    public static final String COLUMN_DIR_TYPE = "_dir_type";
    public static final String COLUMN_FROM = "_from";
    /**
     * Despite the names, COLUMN_FULL_PATH ("_path") holds the row key pathType + path + neid built
     * by insert() and matched by update(). COLUMN_PATH ("_sub_path") holds the plain item path.
     */
    public static final String COLUMN_FULL_PATH = "_path";
    public static final String COLUMN_HASH = "_hash";
    public static final String COLUMN_HAS_MORE = "_has_more";
    public static final String COLUMN_HAS_MORE_VERSION = "_has_more_version";
    public static final String COLUMN_IS_BOOKMARK = "_is_bookmark";
    public static final String COLUMN_IS_DELETED = "_is_deleted";
    public static final String COLUMN_IS_DIR = "_is_dir";
    public static final String COLUMN_IS_SHARED = "_is_shared";
    public static final String COLUMN_IS_TEAM = "_is_team";
    public static final String COLUMN_LOCK_UID = "_lock_uid";
    public static final String COLUMN_MODIFIED = "_modified";
    public static final String COLUMN_NAME = "_name";
    public static final String COLUMN_NEID = "_neid";
    public static final String COLUMN_NSID = "_nsid";
    public static final String COLUMN_ORDER = "_order";
    public static final String COLUMN_PARENT = "_parent";
    public static final String COLUMN_PARENT_NEID = "_parent_neid";
    public static final String COLUMN_PATH = "_sub_path";
    public static final String COLUMN_PATH_TYPE = "_path_type";
    public static final String COLUMN_PREFIX_NEID = "_prefix_neid";
    public static final String COLUMN_REV = "_rev";
    public static final String COLUMN_SHARE_DIR = "_share_dir";
    public static final String COLUMN_SHARE_TO_PERSONAL = "_share_to_personal";
    public static final String COLUMN_TEAM_ID = "_team_id";
    public static final String COLUMN_VERSION = "_version";
    /**
     * Path type values. exists(), selectChildren() and count() compare against the same strings
     * written as literals, so a renamed constant must be changed there too.
     */
    public static final String PATH_TYPE_ENT = "ent";
    public static final String PATH_TYPE_SELF = "self";
    public static final String PATH_TYPE_SHARE_IN = "share_in";
    public static final String PATH_TYPE_SHARE_OUT = "share_out";
    /**
     * Sort ranks written to COLUMN_ORDER by compute(). selectChildren() sorts by this column
     * ascending before the user's Sort, so a team folder (1) lists before a normal folder (32),
     * which lists before a file (64).
     */
    public static final int ORDER_TEAM_DIR = 1;
    public static final int ORDER_YUN_SHARE_DIR = 2;
    public static final int ORDER_YUN_NORMAL_DIR = 4;
    public static final int ORDER_SHARED_DIR = 8;
    public static final int ORDER_SUB_SHARED_DIR = 16;
    public static final int ORDER_NORMAL_DIR = 32;
    public static final int ORDER_NORMAL_FILE = 64;
    /**
     * Values of dirType checked by compute(), icon() and the isYun methods. Any other value,
     * including the default 0, falls through to the team, shared or plain rules.
     */
    public static final int DIR_TYPE_SHARE = 2;
    public static final int DIR_TYPE_NORMAL = 4;
    /**
     * Serves both as the root path tested by isRoot() and as the separator compute() splits the
     * path on.
     */
    public static final String DATABOX_ROOT = "/";
    /**
     * Both patterns match a date, a "T", an hh:mm:ss time and a "+" offset, written as four digits
     * here and as hh:mm in sTimePattern1. compute() keeps only the date and time joined by a
     * space. An offset with "-" or a trailing "Z" matches neither pattern, and the text is then
     * left unchanged.
     */
    public static final Pattern sTimePattern = Pattern.compile("(\\d{2,4}\\-\\d{2}\\-\\d{2})T(\\d{2}:\\d{2}:\\d{2})\\+\\d{4}");
    public static final Pattern sTimePattern1 = Pattern.compile("(\\d{2,4}\\-\\d{2}\\-\\d{2})T(\\d{2}:\\d{2}:\\d{2})\\+\\d{2}:\\d{2}");
    /**
     * Ready-made sorts for selectChildren(). Each renders as a column name plus ASC or DESC, for
     * example "_name ASC".
     */
    public static final Sort sSortNameASC = new Sort(COLUMN_NAME);
    public static final Sort sSortNameDESC = new Sort(COLUMN_NAME, false);
    public static final Sort sSortDateASC = new Sort(COLUMN_MODIFIED);
    public static final Sort sSortDateDESC = new Sort(COLUMN_MODIFIED, false);
    public static final Sort sSortSizeASC = new Sort(COLUMN_BYTES);
    public static final Sort sSortSizeDESC = new Sort(COLUMN_BYTES, false);
    private static final long serialVersionUID = 3512011303848957982L;
    /**
     * Always the first ORDER BY key in selectChildren(), so the caller's sort only orders items
     * within the same order rank.
     */
    private static final Sort sSortOrderASC = new Sort(COLUMN_ORDER);
    /**
     * Obtained once when the class loads. Every query, insert, update and delete in this class
     * goes through this one instance.
     */
    private static DatabaseManager mDBManager = DatabaseManager.getInstance();
    private static final String TAG = FileEntity.class.getSimpleName();
    /**
     * Path of the containing folder, set by compute(). selectChildren() finds children by
     * comparing this column to the folder's path.
     */
    public String parent = "";
    /**
     * compute() recomputes it from the type flags.
     */
    public int order = ORDER_NORMAL_FILE;
    public String name = "";
    public String fullPath = "";
    public int parentneid = -1;
    /**
     * Item path such as "/a/b". Together with pathType and neid it forms the row key used by
     * insert() and update().
     */
    public String path = "";
    public String nsid = "";
    public String rev = "";
    public long bytes = 0;
    public String creator = "";
    public int creatorUid = 0;
    public String hash = "";
    public int accessMode = 0;
    public String deliveryCode = "";
    /**
     * These flags are boxed Booleans. compute(), icon() and isTeamOrShared() unbox several of
     * them, so they must not be set to null before those calls.
     */
    public Boolean hasMoreVersion = false;
    public Boolean isDir = false;
    public Boolean isShareDir = false;
    public Boolean isShared = false;
    /**
     * "0" means unlocked. isLocked() also treats null and "" as unlocked.
     */
    public String lock_uid = "0";
    public Boolean isDeleted = false;
    public Boolean isTeam = false;
    public int teamId = 0;
    public String modified = "";
    /**
     * Paging state of a folder listing. exists() copies the stored cursor and hasMore back into
     * this object when this value is null or empty, so a save does not wipe them.
     */
    public String cursor = "";
    public Boolean hasMore = true;
    /**
     * -1 marks an item that has no neid yet. The value still becomes part of the row key, so an
     * item with neid -1 gets "-1" at the end of its key.
     */
    public int neid = -1;
    public String pathType = "";
    public Boolean shareToPersonal = true;
    public String from = "";
    /**
     * Extra scope for rows whose path type is not "ent" or "self". Children queries and deletes
     * match on it so that rows with the same path but different prefix_neid stay apart.
     */
    public String prefix_neid = "";
    public Boolean is_bookmark = false;
    public String version = "";
    public int commentNum = 0;
    public int dirType = 0;
    /**
     * Loaded from and saved to COLUMN_BEING_EDITED as an integer, where any nonzero value reads
     * back as true.
     */
    public boolean isBeingEdited;
    /**
     * Selection state for the UI. It is not stored in the table, and a row read by select() always
     * starts unchecked.
     */
    public boolean checked = false;

    //////////////////////////////////////////////////////////////////////
    // manual field
    ///////////////////////////////////////////////////////////////////////
    public String size = "";
    /**
     * dirs and files are not stored or filled here. Only fromFileEntity() copies them.
     */
    public int dirs;
    public int files;
    /**
     * Filled by fromJson() from "content_size" and "total_size", but not saved to the table.
     */
    public int contentSize;
    public int totalSize;

    /**
     * select item
     */
    public static FileEntity select(String path, String pathType) {
        String selection = COLUMN_PATH + "=? AND " + COLUMN_PATH_TYPE + "=?";
        String[] selectionArgs = new String[]{path, pathType};
        List<FileEntity> entities = select(selection, selectionArgs, null, null, null, null);
        return entities.size() != 0 ? entities.get(0) : null;
    }

    /**
     * Looks up an item by type and neid alone, with no path. It returns the first match, or null
     * when there is none.
     */
    public static FileEntity select(String pathType, int neid) {
        String selection = COLUMN_PATH_TYPE + "=? AND " + COLUMN_NEID + "=?";
        String[] selectionArgs = new String[]{pathType, Integer.toString(neid)};
        List<FileEntity> entities = select(selection, selectionArgs, null, null, null, null);
        return entities.size() != 0 ? entities.get(0) : null;
    }

    /**
     * The lookup exists() uses for items directly under the root outside "ent" and "self". It
     * returns the first match, or null.
     */
    public static FileEntity select(String path, String pathType, int neid) {
        String selection = COLUMN_PATH + "=? AND " + COLUMN_PATH_TYPE + "=? AND " + COLUMN_NEID + "=?";
        String[] selectionArgs = new String[]{path, pathType, Integer.toString(neid)};
        List<FileEntity> entities = select(selection, selectionArgs, null, null, null, null);
        return entities.size() != 0 ? entities.get(0) : null;
    }

    /**
     * The lookup exists() uses for deeper items outside "ent" and "self", scoped by prefix_neid.
     * It returns the first match, or null.
     */
    public static FileEntity select(String path, String pathType, String prefix_neid) {
        String selection = COLUMN_PATH + "=? AND " + COLUMN_PATH_TYPE + "=? AND " + COLUMN_PREFIX_NEID + "=?";
        String[] selectionArgs = new String[]{path, pathType, prefix_neid};
        List<FileEntity> entities = select(selection, selectionArgs, null, null, null, null);
        return entities.size() != 0 ? entities.get(0) : null;
    }

    /**
     * Like the prefix_neid lookup, but also requires the "from" column to match. It returns the
     * first match, or null.
     */
    public static FileEntity select(String path, String pathType, String from, String prefix_neid) {
        String selection = COLUMN_PATH + "=? AND " + COLUMN_PATH_TYPE + "=? AND " + COLUMN_FROM + "=? AND " + COLUMN_PREFIX_NEID + "=?";
        String[] selectionArgs = new String[]{path, pathType, from, prefix_neid};
        List<FileEntity> entities = select(selection, selectionArgs, null, null, null, null);
        return entities.size() != 0 ? entities.get(0) : null;
    }

    /**
     * select list
     */
    public static List<FileEntity> selectList(String path, String pathType) {
        // Returns every row with this path and type, in no defined order, and an empty list when
        // none match.
        String selection = COLUMN_PATH + "=? AND " + COLUMN_PATH_TYPE + "=?";
        String[] selectionArgs = new String[]{path, pathType};
        List<FileEntity> entities = select(selection, selectionArgs, null, null, null, null);
        return entities;
    }

    /**
     * select sub-items of the given directory
     *
     * @param currPage     row offset of the first returned item
     * @param perPageItems - if perPageItems equals -1,it will return all sub-items, otherwise return perPageItems items
     */
    public static List<FileEntity> selectChildren(FileEntity fileEntity, Sort sort, int currPage, int perPageItems) {
        // For "ent" and "self", or when the folder is the root, children are matched by parent and
        // type alone. Any other folder also needs a matching prefix_neid.
        String selection = null;
        String[] selectionArgs = null;
        if ("ent".equals(fileEntity.pathType) || "self".equals(fileEntity.pathType) || "/".equals(fileEntity.path)) {
            selection = COLUMN_PARENT + "=? AND " + COLUMN_PATH_TYPE + "=?";
            selectionArgs = new String[]{fileEntity.path, fileEntity.pathType};
        } else {
            selection = COLUMN_PARENT + "=? AND " + COLUMN_PATH_TYPE + "=? AND " + COLUMN_PREFIX_NEID + "=?";
            selectionArgs = new String[]{fileEntity.path, fileEntity.pathType, fileEntity.prefix_neid};
        }

        // The paging clause is appended to the ORDER BY text rather than passed as the limit
        // argument. currPage is used directly as the row offset, so perPageItems 20 with currPage
        // 40 returns rows 41 to 60. SQLite treats LIMIT -1 as no limit.
        String limit = " LIMIT " + perPageItems + " OFFSET " + currPage;

        String orderBy = sSortOrderASC.toString() + ", " + sort.toString() + limit;
        List<FileEntity> entities = select(selection, selectionArgs, null, null, orderBy, null);

        return entities;
    }

    /**
     * Unlike the FileEntity overload, this one never filters by prefix_neid, whatever the path
     * type.
     */
    public static List<FileEntity> selectChildren(String path, String pathType, Sort sort, int currPage, int perPageItems) {
        String selection = COLUMN_PARENT + "=? AND " + COLUMN_PATH_TYPE + "=?";
        String[] selectionArgs = new String[]{path, pathType};

        String limit = " LIMIT " + perPageItems + " OFFSET " + currPage;

        String orderBy = sSortOrderASC.toString() + ", " + sort.toString() + limit;
        List<FileEntity> entities = select(selection, selectionArgs, null, null, orderBy, null);

        return entities;
    }

    /**
     * Returns the number of direct children, with 0 for an empty folder.
     */
    public static int count(FileEntity folder) {
        String selection = COLUMN_PARENT + "=? AND " + COLUMN_PATH_TYPE + "=?";
        String[] selectionArgs = new String[]{folder.path, folder.pathType};
        if (!"ent".equals(folder.pathType) && !"self".equals(folder.pathType) && !"/".equals(folder.path)) {
            selection += " AND " + COLUMN_PREFIX_NEID + "=?";
            selectionArgs = new String[]{folder.path, folder.pathType, folder.prefix_neid};
        }
        // Scoped the same way as selectChildren. It loads every matching row just to count them.
        List<FileEntity> entities = select(selection, selectionArgs, null, null, null, null);

        return entities.size();
    }

    /**
     * query generic
     */
    public static List<FileEntity> select(String selection, String[] selectionArgs,
                                          String groupBy, String having, String orderBy, String limit) {
        // The shared reader behind every lookup here. It passes all clauses straight to
        // DatabaseManager with all columns and builds one entity per row.
        Cursor cursor = mDBManager.query(TABLE_NAME, null, selection, selectionArgs, groupBy, having, orderBy, limit);

        List<FileEntity> entities = new ArrayList<FileEntity>();
        // Columns are found by name, so the order of the table's columns does not matter. Booleans
        // are stored as integers, and any nonzero value reads as true.
        while (cursor.moveToNext()) {
            FileEntity entity = new FileEntity();

            entity.parent = cursor.getString(cursor.getColumnIndex(COLUMN_PARENT));
            entity.order = cursor.getInt(cursor.getColumnIndex(COLUMN_ORDER));
            entity.name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
            entity.fullPath = cursor.getString(cursor.getColumnIndex(COLUMN_FULL_PATH));
            entity.parentneid = cursor.getInt(cursor.getColumnIndex(COLUMN_PARENT_NEID));
            entity.path = cursor.getString(cursor.getColumnIndex(COLUMN_PATH));
            entity.nsid = cursor.getString(cursor.getColumnIndex(COLUMN_NSID));
            entity.rev = cursor.getString(cursor.getColumnIndex(COLUMN_REV));
            entity.bytes = cursor.getLong(cursor.getColumnIndex(COLUMN_BYTES));
            entity.creator = cursor.getString(cursor.getColumnIndex(COLUMN_CREATOR));
            entity.creatorUid = cursor.getInt(cursor.getColumnIndex(COLUMN_CREATOR_UID));
            entity.hash = cursor.getString(cursor.getColumnIndex(COLUMN_HASH));
            entity.accessMode = cursor.getInt(cursor.getColumnIndex(COLUMN_ACCESS_MODE));
            entity.deliveryCode = cursor.getString(cursor.getColumnIndex(COLUMN_DELIVERY_CODE));
            entity.hasMoreVersion = cursor.getInt(cursor.getColumnIndex(COLUMN_HAS_MORE_VERSION)) != 0;
            entity.isDir = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_DIR)) != 0;
            entity.isShareDir = cursor.getInt(cursor.getColumnIndex(COLUMN_SHARE_DIR)) != 0;
            entity.isShared = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_SHARED)) != 0;
            entity.lock_uid = cursor.getString(cursor.getColumnIndex(COLUMN_LOCK_UID));
            entity.isDeleted = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_DELETED)) != 0;
            entity.isTeam = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_TEAM)) != 0;
            entity.teamId = cursor.getInt(cursor.getColumnIndex(COLUMN_TEAM_ID));
            entity.modified = cursor.getString(cursor.getColumnIndex(COLUMN_MODIFIED));
            entity.cursor = cursor.getString(cursor.getColumnIndex(COLUMN_CURSOR));
            entity.hasMore = cursor.getInt(cursor.getColumnIndex(COLUMN_HAS_MORE)) != 0;
            entity.neid = cursor.getInt(cursor.getColumnIndex(COLUMN_NEID));
            entity.pathType = cursor.getString(cursor.getColumnIndex(COLUMN_PATH_TYPE));
            entity.shareToPersonal = cursor.getInt(cursor.getColumnIndex(COLUMN_SHARE_TO_PERSONAL)) != 0;
            entity.from = cursor.getString(cursor.getColumnIndex(COLUMN_FROM));
            entity.prefix_neid = cursor.getString(cursor.getColumnIndex(COLUMN_PREFIX_NEID));
            entity.is_bookmark = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_BOOKMARK)) != 0;
            entity.version = cursor.getString(cursor.getColumnIndex(COLUMN_VERSION));
            entity.commentNum = cursor.getInt(cursor.getColumnIndex(COLUMN_COMMENT_NUM));
            entity.dirType = cursor.getInt(cursor.getColumnIndex(COLUMN_DIR_TYPE));
            entity.isBeingEdited = cursor.getInt(cursor.getColumnIndex(COLUMN_BEING_EDITED))!=0;

            entities.add(entity);
        }

        // Closed only after every row has been copied, since the entities do not depend on the
        // cursor afterwards.
        cursor.close();

        return entities;
    }

    /**
     * insert item
     */
    public void insert() {
        // Writes every stored field, including the derived row key. parentneid and teamId are not
        // written, and the row keeps whatever the table default is for them.
        ContentValues values = new ContentValues();
        values.put(COLUMN_PARENT, parent);
        values.put(COLUMN_ORDER, order);
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_PATH, path);
        // The row key. For example, pathType "ent", path "/docs" and neid 12 give "ent/docs12".
        // update() must build exactly the same string to find this row.
        values.put(COLUMN_FULL_PATH, pathType + path + neid);
        values.put(COLUMN_NSID, nsid);
        values.put(COLUMN_REV, rev);
        values.put(COLUMN_CREATOR, creator);
        values.put(COLUMN_CREATOR_UID, creatorUid);
        values.put(COLUMN_BYTES, bytes);
        values.put(COLUMN_HASH, hash);
        values.put(COLUMN_ACCESS_MODE, accessMode);
        values.put(COLUMN_DELIVERY_CODE, deliveryCode);
        values.put(COLUMN_HAS_MORE_VERSION, hasMoreVersion);
        values.put(COLUMN_IS_DIR, isDir);
        values.put(COLUMN_IS_SHARED, isShared);
        values.put(COLUMN_LOCK_UID, lock_uid);
        values.put(COLUMN_SHARE_DIR, isShareDir);
        values.put(COLUMN_IS_DELETED, isDeleted);
        values.put(COLUMN_IS_TEAM, isTeam);
        values.put(COLUMN_MODIFIED, modified);
        values.put(COLUMN_CURSOR, cursor);
        values.put(COLUMN_HAS_MORE, hasMore);
        values.put(COLUMN_NEID, neid);
        values.put(COLUMN_PATH_TYPE, pathType);
        values.put(COLUMN_SHARE_TO_PERSONAL, shareToPersonal);
        values.put(COLUMN_FROM, from);
        values.put(COLUMN_PREFIX_NEID, prefix_neid);
        values.put(COLUMN_IS_BOOKMARK, is_bookmark);
        values.put(COLUMN_VERSION, version);
        values.put(COLUMN_COMMENT_NUM, commentNum);
        values.put(COLUMN_DIR_TYPE, dirType);
        values.put(COLUMN_BEING_EDITED,isBeingEdited);

        // A result of -1 from the insert is treated as "the row may already exist", and the same
        // values are then written with update().
        if (mDBManager.insert(TABLE_NAME, values) == -1) {
            update();
        }
    }

    /**
     * update item
     */
    public void update() {
        // Matches the row by the key insert() stored. If pathType, path or neid changed since the
        // insert, no row matches and nothing is written. The path and key columns are left out
        // because they make up the match itself.
        String selection = COLUMN_FULL_PATH + "=?";
        String[] selectionArgs = new String[]{pathType + path + neid};

        ContentValues values = new ContentValues();
        values.put(COLUMN_PARENT, parent);
        values.put(COLUMN_ORDER, order);
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_NSID, nsid);
        values.put(COLUMN_REV, rev);
        values.put(COLUMN_BYTES, bytes);
        values.put(COLUMN_CREATOR, creator);
        values.put(COLUMN_CREATOR_UID, creatorUid);
        values.put(COLUMN_HASH, hash);
        values.put(COLUMN_ACCESS_MODE, accessMode);
        values.put(COLUMN_DELIVERY_CODE, deliveryCode);
        values.put(COLUMN_HAS_MORE_VERSION, hasMoreVersion);
        values.put(COLUMN_IS_DIR, isDir);
        values.put(COLUMN_IS_SHARED, isShared);
        values.put(COLUMN_LOCK_UID, lock_uid);
        values.put(COLUMN_SHARE_DIR, isShareDir);
        values.put(COLUMN_IS_DELETED, isDeleted);
        values.put(COLUMN_IS_TEAM, isTeam);
        values.put(COLUMN_MODIFIED, modified);
        values.put(COLUMN_CURSOR, cursor);
        values.put(COLUMN_HAS_MORE, hasMore);
        values.put(COLUMN_NEID, neid);
        values.put(COLUMN_PATH_TYPE, pathType);
        values.put(COLUMN_SHARE_TO_PERSONAL, shareToPersonal);
        values.put(COLUMN_FROM, from);
        values.put(COLUMN_PREFIX_NEID, prefix_neid);
        values.put(COLUMN_IS_BOOKMARK, is_bookmark);
        values.put(COLUMN_VERSION, version);
        values.put(COLUMN_COMMENT_NUM, commentNum);
        values.put(COLUMN_DIR_TYPE, dirType);
        values.put(COLUMN_BEING_EDITED,isBeingEdited);

        mDBManager.update(TABLE_NAME, values, selection, selectionArgs);
    }

    /**
     * delete item
     */
    public void delete() {
        // Removes the item and everything below it, in every path type. Example: "/a" removes "/a"
        // and "/a/b" but not "/ab". Descendants are matched by an exact, case-sensitive prefix.
        String selection = COLUMN_PATH + "=? OR substr(" + COLUMN_PATH + ", 1, length(?)) = ?";
        // The path plus "/" is bound twice, once for length() and once for the comparison, so the
        // match covers only the part of the stored path that is as long as that prefix.
        String[] selectionArgs = new String[]{path, path.concat("/"), path.concat("/")};

        mDBManager.delete(TABLE_NAME, selection, selectionArgs);
    }

    /**
     * delete all items
     */
    public static void deleteAll() {
        // Passing a null selection removes every row in the table.
        mDBManager.delete(TABLE_NAME, null, null);
    }

    /**
     * delete all children items
     */
    public static void deleteChildren(String path, String pathType, String prefix_neid) {
        // Each child row is cut to the length of the parent's path plus "/" and compared to it.
        // Only rows that also match both pathType and prefix_neid are removed.
        String selection = "substr(" + COLUMN_PATH + ", 1, length(?)) = ? AND " + COLUMN_PATH_TYPE + "=? AND " + COLUMN_PREFIX_NEID + "=?";
        // Only descendants are removed, matched by an exact, case-sensitive prefix. The row for
        // path itself is kept.
        String selectionArgs[] = new String[]{path.concat("/"), path.concat("/"), pathType, prefix_neid};
        mDBManager.delete(TABLE_NAME, selection, selectionArgs);
    }

    /**
     * Removes only rows whose path matches exactly, for every prefix_neid, and leaves their
     * descendants in place.
     */
    public static void deleteItem(String path, String pathType) {
        String selection = COLUMN_PATH + "=? AND " + COLUMN_PATH_TYPE + "=?";
        String selectionArgs[] = new String[]{path, pathType};
        mDBManager.delete(TABLE_NAME, selection, selectionArgs);
    }
    /**
     * delete the item and all its children
     */
    public static void deleteAll(String path, String pathType, String prefix_neid) {
        // Combines an exact match and a prefix match within one path type and prefix_neid. For
        // example, "/a" removes "/a" and "/a/x" but not "/ab", and it leaves rows of other types
        // alone.
        String selection = "(" + COLUMN_PATH + "=? OR substr(" + COLUMN_PATH + ", 1, length(?)) = ?) AND " + COLUMN_PATH_TYPE + "=? AND " + COLUMN_PREFIX_NEID + "=?";
        String selectionArgs[] = new String[]{path, path.concat("/"), path.concat("/"), pathType, prefix_neid};
        mDBManager.delete(TABLE_NAME, selection, selectionArgs);
    }

    /**
     * query if exists
     */
    private boolean exists() {
        // Picks the lookup to match how the row was scoped. "ent" and "self" are matched by path
        // and type alone. Other types are matched by neid for items directly under the root, and
        // by prefix_neid for deeper items.
        FileEntity entity = null;
        if ("ent".equals(this.pathType) || "self".equals(this.pathType)) {
            entity = select(this.path, this.pathType);
        } else {
            if ("/".equals(this.parent)) {
                entity = select(this.path, this.pathType, this.neid);
            } else {
                entity = select(this.path, this.pathType, this.prefix_neid);
            }
        }
        boolean flag = (entity != null);
        // keep the stored paging state when this item has none
        if (flag) {
            if (this.cursor == null || this.cursor.equals("")) {
                this.cursor = entity.cursor;
                this.hasMore = entity.hasMore;
            }
        }
        return flag;
    }

    /**
     * save or update item
     */
    public void saveOrUpdate() {
        // Any exception from the lookup or the write is logged and swallowed, so the caller gets
        // no signal that the save failed.
        try {
            if (exists())
                update();
            else
                insert();
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Folders show only the modified text. Files show the size from Storage.toUnit(bytes), two
     * spaces, then the modified text.
     */
    public String getDesc() {
        String desc;
        if (isDir) {
            desc = modified;
        } else {
            String sizeStr = Storage.toUnit(bytes);
            desc = sizeStr + "  " + modified;
        }
        return desc;
    }

    /**
     * True only for folders whose type is "ent", "share_in" or "share_out". "self" folders and all
     * files give false.
     */
    public boolean isTeamOrShared() {
        return isDir && ("ent".equals(this.pathType) || "share_in".equals(this.pathType) || "share_out".equals(this.pathType));
    }

    /**
     * True when deliveryCode is neither null nor empty. fromJson() turns a literal "null" into ""
     * so that case counts as no link.
     */
    public boolean hasLink() {
        return !TextUtils.isEmpty(deliveryCode);
    }

    /**
     * null, "" and "0" all count as unlocked. fromJson() builds lock_uid from optInt, so a missing
     * value becomes "0".
     */
    public boolean isLocked() {
        return lock_uid != null && !lock_uid.equals("") && !"0".equals(lock_uid);
    }

    /**
     * 检测文件是否是自己锁操作的文件
     */
    public boolean isSelfLocked() {
        // Compares the current user id with lock_uid directly, without checking isLocked() first.
        return AppContext.userId.equals(lock_uid);
    }


   /**
    * Takes a uid rather than reading this object. Anything other than "0" or the current user's id
    * counts as locked by another, including "". A null argument throws.
    */
   public static boolean isLockedByOther(String lock_uid){
       if ((!lock_uid.equals("0")) && (!lock_uid.equals(AppContext.userId)) ){
           return true;
       }
       return false;
   }

    /**
     * Only the exact path "/" counts as root, so an empty path is not root.
     */
    public boolean isRoot() {
        return path.equals(DATABOX_ROOT);
    }

    /**
     * For folders the dirType icons take priority, then team folders of type "ent", then shared
     * non-team folders, and anything else keeps the plain folder icon. Files are resolved from
     * their extension.
     */
    public int icon() {
        int resId = R.drawable.img_folder;
        if (isDir) {
            if (dirType == DIR_TYPE_SHARE) {
                resId = R.drawable.img_yun_share;
            } else if (dirType == DIR_TYPE_NORMAL) {
                resId = R.drawable.img_yun_normal;
            } else if (PATH_TYPE_ENT.equals(this.pathType) && isTeam != null && isTeam) {
                resId = R.drawable.img_team;
            } else if (isTeam != null && isShared != null && isShared && !isTeam) {
                resId = R.drawable.img_shared;
            }
        } else {
            String ext = getExtension();
            resId = Utils.getResId(ext);
        }
        return resId;
    }

    /**
     * The path is encoded and prefixed with "/" because getFileExtensionFromUrl parses URL text.
     * Lowercasing makes "PDF" and "pdf" give the same extension.
     */
    public String getExtension() {
        String filePath = "/".concat(StringUtils.encodePath(this.path));
        String ext = MimeTypeMap.getFileExtensionFromUrl(filePath.toLowerCase(Locale.getDefault()));
        return ext;
    }

    /**
     * fill the fields
     */
    public void compute() {
        // Derives parent and name from path. "/a/b/" loses its trailing slash, "/" is found at
        // index 2, so parent is "/a" and name is "b". "/a" gives parent "/" and name "a". "a"
        // gives parent "" and name "a". The root gets parent "" and name "databox".
        if (!isRoot()) {
            if (path.endsWith(DATABOX_ROOT))
                path = path.substring(0, path.length() - 1);

            int index = path.lastIndexOf(DATABOX_ROOT);
            if (index == 0)
                parent = DATABOX_ROOT;
            else if (index == -1)
                parent = "";
            else
                parent = path.substring(0, index);

            name = path.substring(index + 1);
        } else {
            parent = "";
            name = "databox";
        }


        // The first matching rule wins, so a team folder that is also shared gets ORDER_TEAM_DIR,
        // not ORDER_SHARED_DIR. isTeam and isShared must be non-null here, because they are
        // unboxed. ORDER_SUB_SHARED_DIR is never assigned.
        if (isTeam && isDir)
            order = ORDER_TEAM_DIR;
        else if ((dirType == DIR_TYPE_SHARE) && isDir)//云共享
            order = ORDER_YUN_SHARE_DIR;
        else if ((dirType == DIR_TYPE_NORMAL) && isDir)//云普通
            order = ORDER_YUN_NORMAL_DIR;
        else if (isShared && isDir)
            order = ORDER_SHARED_DIR;
        else if (isDir)
            order = ORDER_NORMAL_DIR;
        else
            order = ORDER_NORMAL_FILE;

        // Only a string matching one of the two patterns is rewritten. Any other text is kept as
        // is, and null becomes "".
        if (!TextUtils.isEmpty(modified)) {
            Matcher matcher = sTimePattern.matcher(modified);
            if (matcher.matches()) {
                modified = matcher.group(1) + " " + matcher.group(2);
            } else {
                matcher = sTimePattern1.matcher(modified);
                if (matcher.matches()) {
                    modified = matcher.group(1) + " " + matcher.group(2);
                }
            }
        } else {
            modified = "";
        }

    }

    //////////////////////////////////////////////////////////////
    // business logic
    ////////////////////////////////////////////////////////////
    public boolean canDownLink() {
        // Each can* method passes the accessMode bits to the matching PermissionUtil check, so the
        // rules live there and not here.
        return PermissionUtil.canDownloadLink(this.accessMode);
    }

    public boolean canUpLink() {
        return PermissionUtil.canUploadLink(this.accessMode);
    }

    public boolean canNewLink() {
        return PermissionUtil.canNewLink(this.accessMode);
    }

    public boolean canCreateDir() {
        return PermissionUtil.canNew(this.accessMode);
    }

    public boolean canPreview() {
        return PermissionUtil.canPreview(this.accessMode);
    }

    public boolean canUpload() {
        return PermissionUtil.canUpload(this.accessMode);
    }

    public boolean canDownload() {
        return PermissionUtil.canDownload(this.accessMode);
    }

    public boolean canRename() {
        return PermissionUtil.canReName(this.accessMode);
    }

    public boolean canMove() {
        return PermissionUtil.canMove(this.accessMode);
    }

    public boolean canCopy() {
        return PermissionUtil.canCopy(this.accessMode);
    }

    public boolean canDelete() {
        return PermissionUtil.canDelete(this.accessMode);
    }

    public boolean canComment() {
        return PermissionUtil.canComment(this.accessMode);
    }

    /**
     * An accessMode of -1 marks the item as canceled.
     */
    public boolean isCanceled() {
        return this.accessMode == -1;
    }

    /**
     * These test dirType only and do not require isDir.
     */
    public boolean isYunFile() {
        return dirType == DIR_TYPE_SHARE || dirType == DIR_TYPE_NORMAL;
    }

    public boolean isYunShareFile() {
        return dirType == DIR_TYPE_SHARE;
    }

    public boolean isYunNormalFile() {
        return dirType == DIR_TYPE_NORMAL;
    }

    //////////////////////////////////////////////////////////////
    // 具有预览权限或下载权限，但没有上传权限 显示预览
    // 有上传和下载权限 显示编辑
    //////////////////////////////////////////////////////////////
    public boolean isPreview() {
        // The two results are never both true, because isPreview needs no upload permission and
        // isEdit needs it. Both are false when upload is allowed without download, or when neither
        // preview nor download is allowed.
        return (canPreview() || canDownload()) && !canUpload();
    }

    public boolean isEdit() {
        return canUpload() && canDownload();
    }

    ////////////////////////////////////////////////////////
    // utils
    ///////////////////////////////////////////////////////
    public static FileEntity fromFavorite(Favorite favorite) {
        // Copies the favorite's fields without calling compute(), so parent, order and the
        // modified format keep their defaults or raw values. A collection value of 1 marks a
        // bookmark.
        FileEntity entity = new FileEntity();
        entity.path = favorite.path;
        entity.bytes = favorite.getBytes();
        entity.deliveryCode = favorite.getDeliveryCode();
        entity.accessMode = favorite.getAccessMode();
        entity.hash = favorite.getHash();
        entity.modified = favorite.getModified();
        entity.name = favorite.getName();
        entity.rev = favorite.getRev();
        entity.lock_uid = favorite.getLockUid();
        entity.isDir = favorite.getIsDir();
        entity.neid = favorite.neid;
        entity.pathType = favorite.pathType;
        entity.from = favorite.from;
        entity.shareToPersonal = favorite.shareToPersonal;
        entity.is_bookmark = (favorite.collection == 1);
        entity.prefix_neid = favorite.prefix_neid;
        entity.version = favorite.version;
        entity.isShared = favorite.isShared;
        entity.isTeam = favorite.isTeam;
        entity.creatorUid = favorite.creatorUid;
        entity.commentNum = favorite.commentNum;
        entity.dirType = favorite.dirType;
        entity.isBeingEdited = favorite.isBeingEdited;
        return entity;
    }

    public static FileEntity fromFileEntity(FileEntity source) {
        // A field-by-field copy that includes the manual fields and checked, so a new field must
        // be added here too. String fields share the same instances as the source.
        FileEntity entity = new FileEntity();
        entity.accessMode = source.accessMode;
        entity.bytes = source.bytes;
        entity.checked = source.checked;
        entity.contentSize = source.contentSize;
        entity.creator = source.creator;
        entity.creatorUid = source.creatorUid;
        entity.cursor = source.cursor;
        entity.deliveryCode = source.deliveryCode;
        entity.dirs = source.dirs;
        entity.files = source.files;
        entity.from = source.from;
        entity.fullPath = source.fullPath;
        entity.hash = source.hash;
        entity.hasMore = source.hasMore;
        entity.hasMoreVersion = source.hasMoreVersion;
        entity.is_bookmark = source.is_bookmark;
        entity.isDeleted = source.isDeleted;
        entity.isDir = source.isDir;
        entity.isShared = source.isShared;
        entity.isShareDir = source.isShareDir;
        entity.isTeam = source.isTeam;
        entity.lock_uid = source.lock_uid;
        entity.modified = source.modified;
        entity.name = source.name;
        entity.neid = source.neid;
        entity.nsid = source.nsid;
        entity.order = source.order;
        entity.parent = source.parent;
        entity.parentneid = source.parentneid;
        entity.path = source.path;
        entity.pathType = source.pathType;
        entity.prefix_neid = source.prefix_neid;
        entity.rev = source.rev;
        entity.shareToPersonal = source.shareToPersonal;
        entity.size = source.size;
        entity.teamId = source.teamId;
        entity.totalSize = source.totalSize;
        entity.version = source.version;
        entity.commentNum = source.commentNum;
        entity.dirType = source.dirType;
        entity.isBeingEdited = source.isBeingEdited;
        return entity;

    }


    public static FileEntity fromOfflineFile(OfflineFile offlineFile) {
        // Only the listed fields are set, and compute() is not run. modified holds the offline
        // time instead of the server time.
        FileEntity entity = new FileEntity();
        entity.path = offlineFile.onlinePath;
        entity.bytes = offlineFile.bytes;
        entity.hash = offlineFile.hash;
        entity.modified = offlineFile.offlineTime;
        entity.name = offlineFile.name;
        entity.rev = offlineFile.rev;
        entity.neid = offlineFile.neid;
        entity.pathType = offlineFile.pathType;
        entity.from = offlineFile.from;
        entity.shareToPersonal = offlineFile.shareToPersonal;
        entity.prefix_neid = offlineFile.prefix_neid;
        entity.isDir = offlineFile.isDir;
        return entity;
    }

    public static FileEntity fromTaskInfo(TaskInfo taskInfo) {
        FileEntity entity = new FileEntity();
        // A download uses the remote path as the item path. An upload appends the file name
        // Utils.getFileName derives from the task id to the remote folder, and a root folder "/"
        // is replaced by "" so the result is "/name" rather than "//name".
        if (taskInfo.direction.equals(TaskInfo.Direction.D.toString())) {
            entity.path = taskInfo.remote_path;
        } else {
            entity.path = (taskInfo.remote_path.equals("/") ? "" : taskInfo.remote_path) + "/" + Utils.getFileName(taskInfo.id);
        }
        entity.pathType = taskInfo.path_type;
        entity.neid = taskInfo.neid;
        entity.from = taskInfo.from;
        entity.prefix_neid = taskInfo.prefix_neid;
        entity.rev = taskInfo.rev;
        entity.hash = taskInfo.hash;
        entity.bytes = taskInfo.length;
        return entity;
    }

    public static FileEntity fromJson(JSONObject json) {
        FileEntity fileEntity = new FileEntity();
        // optInt, optLong and optBoolean return 0 or false for missing keys, and optString returns
        // "" for missing keys. A JSON null read with optString comes back as the text "null",
        // which is cleared for delivery_code, hash and path_type.
        fileEntity.accessMode = json.optInt("access_mode");
        fileEntity.bytes = json.optLong("bytes");
        fileEntity.creator = json.optString("creator");
        fileEntity.creatorUid = json.optInt("creator_uid");
        // Left empty so that a following saveOrUpdate() keeps the stored paging cursor through
        // exists().
        fileEntity.cursor = "";
        fileEntity.deliveryCode = json.optString("delivery_code");
        if (fileEntity.deliveryCode != null && fileEntity.deliveryCode.equalsIgnoreCase("null"))
            fileEntity.deliveryCode = "";
        fileEntity.hash = json.optString("hash");
        if (fileEntity.hash != null && fileEntity.hash.equalsIgnoreCase("null"))
            fileEntity.hash = "";
        fileEntity.hasMoreVersion = json.optBoolean("has_more_version");
        fileEntity.isDeleted = json.optBoolean("is_deleted");
        fileEntity.isDir = json.optBoolean("is_dir");
        fileEntity.isShared = json.optBoolean("is_shared");
        fileEntity.isShareDir = json.optBoolean("share_dir");
        fileEntity.modified = json.optString("modified");
        fileEntity.nsid = json.optString("nsid");
        fileEntity.path = json.optString("path");
        fileEntity.rev = json.optString("rev");
        fileEntity.lock_uid = "" + json.optInt("lock_uid");
        fileEntity.isTeam = json.optBoolean("is_team");
        fileEntity.contentSize = json.optInt("content_size");
        fileEntity.totalSize = json.optInt("total_size");
        fileEntity.neid = json.optInt("neid");
        fileEntity.from = json.optString("from");
        fileEntity.pathType = json.optString("path_type");
        // Built before the "null" path type is cleared and without neid. insert() and update()
        // build their own key and do not read this field.
        fileEntity.fullPath = fileEntity.pathType + fileEntity.path;
        if (fileEntity.pathType != null && fileEntity.pathType.equalsIgnoreCase("null"))
            fileEntity.pathType = "";
        fileEntity.shareToPersonal = json.optBoolean("share_to_personal");
        fileEntity.prefix_neid = json.optString("prefix_neid");
        fileEntity.is_bookmark = json.optBoolean("is_bookmark");
        fileEntity.version = json.optString("rev_index");
        fileEntity.dirType = json.optInt("dir_type");
        // Must run after path, the type flags, dirType and modified are set, because it derives
        // parent, name, order and the display time from them.
        fileEntity.compute();
        return fileEntity;
    }

    public static FileEntity fromDynamicInfo(DynamicInfo dynamic) {
        // Returns the embedded entity itself, not a copy, so changes to it are seen through the
        // DynamicInfo too.
        return dynamic.file;
    }

    public static FileEntity fromCommentInfo(Comment commentInfo) {
        // Returns the comment's own entity object, not a copy.
        return commentInfo.mFile;
    }

    ///////////////////////////////////////////
    // upgradation
    ///////////////////////////////////////////
    public static void upgradeVersion12(SQLiteDatabase db) {
        // Each upgrade step adds the columns of one schema version. SQLite's ADD COLUMN fails if
        // the column already exists, so each step must run once and in version order. Existing
        // rows get NULL in the new columns.
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_CURSOR + " Text");
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_HAS_MORE + " Integer");
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_SHARE_DIR + " Integer");
    }

    public static void upgradeVersionTo17(SQLiteDatabase db) {
        // Adds the lock owner column read by isLocked() and isSelfLocked().
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_LOCK_UID + " Text");
    }

    /**
     * v18
     */
    public static void upgradeVersionTo18(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_NEID + " Integer");
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_PATH_TYPE + " Text");
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_SHARE_TO_PERSONAL + " Integer");
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_FROM + " Integer");
    }

    /**
     * v20
     */
    public static void upgradeVersionTo20(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_PATH + " Text");
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_PREFIX_NEID + " Text");
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_IS_TEAM + " Integer");
    }

    /**
     * v21
     */
    public static void upgradeVersionTo21(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_PARENT_NEID + " Integer");
    }

    public static void upgradeVersionTo28(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_IS_BOOKMARK + " Integer");
    }

    public static void upgradeVersionTo29(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_VERSION + " Text");
    }

    public static void upgradeVersionTo31(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_CREATOR_UID + " Integer");//用户信息
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_COMMENT_NUM + " Integer");//评论数
    }

    public static void upgradeVersionTo32(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_DIR_TYPE + " Integer");
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_BEING_EDITED + " Integer");
    }

    /**
     * Renders one ORDER BY term as "column ASC" or "column DESC". selectChildren() inserts the
     * text directly into SQL, so the column must be a real column name.
     */
    public static class Sort {
        private final String column;
        private final boolean asc;

        /**
         * Defaults to ascending and is used only by the presets in this class. Outside callers
         * must use the two-argument constructor.
         */
        private Sort(final String column) {
            this(column, true);
        }

        public Sort(final String column, final boolean asc) {
            this.column = column;
            this.asc = asc;
        }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append(column);
            builder.append(asc ? " ASC" : " DESC");
            return builder.toString();
        }
    }
}
