/*
 * Keeps the zoom (mScale, relative to the fit size) and the pan offset (mX, mY, from the centred
 * position) as the state shared by the gestures and onDraw. Each touch event goes first to the
 * scale detector, then to the gesture detector; zoom and drag update that state and then pass
 * through clamp, which bounds the offset by the overflow of the scaled image and invalidates.
 * onDraw combines the fit scale with mScale, centres the result, adds the offset and hands the
 * matrix to the program, so nothing is drawn until setupRendererWithProgram and setImage have both
 * been called. canScrollHorizontally reports whether a drag can still pan, letting a scrolling
 * parent take the drag once an edge is reached.
 */
package com.zalsatec.view.glimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.zalsatec.view.MyViewPager;

/**
 * Photo view: shows the image fitted and centred; pinch or double tap zooms (up to 4x), a drag
 * pans the zoomed image, and a single tap toggles the registered header and footer. It draws on
 * a Canvas through its SimpleGLImageProgram; requestRender redraws.
 */
public class GLImageView extends View {
    /**
     * Upper bound of mScale; zoom keeps it at least 1, so the image is never smaller than its fit
     * size.
     */
    private static final float MAX_SCALE = 4f;
    private SimpleGLImageProgram mProgram;
    private Bitmap mBitmap;
    private final Matrix mMatrix = new Matrix();
    private float mScale = 1f;
    /**
     * Pixel offset of the image centre from the view centre; clamp keeps each axis within plus or
     * minus maxOffset.
     */
    private float mX;
    private float mY;
    private View mHeader;
    private View mFooter;
    private final GestureDetector mDetector;
    private final ScaleGestureDetector mScaleDetector;

    public GLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap arrives only after the double-tap timeout, so a double
                // tap zooms without also toggling the header and footer.
                MyViewPager.toggleHeaderFooter(mHeader, mFooter);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Example: at scale 1 the factor 2 gives scale 2; at scale 2.5 the factor 1/2.5
                // returns to exactly 1.
                zoom(mScale > 1f ? 1f / mScale : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx and dy are the distance since the previous scroll event and are positive when
                // the finger moves left or up, so subtracting them moves the image with the
                // finger.
                mX -= dx;
                mY -= dy;
                clamp();
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, so successive calls
                // multiply; zoom clamps the product.
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setupRendererWithProgram(SimpleGLImageProgram program) {
        mProgram = program;
    }

    public void setHeader(View header) {
        mHeader = header;
    }

    public void setFooter(View footer) {
        mFooter = footer;
    }

    /**
     * Resets zoom and pan without redrawing; call requestRender afterwards.
     */
    public void setImage(Bitmap bitmap) {
        mBitmap = bitmap;
        mScale = 1f;
        mX = 0;
        mY = 0;
    }

    public void requestRender() {
        postInvalidate();
    }

    private void zoom(float factor, float focusX, float focusY) {
        // Example: at 3.5 a factor of 1.5 gives 5.25, clamped to 4, so ratio is 4 / 3.5 rather
        // than 1.5.
        float scale = Math.max(1f, Math.min(mScale * factor, MAX_SCALE));
        float ratio = scale / mScale;
        // Keeps the image point under the focus in place.
        mX = (focusX - getWidth() / 2f) * (1 - ratio) + mX * ratio;
        mY = (focusY - getHeight() / 2f) * (1 - ratio) + mY * ratio;
        mScale = scale;
        clamp();
    }

    /** Fit scale of the image; 0 without an image. */
    private float fitScale() {
        if (mBitmap == null || mBitmap.getWidth() == 0 || mBitmap.getHeight() == 0) {
            return 0;
        }
        // Example: a 2000x1000 bitmap in a 720x1280 view gives min(0.36, 1.28) = 0.36.
        return Math.min(getWidth() / (float) mBitmap.getWidth(), getHeight() / (float) mBitmap.getHeight());
    }

    /**
     * Half of the amount the scaled image overflows the view, or 0 when it fits. Example: 2000 px
     * wide at 0.36 x 2 = 0.72 is 1440 px, so (1440 - 720) / 2 = 360. It reads mBitmap, so callers
     * check fitScale() > 0 first.
     */
    private float maxOffset(boolean horizontal) {
        float s = fitScale() * mScale;
        return horizontal ? Math.max(0, (mBitmap.getWidth() * s - getWidth()) / 2)
                : Math.max(0, (mBitmap.getHeight() * s - getHeight()) / 2);
    }

    private void clamp() {
        // With no image or a view of zero size the offsets are left untouched, though the view is
        // still invalidated.
        if (fitScale() > 0) {
            mX = Math.max(-maxOffset(true), Math.min(mX, maxOffset(true)));
            mY = Math.max(-maxOffset(false), Math.min(mY, maxOffset(false)));
        }
        invalidate();
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // A positive direction asks whether the image can move further left. At fit size both
        // limits are 0, so this returns false either way.
        return fitScale() > 0 && (direction > 0 ? mX > -maxOffset(true) : mX < maxOffset(true));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches both detectors, and returning true keeps this view receiving the
        // rest of the gesture.
        mScaleDetector.onTouchEvent(event);
        mDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float s = fitScale() * mScale;
        // s <= 0 covers a missing bitmap, so isRecycled is only reached with a bitmap present.
        if (s <= 0 || mProgram == null || mBitmap.isRecycled()) {
            return;
        }
        mMatrix.setScale(s, s);
        // Example: 2000x1000 at 0.36 is 720x360 in a 720x1280 view, so the image sits at left 0 +
        // mX and top (1280 - 360) / 2 + mY = 460 + mY.
        mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * s) / 2 + mX,
                (getHeight() - mBitmap.getHeight() * s) / 2 + mY);
        mProgram.draw(canvas, mBitmap, mMatrix);
    }
}
