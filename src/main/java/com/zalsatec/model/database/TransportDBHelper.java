/*
 * Owns the local SQLite file transport.db and its schema. onCreate builds every table and then its
 * indexes for a fresh install, while onUpgrade walks a stored version forward, mostly through
 * upgrade helpers on the model classes. The query, insert, update and delete wrappers open the
 * database on each call and pass their arguments straight to SQLiteDatabase. A fresh install never
 * replays the upgrade steps, so the create methods must describe the same schema the upgrade chain
 * reaches at DATABASE_VERSION.
 */
package com.zalsatec.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zalsatec.AppContext;
import com.zalsatec.model.EditFile;
import com.zalsatec.model.Favorite;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.trans.PartInfo;
import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.util.Logger;
import com.zalsatec.util.Storage;
import com.zalsatec.util.tools.Tools;

/**
 * Package-private. As with any SQLiteOpenHelper, the file is created or upgraded on the first
 * getReadableDatabase or getWritableDatabase call, not in the constructor.
 */
class TransportDBHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored number as oldVersion on
     * the next open. The highest step is the oldVersion < 32 block, so a bump needs a matching
     * block.
     */
    private final static int DATABASE_VERSION = 32;
    private static final String DATABASE_NAME = "transport.db";

    private static String TAG = "zalsatec:database";

    /**
     * These are the table names used in the CREATE statements, but that SQL writes the names
     * literally, so renaming a constant here does not rename a table.
     */
    public static interface Tables {
        public static final String TASKS = "task";
        public static final String TASK_PARTS = "part";
        public static final String METADATA = "metadata";
        public static final String FAVORITE = "favorite";
        public static final String EDITDATA = "editdata";
        public static final String OFFLINE_FILES = "offlinefile";
    }

    /**
     * The index builders below do use these names. Index names must be distinct across the whole
     * database, not just within one table.
     */
    public static interface Indexes {
        public static final String TASK_ID = "index_id";
        public static final String TASK_UID = "index_uid";
        public static final String PARTINFO_TID = "index_tid";
        public static final String METADATA_PATH = "metadata_index";
        public static final String METADATA_ORDER = "index_order";
        public static final String METADATA_PARENT = "index_parent";
        public static final String METADATA_NAME = "index_name";
        public static final String METADATA_BYTES = "index_bytes";
        public static final String METADATA_MODIFIED = "index_modified";
        public static final String FAVORITE_PATH = "index_path";
        public static final String FAVORITE_UID = "index_user_id";
        public static final String FAVORITE_LATEST_TIME = "index_latest_time";
        public static final String FAVORITE_CTIME = "index_ctime";
        public static final String OFFLINE_TIME = "index_offline_time";
        public static final String OFFLINE_PATH = "offlinefile_index";
    }

    public TransportDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Logger.d(TAG, "DatabaseHelper Constructor");
    }

    public TransportDBHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }

    /**
     * onUpgrade gates its steps on oldVersion alone and ignores newVersion, so even with a lower
     * version here every step above the stored version runs.
     */
    public TransportDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                             int version) {
        super(context, name, factory, version);
    }

    /**
     * Runs only when the database file does not exist yet. Tables come first because every CREATE
     * INDEX names an existing table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        Logger.d(TAG, "DatabaseHelper onCreate");
        createTables(db);
        createIndexes(db);
    }


    /**
     * Each block is guarded by oldVersion alone, so steps are cumulative and run in ascending
     * order. From a stored version of 20, the eleven blocks for <21 through <32 all run; a
     * database at 31 runs only the <32 block.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d(TAG, "DatabaseHelper onUpgrade");

        if (oldVersion < 10) {
            PartInfo.upgradeVersion10(db);
        }

        if (oldVersion < 11) {
            TaskInfo.upgradeVersion11(db);
        }

        // Uses == rather than <, so this step runs only for a database stored at exactly version
        // 11; one starting at 10 or below skips it.
        if (oldVersion == 11) {
            FileEntity.upgradeVersion12(db);
        }

        // Only this step is wrapped, so a failure here is logged and the remaining steps still
        // run. An exception from any other step leaves onUpgrade, and because SQLiteOpenHelper
        // runs it in a transaction the stored version is not advanced.
        if (oldVersion < 12) {
            try {
                Favorite.upgradeVersion12(AppContext.getInstance());
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage(), e);
            }
        }

        // Runs only when the stored version is exactly 15, and it is given no database handle.
        if (oldVersion == 15) {
            Favorite.upgradeVersion15();
        }

        if (oldVersion < 17) {
            FileEntity.upgradeVersionTo17(db);
            Favorite.upgradeVersionTo17(db);
        }

        if (oldVersion < 18) {
            FileEntity.upgradeVersionTo18(db);
            Favorite.upgradeVersionTo18(db);
        }

        if (oldVersion < 19) {
            EditFile.upgradeVersionTo19(db);
            TaskInfo.upgradeVersionTo19(db);
        }

        if (oldVersion < 20) {
            FileEntity.upgradeVersionTo20(db);
            EditFile.upgradeVersionTo20(db);
            Favorite.upgradeVersionTo20(db);
            TaskInfo.upgradeVersionTo20(db);
        }

        if (oldVersion < 21) {
            FileEntity.upgradeVersionTo21(db);
        }

        if (oldVersion < 22) {
            TaskInfo.upgradeVersionTo22(db);
        }

        if (oldVersion < 23) {
            TaskInfo.upgradeVersionTo23(db);
        }

        if (oldVersion < 24) {
            Favorite.upgradeVersionTo24(db);
        }

        // Not a schema change: it empties the app cache directory for any database older than 25.
        if (oldVersion < 25) {
            Tools.removeDirContent(Storage.getAppCacheDir(AppContext.getInstance()));
        }
        // The table statement has IF NOT EXISTS but the index statements do not, so this step
        // relies on neither offline index existing at these versions.
        if (oldVersion < 26) {
            TaskInfo.upgradeVersionTo26(db);
            createOfflineTable(db);
            createOfflineFilesIndex(db);
        }
        if (oldVersion < 28) {
            Favorite.upgradeVersionTo28(db);
            FileEntity.upgradeVersionTo28(db);
        }
        if (oldVersion < 29) {
            Favorite.upgradeVersionTo29(db);
            FileEntity.upgradeVersionTo29(db);
        }
        if(oldVersion<30){
            TaskInfo.upgradeVersionTo30(db);
        }
        if (oldVersion < 31) {
            FileEntity.upgradeVersionTo31(db);
            Favorite.upgradeVersionTo31(db);
        }

        if (oldVersion < 32) {
            FileEntity.upgradeVersionTo32(db);
            Favorite.upgradeVersionTo32(db);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        Log.d(TAG, "DatabaseHelper onOpen");
    }

    /**
     * Opens the database for reading on each call and hands the live Cursor to the caller, who
     * must close it. A null clause argument leaves that clause out.
     */
    public Cursor query(String table, String[] projection, String selection,
                        String[] selectionArgs, String groupBy, String having,
                        String sortOrder, String limit) {

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(table, projection, selection, selectionArgs,
                groupBy, having, sortOrder, limit);
        return cursor;
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails. An example is a second row
     * with the same metadata _path or offlinefile _offline_path, both of which have unique
     * indexes. With a null nullColumnHack, an empty ContentValues also fails.
     */
    public long insert(String table, ContentValues values) {
        return getWritableDatabase().insert(table, null, values);
    }

    /**
     * Returns the number of rows changed; a null selection updates every row of the table.
     */
    public int update(String table, ContentValues values, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase db = getWritableDatabase();
        return db.update(table, values, selection, selectionArgs);
    }

    /**
     * Returns the number of rows removed; a null selection empties the table.
     */
    public int delete(String table, String selection, String[] selectionArgs) {
        SQLiteDatabase db = getWritableDatabase();
        return db.delete(table, selection, selectionArgs);
    }

    /**
     * Creates all six tables; editdata is the only one that createIndexes leaves without an index.
     */
    private void createTables(SQLiteDatabase db) {
        createTaskTable(db);
        createPartTable(db);
        createMetadataTable(db);
        createFavoriteTable(db);
        createEditdataTable(db);
        createOfflineTable(db);
    }

    /**
     * None of these CREATE INDEX statements has IF NOT EXISTS. This must therefore run once, after
     * createTables, on a database without these indexes; a second call fails.
     */
    private void createIndexes(SQLiteDatabase db) {
        createTasksIndex(db);
        createTaskPartsIndex(db);
        createMetadataIndex(db);
        createFavoriteIndex(db);
        createOfflineFilesIndex(db);
    }

    /**
     * Every append but the last ends with a comma, and the last closes the parenthesis, so keep
     * that punctuation when adding a column. A column added here reaches only new installs;
     * existing databases need an upgrade step in onUpgrade.
     */
    private void createEditdataTable(SQLiteDatabase db) {
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("CREATE TABLE IF NOT EXISTS editdata (");
        sBuffer.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sBuffer.append("_uid STRING,");
        sBuffer.append("_name TEXT,");
        sBuffer.append("_path TEXT,");

        sBuffer.append("_parent_url TEXT,");
        sBuffer.append("_rev TEXT,");
        sBuffer.append("_bytes INTEGER,");
        sBuffer.append("_hash TEXT,");
        sBuffer.append("_neid INTEGER,");
        sBuffer.append("_path_type TEXT,");
        sBuffer.append("_share_to_personal INTEGER,");
        sBuffer.append("_from TEXT,");
        sBuffer.append("_prefix_neid TEXT)");

        db.execSQL(sBuffer.toString());
    }

    /**
     * Rows get an autoincrement _id. _path is indexed but not unique, so the same path may be
     * stored in more than one row.
     */
    private void createFavoriteTable(SQLiteDatabase db) {
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("CREATE TABLE IF NOT EXISTS favorite (");
        sBuffer.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sBuffer.append("_name TEXT,");
        sBuffer.append("_path TEXT,");
        sBuffer.append("_rev TEXT,");
        sBuffer.append("_bytes INTEGER,");
        sBuffer.append("_hash TEXT,");
        sBuffer.append("_access_mode INTEGER,");
        sBuffer.append("_uid STRING,");
        sBuffer.append("_delivery_code TEXT,");
        sBuffer.append("_is_dir INTEGER,");
        sBuffer.append("_modified TEXT,");
        sBuffer.append("_lock_uid TEXT,");
        sBuffer.append("_state INTEGER,");
        sBuffer.append("_neid INTEGER,");
        sBuffer.append("_path_type TEXT,");
        sBuffer.append("_share_to_personal INTEGER,");
        sBuffer.append("_from TEXT,");
        sBuffer.append("_prefix_neid TEXT,");
        sBuffer.append("_collection INTEGER,");
        sBuffer.append("_recent_browse INTEGER,");
        sBuffer.append("_latest_time TEXT,");
        sBuffer.append("_ctime TEXT,");
        sBuffer.append("_online_id INTEGER,");
        sBuffer.append("_title TEXT,");
        sBuffer.append("_type INTEGER,");
        sBuffer.append("_is_team INTEGER,");
        sBuffer.append("_is_shared INTEGER,");
        sBuffer.append("_version TEXT,");
        sBuffer.append("_comment_num INTEGER,");
        sBuffer.append("_dir_type INTEGER,");
        sBuffer.append("_being_Edited INTEGER,");
        sBuffer.append("_creator_uid INTEGER)");
        db.execSQL(sBuffer.toString());
    }

    /**
     * There is no _id column, and the unique index on _path makes the path each row's identity. A
     * second insert with the same _path fails instead of adding a row.
     */
    private void createMetadataTable(SQLiteDatabase db) {
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("CREATE TABLE IF NOT EXISTS metadata (");
        sBuffer.append("_parent TXET, ");
        sBuffer.append("_order INTEGER,");
        sBuffer.append("_name TEXT,");
        sBuffer.append("_path TEXT,");

        sBuffer.append("_parent_neid INTEGER,");
        sBuffer.append("_sub_path TEXT,");
        sBuffer.append("_nsid TEXT,");
        sBuffer.append("_rev TEXT,");
        sBuffer.append("_bytes INTEGER,");
        sBuffer.append("_creator TEXT,");
        sBuffer.append("_creator_uid INTEGER,");
        sBuffer.append("_hash TEXT,");
        sBuffer.append("_access_mode INTEGER,");
        sBuffer.append("_delivery_code TEXT,");
        sBuffer.append("_has_more_version INTEGER,");

        sBuffer.append("_is_dir INTEGER,");
        sBuffer.append("_share_dir INTEGER,");
        sBuffer.append("_is_shared INTEGER,");
        sBuffer.append("_lock_uid TEXT,");
        sBuffer.append("_is_deleted INTEGER,");
        sBuffer.append("_is_team INTEGER,");
        sBuffer.append("_team_id INTEGER,");

        sBuffer.append("_modified TEXT,");

        sBuffer.append("_cursor TEXT,");
        sBuffer.append("_has_more INTEGER,");
        sBuffer.append("_neid INTEGER,");
        sBuffer.append("_path_type TEXT,");
        sBuffer.append("_share_to_personal INTEGER,");
        sBuffer.append("_from TEXT,");
        sBuffer.append("_prefix_neid TEXT,");
        sBuffer.append("_is_bookmark INTEGER,");
        sBuffer.append("_comment_num INTEGER,");
        sBuffer.append("_dir_type INTEGER,");
        sBuffer.append("_being_Edited INTEGER,");
        sBuffer.append("_version TEXT)");

        db.execSQL(sBuffer.toString());
    }

    /**
     * Called from both createTables and the version-26 upgrade step, so a change here affects both
     * paths. IF NOT EXISTS keeps the upgrade call from failing if the table is already present.
     */
    private void createOfflineTable(SQLiteDatabase db) {
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("CREATE TABLE IF NOT EXISTS offlinefile (");
        // _id is a plain INTEGER, not a primary key, so SQLite assigns no value and the code that
        // inserts must supply it.
        sBuffer.append("_id INTEGER, ");
        sBuffer.append("_uid STRING,");
        sBuffer.append("_name TEXT,");
        sBuffer.append("_online_path TEXT,");

        sBuffer.append("_offline_path TEXT,");
        sBuffer.append("_bytes INTEGER,");
        sBuffer.append("_hash TEXT,");
        sBuffer.append("_offline_time TEXT,");

        sBuffer.append("_path_type TEXT,");
        sBuffer.append("_is_dir INTEGER,");
        sBuffer.append("_rev TEXT,");

        sBuffer.append("_neid INTEGER,");
        sBuffer.append("_share_to_personal INTEGER,");
        sBuffer.append("_from TEXT,");
        sBuffer.append("_prefix_neid TEXT,");
        sBuffer.append("_refreshing_state INTEGER)");
        db.execSQL(sBuffer.toString());
    }

    /**
     * Part rows have their own autoincrement _id and are found through the non-unique index on
     * _tid, so several parts may share one _tid.
     */
    private void createPartTable(SQLiteDatabase db) {
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("CREATE TABLE IF NOT EXISTS part (");
        sBuffer.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sBuffer.append("_tid TEXT,");
        sBuffer.append("_uid TEXT,");
        sBuffer.append("_offset INTEGER,");
        sBuffer.append("_length INTEGER,");
        sBuffer.append("_progress INTEGER,");
        sBuffer.append("_seq INTEGER,");
        sBuffer.append("_hash TEXT)");

        db.execSQL(sBuffer.toString());
    }

    /**
     * There is no primary key, and the early columns lack the leading underscore the other tables
     * use, so queries must use exact names such as id, uid and state.
     */
    private void createTaskTable(SQLiteDatabase db) {
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("CREATE TABLE IF NOT EXISTS task (");
        sBuffer.append("id TXET, ");
        sBuffer.append("uid TEXT,");
        sBuffer.append("direction TEXT,");
        sBuffer.append("upload_base_url TEXT,");

        sBuffer.append("upload_name TEXT,");
        sBuffer.append("remote_url TEXT,");
        sBuffer.append("local_path TEXT,");
        sBuffer.append("rev TEXT,");

        sBuffer.append("position INTEGER,");
        sBuffer.append("length INTEGER,");
        sBuffer.append("state INTEGER,");
        sBuffer.append("time INTEGER,");
        sBuffer.append("error TEXT,");
        sBuffer.append("_neid INTEGER,");
        sBuffer.append("_path_type TEXT,");
        sBuffer.append("_share_to_personal INTEGER,");
        sBuffer.append("_from TEXT,");
        sBuffer.append("_prefix_neid TEXT,");
        sBuffer.append("_completed_time TEXT,");
        sBuffer.append("_hash TEXT,");
        sBuffer.append("is_online_task INTEGER,");
        sBuffer.append("is_folder_task INTEGER,");
        sBuffer.append("is_oldversion_download INTEGER,");
        sBuffer.append("version TEXT)");
        db.execSQL(sBuffer.toString());
    }

    /**
     * Both indexes are non-unique, so several task rows may share an id or a uid.
     */
    private void createTasksIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX " + Indexes.TASK_ID + " ON task (id)");
        db.execSQL("CREATE INDEX " + Indexes.TASK_UID + " ON task (uid)");
    }

    private void createTaskPartsIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX " + Indexes.PARTINFO_TID + " ON part (_tid)");
    }

    private void createOfflineFilesIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX " + Indexes.OFFLINE_TIME + " ON offlinefile (_offline_time)");
        db.execSQL("CREATE UNIQUE INDEX " + Indexes.OFFLINE_PATH + " ON offlinefile (_offline_path)");
    }

    /**
     * Five plain indexes back lookups and sorting by parent, order, name, bytes and modified time;
     * only the _path index is unique.
     */
    private void createMetadataIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX " + Indexes.METADATA_PARENT + " ON metadata (_parent)");
        db.execSQL("CREATE INDEX " + Indexes.METADATA_ORDER + " ON metadata (_order)");
        db.execSQL("CREATE INDEX " + Indexes.METADATA_NAME + " ON metadata (_name)");
        db.execSQL("CREATE INDEX " + Indexes.METADATA_BYTES + " ON metadata (_bytes)");
        db.execSQL("CREATE INDEX " + Indexes.METADATA_MODIFIED + " ON metadata (_modified)");
        db.execSQL("CREATE UNIQUE INDEX " + Indexes.METADATA_PATH
                + " ON metadata (_path)");
    }

    private void createFavoriteIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX " + Indexes.FAVORITE_PATH + " ON favorite (_path)");
        db.execSQL("CREATE INDEX " + Indexes.FAVORITE_UID + " ON favorite (_uid)");
        db.execSQL("CREATE INDEX " + Indexes.FAVORITE_LATEST_TIME + " ON favorite (_latest_time)");
        db.execSQL("CREATE INDEX " + Indexes.FAVORITE_CTIME + " ON favorite (_ctime)");

    }

}
