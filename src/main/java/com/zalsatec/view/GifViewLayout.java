/*
 * setGif decodes a file into a Movie. onDraw then chooses the frame from how long the animation
 * has been running, scales it to fit inside the view and, for an animated file, schedules the next
 * redraw, so the view keeps drawing frames while a Movie with a positive duration is set. Touches
 * go to a GestureDetector, and a confirmed single tap passes the header and footer given earlier
 * to MyViewPager.toggleHeaderFooter; either can still be null if never set.
 */
package com.zalsatec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Plays an animated GIF, centred and scaled to fit. A tap toggles the registered header and
 * footer, as on the other photo pages.
 */
public class GifViewLayout extends FrameLayout {
    private Movie mMovie;
    private long mStart;
    private View mHeader;
    private View mFooter;
    private final GestureDetector mDetector;

    public GifViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; without this call nothing is drawn.
        setWillNotDraw(false);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the rest of the gesture coming to this view, so
                // the tap can be recognised.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Confirmed only after the double-tap timeout has passed, so a double tap does not
                // toggle.
                MyViewPager.toggleHeaderFooter(mHeader, mFooter);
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

    /**
     * Returns false when the file cannot be decoded as a GIF; the previous animation then stays.
     */
    public boolean setGif(String path) {
        Movie movie = Movie.decodeFile(path);
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return false;
        }
        mMovie = movie;
        // Zero marks the animation as not started, so the new GIF begins at its first frame on the
        // next draw.
        mStart = 0;
        invalidate();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (mStart == 0) {
            mStart = now;
        }
        int duration = mMovie.duration();
        // The modulo loops the animation: with a 1000 ms duration, 2500 ms elapsed shows the frame
        // at 500 ms. A zero duration, as in a still image, always shows time 0.
        mMovie.setTime(duration > 0 ? (int) ((now - mStart) % duration) : 0);
        // Taking the smaller ratio keeps the aspect ratio. A 200×200 GIF in a 1000×500 view gives
        // min(5, 2.5) = 2.5, a 500×500 image shifted 250 px to the right to centre it.
        float scale = Math.min(getWidth() / (float) mMovie.width(), getHeight() / (float) mMovie.height());
        canvas.save();
        canvas.translate((getWidth() - mMovie.width() * scale) / 2, (getHeight() - mMovie.height() * scale) / 2);
        canvas.scale(scale, scale);
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
        // Only an animated Movie keeps asking for redraws; a still one is drawn once.
        if (duration > 0) {
            invalidate();
        }
    }
}
