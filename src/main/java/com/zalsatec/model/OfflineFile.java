/*
 * Keeps the local record of each file or folder a user has taken offline, stored as rows in the
 * "offlinefile" table through the shared DatabaseManager. Records are built by fromFile, fromTask
 * or fromFileEnity and written with insert, update or saveOrUpdate. They are read back by the
 * select variants, which all map cursor rows through the one generic select. A row is identified
 * by its offline path together with a user id, and most lookups take that id from
 * AppContext.userId, so the current user must be set before these calls. iconRes and desc turn a
 * record into the icon and text shown in a list.
 */
package com.zalsatec.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.MimeTypeMap;

import com.zalsatec.AppContext;
import com.zalsatec.model.database.DatabaseManager;
import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.util.MD5;
import com.zalsatec.util.Storage;
import com.zalsatec.util.Utils;
import com.zalsatec.util.tools.Params;
import com.zalsatec.util.tools.StringUtils;
import com.zalsatec.util.tools.Tools;
import com.torlazo.zalsatec.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/*
 * offline Files data struct
 *
 */
public class OfflineFile {
    /**
     * Column names of the offlinefile table; every select, insert and update reads or writes rows
     * through these names.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_UID = "_uid";
    public static final String COLUMN_NAME = "_name";
    public static final String COLUMN_ONLINE_PATH = "_online_path";
    public static final String COLUMN_OFFLINE_PATH = "_offline_path";
    public static final String COLUMN_BYTES = "_bytes";
    public static final String COLUMN_HASH = "_hash";
    public static final String COLUMN_OFFLINE_TIME = "_offline_time";
    public static final String COLUMN_PATH_TYPE = "_path_type";
    public static final String COLUMN_IS_DIR = "_is_dir";
    public static final String COLUMN_REV = "_rev";
    public static final String COLUMN_NEID = "_neid";
    public static final String COLUMN_SHARE_TO_PERSONAL = "_share_to_personal";
    public static final String COLUMN_FROM = "_from";
    public static final String COLUMN_PREFIX_NEID = "_prefix_neid";
    public static final String COLUMN_REFRESHING_STATE = "_refreshing_state";

    /**
     * Values kept in the refreshing state column; a new record starts as REFRESHED (0).
     */
    public static final int REFRESHING_STATE_REFRESHED = 0;
    public static final int REFRESHING_STATE_REFRESHING = 1;
    public static final int REFRESHING_STATE_FAILED = 2;

    /**
     * Neither select nor the factory methods fill this, so it stays null on every record built
     * here.
     */
    public String id;
    /**
     * These non-null defaults mean a field a factory leaves unset is written as empty text, false
     * or -1 rather than null; for example, fromFile never sets onlinePath, rev or neid.
     */
    public String uid = "";
    public String name = "";
    public String onlinePath = "";
    public String offlinePath = "";
    public long bytes = 0;
    public String hash = "";
    public String offlineTime = "";
    public String pathType = "";
    public Boolean isDir = false;
    public String rev = "";
    public int neid = -1;
    public Boolean shareToPersonal = true;
    public String from = "";
    public String prefix_neid = "";

    public int refreshing_state = REFRESHING_STATE_REFRESHED;

    public static final String TABLE_NAME = "offlinefile";

    /**
     * Shared singleton fetched once when the class loads; every read and write in this class goes
     * through it.
     */
    private static DatabaseManager mDBManager = DatabaseManager.getInstance();

    public boolean check = false;

    /**
     * Ordering on the offline time column, used by getAll; its toString() text is passed as the
     * order-by clause.
     */
    public static final FileEntity.Sort sSortDateDESC = new FileEntity.Sort(COLUMN_OFFLINE_TIME, false);

    public OfflineFile() {

    }

    /**
     * Returns every record of the current AppContext.userId in sSortDateDESC order, or an empty
     * list when there are none.
     */
    public static List<OfflineFile> getAll() {
        String selection = COLUMN_UID + "=?";
        String[] selectionArgs = {AppContext.userId};
        String orderBy = sSortDateDESC.toString();
        List<OfflineFile> files = select(selection, selectionArgs, null, null, orderBy, null);
        return files;
    }

    // condition is the offline path of the current user's record.
    public static OfflineFile select(String condition) {
        String selection = COLUMN_OFFLINE_PATH + "=? AND " + COLUMN_UID + "=?";
        String[] selectionArgs = {condition, AppContext.userId};
        List<OfflineFile> files = select(selection, selectionArgs, null, null, null, null);
        // If more than one row matches, only the first in cursor order is returned; null means no
        // match.
        if (files.size() != 0) {
            return files.get(0);
        }
        return null;
    }

    /**
     * Passes no where clause, so rows of every user are removed, not just the current user's.
     */
    public static void deleteAll() {
        // clear record
        mDBManager.delete(TABLE_NAME, null, null);
    }

    public boolean exists() {
        // Looks up by this record's offline path but with the current AppContext.userId, not
        // this.uid.
        OfflineFile entity = select(offlinePath);
        if (entity != null) {
            return true;
        }
        return false;
    }

    public void saveOrUpdate() {
        // Both branches key on the offline path, and insert itself also falls back to update if
        // the database does not add the row.
        if (exists()) {
            update();
        } else {
            insert();
        }
    }

    /**
     * Runs the query with the given clauses and maps each row to a new record; the id field is not
     * read, and the cursor is closed only after every row is mapped.
     */
    public static List<OfflineFile> select(String selection,
                                           String[] selectionArgs,
                                           String groupBy,
                                           String having,
                                           String orderBy,
                                           String limit) {
        List<OfflineFile> files;
        Cursor cursor = mDBManager.query(TABLE_NAME, null, selection, selectionArgs, groupBy, having, orderBy, limit);
        files = new ArrayList<OfflineFile>();
        while (cursor.moveToNext()) {
            OfflineFile file = new OfflineFile();
            file.uid = cursor.getString(cursor.getColumnIndex(COLUMN_UID));
            file.name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
            file.onlinePath = cursor.getString(cursor.getColumnIndex(COLUMN_ONLINE_PATH));
            file.offlinePath = cursor.getString(cursor.getColumnIndex(COLUMN_OFFLINE_PATH));
            file.bytes = cursor.getLong(cursor.getColumnIndex(COLUMN_BYTES));
            file.hash = cursor.getString(cursor.getColumnIndex(COLUMN_HASH));
            file.offlineTime = cursor.getString(cursor.getColumnIndex(COLUMN_OFFLINE_TIME));
            file.pathType = cursor.getString(cursor.getColumnIndex(COLUMN_PATH_TYPE));
            // Booleans are stored as integers; any non-zero value reads as true.
            file.isDir = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_DIR)) != 0;
            file.rev = cursor.getString(cursor.getColumnIndex(COLUMN_REV));
            file.neid = cursor.getInt(cursor.getColumnIndex(COLUMN_NEID));
            file.shareToPersonal = cursor.getInt(cursor.getColumnIndex(COLUMN_SHARE_TO_PERSONAL)) != 0;
            file.from = cursor.getString(cursor.getColumnIndex(COLUMN_FROM));
            file.prefix_neid = cursor.getString(cursor.getColumnIndex(COLUMN_PREFIX_NEID));
            // This column exists only after upgradeVersionTo27 has run.
            file.refreshing_state = cursor.getInt(cursor.getColumnIndex(COLUMN_REFRESHING_STATE));
            files.add(file);
        }
        cursor.close();
        return files;
    }

    // insert or update into database.
    public void insert() {
        ContentValues values = new ContentValues();
        // The row is stamped with the current AppContext.userId, not this.uid.
        values.put(OfflineFile.COLUMN_UID, AppContext.userId);
        values.put(OfflineFile.COLUMN_NAME, name);
        values.put(OfflineFile.COLUMN_ONLINE_PATH, onlinePath);
        values.put(OfflineFile.COLUMN_OFFLINE_PATH, offlinePath);
        values.put(OfflineFile.COLUMN_BYTES, bytes);
        values.put(OfflineFile.COLUMN_HASH, hash);
        values.put(OfflineFile.COLUMN_OFFLINE_TIME, offlineTime);
        values.put(OfflineFile.COLUMN_PATH_TYPE, pathType);
        values.put(OfflineFile.COLUMN_IS_DIR, isDir);
        values.put(OfflineFile.COLUMN_REV, rev);
        values.put(OfflineFile.COLUMN_NEID, neid);
        values.put(OfflineFile.COLUMN_SHARE_TO_PERSONAL, shareToPersonal);
        values.put(OfflineFile.COLUMN_FROM, from);
        values.put(OfflineFile.COLUMN_PREFIX_NEID, prefix_neid);
        values.put(OfflineFile.COLUMN_REFRESHING_STATE, refreshing_state);
        // -1 is the failure result of an insert; the same values are then written through update,
        // which matches on the offline path and this.uid.
        if (mDBManager.insert(TABLE_NAME, values) == -1) {
            update();
        }
    }

    // update into database
    public void update() {
        // Matches on this.uid, not AppContext.userId, so a record whose uid was left at its empty
        // default updates only rows with an empty uid. The key columns are left out of the new
        // values.
        String where = COLUMN_OFFLINE_PATH + "=? AND " + COLUMN_UID + "=?";
        String[] whereArgs = {offlinePath, uid};
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_ONLINE_PATH, onlinePath);
        values.put(COLUMN_BYTES, bytes);
        values.put(COLUMN_HASH, hash);
        values.put(COLUMN_OFFLINE_TIME, offlineTime);
        values.put(COLUMN_PATH_TYPE, pathType);
        values.put(COLUMN_IS_DIR, isDir);
        values.put(COLUMN_REV, rev);
        values.put(COLUMN_NEID, neid);
        values.put(COLUMN_SHARE_TO_PERSONAL, shareToPersonal);
        values.put(COLUMN_FROM, from);
        values.put(COLUMN_PREFIX_NEID, prefix_neid);
        values.put(COLUMN_REFRESHING_STATE, refreshing_state);
        mDBManager.update(TABLE_NAME, values, where, whereArgs);
    }

    // delete from offline
    public void delete() {
        String where = COLUMN_OFFLINE_PATH + "=? AND " + COLUMN_UID + "=?";
        // Only the current user's row for this offline path is removed.
        String[] whereArgs = {offlinePath, AppContext.userId};
        mDBManager.delete(TABLE_NAME, where, whereArgs);
    }

    /**
     * Builds a record from a file already on disk below the workspace download directory; the
     * server-side fields keep their defaults.
     */
    public static OfflineFile fromFile(File file) {
        OfflineFile offlineFile = new OfflineFile();
        offlineFile.uid = AppContext.userId;
        offlineFile.name = file.getName();
        offlineFile.offlinePath = file.getAbsolutePath();
        offlineFile.bytes = file.length();
        offlineFile.hash = MD5.getFileMd5(file);
        // Current time in whole seconds, formatted by Tools.timeStamp2Date with an empty second
        // argument; fromTask and fromFileEnity stamp the time the same way.
        offlineFile.offlineTime = Tools.timeStamp2Date(String.valueOf(System.currentTimeMillis() / 1000), "");
        offlineFile.isDir = file.isDirectory();
        // path type is the second segment below the workspace's "download" directory
        offlineFile.pathType = file.getAbsolutePath().substring(new File(Storage.getAppWorkspace(), "download").getAbsolutePath().length() + 1).split("/")[1];
        return offlineFile;
    }

    public static OfflineFile fromTask(TaskInfo task) {
        OfflineFile offlineFile = new OfflineFile();
        offlineFile.uid = AppContext.userId;
        // Text after the last "/" of the remote path; a path with no "/" is used whole, since
        // lastIndexOf then returns -1.
        offlineFile.name = task.remote_path.substring(task.remote_path.lastIndexOf("/") + 1);
        offlineFile.onlinePath = task.remote_path;
        // This uses the same layout as fromFileEnity: the download position, then "/", then
        // path_type and task.remote_path joined with no separator.
        offlineFile.offlinePath = Params.getInstance().getDownloadPosition(AppContext.userId) + "/" + task.path_type + task.remote_path;
        offlineFile.bytes = task.length;
        offlineFile.hash = task.hash;
        offlineFile.offlineTime = Tools.timeStamp2Date(String.valueOf(System.currentTimeMillis() / 1000), "");
        offlineFile.pathType = task.path_type;
        // Any non-zero isFolderTask marks a folder.
        offlineFile.isDir = task.isFolderTask != 0;
        offlineFile.rev = task.rev;
        offlineFile.neid = task.neid;
        offlineFile.shareToPersonal = task.shareToPersonal;
        offlineFile.from = task.from;
        offlineFile.prefix_neid = task.prefix_neid;
        return offlineFile;
    }

    /**
     * Mirrors fromTask field by field for a FileEntity, so both give the same offline path for the
     * same path type and path.
     */
    public static OfflineFile fromFileEnity(FileEntity file) {
        OfflineFile offlineFile = new OfflineFile();
        offlineFile.uid = AppContext.userId;
        offlineFile.name = file.path.substring(file.path.lastIndexOf("/") + 1);
        offlineFile.onlinePath = file.path;
        offlineFile.offlinePath = Params.getInstance().getDownloadPosition(AppContext.userId) + "/" + file.pathType + file.path;
        offlineFile.bytes = file.bytes;
        offlineFile.hash = file.hash;
        offlineFile.offlineTime = Tools.timeStamp2Date(String.valueOf(System.currentTimeMillis() / 1000), "");
        offlineFile.pathType = file.pathType;
        offlineFile.isDir = file.isDir;
        offlineFile.rev = file.rev;
        offlineFile.neid = file.neid;
        offlineFile.shareToPersonal = file.shareToPersonal;
        offlineFile.from = file.from;
        offlineFile.prefix_neid = file.prefix_neid;
        return offlineFile;
    }


    // @return res in list;
    public int iconRes() {
        // Folders get the folder icon. Other names are prefixed with "/", passed through
        // StringUtils.encodePath and lower-cased in the default locale so that
        // MimeTypeMap.getFileExtensionFromUrl can pick out the extension. For example, Report.PDF
        // yields pdf, which Utils.getResId maps to a drawable.
        int res;
        if (isDir) {
            res = R.drawable.img_folder;
        } else {
            String fileName = "/" + StringUtils.encodePath(name);
            String fileExt = MimeTypeMap.getFileExtensionFromUrl(fileName.toLowerCase(Locale.getDefault()));
            res = Utils.getResId(fileExt);
        }
        return res;
    }

    // @return desc in list
    public String desc() {
        // Size in readable units from Storage.toUnit, then two spaces, then the stored offline
        // time text.
        return Storage.toUnit(bytes) + "  " + offlineTime;
    }

    /**
     * Schema step to version 27. It adds the column with no default, so existing rows hold NULL
     * there until they are next written. It must run once, because a second ALTER fails on the
     * existing column.
     */
    public static void upgradeVersionTo27(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_NAME +
                " ADD COLUMN " + COLUMN_REFRESHING_STATE + " Integer");
    }
}
