/*
 * Abstract base for MessageActivity list pages: it sets up a pull-to-refresh list with an empty
 * view and hands item clicks, refreshes and scroll-state changes to abstract hooks that subclasses
 * implement. On each onStart it fetches red-point counts through FileOperationHelper, pushes them
 * to the host, and then calls initDate so the subclass can load its data. openFile holds the
 * shared preview rules, checking the user-level preview setting, then the file's own permissions,
 * and then sending images to the photo viewer and other files to online preview.
 */
package com.zalsatec.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zalsatec.AppContext;
import com.zalsatec.controller.activity.MessageActivity;
import com.zalsatec.controller.activity.PreviewPhotoActivity;
import com.zalsatec.controller.helper.FileOperationHelper;
import com.zalsatec.controller.helper.FilePreviewHelper;
import com.zalsatec.controller.helper.PhotoPreviewHelper;
import com.zalsatec.model.Favorite;
import com.zalsatec.model.FileEntity;
import com.zalsatec.util.FilePreviewUtil;
import com.zalsatec.util.tools.Params;
import com.zalsatec.view.EmptyView;
import com.zalsatec.view.RefreshListView;
import com.zalsatec.view.RefreshListViewBase;
import com.torlazo.zalsatec.R;

import java.util.ArrayList;

/**
 * @ClassName: MessageFragment
 * @PackageName: com.zalsatec.controller.fragment
 */
public abstract class MessageFragment extends Fragment {
    /**
     * Public so subclasses can use the host, list views and helper directly in their hook
     * implementations.
     */
    public MessageActivity mParent;
    public RefreshListView mRefreshListView;
    public ListView mListView;
    public EmptyView mEmptyView;
    public FileOperationHelper mFileOperationHelper;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mParent = (MessageActivity) activity;
        // Created on attach, so it exists before onStart calls getRedPointState.
        mFileOperationHelper = new FileOperationHelper(mParent, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View v = inflater.inflate(R.layout.layout_messagefragment, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    public void getRedPointState() {
        // The listener has only a success callback; it passes the comment, notice and dynamic
        // counts unchanged to the host's changePointState.
        mFileOperationHelper.getRedPoint(new FileOperationHelper.GetRedPointListener() {
            @Override
            public void onGetRedPointSucceed(int comment, int notice, int dynamic) {
                mParent.changePointState(comment, notice, dynamic);
            }
        });
    }

    private void initViews(View view) {
        mRefreshListView = (RefreshListView) view.findViewById(R.id.message_listview);
        // The refresh wrapper holds the real ListView; the empty view, item-click and scroll
        // listeners are attached to that inner list.
        mListView = mRefreshListView.getRefreshableView();
        mEmptyView = (EmptyView) view.findViewById(R.id.empty_view);
        mEmptyView.setButtonEnable(false);
        mListView.setEmptyView(mEmptyView);
        // Hook runs after the list fields are assigned and before the listeners are set, so
        // subclasses can already use mListView and mRefreshListView here.
        initView();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setOnItemClickListener(parent, view, position, id);
            }
        });
        mRefreshListView.setOnRefreshListener(new RefreshListViewBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onrefresh();
            }
        });
        // Only scroll-state changes are forwarded; onScroll is left empty.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                scrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * 预览操作
     */
    public void openFile(FileEntity file) {
        // The user-level switch is checked first; when it is off, a toast is shown and the file's
        // own permissions are never consulted.
        if (!Params.getInstance().isPreviewSupport(AppContext.userId)) {
            AppContext.getInstance().showToast(R.string.preview_forbidden, Toast.LENGTH_SHORT);
            return;
        }

        // A file is rejected here only when it allows neither preview nor download; having either
        // one goes on to the branch below.
        if (!file.canPreview() && !file.canDownload()) {
            AppContext.getInstance().showToast(R.string.no_permission_preivew, Toast.LENGTH_SHORT);
        } else {
            if (FilePreviewUtil.isImageExtension(file.path)) {
                previewPhoto(file);
                // Example: an image with download but no preview right gets a toast from
                // previewPhoto and returns here, so it is not added to recent files; a non-image
                // with only download right still goes to openOnline and is recorded.
                if (!file.canPreview()) {
                    return;
                }
            } else {
                FilePreviewHelper.openOnline(mParent, file, false);
            }
            // 添加到最近预览
            Favorite.addRecentBrowsedFile(file);
        }
    }

    /**
     * 预览照片
     */
    private void previewPhoto(FileEntity file) {
        if (file.canPreview()) {
            ArrayList<FileEntity> file_ls = new ArrayList<FileEntity>();
            file_ls.add(file);
            // The viewer gets its list and start index through PhotoPreviewHelper's static
            // parameters, so they must be set before the activity starts; here that is a one-item
            // list at index 0.
            PhotoPreviewHelper.setDisplayParams(file_ls, 0);
            Intent intent = new Intent(mParent, PreviewPhotoActivity.class);
            startActivity(intent);
        } else {
            AppContext.getInstance().showToast(R.string.no_permission_preivew, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start, so counts and list data are refreshed each time the page becomes
        // visible.
        initdate();
    }

    public void initdate() {
        // Red-point counts are requested before the subclass loads its list.
        getRedPointState();
        initDate();
    }

    public void showLoadFailToast() {
        Toast.makeText(mParent, R.string.info_Loading_fail_pulldown, Toast.LENGTH_SHORT).show();
    }

    public abstract void initView();

    /**
     * Subclass data loading, called from initdate on each onStart.
     */
    public abstract void initDate();

    public abstract void setOnItemClickListener(AdapterView<?> parent, View view, int position, long id);

    /**
     * Called when the user pulls the list to refresh.
     */
    public abstract void onrefresh();

    public abstract void scrollStateChanged(AbsListView view, int scrollState);

    /**
     * Not called anywhere in this class; subclasses or the host decide when to clear data.
     */
    public abstract void cleanData();
}
