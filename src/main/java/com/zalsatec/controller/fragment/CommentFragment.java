/*
 * Shows the user's comment messages as a list paged 30 at a time, loaded through GetCommentListAO
 * on the AsyncOperationEngine. initDate loads page 1, onrefresh resets to page 1, and
 * scrollStateChanged asks for the next page once the list is scrolled to its end. The result
 * callback replaces or appends adapter data and keeps mTotal, which decides whether more pages
 * exist. Tapping a comment marks it read on the server and fetches its target's metadata before
 * opening it as a folder or a file.
 */
package com.zalsatec.controller.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zalsatec.Constants;
import com.zalsatec.async.engine.AsyncOperationEngine;
import com.zalsatec.async.operation.remote.RetrieveMetadataAO;
import com.zalsatec.async.operation.remote.comment.GetCommentListAO;
import com.zalsatec.async.operation.remote.comment.SetCommentAO;
import com.zalsatec.async.operation.remote.comment.SetCommentDataReadAO;
import com.zalsatec.controller.activity.FileBrowserActivity;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.comment.Comment;
import com.zalsatec.util.tools.Tools;
import com.zalsatec.view.adapter.CommentAdapter;
import com.torlazo.zalsatec.R;

import java.util.List;

import org.json.JSONObject;

public class CommentFragment extends MessageFragment {

    final private int PAGE_SIZE = 30;
    /**
     * Highest page accepted so far; it grows only when an appended page arrives.
     */
    private int mPageNum = 1;
    /**
     * Total comment count reported by the server, compared with the list size to decide whether to
     * load more.
     */
    private int mTotal;
    private CommentAdapter mCommentAdapter;

    final private int COMMENT_NO_READ = 0;
    /**
     * Written into Comment.mState once the server confirms that a comment is read.
     */
    final private int COMMENT_IS_READ = 1;

    /**
     * 获取评论列表
     *
     * @param pageNum 数据的页码
     * @param apend   是否是加载更多
     */
    private void getCommentList(final int pageNum, final boolean apend) {
        // Without a network connection no request is sent, and a toast is shown instead.
        if (Tools.getNetStatus(mParent) != Tools.NET_STATUS_NONE) {
            GetCommentListAO commentListAO = new GetCommentListAO(pageNum, PAGE_SIZE, new GetCommentListAO.OnGetCommentListListener() {

                @Override
                public void onGetCommentListResult(int statusCode, List<Comment> comments, int total) {
                    // Ends the pull-to-refresh indicator for every response, successful or not.
                    if (mRefreshListView.isRefreshing()) {
                        mRefreshListView.onRefreshComplete();
                    }
                    // A null list means the request failed; an empty list is still a valid result.
                    if (comments != null) {
                        mTotal = total;
                        // 当前显示的是评论消息
                        if (mParent.mCurrentMessageType == mParent.MESSAGE_TYPE_COMMENT) {
                            // The clean button is toggled only while the comment tab is on screen,
                            // so a reply for a hidden tab leaves it alone.
                            if (mTotal > 0) {
                                mParent.showCleanButton();
                            } else {
                                mParent.dissmissCleanButton();
                            }

                            // 设置评论为已读
                            if (pageNum == 1 && !comments.isEmpty()) {
                                // Only page 1 with at least one item triggers this, and only its
                                // first comment is passed on.
                                setDataRead(comments.get(0));
                            }
                        }
                        if (pageNum == 1) {
                            // Page 1 replaces the whole list, which is how a refresh discards the
                            // older pages.
                            mCommentAdapter.setDatas(comments);
                            mCommentAdapter.notifyDataSetChanged();
                        } else if (apend && pageNum == mPageNum + 1) {
                            // A later page is appended only if it is exactly the next one: if page
                            // 2 is requested twice, the first reply sets mPageNum to 2 and the
                            // second is dropped (2 != 3), so no rows are duplicated.
                            mPageNum = pageNum;
                            mCommentAdapter.addDatas(comments);
                            mCommentAdapter.notifyDataSetChanged();
                        }

                    } else {
                        showLoadFailToast();
                    }

                }
            });
            AsyncOperationEngine.submitOperation(commentListAO);
        } else {
            Toast.makeText(mParent, R.string.error_net, Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void initView() {
        mCommentAdapter = new CommentAdapter(mParent);
        mListView.setAdapter(mCommentAdapter);
        mEmptyView.setText(mParent.getResources().getString(R.string.comment_empty_text));
        mEmptyView.setDrawable(R.drawable.no_data_comment);
    }

    @Override
    public void initDate() {
        getCommentList(mPageNum, false);
    }

    @Override
    public void onrefresh() {
        mPageNum = 1;
        getCommentList(mPageNum, false);
    }

    @Override
    public void scrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when the last row is visible and scrolling has stopped, so a single fling
        // does not send a request on every scroll event.
        if (view.getLastVisiblePosition() == view.getCount() - 1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            mRefreshListView.LoadingMore();
            // For example, mTotal 45 with 31 rows gives 45 > 30, so the next page is requested;
            // mTotal 30 with 31 rows sends nothing and ends the loading state.
            if (mTotal > view.getCount() - 1) {
                // mPageNum advances only when the next page arrives, and goes back in onrefresh.
                getCommentList(mPageNum + 1, true);
            } else {
                mRefreshListView.newItemsLoaded();
            }
        }
    }

    @Override
    public void setOnItemClickListener(AdapterView<?> parent, final View view, int position, long id) {
        Comment comment = mCommentAdapter.getItem(position);
        FileEntity filrEntity = FileEntity.fromCommentInfo(comment);
        // The read mark is sent on its own and does not wait for the metadata lookup below.
        setCommentIsRead(comment);

        // The comment is turned into a FileEntity and its current metadata is fetched, so the item
        // opens with the server's present state.
        RetrieveMetadataAO retrieveMetadataAO = new RetrieveMetadataAO(filrEntity, -1, -1, null, null, false,
                new RetrieveMetadataAO.OnRetrieveMetadataResult() {
                    @Override
                    public void onRetrieveMetadataResult(int statusCode, List<FileEntity> fileEntities) {
                        // Status 200 opens the first returned entry, 404 reports the target as
                        // missing, and any other status reports a failure to open.
                        if (statusCode == 200 && fileEntities != null) {
                            open(fileEntities.get(0));
                        } else if (statusCode == 404) {
                            Toast.makeText(mParent, R.string.source_not_found, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mParent, R.string.open_file_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        AsyncOperationEngine.submitOperation(retrieveMetadataAO);
    }

    /**
     * 设置评论已读状态
     *
     * @param comment 需要设置的Comment对象
     */
    private void setCommentIsRead(final Comment comment) {
        if (Tools.getNetStatus(mParent) != Tools.NET_STATUS_NONE) {
            AsyncOperationEngine.submitOperation(new SetCommentAO(comment.mId, new SetCommentAO.OnSetCommentListener() {
                @Override
                public void onSetCommentResult(int statusCode, JSONObject jsonResult) {
                    // The local state changes only after the server answers 200 with result
                    // "success"; getRedPointState then refreshes the unread indicator.
                    if (statusCode == 200 && "success".equals(jsonResult.optString("result"))) {
                        getRedPointState();
                        comment.mState = COMMENT_IS_READ;
                        mCommentAdapter.notifyDataSetChanged();
                    }
                }
            }));
        } else {
            Toast.makeText(mParent, R.string.error_net, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 点击条目打开逻辑
     *
     * @param fileEntity
     */
    private void open(FileEntity fileEntity) {
        /**
         * 如果是文件夹
         */
        if (fileEntity.isDir) {

            /**
             * 启动fileBrowserActivity
             */
            Intent intent = new Intent(mParent, FileBrowserActivity.class);
            // Folders open in FileBrowserActivity with the message button hidden; other entries go
            // to openFile.
            intent.putExtra("OpenFolder", fileEntity);
            intent.putExtra(Constants.HAS_MESSAGE_BUTTON, false);
            startActivity(intent);
        } else {
            openFile(fileEntity);
        }
    }

    /**
     * 设置评论为已读
     *
     * @param comment
     */
    public void setDataRead(Comment comment) {
        // The outcome is ignored, since the listener body is empty.
        SetCommentDataReadAO setCommentDataReadAO = new SetCommentDataReadAO(comment, new SetCommentDataReadAO.OnSetCommentDataReadListener() {
            @Override
            public void onSetCommentDataReadResult(int statusCode, JSONObject jsonResult) {

            }
        });
        AsyncOperationEngine.submitOperation(setCommentDataReadAO);
    }

    /**
     * 清除评论数据并刷新适配器
     */
    @Override
    public void cleanData() {
        mCommentAdapter.cleanData();
        mCommentAdapter.notifyDataSetChanged();
    }
}
