package com.zalsatec.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Photo pager. A tap on a page that does not handle touches itself toggles the registered header
 * and footer bars; hideHeaderAndFooterDelay hides them shortly after the pager opens.
 */
public class MyViewPager extends ViewPager {
    private static final int HIDE_DELAY = 2000;
    private View mHeader;
    private View mFooter;
    private final GestureDetector mDetector;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                toggleHeaderFooter(mHeader, mFooter);
                return true;
            }
        });
    }

    public void setHeader(View header) {
        mHeader = header;
    }

    public void setFooter(View footer) {
        mFooter = footer;
    }

    public void hideHeaderAndFooterDelay() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                showHeaderFooter(mHeader, mFooter, false);
            }
        }, HIDE_DELAY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    /**
     * Shows both bars when the header is hidden, else hides both. Shared by the page views.
     */
    public static void toggleHeaderFooter(View header, View footer) {
        if (header != null) {
            showHeaderFooter(header, footer, header.getVisibility() != VISIBLE);
        }
    }

    static void showHeaderFooter(View header, View footer, boolean show) {
        for (View v : new View[] {header, footer}) {
            if (v != null && (v.getVisibility() == VISIBLE) != show) {
                AlphaAnimation anim = show ? new AlphaAnimation(0, 1) : new AlphaAnimation(1, 0);
                anim.setDuration(200);
                v.startAnimation(anim);
                v.setVisibility(show ? VISIBLE : GONE);
            }
        }
    }
}
