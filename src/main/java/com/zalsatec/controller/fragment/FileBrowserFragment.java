/*
 * Shows and drives the file list of one folder in one space. Navigation goes through open(), which
 * clears the adapter, redraws the header and asks FilesListDataHelper for a listing and a sync.
 * The helper answers through onFilesListRetrived, onError and onSyncFinished; a listing for any
 * folder other than the current one is dropped. mStack keeps the folders entered by tapping rows,
 * so up() returns to them before it rebuilds a parent from the path. The bottom view's onShow and
 * onDismiss switch select mode, notifyList recomputes the count and the bar buttons from the
 * checked rows, and move or copy keeps the selection in mPendingItems until onActivityResult
 * brings the destination.
 */
package com.zalsatec.controller.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsatec.AppContext;
import com.zalsatec.async.engine.AsyncOperationEngine;
import com.zalsatec.async.operation.remote.CreateShareAO;
import com.zalsatec.Constants;
import com.zalsatec.controller.LDFragmentActivity;
import com.zalsatec.controller.activity.ChoseFileTypeActivity;
import com.zalsatec.controller.activity.ChoseSdCardOrMemoryActivity;
import com.zalsatec.controller.activity.CommentActivity;
import com.zalsatec.controller.activity.HistoryVersionActivity;
import com.zalsatec.controller.activity.MainActivity;
import com.zalsatec.controller.activity.MediaFileSelectActivity;
import com.zalsatec.controller.activity.MessageActivity;
import com.zalsatec.controller.activity.NoticeActivity;
import com.zalsatec.controller.activity.PreviewPhotoActivity;
import com.zalsatec.controller.activity.SearchActivity;
import com.zalsatec.controller.activity.SortSettingsActivity;
import com.zalsatec.controller.activity.TakePictureActivity;
import com.zalsatec.controller.helper.FileOperationHelper;
import com.zalsatec.controller.helper.FilePreviewHelper;
import com.zalsatec.controller.helper.FileRenameHelper;
import com.zalsatec.controller.helper.FileShareHelper;
import com.zalsatec.controller.helper.FilesListDataHelper;
import com.zalsatec.controller.helper.PhotoPreviewHelper;
import com.zalsatec.model.Favorite;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.ShareAppInfo;
import com.zalsatec.model.interfaces.IFileOperationListener;
import com.zalsatec.model.interfaces.IFilesListRetrievedListener;
import com.zalsatec.model.interfaces.OnButtonOnclickListener;
import com.zalsatec.model.interfaces.OnFileItemButtonOnclickListener;
import com.zalsatec.model.interfaces.onStatusListener;
import com.zalsatec.model.task.AnnouncementTask;
import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.model.trans.TaskListener;
import com.zalsatec.util.FilePreviewUtil;
import com.zalsatec.util.tools.Params;
import com.zalsatec.util.tools.StringUtils;
import com.zalsatec.view.LongPressShowBottomView;
import com.zalsatec.view.RefreshListViewBase;
import com.zalsatec.view.adapter.DiskAdapter;
import com.zalsatec.view.expandablelist.ActionSlideExpandableListView;
import com.zalsatec.view.menu.ChangeSpacePullDownMenu;
import com.zalsatec.view.menu.FileItemMoreButtonMenu;
import com.zalsatec.view.menu.HeaderMorePopWindow;
import com.torlazo.zalsatec.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The file list of one space: a tab of MainActivity (space set by setSpaceType) or the content of
 * FileBrowserActivity (arguments "OpenFolder", "FirstTimeCache", HAS_MESSAGE_BUTTON and
 * FILE_SELECT_TYPE). A folder shows its cached listing first, then the server's metadata and delta.
 * Long press enters select mode with the bottom bar; the row and bar "more" open the item menu.
 */
public class FileBrowserFragment extends Fragment implements TaskListener, MainActivity.OnBackPressedListener,
        IFilesListRetrievedListener, IFileOperationListener, onStatusListener, OnFileItemButtonOnclickListener,
        OnButtonOnclickListener, AnnouncementTask.AnnouncementChangedListener, FileShareHelper.OnConfirmShareListener {
    /**
     * Page size handed to the data helper. A page with at least this many rows sets mHasMore, so
     * scrolling to the end asks for the next page. For example, a page of 100 rows allows another
     * request and a page of 99 ends paging.
     */
    private static final int LIMIT = 100;
    /**
     * Extra under which moveOrCopy sends the first pending file to ChoseFileTypeActivity.
     */
    private static final String EXTRA_SOURCE = "com.zalsatec.intent.extra.MOVE_COPY_SOURCE_FILE";
    /**
     * Extra read back from the chooser's result as the target folder. If it is absent,
     * onActivityResult performs no move or copy.
     */
    private static final String EXTRA_DESTINATION = "com.zalsatec.intent.extra.MOVE_COPY_DESTINATION";

    /**
     * Host activity, cast in onAttach. Intents, dialogs, toasts and the host's bottom bar all go
     * through it, so the host has to be an LDFragmentActivity.
     */
    private LDFragmentActivity mParent;
    /**
     * Compared with "self", "share_out" and "share_in" in updateHeader and with an upload task's
     * path_type in onStateChanged. Any other value, including this default, gets the company space
     * title.
     */
    private String mSpaceType = FileEntity.PATH_TYPE_ENT;
    /**
     * Set by setLastReviewedFolder. onCreate reads it, together with mLastPrefixNeid, only when
     * the fragment has no arguments.
     */
    private String mLastFolder;
    private String mLastPrefixNeid;
    /**
     * The folder on screen. It is created lazily as the space root, replaced by open(), and
     * replaced again in onFilesListRetrived by the helper's copy of the folder.
     */
    private FileEntity mCurrentFolder;
    // Back stops at this folder: "/" in the tabs, the opened folder in FileBrowserActivity.
    private String mTopPath = "/";
    /**
     * Folders the user came from by tapping a folder row. push and pop both work on the head, so
     * the list acts as a stack. openRootDir empties it.
     */
    private final LinkedList<FileEntity> mStack = new LinkedList<>();
    /**
     * When true, the first open reads the cached listing first; when false, it goes straight to
     * the remote listing.
     */
    private boolean mFirstTimeCache = true;
    private boolean mHasMessageButton = true;
    /**
     * Any non-zero value puts the fragment in picker mode: long press is ignored, header "more"
     * and search are hidden, and in image mode a tapped image is returned to the host.
     */
    private int mSelectType = 0;
    /**
     * mLoaded turns on at the first open, and refresh does nothing before that. mHasMore gates
     * paging. mRefreshOnResume turns on at the first pause and is never cleared.
     */
    private boolean mLoaded, mHasMore, mRefreshOnResume;
    // Files waiting for the destination chosen in ChoseFileTypeActivity.
    private List<FileEntity> mPendingItems;

    /**
     * The helpers and views below are created in onCreateView. The callbacks that can arrive
     * before the view exists check mListView or mPullView first.
     */
    private FilesListDataHelper mDataHelper;
    private FileOperationHelper mOperationHelper;
    private FileRenameHelper mRenameHelper;
    private FileShareHelper mShareHelper;
    private DiskAdapter mAdapter;
    private ActionSlideExpandableListView mListView;
    private RefreshListViewBase<ActionSlideExpandableListView> mPullView;
    private View mMainHeader, mEditHeader, mBack, mNewNotice;
    private TextView mTitle, mDirectory, mCountSelected;
    private CheckBox mAllSelect;
    private LongPressShowBottomView mBottomView;
    private ChangeSpacePullDownMenu mSpaceMenu;
    private FileItemMoreButtonMenu mItemMenu;

    /**
     * Only matters before a folder is set, because it feeds root() when getCurrentFolder finds
     * mCurrentFolder null.
     */
    public void setSpaceType(String spaceType) {
        mSpaceType = spaceType;
    }

    /**
     * Takes effect only if it is called before onCreate and the fragment has no arguments.
     */
    public void setLastReviewedFolder(String path, String prefixNeid) {
        mLastFolder = path;
        mLastPrefixNeid = prefixNeid;
    }

    /**
     * Builds a bare root of the current space the first time no folder has been set, so callers
     * never see null.
     */
    public FileEntity getCurrentFolder() {
        if (mCurrentFolder == null) {
            mCurrentFolder = root(mSpaceType);
        }
        return mCurrentFolder;
    }

    /**
     * The stack is emptied first, so back at the root cannot return to folders of an earlier path.
     */
    public void openRootDir() {
        mStack.clear();
        open(root(mSpaceType), true);
    }

    /**
     * Saves the neid and cursor as well as the path. When the folder record is not found, onCreate
     * rebuilds the folder from these values.
     */
    public void saveCurrentFolder() {
        FileEntity f = getCurrentFolder();
        Params p = Params.getInstance();
        p.setLastReviewedFolder(f.path);
        p.setLastReviewedSpace(mSpaceType);
        p.setLastReviewedPrefixNeid(f.prefix_neid);
        p.setLastReviewedParentNeid(f.neid);
        p.setLastReviewedParentCursor(f.cursor);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mParent = (LDFragmentActivity) activity;
    }

    /**
     * Picks the starting folder. Arguments win, and their "OpenFolder" also becomes mTopPath, so
     * back stops there. With no arguments, the last reviewed folder is restored. With neither,
     * mCurrentFolder stays null and the root is used.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            FileEntity folder = (FileEntity) args.getSerializable("OpenFolder");
            if (folder != null) {
                mCurrentFolder = folder;
                mSpaceType = folder.pathType;
                mTopPath = folder.path;
            }
            // These flags are read even when "OpenFolder" is missing. In that case,
            // getCurrentFolder falls back to the root.
            mFirstTimeCache = args.getBoolean("FirstTimeCache", true);
            mHasMessageButton = args.getBoolean(Constants.HAS_MESSAGE_BUTTON, true);
            mSelectType = args.getInt(Constants.FILE_SELECT_TYPE, 0);
        } else if (mLastFolder != null && mLastFolder.length() > 0) {
            // Looks the folder up by path, space and prefix neid. A miss builds one from a root
            // entity and the saved neid and cursor, so the sync still has server ids to work with.
            FileEntity f = FileEntity.select(mLastFolder, mSpaceType, mLastPrefixNeid);
            if (f == null) {
                f = root(mSpaceType);
                f.path = mLastFolder;
                f.prefix_neid = mLastPrefixNeid;
                f.neid = Params.getInstance().getLastReviewedParentNeid();
                f.cursor = Params.getInstance().getLastReviewedParentCursor();
            }
            mCurrentFolder = f;
        }
    }

    /**
     * Creates the helpers before the views, then wires the header, the list gestures, paging and
     * pull-to-refresh. The first load is left to onActivityCreated or onHiddenChanged.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_disk, container, false);
        mDataHelper = new FilesListDataHelper(LIMIT, this);
        mDataHelper.setCacheEnabled(true);
        mOperationHelper = new FileOperationHelper(mParent, this);
        mRenameHelper = new FileRenameHelper(mParent);
        mRenameHelper.setOnStatusListener(this);
        mShareHelper = new FileShareHelper(mParent);
        mShareHelper.setDoShareListener(this);
        mAdapter = new DiskAdapter(mParent);
        // In picker mode, the adapter is told which file type can be chosen.
        if (mSelectType != 0) {
            mAdapter.setSelectFileType(mSelectType);
        }

        mMainHeader = view.findViewById(R.id.fragment_disk_main_header);
        mEditHeader = view.findViewById(R.id.fragment_disk_edit_header);
        mTitle = (TextView) view.findViewById(R.id.hearder_current_title);
        mDirectory = (TextView) view.findViewById(R.id.current_directory);
        mBack = view.findViewById(R.id.return_father);
        mNewNotice = view.findViewById(R.id.iv_newnotice);
        mCountSelected = (TextView) view.findViewById(R.id.count_selected);
        mAllSelect = (CheckBox) view.findViewById(R.id.all_select);
        mBottomView = (LongPressShowBottomView) view.findViewById(R.id.longpress_show_bottom);
        mSpaceMenu = (ChangeSpacePullDownMenu) view.findViewById(R.id.changeSpacePullDownMenu);
        mItemMenu = (FileItemMoreButtonMenu) view.findViewById(R.id.fileItemMoreButtonMenu);
        mListView = (ActionSlideExpandableListView) view.findViewById(R.id.disk_list_data);
        // Pulling the list down syncs the folder with the server.
        final ActionSlideExpandableListView list = mListView;
        // The index and layout params are read before the list is removed. The refresh wrapper
        // then takes the list's place at the same index with the same params, and
        // createRefreshableView hands back that same list.
        ViewGroup listParent = (ViewGroup) list.getParent();
        int listIndex = listParent.indexOfChild(list);
        ViewGroup.LayoutParams listParams = list.getLayoutParams();
        listParent.removeView(list);
        mPullView = new RefreshListViewBase<ActionSlideExpandableListView>(getActivity(), null) {
            @Override
            protected ActionSlideExpandableListView createRefreshableView(Context context) {
                return list;
            }

            @Override
            protected boolean isReadyForPull() {
                // A pull may start only when the first row is visible and not scrolled above the
                // top edge. An empty list is always ready.
                return list.getFirstVisiblePosition() == 0 && (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= 0);
            }
        };
        listParent.addView(mPullView, listIndex, listParams);
        mPullView.setOnRefreshListener(new RefreshListViewBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        mBottomView.setOnStatusListener(this);
        mSpaceMenu.setOnButtonClickListener(this);
        mItemMenu.setOnFileItemButtonOnclickListener(this);
        View more = view.findViewById(R.id.header_more);
        View message = view.findViewById(R.id.header_message);
        View search = view.findViewById(R.id.search_header);
        if (mSelectType != 0) {
            more.setVisibility(View.GONE);
            search.setVisibility(View.GONE);
        }
        // The message button needs HAS_MESSAGE_BUTTON and no picker mode.
        message.setVisibility(mHasMessageButton && mSelectType == 0 ? View.VISIBLE : View.GONE);

        // One listener serves every header and select-mode button and dispatches on the view id.
        View.OnClickListener clicks = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.return_father) {
                    onBackPressed();
                } else if (id == R.id.hearder_current_title) {
                    // The space menu exists only for the tabs of MainActivity. In other hosts,
                    // tapping the title does nothing.
                    if (mParent instanceof MainActivity) {
                        mSpaceMenu.ShowAndDismiss();
                    }
                } else if (id == R.id.header_more) {
                    // The popup's upload and new items follow the current folder's rights. After
                    // onFilesListRetrived, those rights come from the server's copy of the folder.
                    FileEntity f = getCurrentFolder();
                    HeaderMorePopWindow window = new HeaderMorePopWindow(mParent);
                    if (!f.canUpload()) {
                        window.setUploadDisabled();
                    }
                    if (!f.canCreateDir()) {
                        window.setNewDisabled();
                    }
                    window.setOnStatusListener(FileBrowserFragment.this);
                    window.showPopupWindow(v);
                } else if (id == R.id.header_message) {
                    // Without file comments (no dynamics or comment messages), the button opens the public notices.
                    boolean notices = !Constants.FILE_COMMENT && Constants.PUBLIC_NOTICE;
                    startActivity(new Intent(mParent, notices ? NoticeActivity.class : MessageActivity.class));
                } else if (id == R.id.search_header) {
                    startActivity(new Intent(mParent, SearchActivity.class).putExtra("folder", getCurrentFolder()));
                } else if (id == R.id.all_select) {
                    // Sets every row's checked flag to the box's state. notifyList then recounts
                    // and refreshes the bar.
                    mAdapter.markAllItem(mAllSelect.isChecked());
                    notifyList();
                } else if (id == R.id.cancel) {
                    mBottomView.dismiss();
                }
            }
        };
        // The cancel button is only looked up here and not kept in a field.
        for (View v : new View[]{mBack, mTitle, more, message, search, mAllSelect, view.findViewById(R.id.cancel)}) {
            v.setOnClickListener(clicks);
        }

        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(view.findViewById(R.id.current_folder_null));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // In select mode a tap only toggles the row's check. Outside it, a folder is
                // entered and a file is opened.
                FileEntity f = (FileEntity) mAdapter.getItem(position);
                if (mAdapter.mIsManage) {
                    f.checked = !f.checked;
                    notifyList();
                } else if (f.isDir) {
                    // The current folder is pushed before open(), because open() replaces
                    // mCurrentFolder.
                    mStack.push(getCurrentFolder());
                    open(f, true);
                } else {
                    openFile(f);
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // Long press does nothing in picker mode or while already selecting. Otherwise the
                // pressed row is checked before the bar appears, so it starts out selected.
                if (mSelectType != 0 || mAdapter.mIsManage) {
                    return false;
                }
                ((FileEntity) mAdapter.getItem(position)).checked = true;
                mBottomView.show();
                return true;
            }
        });
        mListView.setItemActionListener(new ActionSlideExpandableListView.OnActionClickListener() {
            @Override
            public void onClick(View itemView, View button, int position) {
                FileEntity f = (FileEntity) mAdapter.getItem(position);
                int id = button.getId();
                // Each slide-out button first resets the rows' animation state, then acts on that
                // row alone.
                mListView.mAdapter.resetItemAnimationState();
                if (id == R.id.folder_show_bottom_share) {
                    mShareHelper.reset();
                    mShareHelper.openShareWayDialog(f);
                } else if (id == R.id.folder_show_bottom_collection) {
                    // With online collection, the button cancels a bookmarked file and collects
                    // any other. Without it, every press collects.
                    if (Constants.ONLINE_COLLECTION && f.is_bookmark) {
                        cancelCollect(one(f));
                    } else {
                        collect(one(f));
                    }
                } else if (id == R.id.folder_show_bottom_download) {
                    mOperationHelper.downloadFile(f);
                } else if (id == R.id.folder_show_bottom_more) {
                    // The item menu gets a one-element list, so it acts only on this row.
                    mItemMenu.ShowAndDismiss();
                    mItemMenu.setCurrentFile(one(f));
                }
            }
        }, R.id.folder_show_bottom_share, R.id.folder_show_bottom_collection, R.id.folder_show_bottom_download,
                R.id.folder_show_bottom_more);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView v, int state) {
                // The next page is asked for when the list comes to rest on its last row.
                if (state == SCROLL_STATE_IDLE && mHasMore && v.getLastVisiblePosition() >= v.getCount() - 1) {
                    mHasMore = false;
                    mDataHelper.loadMore(getCurrentFolder(), mAdapter.getCount(), false);
                }
            }

            @Override
            public void onScroll(AbsListView v, int first, int visible, int total) {
            }
        });
        return view;
    }

    /**
     * A hidden tab skips this. onHiddenChanged does the first load when the tab is shown.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hidden tabs load when first shown.
        if (!isHidden()) {
            open(getCurrentFolder(), mFirstTimeCache);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // mLoaded keeps this to a single first load, and mListView shows the view has been built.
        if (!hidden && !mLoaded && mListView != null) {
            open(getCurrentFolder(), mFirstTimeCache);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is set here and never cleared. The first resume does not refresh, which avoids
        // a second load beside onActivityCreated, but every resume after any pause syncs the
        // visible folder.
        mRefreshOnResume = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mRefreshOnResume && !isHidden()) {
            refresh();
        }
    }

    /**
     * Path "/", the given space and isDir; every other field keeps FileEntity's defaults.
     */
    private static FileEntity root(String pathType) {
        FileEntity f = new FileEntity();
        f.path = "/";
        f.pathType = pathType;
        f.isDir = true;
        return f;
    }

    private static List<FileEntity> one(FileEntity f) {
        List<FileEntity> list = new ArrayList<>();
        list.add(f);
        return list;
    }

    /**
     * In a tab mTopPath is "/". When "/a" was opened in FileBrowserActivity, "/a" is top, so back
     * there closes instead of going up.
     */
    private boolean isTop() {
        return getCurrentFolder().path.equals(mTopPath) || getCurrentFolder().isRoot();
    }

    /**
     * The adapter is cleared and mHasMore reset before fetching, so no rows or paging from the
     * previous folder remain. updateHeader runs after mCurrentFolder is set because it reads the
     * current folder.
     */
    private void open(FileEntity folder, boolean cacheFirst) {
        mLoaded = true;
        mCurrentFolder = folder;
        mHasMore = false;
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
        updateHeader();
        if (cacheFirst) {
            mDataHelper.retrieveFilesList(folder, false);
        } else {
            mDataHelper.retrieveRemoteFilesList(folder, false);
        }
        // The root is synced by its metadata fetch; other folders by the delta.
        if (!folder.isRoot()) {
            mDataHelper.syncFolder(folder);
        }
    }

    /**
     * Before the first open there is no folder to sync, so nothing happens.
     */
    private void refresh() {
        if (mLoaded) {
            mDataHelper.syncFolder(getCurrentFolder());
        }
    }

    /**
     * A pushed folder is preferred because it is the entity the user came from. Otherwise the
     * parent path from StringUtils.getParentPath is looked up in the store. If that lookup misses,
     * a folder is built that keeps from and prefix_neid unless the parent is "/".
     */
    private void up() {
        FileEntity f = getCurrentFolder();
        FileEntity parent = mStack.isEmpty() ? null : mStack.pop();
        if (parent == null) {
            String path = StringUtils.getParentPath(f.path);
            parent = FileEntity.select(path, f.pathType, f.from, f.prefix_neid);
            if (parent == null) {
                parent = root(f.pathType);
                if (!"/".equals(path)) {
                    parent.path = path;
                    parent.from = f.from;
                    parent.prefix_neid = f.prefix_neid;
                }
            }
        }
        open(parent, true);
    }

    /**
     * The title depends on the space type, and the directory line shows only the last path segment
     * and is hidden at the root. The back button is hidden only at top inside MainActivity. Other
     * hosts always show it, and at top it reaches onFinishApp through onBackPressed.
     */
    private void updateHeader() {
        boolean main = mParent instanceof MainActivity;
        boolean top = isTop();
        Params p = Params.getInstance();
        if ("self".equals(mSpaceType)) {
            mTitle.setText(p.getSelfSpaceName());
        } else if ("share_out".equals(mSpaceType)) {
            mTitle.setText(R.string.menu_personalshare);
        } else if ("share_in".equals(mSpaceType)) {
            mTitle.setText(R.string.menu_receivedshare);
        } else {
            mTitle.setText(p.getCompanySpaceName());
        }
        setDismissIcon();
        mDirectory.setText(StringUtils.extractFilename(getCurrentFolder().path));
        mDirectory.setVisibility(getCurrentFolder().isRoot() ? View.GONE : View.VISIBLE);
        mBack.setVisibility(top && main ? View.GONE : View.VISIBLE);
    }

    /**
     * Always redraws the list. In select mode it also recomputes the header and bar from the
     * checked rows. Download needs every selected file to be downloadable, the collected state
     * needs every one bookmarked, and share needs exactly one with an up or down link right. With
     * 3 rows selected and one not bookmarked, the bar shows the collect state.
     */
    private void notifyList() {
        mAdapter.notifyDataSetChanged();
        if (!mAdapter.mIsManage) {
            return;
        }
        List<FileEntity> selected = mAdapter.getSelectedItems();
        int n = selected.size();
        boolean download = n > 0;
        boolean collected = n > 0;
        for (FileEntity f : selected) {
            download &= f.canDownload();
            collected &= f.is_bookmark;
        }
        mCountSelected.setText(getString(R.string.selected_count, n));
        // Checked only when every row is selected. An empty list leaves the box unchecked.
        mAllSelect.setChecked(n > 0 && n == mAdapter.getCount());
        mBottomView.setCollectionEnable(n > 0);
        mBottomView.setShareEnable(n == 1 && (selected.get(0).canUpLink() || selected.get(0).canDownLink()));
        mBottomView.setDownloadEnable(download);
        mBottomView.setMoreEnable(n > 0);
        if (Constants.ONLINE_COLLECTION) {
            mBottomView.setCollectionState(collected);
        }
    }

    /**
     * Copies the selection and leaves select mode, for the actions that work on it.
     */
    private List<FileEntity> take(List<FileEntity> files) {
        // The copy is made before dismiss, so the returned list keeps the files whatever leaving
        // select mode does to the adapter's checks.
        List<FileEntity> list = new ArrayList<>(files);
        mBottomView.dismiss();
        return list;
    }

    /**
     * In image-picker mode, an image ends the host with it as the result. Otherwise the preview
     * setting and the file's rights are checked, and only a preview that actually opens is
     * recorded as recently browsed.
     */
    private void openFile(FileEntity f) {
        if (mSelectType == Constants.SELECT_TYPE_IMAGE) {
            if (FilePreviewUtil.isImageExtension(f.path)) {
                mParent.setResult(Activity.RESULT_OK, new Intent().putExtra(Constants.SELECT_IMAGE, f));
                mParent.finish();
            } else {
                Toast.makeText(mParent, R.string.please_select_an_image, Toast.LENGTH_SHORT).show();
            }
        } else if (!Params.getInstance().isPreviewSupport(AppContext.userId)) {
            AppContext.getInstance().showToast(R.string.preview_forbidden, Toast.LENGTH_SHORT);
        } else if (!f.canPreview() && !f.canDownload()) {
            AppContext.getInstance().showToast(R.string.no_permission_preivew, Toast.LENGTH_SHORT);
        } else {
            if (FilePreviewUtil.isImageExtension(f.path)) {
                ArrayList<FileEntity> photos = mAdapter.getPhotoItems();
                // The photo viewer gets every image row. A file missing from that list is clamped
                // from index -1 to 0.
                PhotoPreviewHelper.setDisplayParams(photos, Math.max(0, photos.indexOf(f)));
                startActivity(new Intent(mParent, PreviewPhotoActivity.class).putExtra("filentity_parentfile", getCurrentFolder()));
            } else {
                FilePreviewHelper.openOnline(mParent, getCurrentFolder(), f, false, false);
            }
            Favorite.addRecentBrowsedFile(f);
        }
    }

    /**
     * Without online collection, all files go to the helper in one call. With it, each file not
     * yet bookmarked is sent on its own, already bookmarked files are skipped, and each success
     * redraws the list.
     */
    private void collect(List<FileEntity> files) {
        if (!Constants.ONLINE_COLLECTION) {
            mOperationHelper.collectFiles(files);
            return;
        }
        for (FileEntity f : files) {
            if (!f.is_bookmark) {
                mOperationHelper.onlineCollectionFile(f, new FileOperationHelper.OnlineCollectionSuccessListener() {
                    @Override
                    public void onlineCollectionSuccess() {
                        notifyList();
                    }
                });
            }
        }
    }

    /**
     * Only files with a Favorite record for the current user are sent. If none have one, no
     * request is made. On success, every file passed in is unbookmarked, including those without a
     * record.
     */
    private void cancelCollect(final List<FileEntity> files) {
        List<Favorite> favorites = new ArrayList<>();
        for (FileEntity f : files) {
            Favorite favorite = Favorite.select(f.neid, AppContext.userId);
            if (favorite != null) {
                favorites.add(favorite);
            }
        }
        if (favorites.isEmpty()) {
            return;
        }
        mOperationHelper.cancelOnlineCollection(favorites, new FileOperationHelper.OnlineCancelCollectSuccessListener() {
            @Override
            public void onlineCancelCollectSuccess(List<Favorite> list) {
                for (FileEntity f : files) {
                    f.is_bookmark = false;
                    f.saveOrUpdate();
                }
                // Kept while it is still in the recent list, as the collection tab does.
                for (Favorite favorite : list) {
                    if (favorite.recentBrowse == 1) {
                        favorite.collection = 0;
                        favorite.saveOrUpdate();
                    } else {
                        favorite.delete();
                    }
                }
                notifyList();
            }
        });
    }

    /**
     * An empty list returns while still in select mode. Only the first file goes to the chooser,
     * while every file is kept for onActivityResult. The request code records whether this is a
     * move or a copy.
     */
    private void moveOrCopy(List<FileEntity> files, boolean move) {
        if (files.isEmpty()) {
            return;
        }
        mPendingItems = take(files);
        Intent intent = new Intent(mParent, ChoseFileTypeActivity.class);
        intent.putExtra("isMove", move);
        intent.putExtra(EXTRA_SOURCE, mPendingItems.get(0));
        startActivityForResult(intent, move ? AppContext.REQUEST_MOVE : AppContext.REQUEST_COPY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any sort result, whatever the request, drops the sort state and reopens the folder from
        // the cache.
        if (resultCode == AppContext.RESULT_SORT) {
            mDataHelper.resetSort();
            open(getCurrentFolder(), true);
            return;
        }
        FileEntity destination = data == null ? null : (FileEntity) data.getSerializableExtra(EXTRA_DESTINATION);
        // A result with no destination leaves mPendingItems unchanged. The next moveOrCopy
        // overwrites it.
        if (destination == null || mPendingItems == null) {
            return;
        }
        // The item variants of the result codes are handled the same way. Any other code with a
        // destination only clears the pending files.
        if (resultCode == AppContext.RESULT_MOVE || resultCode == AppContext.RESULT_ITEM_MOVE) {
            mOperationHelper.moveFiles(mPendingItems, destination, false);
        } else if (resultCode == AppContext.RESULT_COPY || resultCode == AppContext.RESULT_ITEM_COPY) {
            mOperationHelper.copyFiles(mPendingItems, destination);
        }
        mPendingItems = null;
    }

    /**
     * Closes the topmost layer first, in this order: the item menu, the space menu, select mode,
     * one folder level, then the host.
     */
    @Override
    public void onBackPressed() {
        if (mItemMenu.isShowing()) {
            mItemMenu.dismiss();
        } else if (mSpaceMenu.isShowing()) {
            mSpaceMenu.ShowAndDismiss();
        } else if (mBottomView.isShow()) {
            mBottomView.dismiss();
        } else if (!isTop()) {
            up();
        } else {
            mParent.onFinishApp();
        }
    }

    // IFilesListRetrievedListener

    @Override
    public void onFilesListRetrived(FileEntity folder, List<FileEntity> files, int offset) {
        if (mPullView != null) {
            mPullView.onRefreshComplete();
        }
        // A listing of a folder left in the meantime is dropped.
        if (folder == null || mListView == null || !folder.path.equals(getCurrentFolder().path)) {
            return;
        }
        // The cached read may end after the server's: a folder that never came from the server
        // (neid -1) does not replace one that did, whose rights the menus check.
        if (folder.neid >= 0 || mCurrentFolder.neid < 0) {
            mCurrentFolder = folder;
        }
        // A failed fetch (no list) leaves the cached rows shown.
        if (files == null) {
            return;
        }
        if (offset == 0) {
            mAdapter.set(files);
        } else {
            mAdapter.append(files);
        }
        // A short page ends paging. For example, 37 rows at offset 100 means there is nothing
        // after them.
        mHasMore = files.size() >= LIMIT;
        notifyList();
    }

    /**
     * Copies comment counts onto the shown rows whose neid matches. Rows with no match keep their
     * count.
     */
    @Override
    public void onCommentNumRetreived(List<FileEntity> files) {
        for (FileEntity counted : files) {
            for (FileEntity f : mAdapter.getAllItems()) {
                if (f.neid == counted.neid) {
                    f.commentNum = counted.commentNum;
                }
            }
        }
        notifyList();
    }

    /**
     * Shows a message only for the folder on screen: a 404 means it no longer exists, and any
     * other code is shown as a permission problem.
     */
    @Override
    public void onError(FileEntity folder, int code, String message) {
        if (mPullView != null) {
            mPullView.onRefreshComplete();
        }
        if (folder != null && folder.path.equals(getCurrentFolder().path)) {
            AppContext.getInstance().showToast(code == 404 ? R.string.info_file_isnotexisted
                    : R.string.no_permission_preivew, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onSyncFinished() {
        // The sync may have removed rows after the list was read.
        if (mListView != null) {
            // Re-reads the stored listing so that rows the sync changed or removed show up.
            mDataHelper.retrieveLocalFilesList(getCurrentFolder(), false);
        }
    }

    // IFileOperationListener

    @Override
    public void onFileDeleted(List<FileEntity> files) {
        // Deleted and moved files are removed from the adapter without a reload. Creating, copying
        // and renaming call refresh instead.
        mAdapter.remove(files);
        notifyList();
    }

    @Override
    public void onOfflineFileDeleted(FileEntity file) {
    }

    @Override
    public void onCreateFolderSucceeded(FileEntity folder) {
        refresh();
    }

    @Override
    public void onMoveFilesFinished(List<FileEntity> files) {
        mAdapter.remove(files);
        notifyList();
    }

    @Override
    public void onCopyFilesFinished() {
        refresh();
    }

    @Override
    public void onCopyFilesSucceeded() {
    }

    // TaskListener: an upload finished into the shown folder refreshes it.

    @Override
    public void onStateChanged(TaskInfo task) {
        if (task.state == TaskInfo.State.STATE_COMPLETED && TaskInfo.Direction.U.toString().equals(task.direction)
                && mSpaceType.equals(task.path_type) && getCurrentFolder().path.equals(task.remote_path) && mParent != null) {
            mParent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    @Override
    public void onProgressChanged(TaskInfo task) {
    }

    @Override
    public void onAnnouncementInfoChange(Bundle bundle) {
        if (mNewNotice != null) {
            // The dot shows when the comment, notice and dynamic counts add up to more than zero.
            int count = bundle.getInt("comment") + bundle.getInt("notice") + bundle.getInt("dynamic");
            mNewNotice.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    // onStatusListener: header "+" menu, select-mode bar, rename helper.

    @Override
    public void onUploadPicOrVideo() {
        // Uploads target the current folder. uploadIntent passes its path, space type and neid.
        startActivity(uploadIntent(MediaFileSelectActivity.class));
    }

    @Override
    public void onUploadCamera() {
        startActivity(new Intent(mParent, TakePictureActivity.class).putExtra("parent_file", getCurrentFolder()));
    }

    @Override
    public void onUploadFile() {
        startActivity(uploadIntent(ChoseSdCardOrMemoryActivity.class).putExtra("is_upload", true));
    }

    private Intent uploadIntent(Class<?> cls) {
        FileEntity f = getCurrentFolder();
        return new Intent(mParent, cls).putExtra("remote_url", f.path).putExtra("path_type", f.pathType)
                .putExtra("currentDir_neid", f.neid);
    }

    @Override
    public void onNewFolder() {
        // The three create dialogs differ only in type. A created folder comes back through
        // onCreateFolderSucceeded.
        mOperationHelper.showCreateDialog(getCurrentFolder(), mOperationHelper.CREATE_TYPE_FOLDER);
    }

    @Override
    public void onNewNote() {
        mOperationHelper.showCreateDialog(getCurrentFolder(), mOperationHelper.CREATE_TYPE_NOTE);
    }

    @Override
    public void onNewTxt() {
        mOperationHelper.showCreateDialog(getCurrentFolder(), mOperationHelper.CREATE_TYPE_TXT);
    }

    @Override
    public void onSetSort() {
        // The result arrives in onActivityResult as RESULT_SORT.
        startActivityForResult(new Intent(mParent, SortSettingsActivity.class), AppContext.REQUEST_SORT);
    }

    @Override
    public void onRenameFinished() {
        refresh();
    }

    /**
     * Enters select mode by swapping to the edit header, hiding the host's bottom bar and counting
     * the checks already made.
     */
    @Override
    public void onShow() {
        mAdapter.mIsManage = true;
        mListView.mAdapter.resetItemAnimationState();
        mBottomView.setVisibility(View.VISIBLE);
        mEditHeader.setVisibility(View.VISIBLE);
        mMainHeader.setVisibility(View.GONE);
        mParent.hideBottomBar();
        notifyList();
    }

    @Override
    public void onDismiss() {
        mAdapter.mIsManage = false;
        // Every check is cleared on leaving, so the next select mode starts empty.
        mAdapter.markAllItem(false);
        mBottomView.setVisibility(View.GONE);
        mEditHeader.setVisibility(View.GONE);
        mMainHeader.setVisibility(View.VISIBLE);
        mParent.showBottomBar();
        notifyList();
    }

    @Override
    public void onShare() {
        List<FileEntity> selected = mAdapter.getSelectedItems();
        // Only a single selection is shared. With any other count, select mode stays open.
        if (selected.size() == 1) {
            mOperationHelper.shareFile(take(selected).get(0));
        }
    }

    @Override
    public void onDownload() {
        mOperationHelper.downloadFiles(take(mAdapter.getSelectedItems()));
    }

    @Override
    public void onCollection() {
        collect(take(mAdapter.getSelectedItems()));
    }

    @Override
    public void onCancelCollection() {
        cancelCollect(take(mAdapter.getSelectedItems()));
    }

    @Override
    public void onMore(View view) {
        mItemMenu.ShowAndDismiss();
        mItemMenu.setCurrentFile(new ArrayList<>(mAdapter.getSelectedItems()));
    }

    @Override
    public void onDelete() {
        // Delete, move and copy pass the live selection on. The item-menu methods take() it
        // themselves.
        deleteFileItems(mAdapter.getSelectedItems());
    }

    @Override
    public void onMove() {
        moveFileItems(mAdapter.getSelectedItems());
    }

    @Override
    public void onCopy() {
        copyFileItems(mAdapter.getSelectedItems());
    }

    @Override
    public void onReName() {
        // Rename, properties, old versions and comments act only when exactly one row is selected.
        if (mAdapter.getSelectedItemCount() == 1) {
            renameFileItem(mAdapter.getSelectedItems().get(0));
        }
    }

    @Override
    public void onProperty() {
        if (mAdapter.getSelectedItemCount() == 1) {
            propertyFileItem(mAdapter.getSelectedItems().get(0));
        }
    }

    @Override
    public void onShowOldVersion() {
        if (mAdapter.getSelectedItemCount() == 1) {
            showOldVersionItem(mAdapter.getSelectedItems().get(0));
        }
    }

    @Override
    public void onComment() {
        if (mAdapter.getSelectedItemCount() == 1) {
            onCommentFileClicked(mAdapter.getSelectedItems().get(0));
        }
    }

    @Override
    public void onUpdateOffline() {
    }

    @Override
    public void onCancelOffline() {
    }

    // FileShareHelper: the share-way dialog of a row creates or changes the link, then copies it or sends it.

    @Override
    public void onConfirmShare(final FileEntity file, String mode, String password, String expiration) {
        AsyncOperationEngine.submitOperation(new CreateShareAO(file, mode, password, expiration, new CreateShareAO.OnCreateShareListener() {
            @Override
            public void OnCreateShareResult(int statusCode, JSONObject json) {
                if (statusCode != 200) {
                    Toast.makeText(mParent, json == null ? "" : json.optString("message"), Toast.LENGTH_SHORT).show();
                    return;
                }
                ShareAppInfo app = mShareHelper.getShareAppInfo();
                if (app == null) {
                    StringUtils.copy(json.optString("url"), mParent);
                    Toast.makeText(mParent, R.string.copy_success, Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(Intent.ACTION_SEND).setClassName(app.getAppPkgName(), app.getAppLauncherClassName())
                            .setType("text/plain").putExtra(Intent.EXTRA_TEXT, json.optString("url")));
                }
                file.deliveryCode = json.optString("code");
                file.update();
                notifyList();
            }
        }));
    }

    // OnFileItemButtonOnclickListener: the item "more" menu.

    @Override
    public void deleteFileItems(List<FileEntity> files) {
        // An empty list is ignored and select mode stays open.
        if (!files.isEmpty()) {
            mOperationHelper.deleteFiles(take(files));
        }
    }

    @Override
    public void copyFileItems(List<FileEntity> files) {
        moveOrCopy(files, false);
    }

    @Override
    public void moveFileItems(List<FileEntity> files) {
        moveOrCopy(files, true);
    }

    @Override
    public void cancelLinkItems(List<FileEntity> files) {
        // On success, every returned file loses its delivery code, both in memory and in the
        // store.
        mOperationHelper.cancelLinkItems(take(files), new FileOperationHelper.CancelLinkListener() {
            @Override
            public void onCancelLinkSucceed(List<FileEntity> list) {
                for (FileEntity f : list) {
                    f.deliveryCode = "";
                    f.saveOrUpdate();
                }
                notifyList();
            }
        });
    }

    @Override
    public void renameFileItem(FileEntity file) {
        // Leaves select mode first. The result comes back through onRenameFinished.
        mBottomView.dismiss();
        mRenameHelper.showRenameDialog(file);
    }

    @Override
    public void propertyFileItem(FileEntity file) {
        // Folders and files have different property dialogs.
        if (file.isDir) {
            mOperationHelper.showFolerProperty(file);
        } else {
            mOperationHelper.showFileProperty(file);
        }
    }

    @Override
    public void cancelFileItem() {
    }

    @Override
    public void onCommentFileClicked(FileEntity file) {
        startActivity(new Intent(mParent, CommentActivity.class).putExtra("file", file));
    }

    @Override
    public void showOldVersionItem(FileEntity file) {
        // Passes both the current folder and the chosen file.
        startActivity(new Intent(mParent, HistoryVersionActivity.class).putExtra("parentFile", getCurrentFolder())
                .putExtra("currentFile", file));
    }

    @Override
    public void startBottomButtonToDisplay() {
        mParent.hideBottomBar();
    }

    @Override
    public void finishBottomButtonDisplaying() {
        // The host's bar is shown again only outside select mode, because select mode keeps it
        // hidden.
        if (!mAdapter.mIsManage) {
            mParent.showBottomBar();
        }
    }

    // OnButtonOnclickListener: the space pull-down menu of the tabs.

    private void switchSpace(int menuId) {
        ((MainActivity) mParent).switchFragment(menuId);
    }

    /**
     * Each entry passes its tab's menu id to MainActivity. The menu only opens when the host is a
     * MainActivity.
     */
    @Override
    public void changeToDisk() {
        switchSpace(R.id.normal_menu_disk);
    }

    @Override
    public void changeToSelf() {
        switchSpace(R.id.normal_menu_personalfile);
    }

    @Override
    public void changeToPersonalShare() {
        switchSpace(R.id.normal_menu_personalshare);
    }

    @Override
    public void changeToReceivedShare() {
        switchSpace(R.id.normal_menu_receivedshare);
    }

    @Override
    public void startToDisplay() {
    }

    @Override
    public void finishDisplaying() {
    }

    @Override
    public void setDismissIcon() {
        // The switch arrow appears only in MainActivity. A 0 leaves that side without a drawable.
        mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                mParent instanceof MainActivity ? R.drawable.btn_header_changespace_before : 0, 0);
    }

    @Override
    public void setShowIcon() {
        // Shows the arrow in its open state, with no host check.
        mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_header_changespace_after, 0);
    }
}
