/*
 * Maps rows of the editdata SQLite table to and from EditFile objects; each row holds a file's
 * path, owner uid, revision, size, hash and location fields. Every lookup goes through the generic
 * select, which copies each column from a cursor; the path-keyed variants return the first match
 * or null. saveOrUpdate uses exists to choose between insert and update, and insert itself falls
 * back to update when the database rejects the row. Factory methods build records from a
 * FileEntity or a TaskInfo, and two upgrade steps add the columns for schema versions 19 and 20.
 */
package com.zalsatec.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalsatec.AppContext;
import com.zalsatec.model.database.DatabaseManager;
import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.util.tools.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class EditFile {
    /**
     * Shared database handle used by every query and write in the class.
     */
    private static DatabaseManager mDBManager = DatabaseManager.getInstance();

    public static final String TABLE_NAME = "editdata";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_PATH = "_path";
    public static final String COLUMN_PARENT_PATH = "_parent_url";
    public static final String COLUMN_BYTES = "_bytes";
    public static final String COLUMN_REV = "_rev";
    public static final String COLUMN_NAME = "_name";
    public static final String COLUMN_UID = "_uid";
    public static final String COLUMN_HASH = "_hash";
    public static final String COLUMN_NEID = "_neid";
    public static final String COLUMN_PATH_TYPE = "_path_type";
    public static final String COLUMN_SHARE_TO_PERSONAL = "_share_to_personal";
    public static final String COLUMN_FROM = "_from";
    public static final String COLUMN_PREFIX_NEID = "_prefix_neid";

    //EditFile数据属性
    public String id;
    /**
     * These defaults are stored by insert when a caller leaves a field unset; id is never read
     * from or written to the table here.
     */
    public String uid = "";
    public String name = "";
    public String path = "";
    public String parent_url = "";
    public String rev = "";
    public long bytes = 0;
    public String hash = "";
    public int neid = 0;
    public String pathType = "";
    public Boolean shareToPersonal = true;
    public String from = "";
    public String prefix_neid = "";

    public static EditFile select(String path) {
        // Matches on path and the current global user id, not on any object's uid.
        String whereClause = EditFile.COLUMN_PATH + "=? AND " + EditFile.COLUMN_UID + "=?";
        String[] whereArgs = new String[]{path, AppContext.userId};


        // When several rows share the path, only the first one returned by the query is used.
        List<EditFile> list = EditFile.select(whereClause, whereArgs, null, null, null, null);
        if (list.size() != 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Narrower lookup keyed also by path type and neid; neid is bound as its decimal string.
     */
    public static EditFile select(String path, String pathType, int neid) {

        String whereClause = EditFile.COLUMN_PATH + "=? AND " +
                EditFile.COLUMN_PATH_TYPE + "=? AND " +
                EditFile.COLUMN_NEID + "=? AND " +
                EditFile.COLUMN_UID + "=?";

        String[] whereArgs = new String[]{path, pathType, Integer.toString(neid), AppContext.userId};

        List<EditFile> list = EditFile.select(whereClause, whereArgs, null, null, null, null);
        if (list.size() != 0) {
            return list.get(0);
        }
        return null;
    }

    public boolean exists() {
        // exists checks against AppContext.userId, while update matches on this.uid, so both ids
        // must agree for saveOrUpdate to change the row it found.
        EditFile file = select(this.path, this.pathType, this.neid);
        return file != null;
    }

    public void saveOrUpdate() {
        if (this.exists()) {
            this.update();
        } else {
            this.insert();
        }
    }

    public static List<EditFile> select(String selection, String[] selectionArgs, String groupBy, String having,
                                        String orderBy, String limit) {
        // A null column list reads every column, so each COLUMN_ constant read below must exist in
        // the table.
        Cursor cursor = mDBManager.query(TABLE_NAME, null, selection, selectionArgs, groupBy, having, orderBy, limit);

        List<EditFile> files = new ArrayList<>();

        while (cursor.moveToNext()) {
            EditFile file = new EditFile();
            file.uid = cursor.getString(cursor.getColumnIndex(EditFile.COLUMN_UID));
            file.name = cursor.getString(cursor.getColumnIndex(EditFile.COLUMN_NAME));
            file.path = cursor.getString(cursor.getColumnIndex(EditFile.COLUMN_PATH));
            file.parent_url = cursor.getString(cursor.getColumnIndex(EditFile.COLUMN_PARENT_PATH));
            file.rev = cursor.getString(cursor.getColumnIndex(EditFile.COLUMN_REV));
            file.bytes = cursor.getLong(cursor.getColumnIndex(EditFile.COLUMN_BYTES));
            file.hash = cursor.getString(cursor.getColumnIndex(EditFile.COLUMN_HASH));
            file.neid = cursor.getInt(cursor.getColumnIndex(EditFile.COLUMN_NEID));
            file.pathType = cursor.getString(cursor.getColumnIndex(EditFile.COLUMN_PATH_TYPE));
            // SQLite has no boolean type; any nonzero integer reads as true.
            file.shareToPersonal = cursor.getInt(cursor.getColumnIndex(EditFile.COLUMN_SHARE_TO_PERSONAL)) == 0 ? false : true;
            file.from = cursor.getString(cursor.getColumnIndex(EditFile.COLUMN_FROM));
            file.prefix_neid = cursor.getString(cursor.getColumnIndex(EditFile.COLUMN_PREFIX_NEID));

            files.add(file);
        }
        cursor.close();


        return files;
    }

    public void insert() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_UID, this.uid);
        values.put(COLUMN_NAME, this.name);
        values.put(COLUMN_PATH, this.path);
        values.put(COLUMN_PARENT_PATH, this.parent_url);
        values.put(COLUMN_REV, this.rev);
        values.put(COLUMN_BYTES, this.bytes);
        values.put(COLUMN_HASH, this.hash);
        values.put(COLUMN_NEID, this.neid);
        values.put(COLUMN_PATH_TYPE, this.pathType);
        // ContentValues stores the Boolean as 1 or 0, which matches the nonzero test in select.
        values.put(COLUMN_SHARE_TO_PERSONAL, this.shareToPersonal);
        values.put(COLUMN_FROM, this.from);
        values.put(COLUMN_PREFIX_NEID, this.prefix_neid);
        long result = EditFile.mDBManager.insert(TABLE_NAME, values);
        // A result of -1 marks a failed insert; the record is then written through update, matched
        // by path and uid.
        if (result == -1) {
            this.update();
        }
    }

    public void update() {
        // Path and uid identify the row and are not rewritten, nor is parent_url, so update cannot
        // move a record to another path.
        String whereClause = EditFile.COLUMN_PATH + "=? AND " + EditFile.COLUMN_UID + "=?";
        String[] whereArgs = new String[]{this.path, this.uid};

        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, this.name);
        values.put(COLUMN_REV, this.rev);
        values.put(COLUMN_BYTES, this.bytes);
        values.put(COLUMN_HASH, this.hash);
        values.put(COLUMN_NEID, this.neid);
        values.put(COLUMN_PATH_TYPE, this.pathType);
        values.put(COLUMN_SHARE_TO_PERSONAL, this.shareToPersonal);
        values.put(COLUMN_FROM, this.from);
        values.put(COLUMN_PREFIX_NEID, this.prefix_neid);
        mDBManager.update(TABLE_NAME, values, whereClause, whereArgs);
    }

    public void delete() {
        // Unlike update, deletion matches by neid and uid, so every row with this neid for the
        // owner is removed.
        String whereClause = EditFile.COLUMN_NEID + "=? AND " + EditFile.COLUMN_UID + "=?";
        String[] whereArgs = new String[]{Integer.toString(this.neid), this.uid};

        mDBManager.delete(TABLE_NAME, whereClause, whereArgs);
    }

    public static EditFile fromFileEntity(FileEntity file, String remote_path) {
        EditFile editFile = new EditFile();
        editFile.path = file.path;
        editFile.parent_url = remote_path;
        editFile.bytes = file.bytes;
        editFile.hash = file.hash;
        editFile.name = file.name;
        editFile.rev = file.rev;
        editFile.uid = AppContext.userId;
        editFile.neid = file.neid;
        editFile.pathType = file.pathType;
        editFile.shareToPersonal = file.shareToPersonal;
        editFile.from = file.from;
        editFile.prefix_neid = file.prefix_neid;

        return editFile;

    }

    public static EditFile fromTask(TaskInfo task) {
        EditFile editFile = new EditFile();
        editFile.path = task.id;
        // The parent is the id up to its last slash: "/docs/a.txt" gives "/docs", and "/a.txt"
        // gives an empty string that becomes "/". An id with no slash makes lastIndexOf return -1,
        // and substring then throws.
        String parent = task.id.substring(0, task.id.lastIndexOf("/"));
        if (TextUtils.isEmpty(parent)) {
            parent = "/";
        }
        editFile.parent_url = parent;
        editFile.bytes = task.length;
        // The name comes from the same path id, not from a separate task field.
        editFile.name = StringUtils.extractFilename(task.id);
        editFile.rev = task.rev;
        editFile.uid = task.uid;
        editFile.neid = task.neid;
        editFile.pathType = task.path_type;
        editFile.shareToPersonal = task.shareToPersonal;
        editFile.from = task.from;
        editFile.prefix_neid = task.prefix_neid;

        return editFile;
    }

    /**
     * Adds the columns introduced in schema version 19. SQLite rejects ADD COLUMN for a column
     * that already exists, so this must run only once, on a table without them.
     */
    public static void upgradeVersionTo19(SQLiteDatabase db) {
        String neidSql = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_NEID + " Integer";
        db.execSQL(neidSql);
        String pathTypeSql = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_PATH_TYPE + " Text";
        db.execSQL(pathTypeSql);
        String shareToPersonalSql = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_SHARE_TO_PERSONAL + " Integer";
        db.execSQL(shareToPersonalSql);
        String fromSql = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_FROM + " Integer";
        db.execSQL(fromSql);
    }

    /**
     * Version 20 adds only the prefix-neid column, so a version-18 database needs
     * upgradeVersionTo19 first.
     */
    public static void upgradeVersionTo20(SQLiteDatabase db) {
        String neidSql = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_PREFIX_NEID + " Text";
        db.execSQL(neidSql);
    }

}
