/*
 * Represents one upload or download transfer task and keeps it as a row of the SQLite table "task"
 * through a shared DatabaseManager. The static select methods turn query rows into tasks, while
 * insert, update and delete write one task back, matching rows by id and uid, and for update also
 * by direction. In memory, a folder task holds sub-tasks whose completed and finished status roll
 * up recursively. Tasks also pass between components through a Parcel, where writeToParcel and the
 * Parcel constructor must keep the same field order, and the upgrade methods add columns to older
 * tables. Error messages and the database manager load when the class is first used, so the
 * application context must exist by then.
 */
package com.zalsatec.model.trans;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalsatec.AppContext;
import com.zalsatec.model.database.DatabaseManager;
import com.zalsatec.util.DynamicURI;
import com.zalsatec.util.FilePreviewUtil;
import com.zalsatec.util.tools.StringUtils;
import com.torlazo.zalsatec.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The COLUMN_ constants name the table columns; isSubTask, isNullTask, subTasks, rootTask and
 * isOfflineDeleted have no column and exist only in memory.
 */
public class TaskInfo implements Serializable, Parcelable {
    private static final long serialVersionUID = -3603105405072035053L;

    /**
     * Numeric direction codes; the direction column instead holds the Direction enum name, and
     * selectAll(uid, flag) maps 0 to D and any other value to U.
     */
    public final static int DOWNLOAD_TRANSPORT = 0;
    public final static int UPLOAD_TRANSPORT = 1;

    /**
     * Column names do not always match field names (remote_path is stored in "remote_url", several
     * carry a leading underscore), so queries should use these constants.
     */
    public final static String COLUMN_ID = "id";
    public final static String COLUMN_UID = "uid";
    public final static String COLUMN_DIRECTION = "direction";
    public final static String COLUMN_UPLOAD_BASE_URL = "upload_base_url";
    public final static String COLUMN_UPLOAD_NAME = "upload_name";
    public final static String COLUMN_REMOTE_PATH = "remote_url";
    public final static String COLUMN_LOCAL_PATH = "local_path";
    public final static String COLUMN_REV = "rev";
    public final static String COLUMN_VERSION = "version";
    public final static String COLUMN_POSITION = "position";
    public final static String COLUMN_LENGTH = "length";
    public final static String COLUMN_STATE = "state";
    public final static String COLUMN_TIME = "time";
    public final static String COLUMN_ERROR = "error";
    public final static String COLUMN_NEID = "_neid";
    public final static String COLUMN_PATH_TYPE = "_path_type";
    public final static String COLUMN_PREFIX_NEID = "_prefix_neid";
    public final static String COLUMN_SHARE_TO_PERSONAL = "_share_to_personal";
    public final static String COLUMN_FROM = "_from";
    public final static String COLUMN_COMPLETED_TIME = "_completed_time";
    public final static String COLUMN_HASH = "_hash";
    public final static String COLUMN_IS_ONLINE_TASK = "is_online_task";
    public final static String COLUMN_IS_FOLDER_TASK = "is_folder_task";
    public final static String COLUMN_IS_OLDVERSION_DOWNLOAD = "is_oldversion_download";

    /**
     * Shared database access used by select, insert, update and the delete methods; it is assigned
     * at the end of the static initializer.
     */
    private static DatabaseManager mDBManager;

    public static final String TABLE_NAME = "task";


    // 传输任务状态
    public final static class State {

        // 传输任务新建状态
        public static final int STATE_NEW = 0x00000001;
        // 传输任务已加入队列状态
        public static final int STATE_WAITING = 0x00000002;
        // 文件上传下载过程中状态
        public static final int STATE_WORKING = 0x00000004;
        // 传输任务暂停状态
        public static final int STATE_PAUSED = 0x00000008;
        // 传输任务已完成状态
        public static final int STATE_COMPLETED = 0x00000010;
        // 传输任务取消状态
        public static final int STATE_CANCELED = 0x00000020;
        // 传输任务失败状态
        public static final int STATE_FAILED = 0x00000040;
    }

    /**
     * User-facing error messages resolved once from app resources; they hold the text itself in
     * the locale active at class load, not resource ids.
     */
    public static final String TRANS_ERROR_PROTOCOL;
    public static final String TRANS_ERROR_NETWORK;
    public static final String TRANS_ERROR_TIMEOUT;
    public static final String TRANS_ERROR_ILLEGAL_STATE;
    public static final String TRANS_ERROR_SESSION;
    public static final String TRANS_ERROR_FILE_LENGTH;
    public static final String TRANS_ERROR_SPACE;
    public static final String TRANS_ERROR_WRITE_PERMISSION;
    public static final String TRANS_ERROR_FILE_NOT_FOUND;
    public static final String TRANS_ERROR_FILE_NOT_FOUND2;
    public static final String TRANS_ERROR_FILE_NOT_FOUND3;
    public static final String TRANS_ERROR_FILE_NOT_FOUND4;
    public static final String TRANS_ERROR_UPLOAD_PERMISSION;
    public static final String TRANS_ERROR_EMPTY_FILE;
    public static final String TRANS_ERROR_BOX_SPACE;
    public static final String TRANS_ERROR_ENT_SAPCE;
    public static final String TRANS_ERROR_CONTENT;
    public static final String TRANS_ERROR_FILE_STORE;
    public static final String TRANS_ERROR_UNKOWN;
    public static final String TRANS_ERROR_PATH_TOOLONG;
    public static final String TRANS_ERROR_LOCK_BY_OTHER;

    static {
        // Runs once, the first time the class is touched, so AppContext.getInstance() must already
        // return a live context; a later locale change does not refresh these strings.
        Resources res = AppContext.getInstance().getResources();
        TRANS_ERROR_PROTOCOL = res.getString(R.string.transport_error_protocol);
        TRANS_ERROR_NETWORK = res.getString(R.string.transport_error_network);
        TRANS_ERROR_TIMEOUT = res.getString(R.string.transport_error_timeout);
        TRANS_ERROR_ILLEGAL_STATE = res.getString(R.string.transport_error_illegal_state);
        TRANS_ERROR_SESSION = res.getString(R.string.transport_error_session);
        TRANS_ERROR_FILE_LENGTH = res.getString(R.string.transport_error_file_length);
        TRANS_ERROR_SPACE = res.getString(R.string.transport_error_space);
        TRANS_ERROR_WRITE_PERMISSION = res.getString(R.string.transport_error_write_permission);
        TRANS_ERROR_FILE_NOT_FOUND = res.getString(R.string.transport_error_file_not_found);
        TRANS_ERROR_FILE_NOT_FOUND2 = res.getString(R.string.transport_error_file_not_found2);
        TRANS_ERROR_FILE_NOT_FOUND3 = res.getString(R.string.transport_error_file_not_found3);
        TRANS_ERROR_FILE_NOT_FOUND4 = res.getString(R.string.transport_error_file_not_found4);
        TRANS_ERROR_UPLOAD_PERMISSION = res.getString(R.string.transport_error_upload_permission);
        TRANS_ERROR_EMPTY_FILE = res.getString(R.string.transport_error_empty_file);
        TRANS_ERROR_BOX_SPACE = res.getString(R.string.transport_error_box_space);
        TRANS_ERROR_ENT_SAPCE = res.getString(R.string.transport_error_ent_space);
        TRANS_ERROR_CONTENT = res.getString(R.string.transport_error_content);
        TRANS_ERROR_FILE_STORE = res.getString(R.string.transport_error_file_store);
        TRANS_ERROR_UNKOWN = res.getString(R.string.transport_error_unknown);
        TRANS_ERROR_PATH_TOOLONG = res.getString(R.string.transport_error_path_toolong);
        TRANS_ERROR_LOCK_BY_OTHER = res.getString(R.string.transport_error_lock_byother);
        // Assigned last, so an exception in any resource lookup above fails class initialization
        // before the manager is ever set.
        mDBManager = DatabaseManager.getInstance();
    }

    /**
     * Stored in the direction column by name, so rows hold "D" for downloads and "U" for uploads.
     */
    public enum Direction {
        D, U
    }

    /**
     * Row key together with uid (and direction in update); getFullFileName treats it as a file
     * path.
     */
    public String id;
    public String uid;
    public String direction;
    public String upload_base_url;
    public String upload_name;
    public String remote_path;
    public String local_path;
    public String rev;
    public String version;
    /**
     * position and length are progress counters; isCompleted counts a file task complete only when
     * both are nonzero and equal.
     */
    public long position;
    public long length;
    /**
     * Holds one of the State constants, each a separate bit; isFinished compares it with ==, so
     * only an exact single value matches.
     */
    public int state;
    public long time;
    public String error;
    public int neid;
    public String path_type;
    public boolean shareToPersonal;
    public String from;
    public String prefix_neid;
    public String completedTime;  // 任务完成时间
    public String hash; // 任务完成时文件hash code
    /**
     * Int flags: isCompleted takes the folder path only when isFolderTask is 1, while isFinished
     * takes the file path only when it is 0.
     */
    public int isOnlineTask;
    public int isFolderTask;
    public int is_oldversion_download;
    // 父子任务关系
    public boolean isSubTask;
    /**
     * A null task counts as completed in isCompleted and as finished on isFinished's folder path,
     * with no progress or sub-task check.
     */
    public boolean isNullTask;

    /**
     * Children of a folder task; never null after either constructor, but select, deepCopy and the
     * Parcel constructor all leave it empty.
     */
    public List<TaskInfo> subTasks;
    public TaskInfo rootTask;

    public boolean isOfflineDeleted;

    /**
     * 获取任务文件全名
     */
    public String getFullFileName() {
        String filename;
        // Without an upload_name the name comes from the path in id; otherwise upload_name is used
        // and the extension found in id is appended.
        if (TextUtils.isEmpty(upload_name)) {
            filename = StringUtils.extractFilename(id);
        } else {
            String extName = FilePreviewUtil.getFileExtension(id);

            // Example: upload_name "summary" with an id extension of "pdf" gives "summary.pdf"; an
            // empty extension returns upload_name unchanged.
            filename = TextUtils.isEmpty(extName) ? upload_name :
                    String.format("%1$s.%2$s", upload_name, extName);
        }
        return filename;
    }

    public String downloadFullUrl() {
        // Joins the versioned master URI, the fixed download route and the encoded remote_path,
        // then appends path_type, rev, from, neid and prefix_neid as query values in the form they
        // are stored; neid prints in decimal, so the default 0 gives "neid=0".
        String url = DynamicURI.getInstance().getMasterURIForVersion() + "/dl_router/databox/" +
                StringUtils.encodePath(remote_path) +
                "?path_type=" + path_type +
                "&rev=" + rev +
                "&from=" + from +
                "&neid=" + neid +
                "&prefix_neid=" + prefix_neid;
        return url;
    }

    /**
     * 传输任务是否已完成
     * <p/>
     * 若为正常下载任务，则判断该下载任务的length是否大于0、position是否大于0，且position与length是否相等
     * 若为文件夹下载任务，则判断其所有子任务是否均已完成
     */
    public boolean isCompleted() {
        boolean isCompleted;

        // A folder task with no sub-tasks is incomplete unless isNullTask is set; otherwise the
        // loop recurses into each child and stops at the first incomplete one.
        if (isFolderTask == 1) {
            if (isNullTask) {
                isCompleted = true;
            } else if (subTasks.size() == 0) {
                isCompleted = false;
            } else {
                isCompleted = true;
                for (TaskInfo tmpTask : subTasks) {
                    if (!tmpTask.isCompleted()) {
                        isCompleted = false;
                        break;
                    }
                }
            }
        } else {
            if (isNullTask) {
                isCompleted = true;
            } else if (length != 0 && position != 0 && length == position) {
                isCompleted = true;
            } else {
                isCompleted = false;
            }
        }

        return isCompleted;
    }

    public boolean isFinished() {
        boolean isFinished = false;
        if (isFolderTask == 0) {
            // A file task is finished when its state is COMPLETED or FAILED; NEW, WAITING,
            // WORKING, PAUSED and CANCELED give false, and isNullTask is not checked on this path.
            if (state == TaskInfo.State.STATE_COMPLETED || state == TaskInfo.State.STATE_FAILED) {
                isFinished = true;
            }
        } else {
            // Folder tasks follow the same roll-up as isCompleted: isNullTask wins, an empty child
            // list means not finished, and otherwise every child must report finished,
            // recursively.
            if (isNullTask) {
                isFinished = true;
            } else if (subTasks.size() == 0) {
                isFinished = false;
            } else {
                isFinished = true;
                for (TaskInfo tmpTask : subTasks) {
                    if (!tmpTask.isFinished()) {
                        isFinished = false;
                        break;
                    }
                }
            }
        }
        return isFinished;
    }

    public static List<TaskInfo> selectAll(String uid) {
        // Returns the user's tasks in both directions, oldest time first, since the order column
        // has no DESC.
        String selection = TaskInfo.COLUMN_UID + "=?";
        String[] selectionArgs = new String[]{uid};
        return select(selection, selectionArgs, null, null, TaskInfo.COLUMN_TIME, null);
    }


    public static List<TaskInfo> selectAll(String uid, int flag) {
        String selection = TaskInfo.COLUMN_UID + "=? AND " + TaskInfo.COLUMN_DIRECTION + "=?";
        // flag 0 selects downloads ("D"); any other value, such as 1 or 2, selects uploads ("U").
        // Newest completion time comes first; the column was added as Text, so rows sort by string
        // comparison.
        String[] selectionArgs = new String[]{uid, flag == 0 ? Direction.D.name() : Direction.U.name()};
        String orderBy = COLUMN_COMPLETED_TIME+" DESC";
        return select(selection, selectionArgs, null, null, orderBy, null);
    }

    /**
     * 查询指定uid下的下载任务
     */
    public static List<TaskInfo> selectAllDownloadTask(String uid) {
        String selection = TaskInfo.COLUMN_UID + "=? AND " + TaskInfo.COLUMN_DIRECTION + "=?";
        String[] selectionArgs = new String[]{uid, Direction.D.name()};
        // No order is requested, so rows come back in whatever order SQLite returns.
        return select(selection, selectionArgs, null, null, null, null);
    }

    public static TaskInfo select(String id, String uid) {
        String selection = TaskInfo.COLUMN_ID + "=? AND " + TaskInfo.COLUMN_UID + "=?";
        String[] selectionArgs = new String[]{id, uid};
        List<TaskInfo> results = select(selection, selectionArgs, null, null, null, null);
        // Returns null when no row matches, and only the first row when several do.
        return results.size() == 0 ? null : results.get(0);
    }

    public static TaskInfo select(String id, String flag, String uid) {
        String selection = TaskInfo.COLUMN_ID + "=? AND " + TaskInfo.COLUMN_DIRECTION + "=? AND " + TaskInfo.COLUMN_UID + "=?";
        // flag is compared with the direction column as is, so it must be a Direction name such as
        // "D" or "U", not an int code.
        String[] selectionArgs = new String[]{id, flag, uid};
        List<TaskInfo> results = select(selection, selectionArgs, null, null, null, null);
        return results.size() == 0 ? null : results.get(0);
    }

    public static List<TaskInfo> select(String selection, String[] selectionArgs, String groupBy,
                                        String having, String orderBy, String limit) {
        // A null column list fetches every column, which the loop below reads by name.
        Cursor cursor = mDBManager.query(TABLE_NAME, null, selection, selectionArgs, groupBy,
                having, orderBy, limit);
        List<TaskInfo> tasks = new ArrayList<TaskInfo>();
        while (cursor.moveToNext()) {
            // Each row starts from the constructor defaults; isOnlineTask is not read from the row
            // and stays 0, and the sub-task fields stay empty.
            TaskInfo task = new TaskInfo();
            task.id = cursor.getString(cursor.getColumnIndex(TaskInfo.COLUMN_ID));
            task.uid = cursor.getString(cursor.getColumnIndex(TaskInfo.COLUMN_UID));
            task.direction = cursor.getString(cursor.getColumnIndex(TaskInfo.COLUMN_DIRECTION));
            task.upload_base_url = cursor.getString(cursor.getColumnIndex(TaskInfo.COLUMN_UPLOAD_BASE_URL));
            task.upload_name = cursor.getString(cursor.getColumnIndex(TaskInfo.COLUMN_UPLOAD_NAME));
            task.remote_path = cursor.getString(cursor.getColumnIndex(TaskInfo.COLUMN_REMOTE_PATH));
            task.local_path = cursor.getString(cursor.getColumnIndex(TaskInfo.COLUMN_LOCAL_PATH));
            task.rev = cursor.getString(cursor.getColumnIndex(TaskInfo.COLUMN_REV));
            task.position = cursor.getLong(cursor.getColumnIndex(TaskInfo.COLUMN_POSITION));
            task.length = cursor.getLong(cursor.getColumnIndex(TaskInfo.COLUMN_LENGTH));
            task.state = cursor.getInt(cursor.getColumnIndex(TaskInfo.COLUMN_STATE));
            task.time = cursor.getLong(cursor.getColumnIndex(TaskInfo.COLUMN_TIME));
            task.error = cursor.getString(cursor.getColumnIndex(TaskInfo.COLUMN_ERROR));
            task.neid = cursor.getInt(cursor.getColumnIndex(TaskInfo.COLUMN_NEID));
            task.path_type = cursor.getString(cursor.getColumnIndex(TaskInfo.COLUMN_PATH_TYPE));
            // The stored integer becomes a boolean: any nonzero value is true.
            task.shareToPersonal = cursor.getInt(cursor.getColumnIndex(TaskInfo.COLUMN_SHARE_TO_PERSONAL)) != 0;
            task.from = cursor.getString(cursor.getColumnIndex(TaskInfo.COLUMN_FROM));
            task.prefix_neid = cursor.getString(cursor.getColumnIndex(TaskInfo.COLUMN_PREFIX_NEID));
            task.completedTime = cursor.getString(cursor.getColumnIndex(TaskInfo.COLUMN_COMPLETED_TIME));
            task.hash = cursor.getString(cursor.getColumnIndex(TaskInfo.COLUMN_HASH));
            task.isFolderTask = cursor.getInt(cursor.getColumnIndex(TaskInfo.COLUMN_IS_FOLDER_TASK));
            task.is_oldversion_download = cursor.getInt(cursor.getColumnIndex(TaskInfo.COLUMN_IS_OLDVERSION_DOWNLOAD));
            task.version = cursor.getString(cursor.getColumnIndex(TaskInfo.COLUMN_VERSION));

            tasks.add(task);
        }
        // Closed only after every row is copied; the returned objects keep no link to the cursor.
        cursor.close();
        return tasks;
    }

    public void insert() {
        // Writes id, uid, direction, the creation time and the other persisted columns;
        // isOnlineTask is not written.
        ContentValues values = new ContentValues();
        values.put(TaskInfo.COLUMN_ID, id);
        values.put(TaskInfo.COLUMN_UID, uid);
        values.put(TaskInfo.COLUMN_DIRECTION, direction);
        values.put(TaskInfo.COLUMN_UPLOAD_BASE_URL, upload_base_url);
        values.put(TaskInfo.COLUMN_UPLOAD_NAME, upload_name);
        values.put(TaskInfo.COLUMN_REMOTE_PATH, remote_path);
        values.put(TaskInfo.COLUMN_LOCAL_PATH, local_path);
        values.put(TaskInfo.COLUMN_REV, rev);
        values.put(TaskInfo.COLUMN_POSITION, position);
        values.put(TaskInfo.COLUMN_LENGTH, length);
        values.put(TaskInfo.COLUMN_STATE, state);
        values.put(TaskInfo.COLUMN_TIME, time);
        values.put(TaskInfo.COLUMN_ERROR, error);
        values.put(TaskInfo.COLUMN_NEID, neid);
        values.put(TaskInfo.COLUMN_PATH_TYPE, path_type);
        // SQLite keeps the boolean as 1 or 0, and select turns it back into a boolean with != 0.
        values.put(TaskInfo.COLUMN_SHARE_TO_PERSONAL, shareToPersonal);
        values.put(TaskInfo.COLUMN_FROM, from);
        values.put(TaskInfo.COLUMN_PREFIX_NEID, prefix_neid);
        values.put(TaskInfo.COLUMN_COMPLETED_TIME, completedTime);
        values.put(TaskInfo.COLUMN_HASH, hash);
        values.put(TaskInfo.COLUMN_IS_FOLDER_TASK, isFolderTask);
        values.put(TaskInfo.COLUMN_IS_OLDVERSION_DOWNLOAD, is_oldversion_download);
        values.put(TaskInfo.COLUMN_VERSION, version);
        mDBManager.insert(TABLE_NAME, values);
    }

    public void update() {
        // Matches on id, direction and uid, so an upload and a download sharing an id are updated
        // separately.
        String selection = TaskInfo.COLUMN_ID + "=? AND " + TaskInfo.COLUMN_DIRECTION + "=? AND " + TaskInfo.COLUMN_UID +
                "=?";
        String[] selectionArgs = new String[]{id, direction, uid};
        // id, uid, direction and time are not written, so the key and the original creation time
        // survive every update.
        ContentValues values = new ContentValues();
        values.put(TaskInfo.COLUMN_UPLOAD_BASE_URL, upload_base_url);
        values.put(TaskInfo.COLUMN_UPLOAD_NAME, upload_name);
        values.put(TaskInfo.COLUMN_REMOTE_PATH, remote_path);
        values.put(TaskInfo.COLUMN_LOCAL_PATH, local_path);
        values.put(TaskInfo.COLUMN_REV, rev);
        values.put(TaskInfo.COLUMN_POSITION, position);
        values.put(TaskInfo.COLUMN_LENGTH, length);
        values.put(TaskInfo.COLUMN_STATE, state);
        values.put(TaskInfo.COLUMN_ERROR, error);
        values.put(TaskInfo.COLUMN_NEID, neid);
        values.put(TaskInfo.COLUMN_PATH_TYPE, path_type);
        values.put(TaskInfo.COLUMN_SHARE_TO_PERSONAL, shareToPersonal);
        values.put(TaskInfo.COLUMN_FROM, from);
        values.put(TaskInfo.COLUMN_PREFIX_NEID, prefix_neid);
        values.put(TaskInfo.COLUMN_COMPLETED_TIME, completedTime);
        values.put(TaskInfo.COLUMN_HASH, hash);
        values.put(TaskInfo.COLUMN_IS_FOLDER_TASK, isFolderTask);
        values.put(TaskInfo.COLUMN_IS_OLDVERSION_DOWNLOAD, is_oldversion_download);
        values.put(TaskInfo.COLUMN_VERSION, version);
        mDBManager.update(TABLE_NAME, values, selection, selectionArgs);
    }

    public void delete() {
        // Matches only id and uid, so it removes the rows of both directions when an upload and a
        // download share the id.
        String selection = TaskInfo.COLUMN_ID + "=? AND " + TaskInfo.COLUMN_UID + "=?";
        String[] selectionArgs = new String[]{id, uid};
        mDBManager.delete(TABLE_NAME, selection, selectionArgs);
    }

    /**
     * 删除指定uid下的所有下载任务
     */
    public static void deleteAllDownloadTask(String uid) {
        String selection = TaskInfo.COLUMN_UID + "=? AND " + TaskInfo.COLUMN_DIRECTION + "=?";
        // Removes only the user's rows with direction "D"; uploads stay.
        String[] selectionArgs = new String[]{uid, Direction.D.name()};
        mDBManager.delete(TABLE_NAME, selection, selectionArgs);
    }

    /**
     * 复制任务
     */
    public TaskInfo deepCopy() {
        // Copies every scalar field, isOnlineTask included; subTasks, isSubTask, isNullTask,
        // rootTask and isOfflineDeleted keep the constructor defaults, so the copy has no children
        // and no parent.
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.id = id;
        taskInfo.direction = direction;
        taskInfo.upload_base_url = upload_base_url;
        taskInfo.upload_name = upload_name;
        taskInfo.remote_path = remote_path;
        taskInfo.local_path = local_path;
        taskInfo.rev = rev;
        taskInfo.position = position;
        taskInfo.length = length;
        taskInfo.state = state;
        taskInfo.time = time;
        taskInfo.error = error;
        taskInfo.uid = uid;
        taskInfo.neid = neid;
        taskInfo.path_type = path_type;
        taskInfo.shareToPersonal = shareToPersonal;
        taskInfo.from = from;
        taskInfo.prefix_neid = prefix_neid;
        taskInfo.completedTime = completedTime;
        taskInfo.hash = hash;
        taskInfo.isOnlineTask = isOnlineTask;
        taskInfo.isFolderTask = isFolderTask;
        taskInfo.version = version;
        taskInfo.is_oldversion_download = is_oldversion_download;
        return taskInfo;
    }

    /**
     * String fields start as "", except id, uid and direction, which stay null until set; time is
     * the creation moment in epoch milliseconds and state starts at STATE_NEW.
     */
    public TaskInfo() {
        this.upload_base_url = "";
        this.upload_name = "";
        this.remote_path = "";
        this.local_path = "";
        this.rev = "";
        this.position = 0;
        this.length = 0;
        this.state = State.STATE_NEW;
        this.time = System.currentTimeMillis();
        this.error = "";
        this.neid = 0;
        this.path_type = "";
        this.from = "";
        this.prefix_neid = "";
        this.completedTime = "";
        this.hash = "";
        this.isOnlineTask = 0;
        this.isFolderTask = 0;
        this.is_oldversion_download = 0;
        this.version = "";
        this.isSubTask = false;
        this.isNullTask = false;
        this.subTasks = new ArrayList<TaskInfo>();
        // shareToPersonal defaults to true, unlike the other flags.
        this.shareToPersonal = true;
        this.isOfflineDeleted = false;
    }

    public TaskInfo(Parcel parcel) {
        // Sets the defaults first so fields that are not parceled, such as error and the sub-task
        // fields, get the same values as with the plain constructor.
        this.upload_base_url = "";
        this.upload_name = "";
        this.remote_path = "";
        this.local_path = "";
        this.rev = "";
        this.position = 0;
        this.length = 0;
        this.state = State.STATE_NEW;
        this.time = System.currentTimeMillis();
        this.error = "";
        this.neid = 0;
        this.path_type = "";
        this.from = "";
        this.prefix_neid = "";
        this.completedTime = "";
        this.hash = "";
        this.isOnlineTask = 0;
        this.isFolderTask = 0;
        this.is_oldversion_download = 0;
        this.version = "";
        this.isSubTask = false;
        this.isNullTask = false;
        this.subTasks = new ArrayList<TaskInfo>();
        this.shareToPersonal = true;
        this.isOfflineDeleted = false;

        // Reads must follow the exact order and types of writeToParcel; a field added to one but
        // not the other shifts every later value.
        this.id = parcel.readString();
        this.uid = parcel.readString();
        this.direction = parcel.readString();
        this.upload_base_url = parcel.readString();
        this.upload_name = parcel.readString();
        this.remote_path = parcel.readString();
        this.local_path = parcel.readString();
        this.rev = parcel.readString();
        this.position = parcel.readLong();
        this.length = parcel.readLong();
        this.state = parcel.readInt();
        this.time = parcel.readLong();
        this.neid = parcel.readInt();
        this.path_type = parcel.readString();
        // Reads the byte written for shareToPersonal; any nonzero value is true.
        this.shareToPersonal = parcel.readByte() == 0 ? false : true;
        this.from = parcel.readString();
        this.prefix_neid = parcel.readString();
        this.completedTime = parcel.readString();
        this.hash = parcel.readString();
        this.isOnlineTask = parcel.readInt();
        this.isFolderTask = parcel.readInt();
        this.is_oldversion_download = parcel.readInt();
        this.version = parcel.readString();
    }

    /**
     * Required by Parcelable; Android uses it to rebuild single TaskInfo objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<TaskInfo> CREATOR = new Creator<TaskInfo>() {
        @Override
        public TaskInfo[] newArray(int size) {
            return new TaskInfo[size];
        }

        @Override
        public TaskInfo createFromParcel(Parcel source) {
            return new TaskInfo(source);
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the format read back by TaskInfo(Parcel); error, isSubTask, isNullTask,
        // subTasks, rootTask and isOfflineDeleted are not written.
        dest.writeString(id);
        dest.writeString(uid);
        dest.writeString(direction);
        dest.writeString(upload_base_url);
        dest.writeString(upload_name);
        dest.writeString(remote_path);
        dest.writeString(local_path);
        dest.writeString(rev);
        dest.writeLong(position);
        dest.writeLong(length);
        dest.writeInt(state);
        dest.writeLong(time);
        dest.writeInt(neid);
        dest.writeString(path_type);
        // Written as 1 or 0 because the boolean is sent as a byte.
        dest.writeByte((byte) (shareToPersonal ? 1 : 0));
        dest.writeString(from);
        dest.writeString(prefix_neid);
        dest.writeString(completedTime);
        dest.writeString(hash);
        dest.writeInt(isOnlineTask);
        dest.writeInt(isFolderTask);
        dest.writeInt(is_oldversion_download);
        dest.writeString(version);
    }

    public static void upgradeVersion11(SQLiteDatabase db) {
        // Each upgrade appends columns with ALTER TABLE ADD COLUMN; rows that already exist get
        // NULL in the new column.
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + TaskInfo.COLUMN_UPLOAD_BASE_URL + " Text");
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + TaskInfo.COLUMN_UPLOAD_NAME + " Text");
    }

    public static void upgradeVersionTo19(SQLiteDatabase db) {
        // SQLite rejects a column that already exists, so these statements throw if they run twice
        // against the same table.
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + TaskInfo.COLUMN_NEID + " Integer");
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + TaskInfo.COLUMN_PATH_TYPE + " Text");
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + TaskInfo.COLUMN_SHARE_TO_PERSONAL + " Integer");
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + TaskInfo.COLUMN_FROM + " Integer");
    }

    public static void upgradeVersionTo20(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + TaskInfo.COLUMN_PREFIX_NEID + " Text");
    }

    public static void upgradeVersionTo22(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + TaskInfo.COLUMN_COMPLETED_TIME + " Text");
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + TaskInfo.COLUMN_HASH + " Text");
    }

    public static void upgradeVersionTo23(SQLiteDatabase db) {
        try {
            // Any failure, such as a column that already exists, is caught and only printed, so
            // the upgrade that calls this goes on.
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + TaskInfo.COLUMN_IS_ONLINE_TASK + " Integer");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void upgradeVersionTo26(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + TaskInfo.COLUMN_IS_FOLDER_TASK + " Integer");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void upgradeVersionTo30(SQLiteDatabase db) {
        try {
            // Both statements share one try block, so if the first column fails to add, the second
            // is not attempted.
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + TaskInfo.COLUMN_IS_OLDVERSION_DOWNLOAD + " Integer");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + TaskInfo.COLUMN_VERSION + " Text");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
