/*
 * Shows a scrollable list of notices with an unread marker, letting the user open one notice or
 * mark all of them as read. onCreate builds the views first, so the adapter exists before the
 * asynchronous load, whose success callback replaces the shared mNoticelists and refreshes the
 * adapter. Item clicks and the mark-all button set the in-memory viewed flag, redraw the list and
 * ask the helper to record each notice as viewed, ignoring that call's result. The adapter reads
 * mNoticelists directly, so every change to the list must be followed by notifyDataSetChanged.
 */
package com.zalsatec.controller.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsatec.controller.BaseFragmentActivity;
import com.zalsatec.controller.helper.FileOperationHelper;
import com.zalsatec.model.NoticeInfo;
import com.zalsatec.util.Utils;
import com.torlazo.zalsatec.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告列表
 */
public class NoticeActivity extends BaseFragmentActivity {
    /**
     * Loading dialog that the back key can close but a touch outside it cannot.
     */
    private Dialog mProgress;

    private ImageButton mBack;

    private FileOperationHelper mFileOperationHelper;

    private ListView mNoticeListView;
    private NoticeAdapter mNoticeAdapter;
    /**
     * One backing list shared by the adapter, the item-click handler and the mark-all handler;
     * ListView positions index straight into it.
     */
    private List<NoticeInfo> mNoticelists = new ArrayList<NoticeInfo>();
    private TextView mAllViewed;
    private RelativeLayout mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_notice);

        mFileOperationHelper = new FileOperationHelper(this, null);

        // initView must run before initDate, because the load callback calls notifyDataSetChanged
        // on mNoticeAdapter, which initView creates.
        initView();
        initDate();
    }

    private void initDate() {
        mFileOperationHelper.getAnnouncementInfo(true, new FileOperationHelper.GetAnnouncementInfoListener() {

            @Override
            public void getAnnouncementInfoSuccess(int statusCode, List<NoticeInfo> result, int splitedByServer) {
                // Clearing before adding makes each successful load replace the list rather than
                // append to it, so repeated loads don't duplicate notices.
                mNoticelists.clear();
                mNoticelists.addAll(result);
                mNoticeAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initView() {
        mProgress = new Dialog(this, R.style.noback_dialog);
        mProgress.setContentView(R.layout.loading_dialog_content_view);
        mProgress.setOwnerActivity(this);
        mProgress.setCancelable(true);
        mProgress.setCanceledOnTouchOutside(false);

        mBack = (ImageButton) findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mNoticeListView = (ListView) findViewById(R.id.listview_notice);
        mEmptyView = (RelativeLayout) findViewById(R.id.current_collection_null);
        mNoticeAdapter = new NoticeAdapter();
        mNoticeListView.setAdapter(mNoticeAdapter);
        // While mNoticelists is empty, the ListView hides itself and shows this layout instead.
        mNoticeListView.setEmptyView(mEmptyView);
        mNoticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NoticeInfo noticeInfo = mNoticelists.get(position);
                Intent intent = new Intent(NoticeActivity.this, NoticeDetailActivity.class);
                intent.putExtra("notice_info", noticeInfo);
                startActivity(intent);

                // Only unread notices are updated, so reopening a notice that is already read
                // sends no second viewed request.
                if (!noticeInfo.isViewed()) {
                    noticeInfo.setViewed(true);
                    mNoticeAdapter.notifyDataSetChanged();
                    // A null listener is passed, so the local flag stays set whatever the outcome
                    // of this call.
                    mFileOperationHelper.letNoticeViewed(noticeInfo.getNoticeId(), null);
                }
            }
        });

        mAllViewed = (TextView) findViewById(R.id.tv_all_viewed);
        mAllViewed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends one viewed request per unread notice; with 3 unread out of 10, for
                // example, 3 requests go out. The list is redrawn once, after the loop.
                for (NoticeInfo noticeInfo : mNoticelists) {
                    if (!noticeInfo.isViewed()) {
                        noticeInfo.setViewed(true);
                        mFileOperationHelper.letNoticeViewed(noticeInfo.getNoticeId(), null);;
                    }
                }

                mNoticeAdapter.notifyDataSetChanged();

            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    public void showProgress() {
        if (mProgress != null && !mProgress.isShowing()) {
            mProgress.show();
        }
    }

    public void dismissProgress() {
        if (mProgress != null && mProgress.isShowing()) {
            try {
                mProgress.dismiss();
            }
            catch (final Exception e) {
            }
        }
    }

    class ViewHolder {
        public TextView mTime;
        public TextView mTitle;
        public TextView mBody;
        public ImageView mIsViewed;
    }

    class NoticeAdapter extends BaseAdapter {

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
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final NoticeInfo noticeInfo = getItem(position);
            ViewHolder holder;
            // Row recycling: a row is inflated and its child views are cached in a ViewHolder tag
            // only when no recycled view is offered.
            if (convertView == null) {
                convertView = View.inflate(NoticeActivity.this, R.layout.item_notice_public_adapter, null);
                holder = new ViewHolder();
                holder.mTime = (TextView) convertView.findViewById(R.id.tv_mtime);
                holder.mTitle = (TextView) convertView.findViewById(R.id.tv_notice_title);
                holder.mBody = (TextView) convertView.findViewById(R.id.tv_notice_body);
                holder.mIsViewed = (ImageView) convertView.findViewById(R.id.iv_notice_isviewed);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.mTime.setText(noticeInfo.getMtime());
            holder.mTitle.setText(Utils.toDBC(noticeInfo.getTitle()));
            holder.mBody.setText(Utils.toDBC(noticeInfo.getBody()));

            // The marker is shown only for unread notices. It is set on every bind because a
            // recycled row may still show the previous notice's state.
            holder.mIsViewed.setVisibility(noticeInfo.isViewed() ? View.GONE : View.VISIBLE);

            return convertView;
        }

    }

}
