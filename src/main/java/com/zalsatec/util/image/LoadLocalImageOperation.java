/*
 * Loads an image from local storage without network access, either straight from a given file path
 * or from the cached and original copies of a FileEntity, and reports the outcome to a listener.
 * exec runs first and fills the shared result fields (status code, image path, drawable), and post
 * then hands them to the listener; on failure the listener gets only the status. Each decoded
 * bitmap is also put into the per-type ImageMemoryCache under an MD5 key. isSame and hasSameTarget
 * let the async engine recognise duplicate work and requests aimed at the same ImageView.
 */
package com.zalsatec.util.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zalsatec.AppContext;
import com.zalsatec.Constants;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.model.FileEntity;
import com.zalsatec.util.MD5;
import com.zalsatec.view.glimageview.SimpleGLImageProgram;

import java.io.File;

/**
 * 这种类型的任务不需要访问网络
 */
public class LoadLocalImageOperation extends AsyncImageOperation {
    private FileEntity mFileEntity = null;
    private OnImageRetrievedListener mListener;
    private int mImageType;
    private int mStatusCode;
    private BitmapDrawable mBitmapDrawable;
    private String mImagePath;
    private ImageView mImageView;
    /**
     * Set only by the path-based constructors; when non-empty, exec takes the path branch and
     * never looks at mFileEntity.
     */
    private String mFilePath;
    /**
     * Explicit decode size, used only when both it and mHeight are non-zero; otherwise the cache
     * size for mImageType applies.
     */
    private int mWidth;
    private int mHeight;
    private boolean mIsVideo;

    public LoadLocalImageOperation(FileEntity file, int imageType, OnImageRetrievedListener l) {
        mImageType = imageType;
        mFileEntity = file;
        mListener = l;
    }

    public LoadLocalImageOperation(FileEntity file, int imageType, ImageView view) {
        mImageType = imageType;
        mFileEntity = file;
        mImageView = view;
    }

    public LoadLocalImageOperation(String filePath, int imageType, OnImageRetrievedListener l) {
        mFilePath = filePath;
        mImageType = imageType;
        mListener = l;
    }

    /**
     * Path-based request with an explicit size and a video flag; the image type is fixed at 5, so
     * the cache size fallback and the memory cache both follow that type.
     */
    public LoadLocalImageOperation(String filePath, int width, int height, OnImageRetrievedListener l, boolean isVideo,
                                   ImageView view) {
        mFilePath = filePath;
        mWidth = width;
        mHeight = height;
        mListener = l;
        mIsVideo = isVideo;
        mImageView = view;
        mImageType = 5;
    }

    @Override
    public int isSame(IAsyncOperation task) {
        if (task == null || !(task instanceof LoadLocalImageOperation)) {
            return -1;
        }
        LoadLocalImageOperation lt = (LoadLocalImageOperation) task;
        if (mFileEntity != null && lt.mFileEntity != null) {
            if (mFileEntity.path.equals(lt.mFileEntity.path) && mFileEntity.pathType.equals(lt.mFileEntity.pathType) &&
                    mFileEntity.neid == lt.mFileEntity.neid && mFileEntity.rev.equals(lt.mFileEntity.rev) && mImageType ==
                    lt.mImageType) {
                return 0;
            }
        } else if (mFilePath != null && lt.mFileEntity != null && mFilePath.equals(lt.mFilePath)) {
            return 0;
        }
        return -1;
    }

    @Override
    public boolean hasSameTarget(IAsyncImageOperation operation) {
        if (mImageView == null || operation == null || !(operation instanceof LoadLocalImageOperation)) {
            return false;
        }
        LoadLocalImageOperation bgTask = (LoadLocalImageOperation) operation;
        if (bgTask.mImageView == mImageView) {
            return true;
        }
        return false;
    }

    @Override
    public boolean needAccessNet() {
        return false;
    }

    @Override
    public IAsyncOperation.OperationPriority getPriority() {
        return IAsyncOperation.OperationPriority.USER;
    }

    @Override
    protected void exec() throws Exception {
        if (mFilePath != null && !TextUtils.isEmpty(mFilePath)) {
            // The MD5 of the source path is the memory-cache key for the decoded bitmap.
            String strMd5 = MD5.getStrMd5(mFilePath);
            int scaleWidth = 0;
            int scaleHeight = 0;
            // Both dimensions must be non-zero to override the cache size; for example 200x0 falls
            // back to the per-type cache width and height.
            if (mWidth != 0 && mHeight != 0) {
                scaleWidth = mWidth;
                scaleHeight = mHeight;
            } else {
                scaleWidth = getCacheImageWidth(mImageType);
                scaleHeight = getCacheImageHeight(mImageType);
            }
            Bitmap bitmap = null;
            if (mIsVideo) {
                // The requested size is not used for videos.
                bitmap = ThumbnailUtils.createVideoThumbnail(mFilePath, MediaStore.Images.Thumbnails.MINI_KIND);
            } else {
                // Type 2 decodes nothing here, so bitmap stays null and the request ends as
                // failed; type 1 goes through the GL resize helper and every other type is sampled
                // to the scale size.
                if (mImageType != 2) {
                    if (mImageType == 1) {
                        bitmap = SimpleGLImageProgram.getResizedBitmap(mFilePath);
                    } else {
                        bitmap = ImageResizeUtil.decodeSampledBitmapFromFile(mFilePath, scaleWidth, scaleHeight);
                    }
                }
            }

            if (bitmap != null) {
                ImageMemoryCache.getImageMemCache(mImageType).addBitmapToCache(strMd5, bitmap);
                mImagePath = "file://" + mFilePath;
                mStatusCode = Constants.IMAGE_LOAD_STATE_SUCCESS;
                mBitmapDrawable = new RecyclingBitmapDrawable(AppContext.getInstance().getResources(), bitmap);
            } else {
                // The path is still recorded, but post passes null in its place on failure.
                mImagePath = "file://" + mFilePath;
                mBitmapDrawable = null;
                mStatusCode = Constants.IMAGE_LOAD_STATE_FAILED;
            }
        } else if (mFileEntity != null) {
            File cacheImage;
            // The cases fall through: a type-0 request with no list thumbnail goes on to look for
            // the type-1 cached image, and type 1 falls into case 2, whose body acts only for type
            // 2. Any hit returns early.
            switch (mImageType) {
                case 0:
                    // 获取列表缩略图
                    cacheImage = getCacheImage(mFileEntity, 0);
                    if (cacheImage != null) {
                        // 从SD卡上查找图片
                        mBitmapDrawable = loadLocalImage(cacheImage);
                        mImagePath = "file://" + cacheImage.getAbsolutePath();
                        mStatusCode = Constants.IMAGE_LOAD_STATE_SUCCESS;
                        return;
                    }
                case 1:
                    cacheImage = getCacheImage(mFileEntity, 1);
                    if (cacheImage != null) {
                        mBitmapDrawable = loadLocalImage(cacheImage);
                        mImagePath = "file://" + cacheImage.getAbsolutePath();
                        mStatusCode = Constants.IMAGE_LOAD_STATE_SUCCESS;
                        return;
                    }
                case 2:
                    // Type 2 only needs the original file's path; no bitmap is decoded.
                    if (mImageType == 2) {
                        File originalFile = getOriginalImage(mFileEntity);
                        if (originalFile != null) {
                            mImagePath = "file://" + originalFile.getAbsolutePath();
                            mStatusCode = Constants.IMAGE_LOAD_STATE_SUCCESS;
                            return;
                        }
                    }
                    break;

                default:
                    break;
            }
            // 从原图生成缓存图片
            File originalFile = getOriginalImage(mFileEntity);
            if (originalFile != null) {
                cacheImage = getCacheFile(mFileEntity, mImageType);
                int width = getCacheImageWidth(mImageType);
                int height = getCacheImageHeight(mImageType);
                ImageResizeUtil.compressBitmap(originalFile.getAbsolutePath(), cacheImage.getAbsolutePath(), width,
                        height);
                mImagePath = "file://" + cacheImage.getAbsolutePath();
                if (mImageType != 2) {
                    mBitmapDrawable = loadLocalImage(cacheImage);
                } else {
                    mImagePath = originalFile.getAbsolutePath();
                }
                mStatusCode = Constants.IMAGE_LOAD_STATE_SUCCESS;
            } else {
                // With no original file there is nothing to load or resize.
                mStatusCode = Constants.IMAGE_LOAD_STATE_FAILED;
            }
        }
    }

    @Override
    protected void post() throws Exception {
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

    /**
     * Decodes a cached file for the current image type, stores it in the memory cache and wraps it
     * for display. The cache key is the MD5 of the entity's download path, not of the cache file's
     * path, which is the same key the remote loader uses. Type 0 is sampled to the cache size;
     * other types try the GL resize helper first and fall back to sampling when it returns null.
     */
    private BitmapDrawable loadLocalImage(File cacheImage) {
        String path = buildDownloadPath(mFileEntity);
        String strMd5 = MD5.getStrMd5(path);
        int scaleWidth = getCacheImageWidth(mImageType);
        int scaleHeight = getCacheImageHeight(mImageType);
        Bitmap bitmap;
        if (mImageType == 0) {
            bitmap = ImageResizeUtil.decodeSampledBitmapFromFile(cacheImage.getAbsolutePath(), scaleWidth, scaleHeight);
        } else {
            bitmap = SimpleGLImageProgram.getResizedBitmap(cacheImage.getAbsolutePath());
            if (bitmap == null) {
                bitmap = ImageResizeUtil.decodeSampledBitmapFromFile(cacheImage.getAbsolutePath(), scaleWidth, scaleHeight);
            }
        }
        ImageMemoryCache.getImageMemCache(mImageType).addBitmapToCache(strMd5, bitmap);
        BitmapDrawable bd = new RecyclingBitmapDrawable(AppContext.getInstance().getResources(), bitmap);
        return bd;
    }
}
