/*
 * Draws a circular progress indicator entirely in onDraw from fields set by XML attributes and by
 * setters, each of which invalidates the view. A grey ring is drawn first, then an arc from the
 * top in the progress colour (red when failed), either as a stroke or as a filled wedge, and
 * finally a centre mark chosen by the current state. With text display enabled, the working state
 * shows a percentage in place of the pause bars.
 */
package com.zalsatec.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.torlazo.zalsatec.R;

/**
 * Round transfer-progress button: a ring with an arc of progress / max and a centre mark for the
 * task state (pause bars while working, a play triangle when paused, a dot while waiting, a red
 * "!" on failure, a tick when finished).
 */
public class RoundProgressBar extends View {
    /**
     * Style value for an outlined arc; any other style value fills a wedge from the centre.
     */
    private static final int STROKE = 0;
    private static final int WORKING = 0, PAUSED = 1, WAITING = 2, FINISHED = 3, FAILED = 4;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final Path mPath = new Path();
    private int mRoundColor;
    private int mProgressColor;
    private float mRoundWidth;
    private int mTextColor;
    private float mTextSize;
    private boolean mTextDisplayable;
    private int mStyle;
    private int mMax;
    private int mProgress;
    private int mState = WORKING;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GstarRoundProgressBar);
        mRoundColor = a.getColor(R.styleable.GstarRoundProgressBar_roundColor, 0xFFD6D6D6);
        mProgressColor = a.getColor(R.styleable.GstarRoundProgressBar_roundProgressColor, 0xFF2F8CE6);
        mRoundWidth = a.getDimension(R.styleable.GstarRoundProgressBar_roundWidth, 3 * d);
        mTextColor = a.getColor(R.styleable.GstarRoundProgressBar_textColor, 0xFF2F8CE6);
        mTextSize = a.getDimension(R.styleable.GstarRoundProgressBar_textSize, 10 * d);
        mMax = a.getInteger(R.styleable.GstarRoundProgressBar_max, 100);
        mTextDisplayable = a.getBoolean(R.styleable.GstarRoundProgressBar_textIsDisplayable, false);
        mStyle = a.getInt(R.styleable.GstarRoundProgressBar_style, STROKE);
        a.recycle();
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped into 0..mMax, e.g. 150 with max 100 stores 100 and -5 stores 0.
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    public void onPaused() {
        setState(PAUSED);
    }

    public void onWaitting() {
        setState(WAITING);
    }

    public void onFinished() {
        setState(FINISHED);
    }

    public void onFailed() {
        setState(FAILED);
    }

    public void onWorking() {
        setState(WORKING);
    }

    private void setState(int state) {
        mState = state;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Subtracting half the stroke keeps the ring inside the view, e.g. a 48 px square with a 6
        // px ring gives r = 24 - 3 = 21.
        float r = Math.min(cx, cy) - mRoundWidth / 2;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRoundWidth);
        mPaint.setColor(mRoundColor);
        canvas.drawCircle(cx, cy, r, mPaint);
        int color = mState == FAILED ? 0xFFE53935 : mProgressColor;
        mPaint.setColor(color);
        mOval.set(cx - r, cy - r, cx + r, cy + r);
        // Skips the arc when max is 0 or less, which also avoids dividing by zero.
        if (mMax > 0) {
            if (mStyle == STROKE) {
                // Starts at -90 degrees (12 o'clock) and sweeps clockwise, e.g. 25 of 100 gives a
                // 90 degree quarter.
                canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mPaint);
            } else {
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawArc(mOval, -90, 360f * mProgress / mMax, true, mPaint);
            }
        }
        // Size unit for the centre marks, e.g. r = 21 gives about 8.4 px.
        float s = r / 2.5f;
        mPaint.setStyle(Paint.Style.FILL);
        mPath.reset();
        if (mState == WORKING && mTextDisplayable && mMax > 0) {
            mPaint.setColor(mTextColor);
            mPaint.setTextSize(mTextSize);
            mPaint.setTextAlign(Paint.Align.CENTER);
            // Integer percentage rounded down, e.g. 33 of 200 shows 16%; the baseline is moved
            // down by a third of the text size to place the text near the centre.
            canvas.drawText(mProgress * 100 / mMax + "%", cx, cy + mTextSize / 3, mPaint);
        } else if (mState == WORKING) {
            // Two bars, each two thirds of s wide, with a gap of two thirds of s between them.
            canvas.drawRect(cx - s, cy - s, cx - s / 3, cy + s, mPaint);
            canvas.drawRect(cx + s / 3, cy - s, cx + s, cy + s, mPaint);
        } else if (mState == PAUSED) {
            // A triangle pointing right, with its apex at cx + s.
            mPath.moveTo(cx - s * 0.7f, cy - s);
            mPath.lineTo(cx + s, cy);
            mPath.lineTo(cx - s * 0.7f, cy + s);
            mPath.close();
            canvas.drawPath(mPath, mPaint);
        } else if (mState == WAITING) {
            canvas.drawCircle(cx, cy, s / 2, mPaint);
        } else if (mState == FAILED) {
            // The bar and dot reuse the red colour already set for the failed arc.
            canvas.drawRect(cx - s / 5, cy - s, cx + s / 5, cy + s / 3, mPaint);
            canvas.drawCircle(cx, cy + s * 0.8f, s / 5, mPaint);
        } else {
            // The last branch is FINISHED; the tick is stroked with the ring width in the progress
            // colour.
            mPaint.setStyle(Paint.Style.STROKE);
            mPath.moveTo(cx - s, cy);
            mPath.lineTo(cx - s / 4, cy + s * 0.7f);
            mPath.lineTo(cx + s, cy - s * 0.6f);
            canvas.drawPath(mPath, mPaint);
        }
    }
}
