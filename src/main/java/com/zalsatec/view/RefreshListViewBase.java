/*
 * Stacks a header and a subclass-created scrollable view vertically, with the header at zero
 * height and the scrollable view taking the rest of the space. trackPull() decides when a downward
 * drag past the touch slop, made while the subclass reports isReadyForPull(), becomes a pull. From
 * then on the container intercepts the gesture and sizes the header from the drag distance.
 * Releasing at or past the threshold enters the refreshing state, which blocks further pulls until
 * onRefreshComplete() collapses the header.
 */
package com.zalsatec.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torlazo.zalsatec.R;

/**
 * Pull-to-refresh container: a header above the scrollable view grows while the user pulls down
 * from the top. Released past the threshold it stays open showing "refreshing" and calls
 * OnRefreshListener.onRefresh() until onRefreshComplete().
 */
public abstract class RefreshListViewBase<T extends View> extends LinearLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnSearchListener {
        void onSearch();
    }

    private final T mRefreshableView;
    private final LinearLayout mHeader;
    private final ProgressBar mHeaderProgress;
    private final TextView mHeaderText;
    private final int mThreshold;
    private final int mTouchSlop;
    private float mDownY;
    private boolean mPulling;
    private boolean mRefreshing;
    private OnRefreshListener mOnRefreshListener;

    public RefreshListViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 60dp in pixels, e.g. 120 at density 2; a header at least this tall on release starts a
        // refresh.
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new LinearLayout(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderProgress.setVisibility(GONE);
        mHeaderText = new TextView(context);
        mHeaderText.setPadding(mThreshold / 6, 0, 0, 0);
        mHeader.addView(mHeaderProgress);
        mHeader.addView(mHeaderText);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mRefreshableView = createRefreshableView(context);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        if (a.hasValue(R.styleable.PullToRefresh_headerBackground)) {
            mHeader.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_headerBackground));
        }
        if (a.hasValue(R.styleable.PullToRefresh_adapterViewBackground)) {
            mRefreshableView.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_adapterViewBackground));
        }
        mHeaderText.setTextColor(a.getColor(R.styleable.PullToRefresh_headerTextColor, 0xFF666666));
        a.recycle();
    }

    protected abstract T createRefreshableView(Context context);

    /**
     * True when the scrollable view shows its top, so a downward drag pulls the header.
     */
    protected abstract boolean isReadyForPull();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mHeaderProgress.setVisibility(GONE);
        setHeaderHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackPull(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (trackPull(ev) && ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Header height is half the drag beyond the slop, e.g. a 200 px drag with a 16 px slop
            // gives 92 px; with a 120 px threshold the finger must travel 256 px before a release
            // triggers a refresh.
            setHeaderHeight((int) ((ev.getY() - mDownY - mTouchSlop) / 2));
        } else if (mPulling) {
            mPulling = false;
            if (ev.getAction() == MotionEvent.ACTION_UP && mHeader.getLayoutParams().height >= mThreshold) {
                mRefreshing = true;
                mHeaderProgress.setVisibility(VISIBLE);
                // The header snaps to exactly the threshold height, and because mRefreshing is
                // already set, setHeaderHeight shows the refreshing label.
                setHeaderHeight(mThreshold);
                if (mOnRefreshListener != null) {
                    mOnRefreshListener.onRefresh();
                }
            } else {
                setHeaderHeight(0);
            }
        }
        // On down the container claims the gesture only when a pull could start, otherwise the
        // touch goes back to the parent; later events of a claimed gesture are always consumed.
        return ev.getAction() == MotionEvent.ACTION_DOWN ? isReadyForPull() && !mRefreshing : true;
    }

    private boolean trackPull(MotionEvent ev) {
        // While refreshing no pull is tracked, so the header stays at the threshold height.
        if (mRefreshing) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPulling = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && !mPulling) {
            // Once true, the decision holds until the next down or the release handling in
            // onTouchEvent.
            mPulling = ev.getY() - mDownY > mTouchSlop && isReadyForPull();
        }
        // Only moves are reported, so down and up events are never intercepted from the child.
        return mPulling && ev.getAction() == MotionEvent.ACTION_MOVE;
    }

    private void setHeaderHeight(int height) {
        LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
        lp.height = Math.max(0, height);
        mHeader.setLayoutParams(lp);
        // The label follows the new height: pull below the threshold, release at or above it,
        // refreshing while a refresh runs.
        mHeaderText.setText(mRefreshing ? R.string.pull_to_refresh_refreshing_label
                : lp.height >= mThreshold ? R.string.pull_to_refresh_release_label
                : R.string.pull_to_refresh_pull_label);
    }
}
