/*
 * Holds four lazily created, process-wide LRU bitmap caches picked by type: 0, 1 and 2 each get
 * their own, and every other value shares one. Creation is guarded by the class lock, while reads
 * and writes lock on the cache instance. Each cache is bounded in bytes and recycles the bitmaps
 * it evicts, so callers must check isRecycled on what they get back.
 */
package com.zalsatec.util.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.zalsatec.AppContext;

public class ImageMemoryCache {
	private static ImageMemoryCache mLargeImageMemoryCache;
	private static ImageMemoryCache mMediumImageMemoryCache;
	private static ImageMemoryCache mSmallImageMemoryCache;
	private static ImageMemoryCache mSelfDefinedImageMemoryCache;
	private LruCache<String, Bitmap> mLruCache;
	
	private static final int MB = 1024 * 1024;
	
	public static ImageMemoryCache getImageMemCache(int type) {
		synchronized (ImageMemoryCache.class) {
			if (type == 0) {
				if (mSmallImageMemoryCache == null) {
					mSmallImageMemoryCache = new ImageMemoryCache();
				}
				return mSmallImageMemoryCache;
			}else if (type == 1) {
				if (mMediumImageMemoryCache == null) {
					mMediumImageMemoryCache = new ImageMemoryCache();
				}
				return mMediumImageMemoryCache;
			}else if (type == 2) {
				if (mLargeImageMemoryCache == null) {
					mLargeImageMemoryCache = new ImageMemoryCache();
				}
				return mLargeImageMemoryCache;
			}else {
				if (mSelfDefinedImageMemoryCache == null) {
					mSelfDefinedImageMemoryCache = new ImageMemoryCache();
				}
				return mSelfDefinedImageMemoryCache;
			}
		}
	}
	
	private ImageMemoryCache() {
		final ActivityManager manager = (ActivityManager) AppContext.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		final int memClass = manager.getMemoryClass();
		// a quarter of the per-app memory class, in bytes
		int cacheSize = memClass / 4 * MB;
		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value != null ? value.getRowBytes() * value.getHeight() : 0;
			}
			
			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
				if (evicted && oldValue != null) {
					oldValue.recycle();
				}
			}
		};
	}
	
	public Bitmap getBitmapFromCache(String key) {
		synchronized (mLruCache) {
			Bitmap value = mLruCache.get(key);
			if (value != null) {
				// remove() reports evicted as false, so the bitmap is not recycled while it is
				// re-inserted as the most recent entry.
				mLruCache.remove(key);
				mLruCache.put(key, value);
			}
			return value;
		}
	}
	
	public void addBitmapToCache(String key, Bitmap value) {
		if (value != null) {
			synchronized (mLruCache) {
				mLruCache.put(key, value);
			}
		}
	}
	
	public void clearCache() {
		// evictAll reports every entry as evicted, so all cached bitmaps are recycled.
		mLruCache.evictAll();
	}
}
