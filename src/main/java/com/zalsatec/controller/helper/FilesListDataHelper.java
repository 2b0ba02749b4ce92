/*
 * Loads and keeps in sync the file list of a folder, reading from a local store, a remote metadata
 * service, or both, and reports results, errors and sync completion to one listener. Every fetch
 * is wrapped in an operation object and submitted to AsyncOperationEngine, so results arrive later
 * through callbacks. When caching is on, remote results for the first page are stored, and the
 * displayed list is then re-read from the local store. Pages of the root folder are collected so
 * that the root can be synced. The local sort order is fixed by resetSort, but remote requests
 * read the sort preferences again on each call.
 */
package com.zalsatec.controller.helper;

import android.widget.Toast;

import com.zalsatec.AppContext;
import com.zalsatec.Constants;
import com.zalsatec.async.engine.AsyncOperationEngine;
import com.zalsatec.async.operation.local.RetrieveSubFilesAO;
import com.zalsatec.async.operation.local.SyncFolderAO;
import com.zalsatec.async.operation.remote.RetrieveMetadataAO;
import com.zalsatec.async.operation.remote.SyncDeltaAO;
import com.zalsatec.async.operation.remote.comment.GetExtraMetadataAO;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.interfaces.IFilesListRetrievedListener;
import com.zalsatec.util.tools.Params;
import com.zalsatec.util.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class FilesListDataHelper {
    /**
     * Grows page by page as remote root results arrive: it is cleared only when offset is 0, and
     * the whole collection is handed to SyncFolderAO by syncRootFolder.
     */
    private List<FileEntity> mFilesUnderRoot = new ArrayList<FileEntity>();// 获取完上层目录之后缓存下来的根目录的所有文件
    private Params mParams = Params.getInstance();
    /**
     * Used only for local queries. Remote queries pass the raw sort and orderBy strings, so call
     * resetSort after those preferences change, or the local and remote orders differ.
     */
    private FileEntity.Sort mSort;
    /**
     * Page size passed to both the local and the remote list operations.
     */
    private int mLimit;
    private IFilesListRetrievedListener mListener;
    /**
     * Off by default. While it is off, every read goes to the remote service, and syncFolder does
     * nothing.
     */
    private boolean mCacheEnabled = false;

    public FilesListDataHelper(int limit, IFilesListRetrievedListener listener) {
        super();
        this.mLimit = limit;
        this.mListener = listener;

        resetSort();
    }

    public void setCacheEnabled(boolean enableCache) {
        this.mCacheEnabled = enableCache;
    }

    /**
     * 获取数据
     * <p/>
     * 如果没有关闭缓存，则先获取本地缓存数据，有网络时再获取远程数据;
     * <p/>
     * 否则只获取远程数据.
     *
     * @param folder    指定需要获取数据的目录
     * @param isDirOnly
     */
    public void retrieveFilesList(FileEntity folder, boolean isDirOnly) {
        // Cached data is shown first for a quick display. The remote call that follows can replace
        // it, but only when the device reports a network.
        if (mCacheEnabled) {
            getLocalFilesList(folder, 0, isDirOnly);
            if (Tools.getNetStatus(AppContext.getInstance()) != Tools.NET_STATUS_NONE) {
                getRemoteFilesList(folder, 0, isDirOnly);
            }
        } else {
            getRemoteFilesList(folder, 0, isDirOnly);
        }
    }

    /**
     * 通过path和pathType获取其下数据
     *
     * @param path      需要获取数据的目录的相对路径
     * @param pathType  需要获取数据的目录的pathType
     * @param isDirOnly
     */
    public void retrieveFilesList(String path, String pathType, boolean isDirOnly) {
        FileEntity folder = new FileEntity();
        folder.path = path;
        folder.pathType = pathType;

        retrieveFilesList(folder, isDirOnly);
    }

    /**
     * 获取远程数据; 开启缓存且无网络时获取本地数据.
     *
     * @param folder
     * @param isDirOnly
     */
    public void retrieveRemoteFilesList(FileEntity folder, boolean isDirOnly) {
        // The FileEntity overload falls back to local data when offline with caching on. The
        // String overload below always goes remote.
        if (mCacheEnabled && Tools.getNetStatus(AppContext.getInstance()) == Tools.NET_STATUS_NONE) {
            getLocalFilesList(folder, 0, isDirOnly);
        } else {
            getRemoteFilesList(folder, 0, isDirOnly);
        }
    }

    /**
     * 只获取远程数据.
     *
     * @param path
     * @param pathType
     * @param isDirOnly
     */
    public void retrieveRemoteFilesList(String path, String pathType, boolean isDirOnly) {
        FileEntity folder = new FileEntity();
        folder.path = path;
        folder.pathType = pathType;

        getRemoteFilesList(folder, 0, isDirOnly);
    }

    /**
     * 只获取本地数据
     *
     * @param folder
     * @param isDirOnly
     */
    public void retrieveLocalFilesList(FileEntity folder, boolean isDirOnly) {
        getLocalFilesList(folder, 0, isDirOnly);
    }

    /**
     * 加载更多数据
     *
     * @param folder
     * @param offset
     * @param isDirOnly
     */
    public void loadMore(FileEntity folder, int offset, boolean isDirOnly) {
        // With caching on, later pages come only from the local store. This matches
        // getRemoteFilesList, which reports nothing itself for offset > 0 when caching is on.
        if (mCacheEnabled) {
            getLocalFilesList(folder, offset, isDirOnly);
        } else {
            getRemoteFilesList(folder, offset, isDirOnly);
        }
    }

    /**
     * 同步文件夹.
     * <p/>
     * 仅在开启缓存且有网络时同步.
     *
     * @param folder
     */
    public void syncFolder(FileEntity folder) {
        // Offline, or with caching off, the request is dropped and onSyncFinished is never called.
        if (mCacheEnabled && Tools.getNetStatus(AppContext.getInstance()) != Tools.NET_STATUS_NONE) {
            syncCurrentFolder(folder);
        }
    }

    public void resetSort() {
        String sort = mParams.getSort(AppContext.userId);
        String orderBy = mParams.getOrderBy(AppContext.userId);

        // Default when orderBy matches none of name, size or mtime. Any sort value other than
        // "asc" selects the descending variant, e.g. orderBy "size" with sort "desc" gives
        // sSortSizeDESC.
        FileEntity.Sort s = FileEntity.sSortDateASC;
        if (orderBy.equals("name")) {
            if (sort.equals("asc")) {
                s = FileEntity.sSortNameASC;
            } else {
                s = FileEntity.sSortNameDESC;
            }
        } else if (orderBy.equals("size")) {
            if (sort.equals("asc")) {
                s = FileEntity.sSortSizeASC;
            } else {
                s = FileEntity.sSortSizeDESC;
            }
        } else if (orderBy.equals("mtime")) {
            if (sort.equals("asc")) {
                s = FileEntity.sSortDateASC;
            } else {
                s = FileEntity.sSortDateDESC;
            }
        }
        mSort = s;
    }

    private void onDataRetrieved(FileEntity retrievedFolder,
                                 List<FileEntity> subFilesList, int offset) {
        // Each callback wrapper ignores the event when no listener was given.
        if (mListener != null) {
            mListener.onFilesListRetrived(retrievedFolder, subFilesList, offset);
        }
    }

    private void onSyncFinished() {
        if (mListener != null) {
            mListener.onSyncFinished();
        }
    }

    private void onError(FileEntity folder, int errorCode, String errorMsg) {
        if (mListener != null) {
            mListener.onError(folder, errorCode, errorMsg);
        }
    }

    /**
     * 获取远程数据
     * <p/>
     * 1.获取远程数据.
     * <p/>
     * 2.如果获取到的列表为根路径,并且缓存开关打开,则缓存根路径列表.
     * <p/>
     * 3.调用操作同步根路径列表(syncRootFolder)
     * <p/>
     * 4.如果需要继续获取本地数据,则进行本地数据获取(getLocalFilesList)
     * <p/>
     * *否则回调上层界面远程数据获取完毕.
     *
     * @param folder    需要获取远程数据的文件夹
     * @param offset    偏移量(用于分页)
     * @param isDirOnly
     */

    private void getRemoteFilesList(final FileEntity folder, final int offset, final boolean isDirOnly) {
        String sort = mParams.getSort(AppContext.userId);
        String orderBy = mParams.getOrderBy(AppContext.userId);
        RetrieveMetadataAO.OnRetrieveMetadataResult listener = new RetrieveMetadataAO.OnRetrieveMetadataResult() {
            @Override
            public void onRetrieveMetadataResult(int statusCode, List<FileEntity> files) {
                // Only 403 and 404 are treated as errors. Any other status, 200 or not, goes on to
                // read the returned list.
                if (statusCode != 403 && statusCode != 404) {
                    if (files != null && files.size() != 0) {
                        // Element 0 of the response is the requested folder itself, and the rest
                        // are its children. subList is a view backed by files.
                        FileEntity retrievedFolder = files.get(0);
                        List<FileEntity> subFiles = files.subList(1, files.size());
                        if (Constants.FILE_COMMENT) {
                            getExtraMetadata(subFiles);//获取评论数量
                        }

                        if (retrievedFolder.path.equals("/") && mCacheEnabled) {
                            // A first-page load starts the root collection again, and later pages
                            // append to it. For example, offsets 0, 50 and 100 with limit 50
                            // accumulate up to 150 entries.
                            if (offset == 0) {
                                mFilesUnderRoot.clear();
                            }
                            mFilesUnderRoot.addAll(subFiles);
                        }

                        // 只syncRoot
                        if (retrievedFolder.path.equals("/")
                                && mCacheEnabled) {
                            // The root is re-synced after every root page, using the entries
                            // collected so far.
                            syncRootFolder(retrievedFolder.pathType);
                        }

                        // With caching on, only the first page triggers a callback here. A
                        // non-empty result is re-read from the local store so that it appears in
                        // mSort order. An empty result, or any page with caching off, is passed
                        // straight through.
                        if (offset == 0 || !mCacheEnabled) {
                            if (subFiles.size() != 0 && mCacheEnabled) {
                                getLocalFilesList(retrievedFolder, offset, isDirOnly);
                            } else {
                                onDataRetrieved(retrievedFolder, subFiles, offset);
                            }
                        }
                    } else {
                        // A null or empty response is reported as a null list for the requested
                        // folder, not as an error.
                        onDataRetrieved(folder, null, offset);
                    }
                } else {
                    onError(folder, statusCode, "");
                }
            }
        };
        RetrieveMetadataAO retrieveMetadataAO = new RetrieveMetadataAO(folder, offset,
                mLimit, sort, orderBy, isDirOnly,
                listener);
        // 异步提交获取元数据的操作
        AsyncOperationEngine.submitOperation(retrieveMetadataAO);
    }

    /**
     * 同步根文件夹.
     * <p/>
     * 1.在此提交操作(SyncFolderAO),同步根路径的文件夹(pathType).
     * <p/>
     * *在同步完成时,会有监听的回调.在回调中,对根路径进行判断,调用上层回调.
     *
     * @param pathType 需要同步的pathType
     */
    private void syncRootFolder(String pathType) {
        SyncFolderAO syncFolderAO = new SyncFolderAO("/", pathType, mFilesUnderRoot,
                new SyncFolderAO.OnSyncFolderFinishedListener() {
                    @Override
                    public void onSyncFolderFinished(String path, String pathType) {
                        // Only a finished root sync is reported upward.
                        if (path.equals("/")) {
                            onSyncFinished();
                        }
                    }
                });
        AsyncOperationEngine.submitOperation(syncFolderAO);
    }

    /**
     * 获取本地文件列表.
     * <p/>
     * 1.把当前操作提交进操作队列(RetrieveSubFilesAO) 中.
     * <p/>
     * *在回调中,如果有数据、是加载更多或当前无网络，调用上层回调方法.
     *
     * @param folder    需要获取本地数据的folder
     * @param offset    偏移量(用于分页)
     * @param isDirOnly
     */

    private void getLocalFilesList(final FileEntity folder, final int offset, final boolean isDirOnly) {
        RetrieveSubFilesAO retrieveSubFilesAO = new RetrieveSubFilesAO(folder, offset,
                mLimit, mSort, new RetrieveSubFilesAO.OnSubFilesRetrievedListener() {

            @Override
            public void onSubFilesRetrieved(List<FileEntity> files) {
                // A null result is reported as the requested folder with an empty list.
                List<FileEntity> subFiles = new ArrayList<FileEntity>(0);
                FileEntity retrievedFolder = folder;
                if (files != null) {
                    retrievedFolder = files.get(0);
                    subFiles = files.subList(1, files.size());
                }
                // An empty first page is held back while online, because the remote fetch started
                // alongside it will report instead. It is still delivered for later pages or when
                // offline, so the view does not wait for data that will not come.
                if (subFiles.size() > 0 || offset > 0 || Tools.getNetStatus(AppContext.getInstance()) == Tools.NET_STATUS_NONE) {
                    onDataRetrieved(retrievedFolder, subFiles, offset);
                }
            }
        });
        AsyncOperationEngine.submitOperation(retrieveSubFilesAO);
    }

    /**
     * 同步当前文件夹.
     * <p/>
     * 根路径重新获取远程数据; 其他路径按增量同步, 若文件夹未同步完则继续同步.
     *
     * @param folder folder
     */

    private void syncCurrentFolder(final FileEntity folder) {
        // The root is refreshed through a full remote fetch, which in turn starts syncRootFolder.
        // Other folders use incremental delta sync.
        if (folder.path.equals("/")) {
            retrieveRemoteFilesList("/", folder.pathType, false);
        } else {
            final FileEntity syncFolder = folder;
            SyncDeltaAO syncDeltaAO = new SyncDeltaAO(syncFolder,
                    new SyncDeltaAO.OnSyncDeltaFinishedListener() {
                        @Override
                        public void onSyncDeltaFinished(int statusCode,
                                                        String errorMessage, FileEntity folder) {
                            // The local first page is reloaded after every delta round, including
                            // failed rounds, so the view shows whatever has been stored so far.
                            getLocalFilesList(syncFolder, 0, false);
                            if (statusCode == 200) {
                                if (folder != null) {
                                    if (folder.hasMore) {
                                        // The same listener is reused for the next round with the
                                        // folder the server returned. Rounds repeat until hasMore
                                        // is false, and only then is onSyncFinished called.
                                        SyncDeltaAO syncDeltaAO = new SyncDeltaAO(folder, this);
                                        AsyncOperationEngine.submitOperation(syncDeltaAO);
                                    } else {
                                        onSyncFinished();
                                    }
                                }
                            } else if (errorMessage != null &&
                                    !errorMessage.equals("")) {
                                // A non-200 round ends the loop without onSyncFinished. The user
                                // sees a toast only when a message was returned.
                                Toast.makeText(AppContext.getInstance(), errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
            AsyncOperationEngine.submitOperation(syncDeltaAO);
        }
    }

    public void setLimit(int limit) {
        this.mLimit = limit;
    }

    /**
     * 获取评论数量
     *
     * @param filesList
     */
    public void getExtraMetadata(List<FileEntity> filesList) {
        if (filesList.size() == 0) {
            return;
        }
        final ArrayList<Integer> fileNeidList = new ArrayList<>();
        for (FileEntity fileEntity : filesList) {
            int neid = fileEntity.neid;
            // Inserting at index 0 makes the id list the reverse of filesList order. For example,
            // files with neids 5, 7, 9 give [9, 7, 5].
            fileNeidList.add(0, neid);
        }
        // Every file in the batch is assumed to share the first file's pathType, which is true for
        // one folder's children.
        GetExtraMetadataAO getExtraMetadataAO = new GetExtraMetadataAO(filesList.get(0).pathType, fileNeidList, new GetExtraMetadataAO.OnGetExtraMetadataResultListener() {
            @Override
            public void onGetExtraMetadataResult(int responseCode, List<FileEntity> filesList) {
                if (responseCode == 200 && filesList != null && fileNeidList.size() > 0) {
                    mListener.onCommentNumRetreived(filesList);
                }
            }
        });
        AsyncOperationEngine.submitOperation(getExtraMetadataAO);
    }
}
