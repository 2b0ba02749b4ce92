/*
 * Keeps at most one child, the adapter's view for mCurrent, sized to the view times mScale and
 * placed at the offset mX, mY. Gestures only change mCurrent, mScale, mX and mY and request a
 * layout. onLayout then builds the page if the index changed, clamps the offset so the page covers
 * the view, and lays the page out. setDisplayedViewIndex is the path that changes page: it resets
 * zoom and pan and calls onMoveToChild. A replaced page that is a MuPDFView gets releaseBitmaps
 * first.
 */
package com.lm.artifex.mupdfdemo;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Shows one page of its adapter at a time, fitted to the view. A horizontal fling turns the page,
 * pinch zooms (up to 5x) and a drag pans the zoomed page. onMoveToChild reports each page shown.
 */
public class ReaderView extends AdapterView<Adapter> implements GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener {
    private static final float MAX_SCALE = 5f;
    private Adapter mAdapter;
    private int mCurrent;
    private View mPage;
    /**
     * Index the current child was built for; -1 means no child, which makes onLayout build one.
     */
    private int mPageIndex = -1;
    private float mScale = 1f;
    /**
     * Offset of the page's top-left corner from the view's, never positive once onLayout has
     * clamped it.
     */
    private int mX;
    private int mY;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;

    public ReaderView(Context context) {
        super(context);
        mGestureDetector = new GestureDetector(context, this);
        mScaleDetector = new ScaleGestureDetector(context, this);
    }

    abstract static class ViewMapper {
        abstract void applyToView(View view);
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        dropPage();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return mPage;
    }

    @Override
    public void setSelection(int position) {
        setDisplayedViewIndex(position);
    }

    public View getDisplayedView() {
        return mPage;
    }

    public int getDisplayedViewIndex() {
        return mCurrent;
    }

    public void setDisplayedViewIndex(int i) {
        // Out-of-range indices, such as next from the last page, are ignored, so a fling past
        // either end does nothing.
        if (mAdapter == null || i < 0 || i >= mAdapter.getCount()) {
            return;
        }
        mCurrent = i;
        mScale = 1f;
        mX = 0;
        mY = 0;
        onMoveToChild(i);
        requestLayout();
    }

    /** Called whenever page i becomes the displayed page. */
    protected void onMoveToChild(int i) {
    }

    void applyToChildren(ViewMapper mapper) {
        for (int i = 0; i < getChildCount(); i++) {
            mapper.applyToView(getChildAt(i));
        }
    }

    private void dropPage() {
        if (mPage != null) {
            if (mPage instanceof MuPDFView) {
                ((MuPDFView) mPage).releaseBitmaps();
            }
            removeViewInLayout(mPage);
            mPage = null;
            mPageIndex = -1;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // With no adapter, or an index past a shrunk adapter's count, nothing is laid out.
        if (mAdapter == null || mCurrent >= mAdapter.getCount()) {
            return;
        }
        if (mPageIndex != mCurrent) {
            dropPage();
            mPage = mAdapter.getView(mCurrent, null, this);
            mPageIndex = mCurrent;
            addViewInLayout(mPage, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
        }
        int w = (int) (getWidth() * mScale), h = (int) (getHeight() * mScale);
        // Clamps so the page edges never come inside the view: a width of 1000 at scale 2 gives w
        // 2000, so mX stays within -1000 to 0; at scale 1 it is always 0.
        mX = Math.max(getWidth() - w, Math.min(mX, 0));
        mY = Math.max(getHeight() - h, Math.min(mY, 0));
        mPage.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        mPage.layout(mX, mY, mX + w, mY + h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event; returning true keeps the rest of each gesture coming
        // here.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Turns the page only when the page is not zoomed, or is panned to that edge.
        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            // A leftward fling goes to the next page only when the right edge is showing, that is
            // mX at its lowest clamp value, which at scale 1 is 0.
            if (velocityX < 0 && mX <= getWidth() - (int) (getWidth() * mScale)) {
                setDisplayedViewIndex(mCurrent + 1);
            } else if (velocityX > 0 && mX >= 0) {
                setDisplayedViewIndex(mCurrent - 1);
            }
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scroll distances are the old position minus the new, so subtracting moves the page with
        // the finger; onLayout clamps the result.
        mX -= (int) distanceX;
        mY -= (int) distanceY;
        requestLayout();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The combined scale stays between 1 and MAX_SCALE.
        float scale = Math.max(1f, Math.min(mScale * detector.getScaleFactor(), MAX_SCALE));
        float ratio = scale / mScale;
        // Keeps the page point under the focus in place.
        mX = (int) (detector.getFocusX() - (detector.getFocusX() - mX) * ratio);
        mY = (int) (detector.getFocusY() - (detector.getFocusY() - mY) * ratio);
        mScale = scale;
        requestLayout();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
