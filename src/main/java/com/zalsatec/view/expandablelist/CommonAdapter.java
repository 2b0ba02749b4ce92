package com.zalsatec.view.expandablelist;

import android.widget.BaseAdapter;

/**
 * Base of the adapters shown in an ActionSlideExpandableListView. The list keeps
 * mCurrentExpandPosition at the row whose action area is open (-1 for none), so getView can show
 * the collapse or expand icon.
 */
public abstract class CommonAdapter extends BaseAdapter {
    public int mCurrentExpandPosition = -1;
}
