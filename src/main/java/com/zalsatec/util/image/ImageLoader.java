/*
 * Resolves an image for a FileEntity or a local path in up to three tiers: an in-memory bitmap
 * cache chosen by size type and keyed by an MD5 of the download or local path, then a file that
 * getCacheImage or getOriginalImage finds, and otherwise a remote download. The last two tiers run
 * as operations submitted to AsyncImageEngine. Before an async load (except for video thumbnails),
 * an ImageView gets a RecyclingBitmapDrawable that wraps its current bitmap and is tagged with the
 * requested path. Each completion callback swaps in the result only if the view still carries that
 * tag, so a view reused for another file keeps its newer request.
 */
package com.zalsatec.util.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.zalsatec.AppContext;
import com.zalsatec.Constants;
import com.zalsatec.model.FileEntity;
import com.zalsatec.util.FilePreviewUtil;
import com.zalsatec.util.MD5;

import java.io.File;

public class ImageLoader {
	/**
	 * Delivers the image only through the listener: synchronously on a memory hit, with a null
	 * path, or otherwise from the async operation's callback, which passes failures on as well.
	 */
	public static void loadImage(FileEntity fileEntity, int type, AsyncImageOperation.OnImageRetrievedListener listener) {
		
		if (type == 4) {
			// preview requests skip the memory cache and are served as medium images
			type = 1;
		}else {
			// A memory hit has already been sent to the listener inside loadMemImage, so nothing
			// more is done.
			BitmapDrawable drawable = loadMemImage(fileEntity, type, listener, null);
			if (drawable != null) {
				return;
			}
		}
		
		boolean diskHasImage = false;
		// Picks disk or network by the requested size: type 0 checks only the small cache file,
		// type 1 (also reached from type 4) checks the medium file and then the original, and
		// every other type checks only the original. For example, type 4 with no medium file, a
		// supported extension and an original present ends with diskHasImage true and
		// loadDiskImage called with type 1.
		switch (type) {
		case 0:
			File smallImage = AsyncImageOperation.getCacheImage(fileEntity, 0);
			if (smallImage != null) {
				diskHasImage = true;
			}
			break;
		case 1:
			File middleImage = AsyncImageOperation.getCacheImage(fileEntity, 1);
			if (middleImage != null) {
				diskHasImage = true;
				break;
			}
			// For extensions that FilePreviewUtil reports as unsupported, a missing medium file is
			// not replaced by the original, so the image is downloaded instead.
			if (FilePreviewUtil.isUnsurportedImageExtension(fileEntity.path)) {
				break;
			}
			// falls through to the original image check
		default:
			File orginalImage = AsyncImageOperation.getOriginalImage(fileEntity);
			if (orginalImage != null) {
				diskHasImage = true;
			}
			break;
		}
		
		if (diskHasImage) {
			loadDiskImage(fileEntity, type, listener, null);
		}else {
			downloadImage(fileEntity, type, listener, null);
		}
	}
	
	/**
	 * Unlike the listener overload, this one has no type 4 remapping and no unsupported-extension
	 * check. A type such as 4 reads the memory cache shared by all types other than 0, 1 and 2,
	 * and type 1 falls back through the medium, large and original files in turn.
	 */
	public static void loadImage(FileEntity fileEntity, int type, ImageView imageView) {
		BitmapDrawable drawable = loadMemImage(fileEntity, type, null, imageView);
		if (drawable != null) {
			return;
		}
		
		boolean diskHasImage = false;
		switch (type) {
		case 0:
			File smallImage = AsyncImageOperation.getCacheImage(fileEntity, 0);
			if (smallImage != null) {
				diskHasImage = true;
			}
			break;
		case 1:
			File middleImage = AsyncImageOperation.getCacheImage(fileEntity, 1);
			if (middleImage != null) {
				diskHasImage = true;
				break;
			}
			// falls through to the larger sizes
		case 2:
			File largeImage = AsyncImageOperation.getCacheImage(fileEntity, 2);
			if (largeImage != null) {
				diskHasImage = true;
				break;
			}
			// falls through to the original image check
		default:
			File image = AsyncImageOperation.getOriginalImage(fileEntity);
			if (image != null) {
				diskHasImage = true;
			}
			break;
		}
		
		if (diskHasImage) {
			loadDiskImage(fileEntity, type, null, imageView);
		}else {
			downloadImage(fileEntity, type, null, imageView);
		}
	}
	
	/**
	 * Loads a file already on the device, keying the memory cache by the MD5 of localFile itself
	 * rather than of a download path.
	 */
	public static void loadLocalImage(String localFile, int type, final ImageView imageView) {
		BitmapDrawable drawable = loadMemImage(localFile, type, imageView);
		if (drawable != null) {
			return;
		}
		
		// Requires the view to already hold a BitmapDrawable, because its bitmap is rewrapped as a
		// placeholder tagged with localFile for the callback to compare against.
		if (imageView != null) {
			BitmapDrawable defaultDrawable = (BitmapDrawable) imageView.getDrawable();
			Bitmap defaultBitmap = defaultDrawable.getBitmap();
			RecyclingBitmapDrawable recyclingDrawable = new RecyclingBitmapDrawable(AppContext.getInstance().getResources(), defaultBitmap);
			recyclingDrawable.setLocalPath(localFile);
			imageView.setImageDrawable(recyclingDrawable);
		}
		
		final String sFile = localFile;
		LoadLocalImageOperation loadOperation = new LoadLocalImageOperation(localFile, type, 
				new AsyncImageOperation.OnImageRetrievedListener() {
					public void onImageRetrieved(int imageState, String downloadPath, BitmapDrawable drawable) {
						if (imageView != null) {
							if (drawable != null) {
								BitmapDrawable currentBitmap = (BitmapDrawable) imageView.getDrawable();
								if (currentBitmap instanceof RecyclingBitmapDrawable) {
									String reloadFile = ((RecyclingBitmapDrawable) currentBitmap).getLocalPath();
									// Applies the result only while the view's tag still equals
									// this request's path; a null drawable leaves the placeholder
									// in place.
									if (sFile.equals(reloadFile)) {
										imageView.setImageDrawable(drawable);
									}
								}
							}
						}
					}
				});
		AsyncImageEngine.submitOperation(loadOperation);
	}
	
	/**
	 * Same flow as the type overload, but the operation is built from width and height. The memory
	 * lookup uses type 5, which lands in the cache shared by all types other than 0, 1 and 2.
	 */
	public static void loadLocalImage(String localFile, int width, int height, final ImageView imageView) {
		BitmapDrawable drawable = loadMemImage(localFile, 5, imageView);
		if (drawable != null) {
			return;
		}
		
		if (imageView != null) {
			BitmapDrawable defaultDrawable = (BitmapDrawable) imageView.getDrawable();
			Bitmap defaultBitmap = defaultDrawable.getBitmap();
			RecyclingBitmapDrawable recyclingDrawable = new RecyclingBitmapDrawable(AppContext.getInstance().getResources(), defaultBitmap);
			recyclingDrawable.setLocalPath(localFile);
			imageView.setImageDrawable(recyclingDrawable);
		}
		
		final String sFile = localFile;
		LoadLocalImageOperation loadOperation = new LoadLocalImageOperation(localFile, width, height, new AsyncImageOperation.OnImageRetrievedListener() {
			public void onImageRetrieved(int imageState, String downloadPath, BitmapDrawable drawable) {
				if (imageView != null) {
					if (drawable != null) {
						BitmapDrawable currentBitmap = (BitmapDrawable) imageView.getDrawable();
						if (currentBitmap instanceof RecyclingBitmapDrawable) {
							String reloadFile = ((RecyclingBitmapDrawable) currentBitmap).getLocalPath();
							if (sFile.equals(reloadFile)) {
								imageView.setImageDrawable(drawable);
							}
						}
					}
				}
			}
		}, false, imageView);
		AsyncImageEngine.submitOperation(loadOperation);
	}
	
	/**
	 * Does nothing without a listener. A medium cache file, or else the original, is reported at
	 * once as success; only when neither is found is a remote GIF operation queued.
	 */
	public static void loadGif(FileEntity fileEntity, AsyncImageOperation.OnGifRetrievedListener listener) {
		if (listener != null) {
			File gifFile = AsyncImageOperation.getCacheImage(fileEntity, 1);
			if (gifFile != null) {
				listener.onGifRetrieved(Constants.IMAGE_LOAD_STATE_SUCCESS, gifFile);
				return;
			}else {
				File file = AsyncImageOperation.getOriginalImage(fileEntity);
				if (file != null) {
					listener.onGifRetrieved(Constants.IMAGE_LOAD_STATE_SUCCESS, file);
					return;
				}
			}
			LoadRemoteGifOperation addGifOperation = new LoadRemoteGifOperation(fileEntity, listener);
			AsyncImageEngine.submitOperation(addGifOperation);
		}
	}
	
	/**
	 * No placeholder tag is set here, so the callback assigns any non-null result without checking
	 * whether the view has since been reused.
	 */
	public static void loadLocalVideoThumb(String localFile, int width, int height, final ImageView imageView) {
		BitmapDrawable drawable = loadMemImage(localFile, 5, imageView);
		if (drawable != null) {
			return;
		}
		LoadLocalImageOperation loadOperation = new LoadLocalImageOperation(localFile, width, height, new AsyncImageOperation.OnImageRetrievedListener() {
			public void onImageRetrieved(int imageState, String downloadPath, BitmapDrawable drawable) {
				if (imageView != null && drawable != null) {
					imageView.setImageDrawable(drawable);
				}
			}
		}, true, imageView);
		AsyncImageEngine.submitOperation(loadOperation);
	}
	
	public static boolean hasOriginalImage(FileEntity fileEntity) {
		return AsyncImageOperation.getOriginalImage(fileEntity) != null;
	}
	
	public static File getOriginalImage(FileEntity fileEntity) {
		return AsyncImageOperation.getOriginalImage(fileEntity);
	}
	
	/**
	 * Evicts every entry of the cache selected by type, and the cache recycles each bitmap it
	 * evicts.
	 */
	public static void clearCache(int type) {
		ImageMemoryCache.getImageMemCache(type).clearCache();
	}
	
	private static BitmapDrawable loadMemImage(FileEntity fileEntity, int type, AsyncImageOperation.OnImageRetrievedListener listener, ImageView imageView) {
		// The key comes only from the entity's download path, so different sizes of one file are
		// kept apart by the per-type cache, not by the key.
		String downloadPath = AsyncImageOperation.buildDownloadPath(fileEntity);
		String cacheKey = MD5.getStrMd5(downloadPath);
		Bitmap bitmap = ImageMemoryCache.getImageMemCache(type).getBitmapFromCache(cacheKey);
		BitmapDrawable drawable = null;
		// A bitmap the cache has already recycled counts as a miss. Each hit gets a fresh
		// RecyclingBitmapDrawable wrapped around the shared bitmap.
		if (bitmap != null && !bitmap.isRecycled()) {
			drawable = new RecyclingBitmapDrawable(AppContext.getInstance().getResources(), bitmap);
			if (listener != null) {
				listener.onImageRetrieved(Constants.IMAGE_LOAD_STATE_SUCCESS, null, drawable);
			}
			if (imageView != null) {
				imageView.setImageDrawable(drawable);
			}
		}
		return drawable;
	}
	
	private static BitmapDrawable loadMemImage(String localFile, int type, ImageView imageView) {
		String cacheKey = MD5.getStrMd5(localFile);
		Bitmap bitmap = ImageMemoryCache.getImageMemCache(type).getBitmapFromCache(cacheKey);
		BitmapDrawable drawable = null;
		if (bitmap != null && !bitmap.isRecycled()) {
			drawable = new RecyclingBitmapDrawable(AppContext.getInstance().getResources(), bitmap);
			if (imageView != null) {
				imageView.setImageDrawable(drawable);
			}
		}
		return drawable;
	}
	
	/**
	 * Tags the placeholder with fileEntity.path, the same value the callback compares. Every
	 * result, including a failure with a null drawable, is forwarded to the listener before the
	 * view is updated.
	 */
	private static void loadDiskImage(final FileEntity fileEntity, final int type, final AsyncImageOperation.OnImageRetrievedListener listener, final ImageView imageView) {	
		if (imageView != null) {
			BitmapDrawable defaultDrawable = (BitmapDrawable) imageView.getDrawable();
			Bitmap defaultBitmap = defaultDrawable.getBitmap();
			RecyclingBitmapDrawable recyclingDrawable = new RecyclingBitmapDrawable(AppContext.getInstance().getResources(), defaultBitmap);
			recyclingDrawable.setLocalPath(fileEntity.path);
			imageView.setImageDrawable(recyclingDrawable);
		}
		
		LoadLocalImageOperation loadOperation = new LoadLocalImageOperation(fileEntity, type, new AsyncImageOperation.OnImageRetrievedListener() {
			public void onImageRetrieved(int imageState, String imagePath, BitmapDrawable drawable) {	
				if (listener != null) {
					listener.onImageRetrieved(imageState, imagePath, drawable);
				}
				if (imageView != null) {
					if (drawable != null) {
						BitmapDrawable currentBitmap = (BitmapDrawable) imageView.getDrawable();
						if (currentBitmap instanceof RecyclingBitmapDrawable) {
							String reloadPath = ((RecyclingBitmapDrawable) currentBitmap).getLocalPath();
							if (fileEntity.path.equals(reloadPath)) {
								imageView.setImageDrawable(drawable);
							}
						}
					}
				}
			}
		});
		AsyncImageEngine.submitOperation(loadOperation);
	}
	
	/**
	 * Mirrors loadDiskImage but queues a network load, which also receives the view.
	 */
	private static void downloadImage(final FileEntity fileEntity, final int type, final AsyncImageOperation.OnImageRetrievedListener listener, final ImageView imageView) {
		if (imageView != null) {
			BitmapDrawable defaultDrawable = (BitmapDrawable) imageView.getDrawable();
			Bitmap defaultBitmap = defaultDrawable.getBitmap();
			RecyclingBitmapDrawable recyclingDrawable = new RecyclingBitmapDrawable(AppContext.getInstance().getResources(), defaultBitmap);
			recyclingDrawable.setLocalPath(fileEntity.path);
			imageView.setImageDrawable(recyclingDrawable);
		}
		
        LoadRemoteImageOperation loadOperation = new LoadRemoteImageOperation(fileEntity, type, new AsyncImageOperation.OnImageRetrievedListener() {
			public void onImageRetrieved(int imageState, String imagePath, BitmapDrawable drawable) {
				if (listener != null) {
					listener.onImageRetrieved(imageState, imagePath, drawable);
				}
				if (imageView != null) {
					if (drawable != null) {
						BitmapDrawable currentBitmap = (BitmapDrawable) imageView.getDrawable();
						if (currentBitmap instanceof RecyclingBitmapDrawable) {
							String reloadPath = ((RecyclingBitmapDrawable) currentBitmap).getLocalPath();
							if (fileEntity.path.equals(reloadPath)) {
								imageView.setImageDrawable(drawable);
							}
						}
					}
				}
			}
		}, imageView);
		AsyncImageEngine.submitOperation(loadOperation);
	}
}
