/*
 * Supplies a plain ListView to the pull-to-refresh base and reports it ready for a pull only when
 * its first row sits at the top. A footer row with a spinner and text is added once, in the
 * constructor. Callers toggle that row's content with LoadingMore() and newItemsLoaded() and can
 * read isLoading() to avoid starting a second load.
 */
package com.zalsatec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torlazo.zalsatec.R;

/**
 * Pull-to-refresh ListView with a load-more footer row (always in the list, shown only while
 * loading) and an optional search-box header row.
 */
public class RefreshListView extends RefreshListViewBase<ListView> {
    private View mFooterContent;
    private boolean mLoading;
    private OnSearchListener mOnSearchListener;

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        content.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView text = new TextView(context);
        text.setText(R.string.loading_more);
        text.setPadding(pad, 0, 0, 0);
        content.addView(text);
        // With its content gone the footer row stays in the list but takes no space until loading
        // starts.
        content.setVisibility(GONE);
        FrameLayout footer = new FrameLayout(context);
        footer.addView(content);
        // Added as not selectable, so taps on the footer do not reach the list's item click
        // listener.
        getRefreshableView().addFooterView(footer, null, false);
        mFooterContent = content;
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPull() {
        ListView list = getRefreshableView();
        // Ready only when adapter position 0 is visible and its top edge is not above the list's
        // top padding, so a list scrolled down even slightly does not pull; an empty list is
        // always ready.
        return list.getFirstVisiblePosition() == 0
                && (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    /**
     * Adds a search box as the list's first row; tapping it calls OnSearchListener.onSearch().
     */
    public void setHeaderSearch() {
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        TextView box = new TextView(getContext());
        box.setHint(R.string.search_hint);
        box.setBackgroundColor(0xFFEDEDED);
        box.setPadding(pad, pad, pad, pad);
        box.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSearchListener != null) {
                    mOnSearchListener.onSearch();
                }
            }
        });
        FrameLayout row = new FrameLayout(getContext());
        row.setPadding(pad, pad, pad, pad);
        row.addView(box);
        // Each call adds another search row, since nothing checks for an existing one.
        getRefreshableView().addHeaderView(row, null, false);
    }

    public void setOnSearchListener(OnSearchListener listener) {
        mOnSearchListener = listener;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void LoadingMore() {
        mLoading = true;
        mFooterContent.setVisibility(VISIBLE);
    }

    public void newItemsLoaded() {
        mLoading = false;
        mFooterContent.setVisibility(GONE);
    }
}
