/*
 * Searches files under a folder passed in the launching intent, shows the results, and keeps a
 * saved history of past keywords. SearchEditText reports keywords to search, which rejects an
 * empty keyword or a missing network and then calls searchSource. searchSource submits SearchAO,
 * shows a progress dialog and records the keyword in the history adapter. Its listener parses the
 * response into FileEntity objects, stores each one, and swaps them into SearchListFile, the list
 * behind searchResultAdapter. Tapping a result opens a folder in FileBrowserActivity, or a file
 * through photo or online preview, and onDestroy saves the history.
 */
package com.zalsatec.controller.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zalsatec.AppContext;
import com.zalsatec.async.engine.AsyncOperationEngine;
import com.zalsatec.async.operation.remote.SearchAO;
import com.zalsatec.controller.BaseFragmentActivity;
import com.zalsatec.controller.helper.FilePreviewHelper;
import com.zalsatec.controller.helper.PhotoPreviewHelper;
import com.zalsatec.model.Favorite;
import com.zalsatec.model.FileEntity;
import com.zalsatec.util.FilePreviewUtil;
import com.zalsatec.util.SearchingHistory;
import com.zalsatec.util.SentLog;
import com.zalsatec.util.tools.StringUtils;
import com.zalsatec.util.tools.Tools;
import com.zalsatec.view.EmptyView;
import com.zalsatec.view.SearchEditText;
import com.zalsatec.view.adapter.SearchHistoryAdapter;
import com.zalsatec.view.adapter.SearchResultAdapter;
import com.torlazo.zalsatec.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends BaseFragmentActivity implements SearchEditText.OnSearchListener {
    private AppContext mInstance;
    private ImageView close;
    private SearchEditText searchEditText;
    public SearchResultAdapter searchResultAdapter;
    /**
     * Shared with searchResultAdapter, so it is cleared and refilled in place rather than
     * replaced. Item clicks index into it by list position.
     */
    private List<FileEntity> SearchListFile = new ArrayList<FileEntity>();
    private ListView SearchListView;
    private Context context;
    private ListView mSearchHistoryListView;
    private SearchHistoryAdapter mSearchHistoryAdapter;
    private LinearLayout mSearchHistoryLayout;
    private Button mClearSearchHistoryButton;
    private Dialog mProgressDlg;
    private EmptyView mEmptyView;
    /**
     * The folder to search, read from the "folder" extra; it stays null when the intent has no
     * extras.
     */
    private FileEntity mFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_disk_search);
        mInstance = AppContext.getInstance();
        context = this;
        close = (ImageView) findViewById(R.id.close_search);
        searchEditText = (SearchEditText) findViewById(R.id.SearchEditText);
        SearchListView = (ListView) findViewById(R.id.Search_ListView);
        mEmptyView = (EmptyView) findViewById(R.id.empty_view);

        // Loading dialog shown while a search request is pending. Back cancels it, but a touch
        // outside does not.
        mProgressDlg = new Dialog(context, R.style.noback_dialog);
        mProgressDlg.setContentView(R.layout.loading_dialog_content_view);
        mProgressDlg.setOwnerActivity(this);
        mProgressDlg.setCancelable(true);
        mProgressDlg.setCanceledOnTouchOutside(false);
        mProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
            }
        });

        setListener();
        Bundle bundle = getIntent().getExtras();
        // The history views and their listeners are set up only here. searchSource, clean and
        // onDestroy all use them, so those methods need the intent to carry extras.
        if (bundle != null) {
            this.mFolder = (FileEntity) bundle.get("folder");
            initSearchHistory();
        }
    }

    private void setListener() {
        SearchListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, final View arg1,
                                           final int position, long arg3) {
                // Returning true consumes long presses, so they do not also trigger a click.
                return true;
            }
        });

        SearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The click position indexes SearchListFile, the list behind the adapter.
                FileEntity file = SearchListFile.get(position);
                if (file.isDir) {
                    Intent intent = new Intent(SearchActivity.this, FileBrowserActivity.class);
                    intent.putExtra("OpenFolder", file);
                    startActivity(intent);
                } else {
                    openFile(file);
                }
            }
        });

        close.setOnClickListener(this);
        searchEditText.SetOnSearchListener(this);

        searchResultAdapter = new SearchResultAdapter(this, SearchListFile);
        SearchListView.setAdapter(searchResultAdapter);
    }

    private void initSearchHistory() {
        mSearchHistoryLayout = (LinearLayout) findViewById(R.id.histoty);
        mSearchHistoryListView = (ListView) findViewById(R.id.histoty_listView);
        mClearSearchHistoryButton = (Button) findViewById(R.id.btn_clear_histoty);
        mSearchHistoryAdapter = new SearchHistoryAdapter(this);
        mSearchHistoryListView.setAdapter(mSearchHistoryAdapter);
        // The clear button starts visible only when saved history already exists.
        if (mSearchHistoryAdapter.getCount() > 0) {
            mClearSearchHistoryButton.setVisibility(View.VISIBLE);
        }

        mSearchHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                SearchingHistory.History history = (SearchingHistory.History) mSearchHistoryAdapter.getItem(position);
                searchEditText.setText(history.mKeyWord);
                // Puts the chosen keyword in the box and runs the search again, which passes the
                // keyword to the history adapter once more.
                search(history.mKeyWord);
            }
        });

        mClearSearchHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the stored history and hides the history panel.
                mSearchHistoryAdapter.clear();
                mSearchHistoryLayout.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_search:
                finish();
                break;
        }
    }

    /**
     * Checks, in order, whether the account allows preview at all and then whether this file
     * allows preview or download. Images go to the photo viewer and other types to
     * FilePreviewHelper.openOnline. The file is then recorded as recently browsed and a log entry
     * is sent, except for an image without preview permission, which returns early after
     * previewPhoto shows a toast.
     */
    private void openFile(FileEntity file) {
        if (!mParams.isPreviewSupport(AppContext.userId)) {
            mInstance.showToast(R.string.preview_forbidden, Toast.LENGTH_SHORT);
        } else if (!file.canPreview() && !file.canDownload()) {
            mInstance.showToast(R.string.no_permission_preivew, Toast.LENGTH_SHORT);
        } else {
            if (FilePreviewUtil.isImageExtension(file.path)) {
                previewPhoto(file);
                if (!file.canPreview()) {
                    return;
                }
            } else {
                FilePreviewHelper.openOnline(this, file, false);
            }
            Favorite.addRecentBrowsedFile(file);
            SentLog.set(getString(R.string.category_preview),
                    getString(R.string.action_preview_search),
                    getString(R.string.content_file));
        }
    }

    private void previewPhoto(FileEntity file) {
        if (file.canPreview()) {
            int clickIndex = 0;
            // Photos come from the current results, and the index is matched by path. For example,
            // tapping the third image gives clickIndex 2; if no path matches, the index stays 0.
            ArrayList<FileEntity> photosList = searchResultAdapter.getPhotoItems();
            for (int i = 0; i < photosList.size(); i++) {
                FileEntity photoFile = photosList.get(i);
                if (photoFile.path.equals(file.path)) {
                    clickIndex = i;
                    break;
                }
            }
            // The photo list and start index reach PreviewPhotoActivity through PhotoPreviewHelper
            // rather than through the intent.
            PhotoPreviewHelper.setDisplayParams(photosList, clickIndex);
            Intent intent = new Intent(this, PreviewPhotoActivity.class);
            startActivity(intent);
        } else {
            mInstance.showToast(R.string.no_permission_preivew, Toast.LENGTH_SHORT);
        }
    }

    public void showProgress() {
        if (mProgressDlg != null) {
            if (!mProgressDlg.isShowing()) {
                mProgressDlg.show();
            }
        }
    }

    public void dismissProgress() {
        if (mProgressDlg != null) {
            if (mProgressDlg.isShowing()) {
                mProgressDlg.dismiss();
            }
        }
    }

    /**
     * The share screen's result comes back under the AppContext.REQUEST_SHARE request code.
     */
    public void onShare(FileEntity file) {
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("FileToShare", file);
        startActivityForResult(intent, AppContext.REQUEST_SHARE);
    }

    public void notifyDataChanged() {
        searchResultAdapter.notifyDataSetChanged();
    }

    /**
     * 在目录中搜索并记录搜索历史
     */
    public void searchSource(FileEntity folder, final String source) {
        // The listener runs after the request completes and first dismisses the dialog. On a 200
        // it reads the "content" array, and each entry is built with FileEntity.fromJson, computed
        // and saved before being added.
        SearchAO search = new SearchAO(folder, source, new SearchAO.OnSearchSourceListener() {

            @Override
            public void OnSearchResult(int statusCode, JSONObject response) {
                dismissProgress();
                if (statusCode == 200) {
                    List<FileEntity> list = new ArrayList<FileEntity>();
                    JSONArray ja = response.optJSONArray("content");
                    int length = ja.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject js = ja.optJSONObject(i);
                        FileEntity f = FileEntity.fromJson(js);
                        f.compute();
                        f.saveOrUpdate();
                        list.add(f);
                    }
                    searchResultAdapter.setSearchString(searchEditText.getText());
                    // Old results are replaced only after a 200. On any other status the previous
                    // results stay, and they decide whether the empty view shows.
                    SearchListFile.clear();
                    SearchListFile.addAll(list);
                }

                // An empty result set shows EmptyView in place of the list, and the history panel
                // is hidden in either case.
                if (SearchListFile.isEmpty()) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    SearchListView.setVisibility(View.GONE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    SearchListView.setVisibility(View.VISIBLE);
                    notifyDataChanged();
                }
                mSearchHistoryLayout.setVisibility(View.GONE);
            }
        });
        // The dialog is shown just before the request is submitted, and the listener dismisses it.
        showProgress();
        AsyncOperationEngine.submitOperation(search);
        // The keyword is recorded as soon as the request is sent, whether or not the search
        // succeeds.
        mSearchHistoryAdapter.add(searchEditText.getText());
        mSearchHistoryAdapter.notifyDataSetChanged();
        mSearchHistoryLayout.setVisibility(View.GONE);
        mClearSearchHistoryButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void search(String search) {
        // An empty keyword shows the default hint and no network shows a network error; otherwise
        // the search runs in mFolder and is logged.
        if (StringUtils.isEmpty(search)) {
            mInstance.showToast(getString(R.string.search_default), Toast.LENGTH_LONG);
        } else if (Tools.getNetStatus(this) == Tools.NET_STATUS_NONE) {
            mInstance.showToast(getString(R.string.error_net), Toast.LENGTH_LONG);
        } else {
            searchSource(this.mFolder, search);
            SentLog.set(getString(R.string.category_search),
                    getString(R.string.action_search),
                    getString(R.string.content_file_or_directory));
        }
    }

    @Override
    public void clean() {
        // Clearing the results hides the empty view and brings back the history panel.
        SearchListFile.clear();
        searchResultAdapter.notifyDataSetChanged();
        mEmptyView.setVisibility(View.GONE);
        mSearchHistoryLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the history, including keywords added during this screen's lifetime.
        mSearchHistoryAdapter.save();
    }

}
