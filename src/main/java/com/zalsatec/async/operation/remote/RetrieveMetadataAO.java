/*
 * Fetches the listing of a folder, or the metadata of a single favorite, from the server, turns
 * the reply into a list of FileEntity objects and hands that list to a listener. The target is
 * given in one of three ways: a folder entity, a path with a path type, or a favorite. init sets
 * the shared paging, sorting and listener fields for all three. exec makes the call and parses the
 * reply in the same background step, optionally storing the folder and its children in the local
 * database. post then reports the response code with the list, and isSame lets the engine spot a
 * repeated request for the same folder and offset.
 */
package com.zalsatec.async.operation.remote;

import android.util.Log;

import com.zalsatec.Constants;
import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;
import com.zalsatec.model.Favorite;
import com.zalsatec.model.FileEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RetrieveMetadataAO extends AbstractAsyncOperation {

    /**
     * When true, isSame can match duplicate requests and processResult saves a folder listing to
     * the database. Only the nine-argument path constructor can turn it off.
     */
    private boolean mCheckSame = true; // 默认检查相同操作
    private IBoxNetServer mBoxNetServer = new BoxNetServer();
    private String mPath;
    private String mPathType;
    private FileEntity mFolder;
    private Favorite mFavoriteFile;
    private int mOffset;
    private int mLimit;
    private String mSort;
    private String mOrderby;
    private OnRetrieveMetadataResult mListener;
    private boolean mIsDirOnly;
    private JSONObject mJson;
    /**
     * Parsed result. Index 0 is the requested folder or favorite itself, and for a listing the
     * children follow in the reply's order. It stays null unless the reply code is 200.
     */
    private List<FileEntity> mRetFilesList;

    public RetrieveMetadataAO(FileEntity folder, int offset, int limit, String sort, String orderby, boolean isDirOnly, OnRetrieveMetadataResult listener) {
        this.mFolder = folder;
        init(offset, limit, sort, orderby, isDirOnly, listener);
    }

    public RetrieveMetadataAO(String path, String pathType, int offset, int limit,
                              String sort, String orderby, boolean isDirOnly, OnRetrieveMetadataResult listener) {
        this.mPath = path;
        this.mPathType = pathType;
        init(offset, limit, sort, orderby, isDirOnly, listener);
    }

    public RetrieveMetadataAO(String path, String pathType, int offset, int limit,
                              String sort, String orderby, boolean isDirOnly, boolean checkSame, OnRetrieveMetadataResult listener) {
        this.mCheckSame = checkSame;
        this.mPath = path;
        this.mPathType = pathType;
        init(offset, limit, sort, orderby, isDirOnly, listener);
    }

    /**
     * Offset and limit of -1 and null sort fields fill the shared fields, since the favorite
     * branch of exec does not send them.
     */
    public RetrieveMetadataAO(Favorite file, OnRetrieveMetadataResult listener) {
        this.mFavoriteFile = file;
        init(-1, -1, null, null, false, listener);
    }

    private void init(int offset, int limit, String sort, String orderby, boolean isDirOnly, OnRetrieveMetadataResult listener) {
        this.mOffset = offset;
        this.mLimit = limit;
        this.mSort = sort;
        this.mOrderby = orderby;
        this.mIsDirOnly = isDirOnly;
        this.mListener = listener;
    }

    @Override
    protected void exec() throws Exception {
        String path, pathType;
        // path and pathType are used only in the debug log line below. Each is taken from the
        // folder first, then from the path fields, then from the favorite.
        path = mFolder == null ? mPath : mFolder.path;
        path = path == null ? mFavoriteFile.path : path;
        pathType = mFolder == null ? mPathType : mFolder.pathType;
        pathType = pathType == null ? mFavoriteFile.pathType : pathType;
        Log.d("ZalsaTec:Metadata", "Metadata: Path:" + path + ",PathType:" + pathType + ",offset:" + mOffset + ",limit:" + mLimit);
        // Branch order matters: a favorite wins over a folder, and a folder wins over a plain
        // path, whichever fields are set.
        if (mFavoriteFile != null) {
            mJson = mBoxNetServer.retrieveMetadata(mFavoriteFile);
        } else if (mFolder != null) {
            mJson = mBoxNetServer.retrieveMetadata(mFolder, mOffset, mLimit, mSort, mOrderby, mIsDirOnly);
        } else {
            mJson = mBoxNetServer.retrieveMetadata(mPath, mPathType, mOffset, mLimit, mSort, mOrderby, mIsDirOnly);
        }
        // Parsing runs here on the exec side, so post only reads mRetFilesList.
        processResult(mJson);
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            if (mJson != null) {
                // The code comes from the raw reply. files is null whenever that code was not 200,
                // even though a reply exists.
                mListener.onRetrieveMetadataResult(mJson.optInt(RequestParser.RESPONSE_CODE), mRetFilesList);
            } else {
                mListener.onRetrieveMetadataResult(0, null);
            }
        }
    }

    @Override
    public int isSame(IAsyncOperation asyncOperation) {
        int result = -1;
        if (mCheckSame && asyncOperation != null && asyncOperation instanceof RetrieveMetadataAO) {
            RetrieveMetadataAO other = (RetrieveMetadataAO) asyncOperation;
            if (other.mFolder != null && mFolder != null) {
                if (other.mFolder.path.equals(mFolder.path) && other.mFolder.pathType.equals(mFolder.pathType) &&
                        other.mFolder.neid == mFolder.neid && other.mOffset == mOffset) {
                    result = 0;
                }
            } else if (other.mPath != null && mPathType != null) {
                if (other.mPath.equals(mPath) && other.mPathType.equals(mPathType) && other.mOffset == mOffset) {
                    result = 0;
                }
            }
        }
        return result;
    }

    @Override
    public IAsyncOperation.OperationPriority getPriority() {
        return IAsyncOperation.OperationPriority.USER;
    }

    /**
     * Only a reply with code 200 fills mRetFilesList. Any other code, or a null reply, leaves it
     * unchanged.
     */
    private void processResult(JSONObject json) {
        if (json != null) {
            if (mJson.optInt(RequestParser.RESPONSE_CODE) == 200) {
                List<FileEntity> files = new ArrayList<FileEntity>();
                // current folder
                FileEntity currentFolder = FileEntity.fromJson(json);
                // A path type given by the caller overrides the one parsed from the reply. Folder
                // and favorite requests leave mPathType null, so they keep the parsed value.
                if (mPathType != null) {
                    currentFolder.pathType = mPathType;
                }
                files.add(currentFolder);
                // A favorite reply yields a single entry. It is computed but gets no children and
                // is not saved to the database.
                if (mFavoriteFile != null) {
                    currentFolder.compute();
                    mRetFilesList = files;
                } else {
                    // sub files
                    JSONArray ja = json.optJSONArray("content");
                    // Without a content array, the list holds only the folder and nothing is
                    // saved.
                    if (ja == null) {
                        mRetFilesList = files;
                    } else {
                        int length = ja.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject js = ja.optJSONObject(i);
                            FileEntity subFile = FileEntity.fromJson(js);
                            files.add(subFile);
                        }
                        mRetFilesList = files;
                        // Database saving is tied to mCheckSame, so requests built with checkSame
                        // false never write the listing.
                        if (mCheckSame) {
                            saveFilesToDb();
                        }
                    }
                }

            }
        }
    }

    /**
     * Writes the listing to the local database, folder first and then each child. For entries
     * already stored, some fields are first copied from the stored row, so the save keeps those
     * values instead of the ones parsed from the reply.
     */
    private void saveFilesToDb() {
        if (mRetFilesList != null) {
            FileEntity fe = mRetFilesList.get(0); // current folder
            FileEntity fef = FileEntity.select(fe.path, fe.pathType, fe.neid);
            if (fef != null) {
                // cursor and hasMore come from the stored folder row, so they survive the refresh.
                fe.cursor = fef.cursor;
                fe.hasMore = fef.hasMore;
            }
            fe.compute();
            fe.saveOrUpdate();
            int length = mRetFilesList.size();
            // Starts at 1 because index 0 is the folder, already saved above.
            for (int i = 1; i < length; i++) {
                FileEntity f = mRetFilesList.get(i);
                if ((!f.isDir)) {
                    // Comment counts are carried over only for files, not folders, and only when
                    // FILE_COMMENT is on.
                    if (Constants.FILE_COMMENT) {
                        fef = FileEntity.select(f.path, f.pathType, f.neid);
                        if (fef != null) {
                            f.commentNum = fef.commentNum;
                        }
                    }
                }
                // compute runs on every child before saving, whether or not it matched a stored
                // row.
                f.compute();
                f.saveOrUpdate();
            }
        }
    }

    /**
     * Callback with the reply's response code and the parsed list. files is null when there was no
     * reply (code 0) and for any code other than 200.
     */
    public interface OnRetrieveMetadataResult {
        void onRetrieveMetadataResult(int responseCode, List<FileEntity> files);
    }
}
