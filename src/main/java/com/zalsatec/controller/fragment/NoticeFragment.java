/*
 * Shows announcements in a pull-to-refresh list that loads 30 at a time through
 * FileOperationHelper. initDate and onrefresh fetch page 0, which replaces mNoticelists. Scrolling
 * to the bottom while idle asks for the page after mPageNum, which is appended only if it is
 * exactly the next one. Loading the first page while the notice tab is active also reports one
 * notice as read through SetNoticeDataReadAO, and tapping a row opens NoticeDetailActivity with
 * that notice.
 */
package com.zalsatec.controller.fragment;

import android.content.Intent;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalsatec.async.engine.AsyncOperationEngine;
import com.zalsatec.async.operation.remote.SetNoticeDataReadAO;
import com.zalsatec.controller.activity.NoticeDetailActivity;
import com.zalsatec.controller.helper.FileOperationHelper;
import com.zalsatec.model.NoticeInfo;
import com.zalsatec.util.Utils;
import com.torlazo.zalsatec.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Paged notice list with 30 notices per page. mPageNum is the last page loaded and mTotal is
 * the total size reported by the server.
 */
public class NoticeFragment extends MessageFragment {

	private NoticeAdapter mNoticeAdapter;
	private List<NoticeInfo> mNoticelists = new ArrayList<NoticeInfo>();
	private final int limit = 30;
	private int mPageNum = 0;
	private int mTotal = 0;

	@Override
	public void initView() {
		mNoticeAdapter = new NoticeAdapter();
		mListView.setAdapter(mNoticeAdapter);
		mEmptyView.setText(mParent.getResources().getString(
				R.string.notice_empty_text));
		mEmptyView.setDrawable(R.drawable.no_data_notice);
	}

	@Override
	public void setOnItemClickListener(AdapterView<?> parent, View view,
			int position, long id) {
		// Position indexes mNoticelists directly; the intent carries the whole NoticeInfo as an
		// extra.
		final NoticeInfo noticeInfo = mNoticelists.get(position);
		Intent intent = new Intent(mParent, NoticeDetailActivity.class);
		intent.putExtra("notice_info", noticeInfo);
		startActivity(intent);
	}

	@Override
	public void initDate() {
		getNoticeList(mPageNum, false);
	}

	/**
	 * Requests limit notices starting at pageNum * limit, so page 2 starts at offset 60; append is
	 * true only for loads triggered by scrolling.
	 */
	private void getNoticeList(final int pageNum, final boolean append) {
		mFileOperationHelper.getAnnouncementInfo(limit, pageNum * limit,
				false, new FileOperationHelper.GetAnnouncementInfoListener() {

					@Override
					public void getAnnouncementInfoSuccess(int statusCode,
							List<NoticeInfo> noticeInfo, int totalSize) {
						// The refresh indicator is closed whatever the status, including failures.
						if (mRefreshListView.isRefreshing()) {
							mRefreshListView.onRefreshComplete();
						}
						if (statusCode == 200) {
							mTotal = totalSize;
							// On the first page of the notice tab, mark the newer of the first two notices as read
							if (mParent.mCurrentMessageType == mParent.MESSAGE_TYPE_NOTICE
									&& pageNum == 0) {
								NoticeInfo info = null;
								// Compares mtime values with String.compareTo and takes the
								// greater of the first two; a single notice is used as is and an
								// empty page marks nothing.
								if (noticeInfo.size() > 1) {
									if (noticeInfo
											.get(0)
											.getMtime()
											.compareTo(
													noticeInfo.get(1)
															.getMtime()) > 0) {
										info = noticeInfo.get(0);
									} else {
										info = noticeInfo.get(1);
									}
								} else if (noticeInfo.size() == 1) {
									info = noticeInfo.get(0);
								}
								if (info != null) {
									setDataRead(info);
								}
							}
							// Page 0 always replaces the list, while a later page is added only
							// when it directly follows mPageNum, so a duplicate or out-of-order
							// response adds no rows.
							if (pageNum == 0) {
								mNoticelists.clear();
								mNoticelists.addAll(noticeInfo);
								mNoticeAdapter.notifyDataSetChanged();
							} else if (append && pageNum == mPageNum + 1) {
								mPageNum = pageNum;
								mNoticelists.addAll(noticeInfo);
								mNoticeAdapter.notifyDataSetChanged();
							}
						} else {
							showLoadFailToast();
						}

					}
				});
	}

	@Override
	public void cleanData() {

	}

	@Override
	public void scrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when the last row is visible and scrolling has stopped. With mTotal 45 and
		// getCount() 31, 45 > 30, so the next page is requested; otherwise newItemsLoaded is
		// called.
		if (view.getLastVisiblePosition() == view.getCount() - 1
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

			mRefreshListView.LoadingMore();
			if (mTotal > view.getCount() - 1) {
				// mPageNum is advanced only when the next page arrives, so a failed request is
				// asked for again on the next scroll.
				getNoticeList(mPageNum + 1, true);
			} else {
				mRefreshListView.newItemsLoaded();
			}

		}
	}

	@Override
	public void onrefresh() {
		// Resetting mPageNum makes later scroll loads count from page 1 again.
		mPageNum = 0;
		getNoticeList(mPageNum, false);
	}

	class NoticeAdapter extends BaseAdapter {
		/**
		 * This single holder is overwritten on every getView call, so it only ever points at the
		 * row being bound.
		 */
		ViewHolder holder = null;

		@Override
		public int getCount() {
			return mNoticelists.size();
		}

		@Override
		public NoticeInfo getItem(int position) {
			return mNoticelists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NoticeInfo noticeInfo = getItem(position);

			if (convertView == null) {
				convertView = View.inflate(mParent,
						R.layout.item_notice_adapter, null);
				holder = new ViewHolder();
				holder.mTime = (TextView) convertView
						.findViewById(R.id.tv_mtime);
				holder.mTitle = (TextView) convertView
						.findViewById(R.id.tv_notice_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mTime.setText(noticeInfo.getMtime());
			holder.mTitle.setText(Utils.toDBC(noticeInfo.getTitle()));
			return convertView;
		}

		/**
		 * Unread notices get fake bold text and read ones normal weight.
		 */
		public void setIsViewed(boolean isViewed, TextPaint paint) {
			if (isViewed) {
				paint.setFakeBoldText(false);
			} else {
				paint.setFakeBoldText(true);
			}
		}
	}

	class ViewHolder {
		public TextView mTitle;
		public TextView mTime;
	}

	/**
	 * Submitted without handling the result, so a failed read mark is neither retried nor
	 * reported.
	 */
	public void setDataRead(NoticeInfo notice) {
		SetNoticeDataReadAO setNoticeDataReadAO = new SetNoticeDataReadAO(
				notice,
				new SetNoticeDataReadAO.OnSetNoticeDataReadListener() {

					@Override
					public void onSetNoticeDataReadResult(int statusCode,
							JSONObject jsonResult) {

					}
				});
		AsyncOperationEngine.submitOperation(setNoticeDataReadAO);
	}
}
