package com.zalsatec.util.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable tagged with the path it shows, so a late result is applied only to a view that
 * still asks for that path. The bitmap is shared with the caches and is never recycled here.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {
	private String mLocalPath;

	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	public String getLocalPath() {
		return mLocalPath;
	}

	public void setLocalPath(String localPath) {
		mLocalPath = localPath;
	}
}
