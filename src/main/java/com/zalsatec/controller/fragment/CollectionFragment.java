/*
 * Shows three swipeable lists: offline copies, collected (favorite) files and recently browsed
 * files. It routes taps, long presses, slide-out row buttons and the bottom action bar to file
 * operations for whichever list is showing. The static currentListType records the current page.
 * resetListView points the shared diskListView at that page's list view and rebinds its listeners,
 * adapter and data. The loader and the background tasks read the same field to decide what to
 * load. Data comes from local Favorite and OfflineFile queries, or, when
 * Constants.ONLINE_COLLECTION is set, from paged server requests through FileOperationHelper. Most
 * paths end in notifyDataChanged, which refreshes rows and button state on the UI thread. Download
 * task state callbacks update saved offline records and trigger a reload.
 */
package com.zalsatec.controller.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsatec.AppContext;
import com.zalsatec.Constants;
import com.zalsatec.controller.LDFragmentActivity;
import com.zalsatec.controller.activity.CommentActivity;
import com.zalsatec.controller.activity.FileBrowserActivity;
import com.zalsatec.controller.activity.FileBrowserOfflineActivity;
import com.zalsatec.controller.activity.MainActivity;
import com.zalsatec.controller.activity.PreviewPhotoActivity;
import com.zalsatec.controller.activity.ShareActivity;
import com.zalsatec.controller.helper.FileOperationHelper;
import com.zalsatec.controller.helper.FilePreviewHelper;
import com.zalsatec.controller.helper.NewDataHelper;
import com.zalsatec.controller.helper.PhotoPreviewHelper;
import com.zalsatec.model.EditFile;
import com.zalsatec.model.Favorite;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.OfflineFile;
import com.zalsatec.model.interfaces.IFileOperationListener;
import com.zalsatec.model.interfaces.IFilePreviewListener;
import com.zalsatec.model.interfaces.onStatusListener;
import com.zalsatec.model.task.FavoriteTask;
import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.model.trans.TaskListener;
import com.zalsatec.util.FilePreviewUtil;
import com.zalsatec.util.SentLog;
import com.zalsatec.util.tools.Params;
import com.zalsatec.util.tools.PermissionUtil;
import com.zalsatec.util.tools.StringUtils;
import com.zalsatec.util.tools.Tools;
import com.zalsatec.view.CollectionBottomView;
import com.zalsatec.view.adapter.CollectionAdapter;
import com.zalsatec.view.adapter.OfflineAdapter;
import com.zalsatec.view.expandablelist.ActionSlideExpandableListView;
import com.loopj.android.http.RequestHandler;
import com.torlazo.zalsatec.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Several callback roles meet here. LoaderCallbacks drives reload(), onStatusListener receives the
 * bottom action bar's buttons, OnBackPressedListener handles back, FavoriteStateChangedListener
 * receives row updates and TaskListener receives transfer state changes.
 */
public class CollectionFragment extends Fragment implements LoaderManager.LoaderCallbacks<Boolean>, onStatusListener, MainActivity.OnBackPressedListener, FavoriteTask.FavoriteStateChangedListener, TaskListener {
    /**
     * A single collection adapter serves both the collection page and the recent-browse page;
     * set() swaps its contents whenever the page changes or data arrives.
     */
    public CollectionAdapter mCollectionAdapter;
    public OfflineAdapter mOfflineAdapter;
    /**
     * Cancelled from the progress dialog's cancel listener, but only while it is still running.
     */
    private RequestHandler requestHandle;
    private AppContext mInstance;
    private LDFragmentActivity mParent;
    /**
     * Always the list view of the page being shown; resetListView reassigns it, and every listener
     * and adapter call below acts on it.
     */
    private ActionSlideExpandableListView diskListView;
    private NewDataHelper mNewDataHelper;
    private CheckBox markAll;
    private CollectionBottomView collectionBottomView;
    private FrameLayout frame_disk_bottom;
    private Dialog mProgressDlg;
    private RadioButton rbOffline;
    private RadioButton rbCollection;
    private RadioButton rbrecentBrowse;
    private View grayLine;
    private ImageView ShowOrHidden_slidermenu;
    // 离线页面，收藏页面，最近浏览页面切换的viewpager
    public ViewPager viewPager;
    private List<ActionSlideExpandableListView> pagerList = new ArrayList<ActionSlideExpandableListView>();
    private static final int COMMON_LIST_OFFLINE = 0;
    private static final int COMMON_LIST_COLLECTION = 1;
    private static final int COMMON_LIST_RECENTBROWSE = 2;
    /**
     * Static, so it is shared with the static CollectionLoader and outlives a recreated fragment;
     * loadinitView uses it to reopen the page last shown.
     */
    private static int currentListType = COMMON_LIST_OFFLINE;
    private TextView notesNull;// 根据当前列表变换的提示文字
    private RelativeLayout current_collection_null;
    static final int LOADER_COLLECTION_DATA = 238;
    private List<Favorite> favoriteDates = new ArrayList<Favorite>();
    private List<Favorite> recentBrowseDates = new ArrayList<Favorite>();
    private List<OfflineFile> offlineDates = new ArrayList<OfflineFile>();
    private List<Favorite> onlineFavoriteDates = new ArrayList<Favorite>();

    /**
     * Static so that the static nested CollectionLoader can reach it; each onActivityCreated
     * replaces it with a helper whose listener reloads after deletions.
     */
    private static FileOperationHelper mFileOperationHelper;
    /**
     * Built with a null listener; used only for offline refresh and offline download, where no
     * completion callback is needed.
     */
    private FileOperationHelper fileOperationHelper;
    private FilePreviewHelper mFilePreviewHelper;
    private Params mParams = Params.getInstance();
    /**
     * mPageNum is the zero-based index of the last page of online collections shown. mTotalSize is
     * the server's total count. For example, with a total of 120 and PAGE_SIZE 50, pages 0, 1 and
     * 2 give 50, 100 and 120 rows, and at 120 rows scrolling no longer asks for more.
     */
    private int mPageNum = 0;
    private int mTotalSize = 0;

    public static final int PAGE_SIZE = 50;

    String taskError = "";

    @Override
    public void onAttach(Activity activity) {
        // The host activity must be an LDFragmentActivity; any other activity fails the cast here.
        super.onAttach(activity);
        mInstance = AppContext.getInstance();
        mParent = (LDFragmentActivity) activity;
        mNewDataHelper = new NewDataHelper(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the activity as context and no root, so the layout's root keeps no
        // parent-supplied layout params until the fragment manager attaches it.
        View view = View.inflate(mParent, R.layout.fragment_collection, null);
        initView(view);
        setListener();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fileOperationHelper = new FileOperationHelper(mParent, null);
        // CollectionLoader does not override onStartLoading, so this call alone never runs
        // loadInBackground; loading begins when onStart calls reload(), which forces it.
        mParent.getLoaderManager().initLoader(LOADER_COLLECTION_DATA, null, this);
        mFilePreviewHelper = new FilePreviewHelper(mParent);
        mFilePreviewHelper.setFilePreviewListener(new FilePreviewListener());
        // Of all the operation callbacks, this helper's listener acts only on deletions, reloading
        // the current list and refreshing its rows.
        mFileOperationHelper = new FileOperationHelper(mParent, new IFileOperationListener() {
            @Override
            public void onFileDeleted(List<FileEntity> deletedFiles) {
                reload();
                notifyDataChanged();
            }

            @Override
            public void onCreateFolderSucceeded(FileEntity newFile) {

            }

            @Override
            public void onMoveFilesFinished(List<FileEntity> movedFiles) {

            }

            @Override
            public void onCopyFilesFinished() {

            }

            @Override
            public void onCopyFilesSucceeded() {

            }

            @Override
            public void onOfflineFileDeleted(FileEntity files) {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every return to the screen, so items collected, browsed or taken offline
        // elsewhere show up. Collapsing open rows needs the adapter that setListener has already
        // bound.
        reload();
        resetAdapterItemState();
    }

    private void initView(View view) {
        grayLine = (View) view.findViewById(R.id.gray_line);
        viewPager = (ViewPager) view.findViewById(R.id.collection_viewpapger);
        // Three is at least the number of pages, so all three list views stay attached and keep
        // their scroll position and adapter while the user swipes.
        viewPager.setOffscreenPageLimit(3);
        // The order must match COMMON_LIST_OFFLINE, COMMON_LIST_COLLECTION and
        // COMMON_LIST_RECENTBROWSE, because page positions are used directly as list types.
        pagerList.add(new ActionSlideExpandableListView(mParent));
        pagerList.add(new ActionSlideExpandableListView(mParent));
        pagerList.add(new ActionSlideExpandableListView(mParent));
        viewPager.setAdapter(new CollectionPagerAdapter());
        diskListView = pagerList.get(COMMON_LIST_OFFLINE);

        rbOffline = (RadioButton) view.findViewById(R.id.rb_offline);
        rbCollection = (RadioButton) view.findViewById(R.id.rb_collection);
        rbrecentBrowse = (RadioButton) view.findViewById(R.id.rb_recentBrowse);

        ShowOrHidden_slidermenu = (ImageView) view.findViewById(R.id.collection_show_or_hidden_slidermenu);
        collectionBottomView = (CollectionBottomView) view.findViewById(R.id.collection_bottom);
        frame_disk_bottom = (FrameLayout) view.findViewById(R.id.frame_disk_bottom);
        markAll = (CheckBox) view.findViewById(R.id.collection_all_select);

        current_collection_null = (RelativeLayout) view.findViewById(R.id.current_collection_null);
        notesNull = (TextView) view.findViewById(R.id.tv_notes_null);
        // The one empty-state view is moved from list to list in resetListView; its text is
        // switched by changeNotesNull.
        diskListView.setEmptyView(current_collection_null);


        // Back cancels the loading dialog but a touch outside it does not; cancelling also aborts
        // any request still running.
        mProgressDlg = new Dialog(mParent, R.style.noback_dialog);
        mProgressDlg.setContentView(R.layout.loading_dialog_content_view);
        mProgressDlg.setOwnerActivity(mParent);
        mProgressDlg.setCancelable(true);
        mProgressDlg.setCanceledOnTouchOutside(false);
        mProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (requestHandle != null && !requestHandle.isCancelled() && !requestHandle.isFinished()) {
                    requestHandle.cancel(true);
                }
            }
        });
    }

    private void resetListView(int currentView) {
        // The static type must be updated before setDiskListViewListener, which reads it to pick
        // the adapter and the data source.
        currentListType = currentView;
        collectionBottomView.setCurrentType(currentView);

        // Switching pages leaves multi-select mode by hiding the action bar, so selections never
        // carry over to another list.
        if (collectionBottomView.isShow()) {
            collectionBottomView.dismiss();
        }
        // 根据viewpager中当前显示状态选择对应状态的radioButton
        if (currentListType == COMMON_LIST_COLLECTION) {
            rbCollection.setChecked(true);
        } else if (currentListType == COMMON_LIST_RECENTBROWSE) {
            rbrecentBrowse.setChecked(true);
        } else if (currentListType == COMMON_LIST_OFFLINE) {
            rbOffline.setChecked(true);
        }
        // Each page has its own list view, so listeners, adapter and data load have to be attached
        // again to the newly shown one.
        diskListView = pagerList.get(currentView);
        diskListView.setEmptyView(current_collection_null);
        setDiskListViewListener();

    }

    private void setListener() {
        // Swipes and radio-button clicks both end up here, because setCurrentItem on a different
        // page fires onPageSelected.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mParent.showBottomBar();
                // 状态改变时，都恢复界面更新成浏览状态
                changeNotesNull(position);

                resetListView(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });
        rbOffline.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mParent.showBottomBar();
                changeNotesNull(COMMON_LIST_OFFLINE);
                // The empty text is set at once, while the list switch itself waits for
                // onPageSelected.
                viewPager.setCurrentItem(COMMON_LIST_OFFLINE);
            }
        });
        rbCollection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mParent.showBottomBar();
                changeNotesNull(COMMON_LIST_COLLECTION);
                viewPager.setCurrentItem(COMMON_LIST_COLLECTION);
            }
        });
        rbrecentBrowse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mParent.showBottomBar();
                changeNotesNull(COMMON_LIST_RECENTBROWSE);
                viewPager.setCurrentItem(COMMON_LIST_RECENTBROWSE);
            }
        });
        ShowOrHidden_slidermenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mParent.openMenu();

            }
        });
        collectionBottomView.setOnStatusListener(this);
        // The checkbox has already flipped when the click arrives, so its new state decides
        // between selecting every row and clearing all.
        markAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                if (checkBox.isChecked()) {
                    markAllItem(true);
                } else {
                    markAllItem(false);
                }
            }
        });
        // The adapters must exist before setDiskListViewListener binds one of them to the current
        // list.
        mCollectionAdapter = new CollectionAdapter(mParent);
        mOfflineAdapter = new OfflineAdapter(mParent);
        setDiskListViewListener();
    }

    private void setDiskListViewListener() {

        // Outside manage mode a tap opens the item. Inside manage mode it toggles the row's check
        // and refreshes the action bar.
        diskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View view, int position, long id) {
                // 收藏。最近浏览
                if (currentListType == COMMON_LIST_COLLECTION || currentListType == COMMON_LIST_RECENTBROWSE) {
                    // Opening a favorite with its update flag set clears the flag, saves it and
                    // hides the row's update icon before the file is opened.
                    Favorite file = (Favorite) mCollectionAdapter.getItem(position);
                    if (!mCollectionAdapter.mIsManage) {
                        if (file.isShowFlag()) {
                            file.updateState();
                            file.update();

                        }
                        view.findViewById(R.id.update_icon).setVisibility(View.GONE);
                        openFile(file);
                    } else {
                        file.check = !file.check;
                        notifyDataChanged();
                    }

                }//离线
                else if (currentListType == COMMON_LIST_OFFLINE) {
                    OfflineFile offlineFile = (OfflineFile) mOfflineAdapter.getItem(position);
                    if (!mOfflineAdapter.mIsManage) {
                        openOfflineFile(offlineFile);
                    } else {
                        offlineFile.check = !offlineFile.check;
                        // The offline refresh and cancel buttons need at least one selected row
                        // and no row still refreshing. For example, two rows selected with one of
                        // them refreshing disables both buttons.
                        if (!mOfflineAdapter.hasRefreshingItem() && mOfflineAdapter.getSelectedItemCount() != 0) {
                            collectionBottomView.setEnableRefreshOffline(true);
                            collectionBottomView.setEnableCancelOffline(true);
                        } else {
                            collectionBottomView.setEnableRefreshOffline(false);
                            collectionBottomView.setEnableCancelOffline(false);
                        }
                        notifyDataChanged();
                    }

                }
            }
        });
        // A long press enters multi-select mode. It shows the action bar in place of the
        // activity's bottom bar and checks the pressed row.
        diskListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {
                // return true时不触发onItemClick事件
                resetAdapterItemState();
                if (currentListType == COMMON_LIST_COLLECTION || currentListType == COMMON_LIST_RECENTBROWSE) {
                    Favorite file = mCollectionAdapter.getAllItems().get(position);
                    if (!mCollectionAdapter.mIsManage) {
                        if (!collectionBottomView.isShow()) {
                            collectionBottomView.show();
                            mParent.hideBottomBar();
                        }
                        file.check = true;
                        setButtonState();
                        notifyDataChanged();

                    }
                } else if (currentListType == COMMON_LIST_OFFLINE) {
                    OfflineFile offlineFile = mOfflineAdapter.getAllItems().get(position);
                    if (!mOfflineAdapter.mIsManage) {
                        if (!collectionBottomView.isShow()) {
                            collectionBottomView.show();
                            mParent.hideBottomBar();
                        }
                        offlineFile.check = true;
                        if (!mOfflineAdapter.hasRefreshingItem() && mOfflineAdapter.getSelectedItemCount() != 0) {
                            collectionBottomView.setEnableRefreshOffline(true);
                            collectionBottomView.setEnableCancelOffline(true);
                        } else {
                            collectionBottomView.setEnableRefreshOffline(false);
                            collectionBottomView.setEnableCancelOffline(false);
                        }
                        notifyDataChanged();

                    }
                }
                // Returning true consumes the press, so the tap handler does not also toggle the
                // row that was just checked.
                return true;
            }
        });
        // Handles the buttons in a row's slide-out panel; the ids after the listener name the
        // buttons whose clicks are routed here.
        diskListView.setItemActionListener(new ActionSlideExpandableListView.OnActionClickListener() {
            @Override
            public void onClick(View listView, View buttonview, int position) {


                if (currentListType == COMMON_LIST_COLLECTION || currentListType == COMMON_LIST_RECENTBROWSE) {
                    Favorite file = (Favorite) mCollectionAdapter.getItem(position);

                    if (buttonview.getId() == R.id.folder_show_bottom_download) {
                        onItemDownload(file);
                    } else if (buttonview.getId() == R.id.folder_show_bottom_collection) {
                        // The collection page always uncollects. On the recent-browse page, online
                        // mode toggles on the item's collection flag (1 means collected), while
                        // local mode always collects.
                        if (currentListType == COMMON_LIST_COLLECTION) {
                            onItemCancelCollection(file);
                        } else {
                            if (Constants.ONLINE_COLLECTION) {
                                if (file.collection == 1) {
                                    onItemCancelCollection(file);
                                } else {
                                    onItemCollection(file);
                                }
                            } else {
                                onItemCollection(file);
                            }
                        }
                    } else if (buttonview.getId() == R.id.folder_show_bottom_delete) {
                        resetAdapterItemState();
                        onItemDelete(file);
                    } else if (buttonview.getId() == R.id.folder_show_bottom_share) {

                        mFileOperationHelper.shareFile(FileEntity.fromFavorite(file));

                    } else if (buttonview.getId() == R.id.folder_show_bottom_property) {
                        FileEntity selectedFile = FileEntity.fromFavorite(file);

                        if (selectedFile.isDir) {
                            mFileOperationHelper.showFolerProperty(selectedFile);
                        } else {
                            mFileOperationHelper.showFileProperty(selectedFile);
                        }
                    } else if (buttonview.getId() == R.id.folder_show_bottom_comment) {
                        FileEntity baseFile = FileEntity.fromFavorite(file);
                        Intent intent = new Intent(mParent, CommentActivity.class);
                        intent.putExtra("file", baseFile);
                        startActivity(intent);
                    }

                } else if (currentListType == COMMON_LIST_OFFLINE) {
                    OfflineFile offlineFile = (OfflineFile) mOfflineAdapter.getItem(position);
                    if (buttonview.getId() == R.id.folder_show_bottom_open) {
                        openOfflineFile(offlineFile);
                    } else if (buttonview.getId() == R.id.folder_show_bottom_updateoffline) {
                        FileEntity file = FileEntity.fromOfflineFile(offlineFile);
                        // Starts a fresh download of the offline item; progress comes back later
                        // through onStateChanged.
                        fileOperationHelper.refreshOffline(file);
                        resetAdapterItemState();
                    } else if (buttonview.getId() == R.id.folder_show_bottom_canceloffline) {
                        // Deletes the saved record first, then deletes the local copy in the
                        // background, then removes the row by position and collapses the panel.
                        offlineFile.delete();
                        FileOperationHelper.asyncDeleteLocalFile(new File(offlineFile.offlinePath));
                        mOfflineAdapter.remove(position);
                        mOfflineAdapter.notifyDataSetChanged();
                        resetAdapterItemState();
                        Toast.makeText(mParent, R.string.info_canceloffline, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, R.id.folder_show_bottom_download, R.id.folder_show_bottom_collection, R.id.folder_show_bottom_delete, R.id.folder_show_bottom_share, R.id.folder_show_bottom_property, R.id.folder_show_bottom_comment, R.id.folder_show_bottom_open, R.id.folder_show_bottom_updateoffline, R.id.folder_show_bottom_canceloffline);

        diskListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging applies only to the online collection page. It fires when scrolling stops
                // on the last row and the server total is above the rows loaded; for example, 50
                // rows with a total of 120 asks for page 1.
                if (currentListType == COMMON_LIST_COLLECTION && Constants.ONLINE_COLLECTION) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mTotalSize > view.getCount()) {
                        // The page number is advanced only when the next page arrives, so a failed
                        // request is asked for again; the response is appended, not set.
                        getOnlineCollectionList(mPageNum + 1, true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Binds this page's adapter and starts its data load. Online collections restart from page
        // 0 and replace the contents. Local lists first show the cached list, then reread the
        // database in the background.
        if (currentListType == COMMON_LIST_COLLECTION) {
            if (Constants.ONLINE_COLLECTION) {
                mCollectionAdapter.SetCurrentListType(currentListType);
                diskListView.setAdapter(mCollectionAdapter);
                mPageNum = 0;
                getOnlineCollectionList(mPageNum, false);
            } else {
                mCollectionAdapter.set(favoriteDates);
                mCollectionAdapter.SetCurrentListType(currentListType);
                diskListView.setAdapter(mCollectionAdapter);
                checkFavoriteDate();
            }
        } else if (currentListType == COMMON_LIST_RECENTBROWSE) {
            mCollectionAdapter.set(recentBrowseDates);
            mCollectionAdapter.SetCurrentListType(currentListType);
            diskListView.setAdapter(mCollectionAdapter);
            checkRecentBrowseDate();
        } else if (currentListType == COMMON_LIST_OFFLINE) {
            mOfflineAdapter.set(offlineDates);
            diskListView.setAdapter(mOfflineAdapter);
            checkOfflineDate();
        }
    }

    /**
     * With append false, the response replaces the rows and mPageNum stays as it is. With append
     * true, the response is added only if it is exactly the next page. For example, two scroll
     * events at mPageNum 1 both ask for page 2. The first reply moves mPageNum to 2; the second
     * has 2 ≠ 3 and is dropped.
     */
    private void getOnlineCollectionList(final int pageNum, final boolean append) {
        mFileOperationHelper.getOnlineCollectionList(pageNum, PAGE_SIZE, new FileOperationHelper.GetOnlineCollectionListener() {
            @Override
            public void getOnlineCollectionSuccess(List<Favorite> favorites, int totalSize) {
                mTotalSize = totalSize;

                if (!append) {
                    mCollectionAdapter.set(favorites);
                } else if (pageNum == mPageNum + 1) {
                    mPageNum = pageNum;
                    mCollectionAdapter.add(favorites);
                }
                notifyDataChanged();
            }
        });
    }

    private void checkOfflineDate() {
        // The database is read off the UI thread. The cached list field is also assigned there,
        // and the adapter is filled in onPostExecute on the UI thread.
        new AsyncTask<Void, Void, List<OfflineFile>>() {
            @Override
            protected List<OfflineFile> doInBackground(Void... params) {
                offlineDates = OfflineFile.getAll();
                return offlineDates;
            }

            @Override
            protected void onPostExecute(List<OfflineFile> results) {
                super.onPostExecute(results);
                mOfflineAdapter.set(results);
                notifyDataChanged();
            }
        }.execute();
    }

    private void checkFavoriteDate() {
        // Same pattern as the offline read, but for local favorites of the signed-in user with the
        // collection type.
        new AsyncTask<Void, Void, List<Favorite>>() {
            @Override
            protected List<Favorite> doInBackground(Void... params) {
                favoriteDates = Favorite.getAll(AppContext.userId, Favorite.TYPE_COLLECTION);
                return favoriteDates;
            }

            @Override
            protected void onPostExecute(List<Favorite> results) {
                super.onPostExecute(results);
                mCollectionAdapter.set(results);
                notifyDataChanged();
            }
        }.execute();
    }

    private void checkRecentBrowseDate() {
        // Same pattern again, for records of the recent-browse type.
        new AsyncTask<Void, Void, List<Favorite>>() {
            @Override
            protected List<Favorite> doInBackground(Void... params) {
                recentBrowseDates = Favorite.getAll(AppContext.userId, Favorite.TYPE_RECENT_BROWSE);
                return recentBrowseDates;
            }

            @Override
            protected void onPostExecute(List<Favorite> results) {
                super.onPostExecute(results);
                mCollectionAdapter.set(results);
                notifyDataChanged();
            }
        }.execute();
    }

    protected void openOfflineFile(OfflineFile offlineFile) {
        // Nothing happens when the local copy is gone. A folder opens in the offline browser,
        // keyed by its online path and path type.
        File file = new File(offlineFile.offlinePath);
        if (file.exists()) {
            if (offlineFile.isDir) {
                Intent intent = new Intent(mParent, FileBrowserOfflineActivity.class);
                intent.putExtra("path", offlineFile.onlinePath);
                intent.putExtra("pathType", offlineFile.pathType);
                mParent.startActivity(intent);
            } else {
                // Files with no associated app get a toast. Supported extensions go through the
                // online preview with accessMode set to 5. Anything else is handed to a local
                // viewer.
                if (!FilePreviewUtil.isFileAssoc(mParent, file.getPath())) {
                    Toast.makeText(mParent, R.string.file_format_not_support, Toast.LENGTH_SHORT).show();
                } else {
                    if (FilePreviewUtil.isSupportedExtension(offlineFile.name)) {
                        FileEntity onlineFile = FileEntity.fromOfflineFile(offlineFile);
                        onlineFile.accessMode = 5;
                        FilePreviewHelper.openOnline(mParent, onlineFile, true);
                    } else {
                        FilePreviewHelper.openFileOnLocal(mParent, file);
                    }
                }
            }
        }
    }

    public void notifyDataChanged() {
        // Posted to the UI thread so it can be called from loader, network and transfer threads.
        // It refreshes whichever adapter the current page uses and closes the action bar when that
        // list becomes empty.
        mParent.runOnUiThread(new Runnable() {
            public void run() {
                if (currentListType == COMMON_LIST_COLLECTION || currentListType == COMMON_LIST_RECENTBROWSE) {
                    if (mCollectionAdapter.getAllItems().size() == 0) {
                        grayLine.setVisibility(View.GONE);
                        if (collectionBottomView.isShow()) {
                            collectionBottomView.dismiss();
                            mParent.showBottomBar();
                        }
                    } else {
                        grayLine.setVisibility(View.VISIBLE);
                    }

                    setButtonState();
                    mCollectionAdapter.notifyDataSetChanged();
                } else if (currentListType == COMMON_LIST_OFFLINE) {
                    if (mOfflineAdapter.getAllItems().size() == 0) {
                        grayLine.setVisibility(View.GONE);
                        if (collectionBottomView.isShow()) {
                            collectionBottomView.dismiss();
                            mParent.showBottomBar();
                        }
                    } else {
                        grayLine.setVisibility(View.VISIBLE);
                    }
                    // The select-all box follows the selection. With an empty list, 0 selected
                    // equals 0 rows, so it is set checked, though the bar has already been
                    // dismissed in that case.
                    List<OfflineFile> mSelectList = mOfflineAdapter.getSelectedItems();
                    if (mSelectList.size() == mOfflineAdapter.getCount()) {
                        markAll.setChecked(true);
                    } else {
                        markAll.setChecked(false);
                    }
                    mOfflineAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // 清理dialog并销毁loader
        mProgressDlg = null;
        // Nulling the dialog turns showProgress and dismissProgress into no-ops; destroying the
        // loader stops it from calling back into this fragment.
        mParent.getLoaderManager().destroyLoader(LOADER_COLLECTION_DATA);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // 退出管理状态
        super.onDestroyView();
        // A recreated view starts in browse mode, since the action bar that paired with manage
        // mode is gone.
        if (mCollectionAdapter != null) {
            mCollectionAdapter.mIsManage = false;
        }

        if (mOfflineAdapter != null) {
            mOfflineAdapter.mIsManage = false;
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only leaves multi-select mode; a back press in browse mode asks the
        // activity to finish the app.
        if (collectionBottomView.isShow()) {
            collectionBottomView.dismiss();
            mParent.showBottomBar();
        } else {
            mParent.onFinishApp();
        }
    }

    @Override
    public void onShow() {
        // The flags are toggled rather than set, so onShow and onDismiss must alternate to keep
        // both adapters in step with the bar.
        if (mCollectionAdapter != null) {
            mCollectionAdapter.mIsManage = !mCollectionAdapter.mIsManage;
        }

        if (mOfflineAdapter != null) {
            mOfflineAdapter.mIsManage = !mOfflineAdapter.mIsManage;
        }
        frame_disk_bottom.setVisibility(View.VISIBLE);
        // On the recent-browse page the bar's cancel button reads as "attention" (collect); on the
        // other pages it reads as its opposite.
        if (currentListType == COMMON_LIST_RECENTBROWSE) {
            collectionBottomView.setCancelText(mParent.getString(R.string.file_attention));
        } else {
            collectionBottomView.setCancelText(mParent.getString(R.string.file_dis_attention));
        }
        markAll.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDismiss() {

        // Toggles manage mode back off, hides the bar and the select-all box, and clears every
        // check on both adapters.
        if (mCollectionAdapter != null) {
            mCollectionAdapter.mIsManage = !mCollectionAdapter.mIsManage;
        }

        if (mOfflineAdapter != null) {
            mOfflineAdapter.mIsManage = !mOfflineAdapter.mIsManage;
        }
        frame_disk_bottom.setVisibility(View.GONE);

        markAll.setVisibility(View.GONE);
        markAllItem(false);

    }

    @Override
    public void onCollection() {
        // Uses the local or the online collect path depending on the build flag; the event is
        // logged only when something was selected.
        ArrayList<Favorite> list = mCollectionAdapter.getSelectedItems();
        if (!list.isEmpty()) {
            if (!Constants.ONLINE_COLLECTION) {
                mFileOperationHelper.collectFavorites(list);
            } else {
                onlineCollectionFile(list);
            }
            SentLog.set(getString(R.string.category_collection), getString(R.string.action_long_filelist_collection), getString(R.string.content_file));
        }
    }

    private void onlineCollectionFile(List<Favorite> list) {
        // One request is sent per selected item not yet collected. Each success reloads the
        // adapter from the local database for the current type. The toast below appears once the
        // requests are sent, before any reply.
        for (final Favorite favorite : list) {
            if (favorite.collection != 1) {
                FileEntity onlineFile = FileEntity.fromFavorite(favorite);
                mFileOperationHelper.onlineCollectionFile(onlineFile, new FileOperationHelper.OnlineCollectionSuccessListener() {
                    @Override
                    public void onlineCollectionSuccess() {
                        if (currentListType == COMMON_LIST_COLLECTION) {
                            mCollectionAdapter.set(Favorite.getOnlineAll(AppContext.userId, currentListType));
                        } else {
                            mCollectionAdapter.set(Favorite.getAll(AppContext.userId, currentListType));
                        }
                        notifyDataChanged();
                    }
                });
            }
        }
        Toast.makeText(mParent, R.string.file_collect_success, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMove() {

    }

    @Override
    public void onCopy() {

    }

    @Override
    public void onMore(View view) {

    }

    @Override
    public void onDelete() {
        // Deleting from the collection page needs a network connection. The recent-browse page
        // clears entries locally. The offline page does nothing here, since it has its own
        // cancel-offline action.
        if (currentListType == COMMON_LIST_COLLECTION) {
            if (Tools.getNetStatus(mParent) != Tools.NET_STATUS_NONE) {
                ArrayList<Favorite> list = mCollectionAdapter.getSelectedItems();
                if (!list.isEmpty()) {
                    mFileOperationHelper.deleteFavorites(list);
                }
            } else {
                mInstance.showToast(R.string.error_net, Toast.LENGTH_LONG);
            }
        } else if (currentListType == COMMON_LIST_RECENTBROWSE) {
            onCleanRecentBrowse();
        } else if (currentListType == COMMON_LIST_OFFLINE) {
        }

    }

    private void onCleanRecentBrowse() {
        // Each selected entry loses its recent-browse flag. Its record is deleted if it is not
        // collected either, and it leaves the list.
        ArrayList<Favorite> list = mCollectionAdapter.getSelectedItems();
        if (!list.isEmpty()) {
            for (Favorite file : list) {
                file.recentBrowse = 0;
                file.saveOrUpdate();
                if (file.recentBrowse == 0 && file.collection == 0) {
                    file.delete();
                }
                mCollectionAdapter.remove(file);
            }
            notifyDataChanged();
            SentLog.set(getString(R.string.category_collection), getString(R.string.action_long_colllist_cancelcoll), getString(R.string.content_file));
        }
    }

    @Override
    public void onShare() {
        // Only the first selected item is shared; setButtonState enables sharing only for a single
        // selection.
        ArrayList<Favorite> list = mCollectionAdapter.getSelectedItems();
        if (!list.isEmpty()) {
            Intent intent = new Intent(mParent, ShareActivity.class);
            FileEntity file = FileEntity.fromFavorite(list.get(0));
            intent.putExtra("FileToShare", file);
            startActivityForResult(intent, AppContext.REQUEST_SHARE);
        }
    }

    @Override
    public void onDownload() {
        ArrayList<Favorite> list = mCollectionAdapter.getSelectedItems();
        if (!list.isEmpty()) {
            mFileOperationHelper.downloadFavorites(list);
        }
    }

    @Override
    public void onUploadPicOrVideo() {
    }

    @Override
    public void onUploadFile() {

    }

    @Override
    public void onNewFolder() {

    }

    @Override
    public void onNewNote() {

    }

    @Override
    public void onSetSort() {
    }

    @Override
    public void onReName() {

    }

    @Override
    public void onProperty() {
        // Shows properties of the first selected item, as a folder or as a file depending on its
        // flag.
        ArrayList<Favorite> list = mCollectionAdapter.getSelectedItems();
        if (!list.isEmpty()) {
            FileEntity file = FileEntity.fromFavorite(list.get(0));
            if (file.isDir) {
                mFileOperationHelper.showFolerProperty(file);
            } else {
                mFileOperationHelper.showFileProperty(file);
            }
        }
    }

    @Override
    public void onCancelCollection() {
        // In online mode the log event is written as soon as the request is sent, before the
        // server confirms.
        ArrayList<Favorite> list = mCollectionAdapter.getSelectedItems();
        if (!list.isEmpty()) {
            if (Constants.ONLINE_COLLECTION)
                cancelOnlineCollection(list);
            else {
                cancelCollection(list);
            }
            SentLog.set(getString(R.string.category_collection), getString(R.string.action_long_colllist_cancelcoll), getString(R.string.content_file));
        }
    }

    private void cancelOnlineCollection(List<Favorite> list) {
        // For each favorite the server confirms, the collection page drops the row. It keeps the
        // record with collection cleared if the item is still recently browsed, and deletes it
        // otherwise. Other pages only clear the flag and save.
        mFileOperationHelper.cancelOnlineCollection(list, new FileOperationHelper.OnlineCancelCollectSuccessListener() {
            @Override
            public void onlineCancelCollectSuccess(List<Favorite> favorites) {
                for (final Favorite favorite : favorites) {
                    if (currentListType == COMMON_LIST_COLLECTION) {
                        mCollectionAdapter.remove(favorite);
                        resetAdapterItemState();
                        if (favorite.recentBrowse == 1) {
                            favorite.collection = 0;
                            favorite.saveOrUpdate();
                        } else {
                            favorite.delete();
                        }
                    } else {
                        favorite.collection = 0;
                        favorite.saveOrUpdate();
                    }
                }
                notifyDataChanged();
            }
        });
    }

    public void cancelCollection(List<Favorite> list) {
        // Local uncollect: the collection flag is cleared and saved. The record is deleted if it
        // is no longer recently browsed either, and the row is removed.
        for (Favorite file : list) {
            file.collection = 0;
            file.saveOrUpdate();
            if (file.recentBrowse == 0 && file.collection == 0) {
                file.delete();
            }
            mCollectionAdapter.remove(file);
            resetAdapterItemState();
        }
        notifyDataChanged();
    }

    public void showProgress() {
        // Both progress methods check for null and for the current showing state, so extra calls
        // or calls after onDestroy do nothing.
        if (mProgressDlg != null && !mProgressDlg.isShowing()) {
            mProgressDlg.show();
        }
    }

    public void dismissProgress() {
        if (mProgressDlg != null && mProgressDlg.isShowing()) {
            mProgressDlg.dismiss();
        }
    }

    /**
     * Applies to both adapters whatever page is showing, then recomputes the offline refresh and
     * cancel buttons from the new selection.
     */
    public void markAllItem(boolean check) {
        if (mCollectionAdapter != null) {
            mCollectionAdapter.markAllItem(check);
        }
        if (mOfflineAdapter != null) {
            mOfflineAdapter.markAllItem(check);
            if (!mOfflineAdapter.hasRefreshingItem() && mOfflineAdapter.getSelectedItemCount() != 0) {
                collectionBottomView.setEnableRefreshOffline(true);
                collectionBottomView.setEnableCancelOffline(true);
            } else {
                collectionBottomView.setEnableRefreshOffline(false);
                collectionBottomView.setEnableCancelOffline(false);
            }
        }
        notifyDataChanged();
    }

    public void setButtonState() {
        // Select-all is checked only when every row is selected; that rule also matches an empty
        // list.
        List<Favorite> mSelectList = mCollectionAdapter.getSelectedItems();
        if (mSelectList.size() == mCollectionAdapter.getCount()) {
            markAll.setChecked(true);
        } else {
            markAll.setChecked(false);
        }

        // An empty selection disables every action and skips the permission scan below.
        if (mSelectList.isEmpty()) {
            collectionBottomView.setEnableDelete(false);
            collectionBottomView.setEnableShare(false);
            collectionBottomView.setEnableDownload(false);
            collectionBottomView.setEnableFavorite(false);
            collectionBottomView.setEnableComment(false);
            collectionBottomView.setEnableProperty(false);

            return;
        }

        // Starts with all 16 low bits set and ANDs in each selected file's access mode, so an
        // action stays allowed only if every file allows it. For example, modes 0b0110 and 0b0011
        // leave 0b0010.
        int accessCode = 0xFFFF;
        boolean delerror = false;
        boolean collectStatus = true;
        boolean isDeletedItem = false;
        for (Favorite file : mSelectList) {
            accessCode = accessCode & file.getAccessMode();
            // Any selected file marked deleted blocks delete, download, share, favorite, property
            // and comment.
            if (file.isDeleted()) {
                delerror = true;
            }
            // Stays true only if every selected file is collected; it decides the favorite
            // button's state on the recent-browse page.
            if (file.collection == 0)
                collectStatus = false;

            // A file whose parent folder is "/" and whose path type is not "self" marks the
            // selection so that delete is disabled below.
            String lastChar = StringUtils.getParentPath(file.path);
            if ("/".equals(lastChar) && !"self".equals(file.pathType))
                isDeletedItem = true;
        }
        //删除
        if (PermissionUtil.canDelete(accessCode) && delerror == false) {
            collectionBottomView.setEnableDelete(true);
        } else {
            collectionBottomView.setEnableDelete(false);
        }
        //非个人空间根目录下的文件禁止删除
        if (isDeletedItem) {
            collectionBottomView.setEnableDelete(false);
        }
        //下载
        if (PermissionUtil.canDownload(accessCode) && delerror == false) {
            collectionBottomView.setEnableDownload(true);
        } else {
            collectionBottomView.setEnableDownload(false);
        }
        //分享
        if (mSelectList.size() == 1 && (PermissionUtil.canDownloadLink(accessCode) || PermissionUtil.canUploadLink(accessCode)) && delerror == false) {
            collectionBottomView.setEnableShare(true);
        } else {
            collectionBottomView.setEnableShare(false);
        }
        //收藏
        if (delerror == true) {
            collectionBottomView.setEnableFavorite(false);
        } else {
            collectionBottomView.setEnableFavorite(true);
        }
        //属性
        if (mSelectList.size() == 1 && delerror == false && PermissionUtil.canPreview(accessCode)) {
            collectionBottomView.setEnableProperty(true);
        } else {
            collectionBottomView.setEnableProperty(false);
        }
        //评论
        if (mSelectList.size() == 1 && !mSelectList.get(0).isDir && delerror == false && PermissionUtil.canComment(accessCode)) {
            collectionBottomView.setEnableComment(true);
        } else {
            collectionBottomView.setEnableComment(false);
        }

        // 收藏按钮
        if (Constants.ONLINE_COLLECTION) {
            // On the online collection page the favorite button is enabled even when a selected
            // item is deleted, so that it can still be uncollected.
            if (currentListType == COMMON_LIST_COLLECTION) {
                collectionBottomView.setEnableFavorite(true);
                collectionBottomView.setCollectionState(true);
            } else {
                collectionBottomView.setCollectionState(collectStatus);
            }
        } else {
            if (currentListType == COMMON_LIST_COLLECTION) {
                collectionBottomView.setCollectionState(true);
            } else {
                collectionBottomView.setCollectionState(false);
            }
        }
    }

    public void reload() {
        // Restarting the loader replaces any run already in progress. forceLoad is needed because
        // CollectionLoader does not start itself.
        Loader<Boolean> loader = mParent.getLoaderManager().restartLoader(LOADER_COLLECTION_DATA, null, this);
        loader.forceLoad();
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        // The loader keeps a reference to this fragment and writes to its adapters on the UI
        // thread.
        return new CollectionLoader(mParent, this);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
        // loadInBackground returns true, so every finished load refreshes the current list.
        if (data) {
            notifyDataChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {

    }

    @Override
    public void onUploadCamera() {
    }


    @Override
    public void onChanged(Favorite favorite) {
        // Called when a favorite changes state elsewhere; the matching row is updated in place
        // before the list refreshes.
        if (mCollectionAdapter != null) {
            mCollectionAdapter.update(favorite);
        }
        notifyDataChanged();
    }

    /**
     * @param file selected file
     */
    private void openFile(final Favorite file) {
        // Deleted, moved or renamed files only get a toast. Folders open in the file browser.
        // Files need preview to be allowed for the user and on the item, or download permission.
        if (file.isDeleted()) {
            mInstance.showToast(R.string.file_del_move_rename, Toast.LENGTH_SHORT);
            return;
        }
        if (file.getIsDir() == true) {
            final FileEntity openFile = FileEntity.fromFavorite(file);
            Intent intent = new Intent(mParent, FileBrowserActivity.class);
            intent.putExtra("OpenFolder", openFile);
            startActivity(intent);
        } else {
            if (!mParams.isPreviewSupport(AppContext.userId)) {
                mInstance.showToast(R.string.preview_forbidden, Toast.LENGTH_SHORT);
            } else {
                if (file.canPreview() || file.canDownload()) {
                    // Images open in the photo viewer, and the early return skips recording the
                    // browse when preview is not allowed. Other files first fetch fresh metadata,
                    // then open online beside their parent folder's entry.
                    if (FilePreviewUtil.isImageExtension(file.path)) {
                        previewPhoto(file);
                        if (!file.canPreview()) {
                            return;
                        }
                    } else {
                        mNewDataHelper.getNewDate(file, new NewDataHelper.NewDateListener() {
                            @Override
                            public void getNewDateSucceed(FileEntity newFileEntity) {
                                String path = getParentPath(file.path);
                                FileEntity dir = FileEntity.select(path, file.pathType);
                                FilePreviewHelper.openOnline(mParent, dir, newFileEntity, false, false);
                            }
                        });
                    }
                    // Recorded as recently browsed and logged before any fresh metadata arrives.
                    Favorite.addRecentBrowsedFile(file);
                    SentLog.set(getString(R.string.category_preview), getString(R.string.action_preview_disklist),
                            getString(R.string.content_file));
                } else {
                    mInstance.showToast(R.string.no_permission_preivew, Toast.LENGTH_SHORT);
                }
            }
        }
    }

    private String getParentPath(String path) {
        // Gives the text before the last slash, for example "/a/b.txt" gives "/a", and a file at
        // the top level such as "/b.txt" gives "/". The path must contain a slash, or substring(0,
        // -1) throws.
        int slashIndex = path.lastIndexOf("/");
        String parentPath;
        if (slashIndex == 0)
            parentPath = "/";
        else
            parentPath = path.substring(0, slashIndex);
        return parentPath;
    }

    private void previewPhoto(Favorite file) {
        // Finds the tapped file among the adapter's photo items by path, starting at index 0 if
        // none match. The list and index go to the viewer through a static helper before it
        // starts.
        if (file.canPreview()) {
            int initPosition = 0;
            ArrayList<FileEntity> photosList = mCollectionAdapter.getPhotoItems();
            for (int i = 0; i < photosList.size(); i++) {
                FileEntity photoFile = photosList.get(i);
                if (photoFile.path.equals(file.path)) {
                    initPosition = i;
                    break;
                }
            }
            PhotoPreviewHelper.setDisplayParams(photosList, initPosition);
            Intent intent = new Intent(mParent, PreviewPhotoActivity.class);
            startActivity(intent);
        } else {
            mInstance.showToast(R.string.no_permission_preivew, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onRenameFinished() {
    }

    private void changeNotesNull(int currentitem) {
        // Empty-state text for each page type; any other value leaves the current text as it is.
        if (currentitem == COMMON_LIST_COLLECTION) {
            notesNull.setText(R.string.file_collection_null);
        } else if (currentitem == COMMON_LIST_RECENTBROWSE) {
            notesNull.setText(R.string.file_recentBrowse_null);
        } else if (currentitem == COMMON_LIST_OFFLINE) {
            notesNull.setText(R.string.file_offline_null);
        }
    }

    public void loadinitView() {

        // Called from the loader's background thread, so the page and radio changes are posted to
        // the UI thread.
        mParent.runOnUiThread(new Runnable() {
            public void run() {
                viewPager.setCurrentItem(currentListType);
                if (currentListType == COMMON_LIST_COLLECTION) {
                    rbCollection.setChecked(true);
                } else if (currentListType == COMMON_LIST_RECENTBROWSE) {
                    rbrecentBrowse.setChecked(true);
                } else if (currentListType == COMMON_LIST_OFFLINE) {
                    rbOffline.setChecked(true);
                }
            }
        });
    }

    /**
     * The pages are the three prebuilt list views. instantiateItem attaches the stored view and
     * returns it as the page key, which is why isViewFromObject compares by identity.
     */
    class CollectionPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pagerList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ListView listView = pagerList.get(position);
            container.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return listView;
        }
    }

    /**
     * Static, so it holds the fragment explicitly and reads the static list type. Adapter writes
     * are posted to the UI thread because loadInBackground runs on a worker thread.
     */
    public static class CollectionLoader extends AsyncTaskLoader<Boolean> {
        CollectionFragment mFragment;

        public CollectionLoader(Context context, CollectionFragment fragment) {
            super(context);
            mFragment = fragment;
        }

        @Override
        public Boolean loadInBackground() {

            if (currentListType == COMMON_LIST_COLLECTION) {
                if (!Constants.ONLINE_COLLECTION) {
                    setFavoritesOnUi(Favorite.getAll(AppContext.userId, Favorite.TYPE_COLLECTION));
                } else {
                    // The online request returns at once, so the loader reports true before the
                    // data arrives. The reply replaces the rows only while mPageNum is 0, so a
                    // reload after paging does not throw away appended pages.
                    mFileOperationHelper.getOnlineCollectionList(mFragment.mPageNum, PAGE_SIZE, new FileOperationHelper.GetOnlineCollectionListener() {
                        @Override
                        public void getOnlineCollectionSuccess(List<Favorite> onlineFavoriteDates, int totalSize) {
                            mFragment.mTotalSize = totalSize;
                            if (mFragment.mPageNum == 0) {
                                mFragment.mCollectionAdapter.set(onlineFavoriteDates);
                                mFragment.notifyDataChanged();
                            }
                        }
                    });

                }

            } else if (currentListType == COMMON_LIST_RECENTBROWSE) {
                setFavoritesOnUi(Favorite.getAll(AppContext.userId, Favorite.TYPE_RECENT_BROWSE));
            } else if (currentListType == COMMON_LIST_OFFLINE) {
                // The database is read here on the worker thread, and only the adapter update is
                // posted to the UI thread.
                final List<OfflineFile> offlineFiles = OfflineFile.getAll();
                mFragment.mParent.runOnUiThread(new Runnable() {
                    public void run() {
                        mFragment.mOfflineAdapter.set(offlineFiles);
                    }
                });
            }
            // These post after the adapter-setting runnables above, and the UI thread runs posts
            // in order, so rows are filled before the page is restored and the list refreshed.
            mFragment.loadinitView();
            mFragment.notifyDataChanged();
            return true;
        }

        private void setFavoritesOnUi(final List<Favorite> favorites) {
            mFragment.mParent.runOnUiThread(new Runnable() {
                public void run() {
                    mFragment.mCollectionAdapter.set(favorites);
                }
            });
        }
    }

    /**
     * Forwards preview requests to the app context's task queue, the static preview helpers and
     * the download helper.
     */
    private class FilePreviewListener implements IFilePreviewListener {
        @Override
        public void addTask(TaskInfo task) {
            mInstance.addTask(task);
        }

        @Override
        public void cancelTask(TaskInfo task) {
            mInstance.cancelTask(task);
        }

        @Override
        public void openOnline(FileEntity file) {
            FilePreviewHelper.openOnline(mParent, file, false);
        }

        @Override
        public void openFileOnLocal(File file) {
            FilePreviewHelper.openFileOnLocal(mParent, file);
        }

        @Override
        public void downloadFile(FileEntity file) {
            mFileOperationHelper.downloadFile(file);
        }

        @Override
        public void uploadEditFile(EditFile file) {
            mInstance.uploadEditFile(file);
        }
    }

    /**
     * Wraps one row's item in a list to reuse the batch download path.
     */
    public void onItemDownload(Favorite favorite) {
        List<Favorite> list = new ArrayList<Favorite>();
        list.add(favorite);
        mFileOperationHelper.downloadFavorites(list);
    }

    public void onItemCollection(final Favorite favorite) {

        if (!Constants.ONLINE_COLLECTION) {
            ArrayList<Favorite> list = new ArrayList<Favorite>();
            list.add(favorite);
            mFileOperationHelper.collectFavorites(list);
        } else {
            FileEntity onlineFile = FileEntity.fromFavorite(favorite);
            mFileOperationHelper.onlineCollectionFile(onlineFile, new FileOperationHelper.OnlineCollectionSuccessListener() {
                @Override
                public void onlineCollectionSuccess() {
                    if (currentListType == COMMON_LIST_COLLECTION) {
                        mCollectionAdapter.set(Favorite.getOnlineAll(AppContext.userId, currentListType));
                    } else {
                        mCollectionAdapter.set(Favorite.getAll(AppContext.userId, currentListType));
                    }
                    notifyDataChanged();
                    Toast.makeText(mParent, R.string.file_collect_success, Toast.LENGTH_SHORT).show();
                }
            });
        }

        SentLog.set(getString(R.string.category_collection), getString(R.string.action_long_filelist_collection), getString(R.string.content_file));
    }

    public void onItemDelete(Favorite favorite) {
        // Same rules as the bar's delete, applied to one row: collection needs the network, recent
        // browse clears locally, offline does nothing.
        if (currentListType == COMMON_LIST_COLLECTION) {
            if (Tools.getNetStatus(mParent) != Tools.NET_STATUS_NONE) {
                List<Favorite> list = new ArrayList<Favorite>();
                list.add(favorite);
                mFileOperationHelper.deleteFavorites(list);
            } else {
                mInstance.showToast(R.string.error_net, Toast.LENGTH_LONG);
            }

        } else if (currentListType == COMMON_LIST_RECENTBROWSE) {
            onCleanRecentBrowseItem(favorite);
        } else if (currentListType == COMMON_LIST_OFFLINE) {
        }
    }

    private void onCleanRecentBrowseItem(Favorite favorite) {
        // Clears the browse flag and removes the row. The record is deleted if the item is not
        // collected either.
        favorite.recentBrowse = 0;
        favorite.saveOrUpdate();
        if (favorite.recentBrowse == 0 && favorite.collection == 0) {
            favorite.delete();
        }
        mCollectionAdapter.remove(favorite);
        notifyDataChanged();
        SentLog.set(getString(R.string.category_collection), getString(R.string.action_long_colllist_cancelcoll), getString(R.string.content_file));
    }

    public void resetAdapterItemState() {
        // Collapses any open slide-out panel on the current list; the list must already have its
        // adapter set.
        diskListView.mAdapter.resetItemAnimationState();
    }

    public void onItemCancelCollection(Favorite favorite) {
        List<Favorite> list = new ArrayList<Favorite>();
        list.add(favorite);
        // Only the local branch writes the log event here, because cancelOnlineCollection does not
        // log.
        if (Constants.ONLINE_COLLECTION) {
            cancelOnlineCollection(list);
        } else {
            cancelCollection(list);
            SentLog.set(getString(R.string.category_collection), getString(R.string.action_long_colllist_cancelcoll),
                    getString(R.string.content_file));
        }
    }

    @Override
    public void onUpdateOffline() {
        // Uses the helper with no listener; the results of the refresh come back through
        // onStateChanged.
        ArrayList<OfflineFile> seletedOfflineFiles = mOfflineAdapter.getSelectedItems();
        fileOperationHelper.downloadOfflineFiles(seletedOfflineFiles);
    }

    @Override
    public void onCancelOffline() {
        // Each selected item loses its local copy, its record and its row, and the toast is shown
        // even when nothing was selected.
        ArrayList<OfflineFile> seletedOfflineFiles = mOfflineAdapter.getSelectedItems();
        for (OfflineFile offlineFile : seletedOfflineFiles) {
            FileOperationHelper.asyncDeleteLocalFile(new File(offlineFile.offlinePath));
            offlineFile.delete();
            mOfflineAdapter.remove(offlineFile);
        }
        notifyDataChanged();
        Toast.makeText(mParent, R.string.info_canceloffline, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStateChanged(TaskInfo task) {
        // Ignores old-version downloads, uploads and subtasks; only a top-level download maps to
        // an offline record.
        if (task.is_oldversion_download == 1)
            return;

        if (task.direction.equals(TaskInfo.Direction.D.toString()) && !task.isSubTask) {
            // The record is keyed by the download root, a slash, the path type and the remote
            // path. For example, root "/sdcard/dl", type "self" and path "/docs/a.txt" give
            // "/sdcard/dl/self/docs/a.txt".
            OfflineFile offlineFile = OfflineFile.select(Params.getInstance().getDownloadPosition(AppContext.userId) + "/" + task.path_type + task.remote_path);

            // With no record and a deleted task, nothing happens; with no record, one is built
            // from the task. An existing record whose task was deleted is removed, and processing
            // stops.
            if (offlineFile == null) {
                if (task.isOfflineDeleted)
                    return;
                offlineFile = OfflineFile.fromTask(task);
            } else if (task.isOfflineDeleted) {
                offlineFile.delete();
                return;
            }

            offlineFile.bytes = task.position;
            // Canceled, paused and failed tasks mark the record failed. A completed task rebuilds
            // the record and marks it refreshed only if the task reports completion. Waiting and
            // working mark it refreshing, and other states keep the previous mark.
            if (task.state == TaskInfo.State.STATE_CANCELED || task.state == TaskInfo.State.STATE_PAUSED || task.state == TaskInfo.State.STATE_FAILED) {
                offlineFile.refreshing_state = OfflineFile.REFRESHING_STATE_FAILED;
            } else if (task.state == TaskInfo.State.STATE_COMPLETED) {
                offlineFile = OfflineFile.fromTask(task);
                if (!task.isCompleted()) {
                    offlineFile.refreshing_state = OfflineFile.REFRESHING_STATE_FAILED;
                } else {
                    offlineFile.refreshing_state = OfflineFile.REFRESHING_STATE_REFRESHED;
                }
            } else if (task.state == TaskInfo.State.STATE_WAITING || task.state == TaskInfo.State.STATE_WORKING) {
                offlineFile.refreshing_state = OfflineFile.REFRESHING_STATE_REFRESHING;
            }
            // Every state change is saved and triggers a full loader reload, on the UI thread: the
            // transfer service calls in on its own thread.
            offlineFile.saveOrUpdate();
            mParent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reload();
                }
            });
        }
    }

    @Override
    public void onProgressChanged(TaskInfo task) {
    }

    @Override
    public void onShowOldVersion() {

    }

    @Override
    public void onComment() {
        // Needs a selection of at least one item; the bar enables comments only for a single
        // selected file.
        ArrayList<Favorite> list = mCollectionAdapter.getSelectedItems();
        Favorite favorite = list.get(0);
        FileEntity file = FileEntity.fromFavorite(favorite);
        Intent intent = new Intent(mParent, CommentActivity.class);
        intent.putExtra("file", file);
        startActivity(intent);
    }

    @Override
    public void onNewTxt() {

    }
}
