package com.zalsatec.util.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.zalsatec.AppContext;
import com.zalsatec.Constants;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.model.FileEntity;
import com.zalsatec.util.DownloadUtil;
import com.zalsatec.util.MD5;
import com.zalsatec.view.glimageview.SimpleGLImageProgram;

import java.io.File;

public class LoadRemoteImageOperation extends AsyncImageOperation {
    private FileEntity mFileEntity = null;
    private OnImageRetrievedListener mListener;
    private int mImageType;
    private int mStatusCode;
    private BitmapDrawable mBitmapDrawable;
    private String mImagePath;
    private ImageView mImageView;

    public LoadRemoteImageOperation(FileEntity file, int imageType, OnImageRetrievedListener l) {
        mImageType = imageType;
        mFileEntity = file;
        mListener = l;
    }

    public LoadRemoteImageOperation(FileEntity file, int imageType, OnImageRetrievedListener l, ImageView view) {
        mImageType = imageType;
        mFileEntity = file;
        mListener = l;
        mImageView = view;
    }

    @Override
    public int isSame(IAsyncOperation task) {
        if (task == null || !(task instanceof LoadRemoteImageOperation)) {
            return -1;
        }
        LoadRemoteImageOperation lt = (LoadRemoteImageOperation) task;
        if (mFileEntity.path.equals(lt.mFileEntity.path) && mFileEntity.pathType.equals(lt.mFileEntity.pathType) &&
                mFileEntity.neid == lt.mFileEntity.neid && mFileEntity.rev.equals(lt.mFileEntity.rev)
                && mFileEntity.hash.equals(lt.mFileEntity.hash) && mImageType == lt.mImageType) {
            return 0;
        }
        return -1;
    }

    @Override
    public boolean hasSameTarget(IAsyncImageOperation operation) {
        if (mImageView == null || operation == null || !(operation instanceof LoadRemoteImageOperation)) {
            return false;
        }
        LoadRemoteImageOperation bgTask = (LoadRemoteImageOperation) operation;
        if (bgTask.mImageView == mImageView) {
            return true;
        }
        return false;
    }

    @Override
    public boolean needAccessNet() {
        return true;
    }

    @Override
    public IAsyncOperation.OperationPriority getPriority() {
        return IAsyncOperation.OperationPriority.USER;
    }

    @Override
    protected void exec() throws Exception{
        // exec does not look for an existing cache file before calling the download; the file goes
        // to the cache location for this image type.
        String url = buildDownloadUrl(mFileEntity, mImageType);
        File cacheFile = getCacheFile(mFileEntity, mImageType);
        int width = getCacheImageWidth(mImageType);
        int height = getCacheImageHeight(mImageType);
        File file = DownloadUtil.startMultiThreadDownload(url, cacheFile);
        // Both a returned file and its presence on disk are needed for success.
        if (file != null && file.exists()) {
            mStatusCode = Constants.IMAGE_LOAD_STATE_SUCCESS;

            String path = buildDownloadPath(mFileEntity);
            String strMd5 = MD5.getStrMd5(path);
            // For type 2 only this path is reported; no bitmap is decoded and the drawable stays
            // null.
            mImagePath = "file://" + file.getAbsolutePath();
            //文件缓存到本地,走磁盘获取
            if (mImageType != 2) {
                //直接从磁盘获取
                Bitmap bitmap;
                // Type 1 tries the GL resize helper and falls back to sampling at the cache size
                // when it yields null; other types are sampled directly.
                if (mImageType == 1) {
                    bitmap = SimpleGLImageProgram.getResizedBitmap(file.getAbsolutePath());
                    if (bitmap == null) {
                        bitmap = ImageResizeUtil.decodeSampledBitmapFromFile(file.getAbsolutePath(), width, height);
                    }
                } else {
                    bitmap = ImageResizeUtil.decodeSampledBitmapFromFile(file.getAbsolutePath(), width, height);
                }
                ImageMemoryCache.getImageMemCache(mImageType).addBitmapToCache(strMd5, bitmap);
                mBitmapDrawable = new RecyclingBitmapDrawable(AppContext.getInstance().getResources(), bitmap);
            }
        } else {
            mStatusCode = Constants.IMAGE_LOAD_STATE_FAILED;
        }
    }

    @Override
    protected void post() throws Exception{
        if (mListener != null) {
            if (mStatusCode == Constants.IMAGE_LOAD_STATE_SUCCESS) {
                mListener.onImageRetrieved(mStatusCode, mImagePath, mBitmapDrawable);
            } else {
                mListener.onImageRetrieved(mStatusCode, null, null);
            }
        }
    }

    @Override
    public int getImageType() {
        return mImageType;
    }

}
