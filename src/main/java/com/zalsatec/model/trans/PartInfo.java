/*
 * Stores one block of a chunked file transfer as a row of the part table, keyed by transfer id,
 * user id and sequence number. It also carries the same data across Parcel and Java serialization.
 * The static queries build lists of parts from cursor rows, while insert and update write an
 * instance's fields back through the shared DatabaseManager. A caller can load a transfer's parts
 * with selectAll, call update after changing a part and remove them all with deleteAll.
 * isCompleted tells whether a block's progress has reached its length.
 */
package com.zalsatec.model.trans;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalsatec.model.database.DatabaseManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 传输文件进度模型
 */
public class PartInfo implements Serializable, Parcelable {
    /**
     * 4 × 1024 × 1024 = 4,194,304 bytes.
     */
    public static final long FILE_BLOCK_SIZE = 4 * 1024 * 1024;
    private static final long serialVersionUID = -8145425632796640226L;

    /**
     * Table and column names form the stored schema; a renamed column is no longer found by the
     * name lookups in select.
     */
    public static final String TABLE_NAME = "part";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TID = "_tid";
    public static final String COLUMN_UID = "_uid";
    public static final String COLUMN_OFFSET = "_offset";
    public static final String COLUMN_LENGTH = "_length";
    public static final String COLUMN_PROGRESS = "_progress";
    public static final String COLUMN_SEQ = "_seq";
    public static final String COLUMN_HASH = "_hash";

    /**
     * Rebuilds instances through the Parcel constructor, which must read fields in the same order
     * as writeToParcel writes them.
     */
    public static final Parcelable.Creator<PartInfo> CREATOR = new Parcelable.Creator<PartInfo>() {
        @Override
        public PartInfo[] newArray(int size) {
            return new PartInfo[size];
        }

        @Override
        public PartInfo createFromParcel(Parcel source) {
            return new PartInfo(source);
        }
    };

    private static DatabaseManager mDBManager = DatabaseManager.getInstance();

    public int id;
    public String tid;
    public String uid;
    public long offset;
    public long length;
    /**
     * Starts at 0; isCompleted treats zero progress as incomplete.
     */
    public long progress = 0;
    public int seq;
    public String hash;

    public PartInfo() {
    }

    /**
     * Reads id, tid, uid, offset, length, progress, seq and hash in that order, mirroring
     * writeToParcel.
     */
    public PartInfo(Parcel in) {
        this.id = in.readInt();
        this.tid = in.readString();
        this.uid = in.readString();
        this.offset = in.readLong();
        this.length = in.readLong();
        this.progress = in.readLong();
        this.seq = in.readInt();
        this.hash = in.readString();
    }

    public static List<PartInfo> selectAll(String tid, String uid) {
        String selection = COLUMN_UID + "=? AND " + COLUMN_TID + "=?";
        // Arguments run uid first, then tid, to match the order of the placeholders.
        String[] selectionArgs = new String[]{uid, tid};
        // Rows come back in _id order.
        String orderBy = COLUMN_ID;

        return select(selection, selectionArgs, null, null, orderBy, null);
    }

    public static List<PartInfo> select(String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        Cursor cursor = mDBManager.query(TABLE_NAME, null, selection, selectionArgs, groupBy, having, orderBy, limit);
        List<PartInfo> info = new ArrayList<PartInfo>();

        // No matching rows yields an empty list, not null.
        while (cursor.moveToNext()) {
            PartInfo mPartInfo = new PartInfo();
            mPartInfo.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
            mPartInfo.tid = cursor.getString(cursor.getColumnIndex(COLUMN_TID));
            mPartInfo.uid = cursor.getString(cursor.getColumnIndex(COLUMN_UID));
            mPartInfo.offset = cursor.getLong(cursor.getColumnIndex(COLUMN_OFFSET));
            mPartInfo.length = cursor.getLong(cursor.getColumnIndex(COLUMN_LENGTH));
            mPartInfo.progress = cursor.getLong(cursor.getColumnIndex(COLUMN_PROGRESS));
            mPartInfo.seq = cursor.getInt(cursor.getColumnIndex(COLUMN_SEQ));
            mPartInfo.hash = cursor.getString(cursor.getColumnIndex(COLUMN_HASH));

            info.add(mPartInfo);
        }

        cursor.close();

        return info;
    }

    public void insert() {
        // The id column is left out, so the stored _id is not taken from this instance's id field.
        ContentValues v = new ContentValues();
        v.put(COLUMN_TID, this.tid);
        v.put(COLUMN_UID, this.uid);
        v.put(COLUMN_OFFSET, this.offset);
        v.put(COLUMN_LENGTH, this.length);
        v.put(COLUMN_PROGRESS, this.progress);
        v.put(COLUMN_SEQ, this.seq);
        v.put(COLUMN_HASH, this.hash);
        mDBManager.insert(TABLE_NAME, v);
    }

    public void update() {
        // Rows are matched by sequence number, transfer and user rather than by _id, so id need
        // not be loaded; if no row matches, nothing is written.
        String whereClause = COLUMN_SEQ + "=? AND " + COLUMN_TID + "=? AND " + COLUMN_UID + "=?";
        String[] whereArgs = new String[]{Integer.toString(this.seq), this.tid, this.uid};
        // Only offset, length, progress and hash change; tid, uid and seq identify the row.
        ContentValues v = new ContentValues();
        v.put(COLUMN_OFFSET, this.offset);
        v.put(COLUMN_LENGTH, this.length);
        v.put(COLUMN_PROGRESS, this.progress);
        v.put(COLUMN_HASH, this.hash);

        mDBManager.update(TABLE_NAME, v, whereClause, whereArgs);
    }

    public static void deleteAll(String tid, String uid) {
        // Removes every part of one transfer for one user.
        String whereClause = COLUMN_UID + "=? AND " + COLUMN_TID + "=?";
        String[] whereArgs = new String[]{uid, tid};

        mDBManager.delete(TABLE_NAME, whereClause, whereArgs);
    }

    public boolean isCompleted() {
        // Equal non-zero values count as done: length 4,194,304 with progress 4,194,304 gives
        // true, while 0 and 0 give false, so an empty block never reports completion.
        return this.length != 0 && this.progress != 0 && this.length == this.progress;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.tid);
        dest.writeString(this.uid);
        dest.writeLong(this.offset);
        dest.writeLong(this.length);
        dest.writeLong(this.progress);
        dest.writeInt(this.seq);
        dest.writeString(this.hash);
    }

    public static void upgradeVersion10(SQLiteDatabase db) {
        // Deletes the table and all its rows; no replacement table is created here.
        db.execSQL("DROP TABLE " + TABLE_NAME);
    }
}
