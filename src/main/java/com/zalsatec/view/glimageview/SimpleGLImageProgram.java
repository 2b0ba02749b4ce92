package com.zalsatec.view.glimageview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * The drawing program of GLImageView: draws the image through a transform with bitmap
 * filtering. getResizedBitmap decodes an image no larger than a texture may be.
 */
public class SimpleGLImageProgram {
    private static final int MAX_TEXTURE_SIZE = 2048;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    void draw(Canvas canvas, Bitmap bitmap, Matrix matrix) {
        canvas.drawBitmap(bitmap, matrix, mPaint);
    }

    /**
     * Decodes the image, halving it until both sides are at most MAX_TEXTURE_SIZE; null when the
     * file is not a decodable image.
     */
    public static Bitmap getResizedBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_TEXTURE_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
