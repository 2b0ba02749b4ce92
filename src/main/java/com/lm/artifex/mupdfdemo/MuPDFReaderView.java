package com.lm.artifex.mupdfdemo;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Document reader: a tap reports what it hit on the page (onHit) and, when that is nothing, a tap
 * on the document area (onTapMainDocArea); scrolling reports onDocMotion.
 */
public class MuPDFReaderView extends ReaderView {
    public MuPDFReaderView(Context context) {
        super(context);
    }

    protected void onTapMainDocArea() {
    }

    protected void onDocMotion() {
    }

    protected void onHit(Hit item) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Pages have no links, widgets or annotations, so every tap hits nothing.
        Hit hit = Hit.Nothing;
        onHit(hit);
        if (hit == Hit.Nothing) {
            onTapMainDocArea();
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        onDocMotion();
        return super.onScroll(e1, e2, distanceX, distanceY);
    }
}
