package com.zalsatec.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalsatec.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageResizeUtil {
	private static final String TAG = "ImageResizeUtil";

	/**
	 * Decodes with the largest power-of-two sample size that keeps both sides at least the
	 * requested size. Null when the file is not an image.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int width = Math.max(reqWidth, 1), height = Math.max(reqHeight, 1);
		options.inSampleSize = 1;
		while (options.outWidth >= width * options.inSampleSize * 2
				&& options.outHeight >= height * options.inSampleSize * 2) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Writes a down-sampled copy of srcPath to destPath (PNG when it has alpha, else JPEG).
	 */
	public static void compressBitmap(String srcPath, String destPath, int width, int height) {
		Bitmap bitmap = decodeSampledBitmapFromFile(srcPath, width, height);
		if (bitmap == null) {
			Logger.w(TAG, "compressBitmap() - cannot decode " + srcPath);
			return;
		}
		File dest = new File(destPath);
		dest.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(dest)) {
			bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			Logger.e(TAG, e.getMessage(), e);
		}
		bitmap.recycle();
	}
}
