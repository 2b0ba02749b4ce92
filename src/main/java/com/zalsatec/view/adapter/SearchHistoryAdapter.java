/*
 * Keeps recent search keywords, newest first, loaded from the SearchingHistory singleton at
 * construction, and shows each one as a plain TextView row. add moves or inserts a keyword at the
 * top and trims the list to eight; save writes the list back, and clear empties both memory and
 * storage. Additions stay in memory until save is called.
 */
package com.zalsatec.view.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalsatec.util.SearchingHistory;
import com.zalsatec.util.Utils;
import com.torlazo.zalsatec.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 搜索历史列表
 * 
 */
public class SearchHistoryAdapter extends BaseAdapter {

	// ---------------------------------------------------------------
	// 常量
	// ---------------------------------------------------------------
	private static final int LIST_ITEM_HEIGHT = 55;
	/**
	 * setTextSize reads this as scaled pixels, while the height and left padding are dp values
	 * that getView converts to pixels.
	 */
	private static final int LIST_TEXT_SIZE = 18;
	private static final int LIST_PADDING_LEFT = 20;

	// ---------------------------------------------------------------
	// 成员
	// ---------------------------------------------------------------
	private Context mContext = null;
	/**
	 * Indexed get and remove on a LinkedList walk from an end, which stays cheap because add trims
	 * the list to eight.
	 */
	private List<SearchingHistory.History> mSearchHistory = new LinkedList<SearchingHistory.History>();

	// ---------------------------------------------------------------
	// 构造函数
	// ---------------------------------------------------------------
	public SearchHistoryAdapter(Context context) {
		mContext = context;
		// Loads the stored history so rows exist before any add.
		init();
	}

	// ---------------------------------------------------------------
	// 成员函数
	// ---------------------------------------------------------------
	private void init() {
		SearchingHistory.getInstance().read(mSearchHistory);
	}

	public void add(String keyword) {
		SearchingHistory.History history = new SearchingHistory.History();
		history.mKeyWord = keyword;
		history.mSearchingTime = System.currentTimeMillis();
		// The duplicate check ignores case, so adding "foo" when "Foo" exists removes the old
		// entry and keeps one entry with the new spelling and time.
		for (int i = 0, size = mSearchHistory.size(); i < size; i++) {
			SearchingHistory.History historyItem = mSearchHistory.get(i);
			if (historyItem.mKeyWord.equalsIgnoreCase(keyword)) {
				mSearchHistory.remove(i);
				break;
			}
		}
		// Inserting at index 0 keeps the newest search first.
		mSearchHistory.add(0, history);

		// 只保留8个
		if (mSearchHistory.size() > 8) {
			// Drops from the tail, the oldest entries; with nine entries, i starts at 9 and
			// removes index 8, leaving eight.
			for (int i = mSearchHistory.size(); i > 8; i--) {
				mSearchHistory.remove(i - 1);
			}
		}
	}

	/**
	 * The only place the in-memory list is written back to storage.
	 */
	public void save() {
		SearchingHistory.getInstance().save(mSearchHistory);
	}

	public void clear() {
		mSearchHistory.clear();
		// Unlike add, this clears the stored history at once as well.
		SearchingHistory.getInstance().clear();
	}

	// ---------------------------------------------------------------
	// 覆盖函数
	// ---------------------------------------------------------------
	@Override
	public int getCount() {
		return mSearchHistory.size();
	}

	@Override
	public Object getItem(int position) {
		return mSearchHistory.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Styling runs only for a newly created row; recycled rows only get new text.
		if (null == convertView) {
			convertView = new TextView(mContext);
			// -1 is MATCH_PARENT for width; the height is fixed, converted from dp.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(-1, Utils.dip2px(mContext, LIST_ITEM_HEIGHT));
			convertView.setLayoutParams(param);
			((TextView) convertView).setBackgroundResource(R.drawable.item_bg);
			((TextView) convertView).setTextSize(LIST_TEXT_SIZE);
			((TextView) convertView).setGravity(Gravity.CENTER_VERTICAL);
			((TextView) convertView).setPadding(Utils.dip2px(mContext, LIST_PADDING_LEFT), 0, 0, 0);
		}
		((TextView) convertView).setText(mSearchHistory.get(position).mKeyWord);
		return convertView;
	}
}
