/*
 * Base for the operations that AsyncImageEngine runs. run() calls the subclass's exec() on a
 * worker thread and records the outcome in mStatus, and operate() later calls post() and records
 * its own outcome. By default an operation never counts as a duplicate, shares no target and needs
 * the network. Static helpers map a file to its cached copy for a size type, keyed by the MD5 of
 * its preview URL, and give target dimensions and download URLs.
 */
package com.zalsatec.util.image;

import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.zalsatec.AppContext;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.model.FileEntity;
import com.zalsatec.util.DisplayUtil;
import com.zalsatec.util.DynamicURI;
import com.zalsatec.util.Logger;
import com.zalsatec.util.MD5;
import com.zalsatec.util.Storage;
import com.zalsatec.util.tools.Params;
import com.zalsatec.util.tools.StringUtils;

import java.io.File;

public abstract class AsyncImageOperation implements IAsyncImageOperation {

    public static final String INQUEUE = "INQUEUE";
    public static final String EXECUTING = "EXECUTING";
    public static final String EXECUTED = "EXECUTED";
    public static final String OPERATING = "OPERATING";
    public static final String OPERATED = "OPERATED";
    public static final String EXEC_FAILED = "EXEC_FAILED";
    public static final String BIZ_FAILED = "BUSINESS_FAILED";
    public static final String FINISHED = "FINISHED";
    public static final String OPER_FAILED = "OPER_FAILED";
    public static final String NETWORK_FAILED = "NETWORK_FAILED";

    public interface OnImageRetrievedListener {
        public void onImageRetrieved(int imageState, String filePath, BitmapDrawable drawable);

    }

    public interface OnImageResizedListener {
        public void onImageRetrieved(int imageState, String filePath);

    }

    public interface OnGifRetrievedListener {
        public void onGifRetrieved(int imageState, File file);
    }

    protected String mBizErrorCode;
    /**
     * Moves from INQUEUE to EXECUTING, then to EXECUTED or EXEC_FAILED in run. It then moves to
     * OPERATING, then to OPERATED or OPER_FAILED in operate. reset sets it back to INQUEUE.
     */
    public String mStatus = INQUEUE;

    public static String TAG = "ZalsaTec:AsyncImageOperation";

    public static String CACHE_THUMB_FOLDER = "thumbs";
    public static String CACHE_MEDIUM_FOLDER = "medium";
    public static String CACHE_LARGE_FOLDER = "large";

    public static File CACHEDIR = Storage.getAppCacheDir(AppContext.getInstance());

    protected abstract void exec() throws Exception;

    protected abstract void post() throws Exception;

    public void prepare() {
    }

    @Override
    public boolean hasSameTarget(IAsyncImageOperation operation) {
        return false;
    }

    @Override
    public void run() {
        mStatus = EXECUTING;
        try {
            // The flag follows handleNetworkFailure() only while exec runs. The finally block sets
            // it back to false whether exec returns or throws.
            RequestParser.handleNetwkFailure.set(handleNetworkFailure());
            Log.d(getClass().getSimpleName(), "exec()");
            // Runtime and checked exceptions from exec both end as EXEC_FAILED.
            exec();
            mStatus = EXECUTED;
        } catch (RuntimeException re) {
            Log.e(TAG, "============RuntimeException: " + re.toString());
            re.printStackTrace();
            mStatus = EXEC_FAILED;
        } catch (Exception e) {
            Log.e(TAG, "============Exception: " + e.toString());
            e.printStackTrace();
            mStatus = EXEC_FAILED;
        } finally {
            RequestParser.handleNetwkFailure.set(false);
        }
    }

    @Override
    public void operate() {
        mStatus = OPERATING;
        try {
            Log.d(getClass().getSimpleName(), "post()");
            post();
            mStatus = OPERATED;
        } catch (Exception e) {
            e.printStackTrace();
            mStatus = OPER_FAILED;
        }
    }

    public boolean handleNetworkFailure() {
        return false;
    }

    @Override
    public String status() {
        return mStatus;
    }

    @Override
    public void reset() {
        mStatus = INQUEUE;
        mBizErrorCode = null;
    }

    @Override
    public int getProgress() {
        return -1;
    }

    @Override
    public String lastErr() {
        return mBizErrorCode;
    }

    @Override
    public int isSame(IAsyncOperation asyncOperation) {
        // -1 never equals the 0 that the engine treats as a match, so by default no submit is
        // rejected as a duplicate.
        return -1;
    }

    @Override
    public boolean needAccessNet() {
        // Sends operations of types 0 to 3 to the network engines unless a subclass returns false.
        return true;
    }

    @Override
    public void OnErrHandling() {
    }

    /**
     * Type 1 maps to medium, type 2 to large, and 0 or any other value to thumbs. The file name is
     * the MD5 of buildDownloadPath, which has no size parameters, so one file gets the same name
     * in each folder. Returns null if the folder is missing and cannot be made.
     */
    public static File getCacheFile(FileEntity fileEntity, int type) {
        File cacheFolder = new File(CACHEDIR, CACHE_THUMB_FOLDER);
        if (type == 1) {
            cacheFolder = new File(CACHEDIR, CACHE_MEDIUM_FOLDER);
        } else if (type == 2) {
            cacheFolder = new File(CACHEDIR, CACHE_LARGE_FOLDER);
        }

        if (!cacheFolder.exists() && !cacheFolder.mkdirs()) {
            Logger.e(TAG, "downloadImage() - open cacheFolder failed");
            return null;
        } else {
            String url = buildDownloadPath(fileEntity);
            File file = new File(cacheFolder, MD5.getStrMd5(url));
            return file;
        }
    }

    /**
     * On a 1080-wide screen, type 1 gives 1080 and type 2 gives 2160; other types use the
     * thumbnail width. The height follows the same pattern below.
     */
    public static int getCacheImageWidth(int type) {
        int width = DisplayUtil.getThumbWidth();
        if (type == 1) {
            width = DisplayUtil.width();
        } else if (type == 2) {
            width = DisplayUtil.width() * 2;
        }
        return width;
    }

    public static int getCacheImageHeight(int type) {
        int height = DisplayUtil.getThumbHeight();
        if (type == 1) {
            height = DisplayUtil.height();
        } else if (type == 2) {
            height = DisplayUtil.height() * 2;
        }
        return height;
    }

    /**
     * Returns null unless the cache entry is a regular file holding at least one byte, so an empty
     * file counts as missing.
     */
    public static File getCacheImage(FileEntity fileEntity, int type) {
        File file = getCacheFile(fileEntity, type);
        if (file == null || !file.exists() || !file.isFile() || file.length() <= 0) {
            return null;
        }
        return file;
    }

    /**
     * The local copy lives under the user's download position at pathType followed by path. It is
     * returned only when its content MD5 equals the entity's hash; otherwise the result is null.
     */
    public static File getOriginalImage(FileEntity fileEntity) {
        File f = new File(Params.getInstance().getDownloadPosition(AppContext.userId), fileEntity.pathType + fileEntity.path);
        if (f.exists() && f.isFile()) {
            String MD5String = MD5.getFileMd5(f);
            if (fileEntity.hash.equals(MD5String)) {
                return f;
            }
        }
        return null;

    }

    public static String buildDownloadPath(FileEntity fileEntity) {
        String url = DynamicURI.getInstance().getMasterURIForVersion() + "/preview_router?type=pic&root=databox&path=/" +
                StringUtils.encodePath(fileEntity.path) + "&rev=" + fileEntity.rev +
                "&prefix_neid=" + fileEntity.prefix_neid + "&path_type=" + fileEntity.pathType + "&from=" + fileEntity.from + "&neid=" + fileEntity.neid + "&hash=" + fileEntity.hash;
        return url;
    }

    /**
     * Type 0 asks for thumbnail size, and every other type asks for screen size, so type 2
     * requests the same size as type 1.
     */
    public static String buildDownloadUrl(FileEntity fileEntity, int type) {
        int width;
        int height;
        if (type == 0) {
            width = DisplayUtil.getThumbWidth();
            height = DisplayUtil.getThumbHeight();
        } else {
            width = DisplayUtil.width();
            height = DisplayUtil.height();
        }
        String url = buildDownloadPath(fileEntity) + "&" + "width=" + width + "&" + "height=" + height;
        return url;
    }
}
