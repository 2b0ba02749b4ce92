/*
 * Lists DynamicInfo messages 30 per page through GetDynamicListAO, with the same paging flow as
 * CommentFragment. initDate and onrefresh load page 1, scrollStateChanged requests page mPageNum +
 * 1 at the end of the list, and the callback stores mTotal and replaces or appends adapter data.
 * Tapping an entry that has a file with a path fetches that file's metadata and opens it as a
 * folder or a file. Entries whose action is in accreditShareMap, or in dataMap with no file, do
 * nothing.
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
import com.zalsatec.async.operation.remote.message_dynamic.GetDynamicListAO;
import com.zalsatec.async.operation.remote.message_dynamic.SetDynamicDataReadAO;
import com.zalsatec.controller.activity.FileBrowserActivity;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.dynamic.DynamicAction;
import com.zalsatec.model.dynamic.DynamicInfo;
import com.zalsatec.util.tools.StringUtils;
import com.zalsatec.util.tools.Tools;
import com.zalsatec.view.adapter.DynamicAdapter;
import com.torlazo.zalsatec.R;

import java.util.List;

import org.json.JSONObject;

public class DynamicFragment extends MessageFragment {
    final private int PAGE_SIZE = 30;
    /**
     * Highest page accepted so far; it grows only when an appended page arrives.
     */
    private int mPageNum = 1;
    /**
     * Total count from the last successful reply; 0 until one arrives, so no extra page is
     * requested before that.
     */
    private int mTotal = 0;
    private DynamicAdapter mDynamicAdapter;

    @Override
    public void initDate() {
        getDyanmicList(mPageNum, false);
    }

    /**
     * 分页获取动态列表
     *
     * @param pageNum
     * @param appand
     */
    private void getDyanmicList(final int pageNum, final boolean appand) {
        // Offline, no request is sent and a network error toast is shown.
        if (Tools.getNetStatus(mParent) != Tools.NET_STATUS_NONE) {
            GetDynamicListAO getDynamicListAO = new GetDynamicListAO(pageNum, PAGE_SIZE, new GetDynamicListAO.OnGetDynamicListListener() {
                @Override
                public void onGetDynamicListResult(int statusCode, List<DynamicInfo> dynamicInfos, int total) {
                    // The refresh indicator is stopped for every reply, including failed ones.
                    if (mRefreshListView.isRefreshing()) {
                        mRefreshListView.onRefreshComplete();
                    }
                    // A null list signals failure; an empty one is a valid, empty result.
                    if (dynamicInfos != null) {
                        mTotal = total;
                        // 当前显示的是动态消息
                        if (mParent.mCurrentMessageType == mParent.MESSAGE_TYPE_DYNAMIC) {
                            // The clean button follows mTotal only while the dynamic tab is the
                            // one on screen.
                            if (mTotal > 0) {
                                mParent.showCleanButton();
                            } else {
                                mParent.dissmissCleanButton();
                            }

                            // After a non-empty first page, its first entry is sent to
                            // SetDynamicDataReadAO.
                            if (pageNum == 1 && !dynamicInfos.isEmpty()) {
                                setDataRead(dynamicInfos.get(0));
                            }
                        }
                        // Page 1 replaces all data, so a refresh drops the pages appended before
                        // it.
                        if (pageNum == 1) {
                            mDynamicAdapter.setDatas(dynamicInfos);
                            mDynamicAdapter.notifyDataSetChanged();
                        } else if (appand && pageNum == mPageNum + 1) {
                            // A page is appended only if it is the very next one; a second reply
                            // for page 2 arrives when mPageNum is already 2, fails 2 == 3 and is
                            // discarded.
                            mPageNum = pageNum;
                            mDynamicAdapter.addDatas(dynamicInfos);
                            mDynamicAdapter.notifyDataSetChanged();
                        }

                    } else {
                        showLoadFailToast();
                    }
                }
            });
            AsyncOperationEngine.submitOperation(getDynamicListAO);
        } else {
            Toast.makeText(mParent, R.string.error_net, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 初始化View
     */
    @Override
    public void initView() {
        mDynamicAdapter = new DynamicAdapter(mParent);
        mListView.setAdapter(mDynamicAdapter);
        mEmptyView.setText(mParent.getResources().getString(R.string.dynamic_empty_text));
        mEmptyView.setDrawable(R.drawable.no_data_dynamic);
    }

    /**
     * 清除动态数据并且刷新适配器
     */
    @Override
    public void cleanData() {
        mDynamicAdapter.cleanData();
        mDynamicAdapter.notifyDataSetChanged();
    }

    @Override
    public void setOnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
        DynamicInfo dynamicInfo = mDynamicAdapter.getItem(position);
        // Entries whose action is a key of accreditShareMap never open, and dataMap actions open
        // nothing when no file is attached.
        if (DynamicAction.accreditShareMap.containsKey(dynamicInfo.action) ||
                (DynamicAction.dataMap.containsKey(dynamicInfo.action) &&
                        dynamicInfo.file == null)) {
            return;
        }

        // Every other entry also needs a file with a non-empty path to look up.
        if (dynamicInfo.file == null || StringUtils.isEmpty(dynamicInfo.file.path)) {
            return;
        }
        // Current metadata is fetched first, so the entry opens as the server sees it now.
        RetrieveMetadataAO retrieveMetadataAO = new RetrieveMetadataAO(FileEntity.fromDynamicInfo(dynamicInfo), -1, -1, null, null, false,
                new RetrieveMetadataAO.OnRetrieveMetadataResult() {
                    @Override
                    public void onRetrieveMetadataResult(int statusCode, List<FileEntity> fileEntities) {
                        // Status 200 opens the first entry, 404 shows a not-found toast, and any
                        // other status shows an open-failed toast.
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
     * 打开文件
     * @param fileEntity
     */
    private void open(FileEntity fileEntity) {
        // Folders open in FileBrowserActivity without the message button; other entries go to
        // openFile.
        if (fileEntity.isDir) {
            Intent intent = new Intent(mParent, FileBrowserActivity.class);
            intent.putExtra("OpenFolder", fileEntity);
            intent.putExtra(Constants.HAS_MESSAGE_BUTTON, false);
            startActivity(intent);
        } else {
            openFile(fileEntity);
        }
    }

    @Override
    public void scrollStateChanged(AbsListView view, int scrollState) {
        // Runs only when the last row is visible and scrolling has come to rest.
        if (view.getLastVisiblePosition() == view.getCount() - 1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            mRefreshListView.LoadingMore();
            // For example, mTotal 70 with 61 rows gives 70 > 60 and asks for the next page; once
            // mTotal is no more than the row count minus one, loading just ends.
            if (mTotal > view.getCount() - 1) {
                // mPageNum advances only when the next page arrives, and goes back in onrefresh.
                getDyanmicList(mPageNum + 1, true);
            } else {
                mRefreshListView.newItemsLoaded();
            }
        }
    }

    @Override
    public void onrefresh() {
        // Resets paging so the reply lands in the page 1 branch and replaces the list.
        mPageNum = 1;
        getDyanmicList(mPageNum, false);
    }

    public void setDataRead(DynamicInfo dynamicInfo) {
        // Fire-and-forget: the listener ignores the status and the body of the reply.
        SetDynamicDataReadAO setDynamicDataReadAO = new SetDynamicDataReadAO(dynamicInfo, new SetDynamicDataReadAO.OnSetDynamicDataReadListener() {
            @Override
            public void onSetDynamicDataReadResult(int statusCode, JSONObject jsonResult) {

            }
        });
        AsyncOperationEngine.submitOperation(setDynamicDataReadAO);
    }
}
