/*
 * Wraps whatever adapter setAdapter receives in a WrapperAdapter that must be given a
 * CommonAdapter, whose mCurrentExpandPosition holds the single open row and is shared by the
 * wrapper and the wrapped adapter's own getView. On every getView the wrapper sets the action
 * area's visibility from that index and binds fresh click listeners to the toggle and to each
 * registered action button. A toggle tap rewrites the index and calls notifyDataSetChanged on the
 * wrapped adapter, which reaches the ListView because observers are registered there, so all
 * visible rows are redrawn. Action button ids are read during getView, so rows bound before
 * setItemActionListener only pick them up once redrawn.
 */
package com.zalsatec.view.expandablelist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torlazo.zalsatec.R;

/**
 * A list whose rows open an action area (R.id.expandable) when their toggle
 * (R.id.expandable_toggle_button) is tapped; at most one row is open. Buttons of the action area
 * registered with setItemActionListener report (row, button, position).
 */
public class ActionSlideExpandableListView extends ListView {
    /**
     * itemView is the whole row, clickedView the tapped button and position the row's adapter
     * position.
     */
    public interface OnActionClickListener {
        void onClick(View itemView, View clickedView, int position);
    }

    public WrapperAdapter mAdapter;
    private OnActionClickListener mActionListener;
    /**
     * Empty by default, so getView wires no action buttons until setItemActionListener is called.
     */
    private int[] mButtonIds = new int[0];

    public ActionSlideExpandableListView(Context context) {
        super(context);
    }

    public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemActionListener(OnActionClickListener listener, int... buttonIds) {
        mActionListener = listener;
        mButtonIds = buttonIds;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The cast accepts only a CommonAdapter; any other ListAdapter throws ClassCastException
        // here.
        mAdapter = new WrapperAdapter((CommonAdapter) adapter);
        super.setAdapter(mAdapter);
    }

    /**
     * Shows the wrapped adapter's rows with the open/closed state of their action area and wires
     * the toggle and the action buttons.
     */
    public class WrapperAdapter extends BaseAdapter {
        private final CommonAdapter mWrapped;

        WrapperAdapter(CommonAdapter wrapped) {
            mWrapped = wrapped;
        }

        /** Closes the open row, if any. */
        public void resetItemAnimationState() {
            // -1 matches no position, so the redraw hides every action area.
            mWrapped.mCurrentExpandPosition = -1;
            mWrapped.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The wrapped adapter may recycle convertView from another position, so visibility and
            // both kinds of listener are set again on every call instead of trusting the old row.
            final View row = mWrapped.getView(position, convertView, parent);
            final View target = row.findViewById(R.id.expandable);
            if (target != null) {
                target.setVisibility(position == mWrapped.mCurrentExpandPosition ? VISIBLE : GONE);
            }
            View toggle = row.findViewById(R.id.expandable_toggle_button);
            if (toggle != null) {
                toggle.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example: with row 3 open, tapping row 3 stores -1 and closes it; tapping
                        // row 5 stores 5, and the redraw hides row 3's area because 3 no longer
                        // matches.
                        boolean open = position != mWrapped.mCurrentExpandPosition;
                        mWrapped.mCurrentExpandPosition = open ? position : -1;
                        if (open && target != null) {
                            // Only opening fades in, from transparent to opaque over 200 ms;
                            // closing hides the area with no animation.
                            AlphaAnimation anim = new AlphaAnimation(0, 1);
                            anim.setDuration(200);
                            target.startAnimation(anim);
                        }
                        mWrapped.notifyDataSetChanged();
                    }
                });
            }
            for (int id : mButtonIds) {
                View button = row.findViewById(id);
                if (button != null) {
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mActionListener != null) {
                                // row and position are the ones captured when this row was bound.
                                mActionListener.onClick(row, v, position);
                            }
                        }
                    });
                }
            }
            return row;
        }

        @Override
        public int getCount() {
            return mWrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mWrapped.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mWrapped.getItemId(position);
        }

        @Override
        public int getViewTypeCount() {
            return mWrapped.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mWrapped.getItemViewType(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return mWrapped.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the wrapped adapter, so its notifyDataSetChanged, as in
            // resetItemAnimationState, reaches the ListView.
            mWrapped.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mWrapped.unregisterDataSetObserver(observer);
        }
    }
}
