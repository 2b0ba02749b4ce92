/*
 * Deletes the selected files on the server and then mirrors the outcome in local records. exec
 * sends one deleteFiles request and, on code 200, walks the reply's success and failed arrays,
 * matching each path back to the selected FileEntity objects. Matched files are deleted locally
 * and collected in mClean, and successful deletions also drop any edit copy and flag the favorite.
 * post reports the code, both arrays and mClean on success, or the server message otherwise.
 */
package com.zalsatec.async.operation.remote;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;
import com.zalsatec.model.EditFile;
import com.zalsatec.model.Favorite;
import com.zalsatec.model.FileEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeleteFilesAO extends AbstractAsyncOperation {

    public interface OnDeleteFilesResult {
        void onDeleteFilesResult(int responseCode, JSONArray successList,
                                 JSONArray faildList, String message,
                                 ArrayList<FileEntity> cleanedFiles);
    }

    private JSONObject mJson;
    private OnDeleteFilesResult mListener;
    private BoxNetServer mBoxNetServer = new BoxNetServer();
    private List<FileEntity> mList;
    /**
     * Stays 0 when the request returns null, which steers post into its no-reply branch.
     */
    private int mResponseCode;
    private JSONArray mSuccessList;
    private JSONArray mFailedList;
    private boolean mIgnoreShare;
    /**
     * Files removed locally in this run; it is built only on code 200, so it is null on every
     * other path.
     */
    private ArrayList<FileEntity> mClean;

    public DeleteFilesAO(List<FileEntity> list, boolean ignore_share,
                         OnDeleteFilesResult listener) {
        mList = list;
        mIgnoreShare = ignore_share;
        mListener = listener;
    }

    @Override
    public IAsyncOperation.OperationPriority getPriority() {
        return IAsyncOperation.OperationPriority.USER;
    }

    @Override
    protected void exec() throws Exception {
        mJson = mBoxNetServer.deleteFiles(mList, mIgnoreShare);
        if (mJson != null) {
            // getInt throws if the code is missing, and exec lets that exception propagate.
            mResponseCode = mJson.getInt(RequestParser.RESPONSE_CODE);
            if (mResponseCode == 200) {
                // A missing "success" or "failed" array becomes an empty one, so the loops below
                // and the listener on success never see null.
                mSuccessList = mJson.optJSONArray("success");
                if (mSuccessList == null) {
                    mSuccessList = new JSONArray();
                }
                mFailedList = mJson.optJSONArray("failed");
                if (mFailedList == null) {
                    mFailedList = new JSONArray();
                }
                mClean = new ArrayList<>();
                List<FileEntity> select = mList;
                int length = mSuccessList.length();
                JSONObject o;
                String path;
                int i;
                FileEntity file;
                for (i = 0; i < length; i++) {
                    o = mSuccessList.optJSONObject(i);
                    // Success entries that are not objects or that have no "path" are skipped.
                    if (o != null && o.has("path")) {
                        path = o.optString("path");
                        // Every selected file is tested, so one reply entry can clean several
                        // files. When the entry has no neid, optInt falls back to the file's own
                        // neid and the test rests on the path alone; a reply path "/x/a.txt" with
                        // no neid matches both a selected "a.txt" and a selected "/x/a.txt".
                        for (FileEntity selected : select) {
                            file = selected;
                            // Server paths are matched by suffix. A reply that carries a neid
                            // matches only the entry with that neid, so "/a/b" does not also take
                            // a selected "/b".
                            if (path.endsWith(file.path) && o.optInt("neid", file.neid) == file.neid) {
                                // The local row goes first, then any edit copy and favorite
                                // recorded under the same path, path type and neid.
                                file.delete();
                                mClean.add(file);
                                EditFile editFile = EditFile.select(file.path, file.pathType, file.neid);
                                // EditFile.select may return null, and the edit copy is deleted
                                // only if it also exists.
                                if (editFile != null && editFile.exists()) {
                                    editFile.delete();
                                }
                                Favorite favorite = Favorite.select(file.path, file.pathType, file.neid);
                                if (favorite != null) {
                                    // The favorite is kept, but it is given state 2 and cleared
                                    // from recent browsing instead of being deleted.
                                    favorite.setState(2);
                                    favorite.recentBrowse = 0;
                                    favorite.update();
                                }
                            }
                        }
                    }
                }
                length = mFailedList.length();
                for (i = 0; i < length; i++) {
                    o = mFailedList.optJSONObject(i);
                    // Only failures with state 404 are applied: the server no longer has the file,
                    // so its local row is removed too, while other failures leave local data
                    // untouched.
                    int state = o.optInt("state");
                    path = o.optString("path");
                    if (state == 404) {
                        for (FileEntity selected : select) {
                            file = selected;
                            if (path.endsWith(file.path) && o.optInt("neid", file.neid) == file.neid) {
                                file.delete();
                                // Unlike successes, 404 cleanups leave edit copies and favorites
                                // as they are.
                                mClean.add(file);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            // Success is decided from mResponseCode, so a 200 reply reaches the listener with the
            // two arrays and mClean all non-null.
            if (mResponseCode == 200) {
                mListener.onDeleteFilesResult(mResponseCode, mSuccessList,
                        mFailedList, null, mClean);
            } else {
                if (mJson != null) {
                    // A non-200 reply passes its message from optString, which gives "" when the
                    // key is absent.
                    String message = mJson.optString("message");
                    mListener.onDeleteFilesResult(mResponseCode, null, null,
                            message, null);
                } else {
                    mListener.onDeleteFilesResult(0, null, null, null, null);
                }
            }
        }
    }
}
