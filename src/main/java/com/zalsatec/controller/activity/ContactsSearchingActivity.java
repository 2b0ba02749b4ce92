/*
 * Searches users by a typed keyword and returns the chosen one, after a server permission check,
 * as the "concerned_contact" result. It reuses the contact list layout, hiding the title bar and
 * pull-to-refresh list and showing the search bar and a plain result list. search() checks the
 * text and the network, stores the keyword and asks for page 0. retrieveContacts shows the loading
 * dialog and searchContacts sends GetCommentContactsAO, whose callback replaces or appends rows,
 * switches between the list and the empty view, and closes the dialog. Scrolling to the end asks
 * for the next page with the stored keyword while the server total is not yet reached.
 */
package com.zalsatec.controller.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsatec.AppContext;
import com.zalsatec.async.engine.AsyncOperationEngine;
import com.zalsatec.async.operation.remote.comment.CheckUserAuthAO;
import com.zalsatec.async.operation.remote.comment.GetCommentContactsAO;
import com.zalsatec.controller.BaseFragmentActivity;
import com.zalsatec.model.comment.Contact;
import com.zalsatec.util.tools.StringUtils;
import com.zalsatec.util.tools.Tools;
import com.zalsatec.view.EmptyView;
import com.zalsatec.view.RefreshListView;
import com.zalsatec.view.SearchEditText;
import com.zalsatec.view.ShapeOval;
import com.torlazo.zalsatec.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsSearchingActivity extends BaseFragmentActivity implements SearchEditText.OnSearchListener {

    private ListView mSearchedContactsListView;
    /**
     * Shared with the adapter and changed only in the search callback.
     */
    private List<Contact> mSearchedContactsList = new ArrayList<Contact>();
    private ContactAdatper mSearchedContactsAdapter;
    private SearchEditText mSearchEdit;
    private ImageView mClose;
    private View mSearchingBar;
    private View mTitleBar;
    private EmptyView mEmptyView;
    private RefreshListView mRefreshListView;
    /**
     * Read from "total_size" on page 0 and used by the scroll listener's page test.
     */
    private int mTotalContactsNum = 0;
    private Dialog mProgressDlg;
    /**
     * The page the server says it returned ("page_num"), not the one asked for.
     */
    private int mPageNum = 0;
    private int mFileNeid;
    /**
     * Keyword of the last accepted search, reused for later pages so scrolling keeps the same
     * query even after the search box text changes.
     */
    private String mKeyWord = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_contacts_list);

        mFileNeid = getIntent().getIntExtra("FileNeid", -1);
        mProgressDlg = new Dialog(this, R.style.noback_dialog);
        mProgressDlg.setContentView(R.layout.loading_dialog_content_view);
        mProgressDlg.setOwnerActivity(this);
        mProgressDlg.setCancelable(true);
        mProgressDlg.setCanceledOnTouchOutside(false);
        mProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });

        initViews();
    }

    /**
     * In the callback, page 0 clears the rows and reads the total, and then each entry is appended
     * except the signed-in user (id from "_id", compared as text with AppContext.userId) and
     * entries that fail to read. For example, page 0 with 5 entries, one being the signed-in user,
     * shows 4 rows.
     */
    private void searchContacts(String userName, final int pageNum) {
        GetCommentContactsAO getCommentContactsAO =
                new GetCommentContactsAO(userName, pageNum, GetCommentContactsAO.CONTACTS_TYPE_USER,
                        new GetCommentContactsAO.OnGetCommentContactsResultListener() {
                            @Override
                            public void onGetCommentContactsResult(int responseCode, JSONObject jsonResult) {
                                if (responseCode == 200) {
                                    mPageNum = jsonResult.optInt("page_num");
                                    if (mPageNum == 0) {
                                        mSearchedContactsList.clear();
                                        mTotalContactsNum = jsonResult.optInt("total_size");
                                    }

                                    JSONArray contacts = jsonResult.optJSONArray("content");

                                    for (int i = 0; i < contacts.length(); i++) {
                                        Contact contact = new Contact();
                                        try {
                                            JSONObject obj = (JSONObject) contacts.get(i);

                                            contact.mName = obj.optString("user_name");
                                            contact.mUserId = obj.optInt("_id");
                                            contact.mEmail = obj.optString("email");
                                            if (!contact.mName.isEmpty()) {
                                                contact.mImageText = contact.mName.charAt(0) + "";
                                            }
                                            // Avatar color comes from "color" here, where the list
                                            // screen reads "photo".
                                            contact.mImageColor = Color.parseColor(obj.optString("color"));

                                            if (AppContext.userId.equals(contact.mUserId + "")) {
                                                continue;
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            continue;
                                        }

                                        mSearchedContactsList.add(contact);
                                    }

                                    // With no rows the empty view takes the list's place; an error
                                    // code does the same and hides whatever rows were there.
                                    if (mSearchedContactsList.size() == 0) {
                                        mSearchedContactsListView.setVisibility(View.GONE);
                                        mEmptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        mSearchedContactsListView.setVisibility(View.VISIBLE);
                                        mEmptyView.setVisibility(View.GONE);
                                        mSearchedContactsAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    mSearchedContactsListView.setVisibility(View.GONE);
                                    mEmptyView.setVisibility(View.VISIBLE);
                                }

                                // Runs after success or error, so the dialog opened by
                                // retrieveContacts closes.
                                dismissProgress();
                            }
                        });

        AsyncOperationEngine.submitOperation(getCommentContactsAO);
    }

    private void initViews() {
        mClose = (ImageView) findViewById(R.id.close_search);
        mClose.setOnClickListener(this);

        // Same layout as the contact list: the title bar and pull-to-refresh list are hidden, and
        // the search header and searched_contacts_list take their place.
        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setVisibility(View.GONE);

        mSearchingBar = findViewById(R.id.search_header);
        mSearchingBar.setVisibility(View.VISIBLE);

        mSearchEdit = (SearchEditText) findViewById(R.id.SearchEditText);
        mSearchEdit.SetOnSearchListener(this);
        mSearchEdit.setHint(getResources().getString(R.string.search_hint_email));

        mEmptyView = (EmptyView) findViewById(R.id.empty_view);

        mRefreshListView = ((RefreshListView) findViewById(R.id.contacts_list));
        mRefreshListView.setVisibility(View.GONE);
        mSearchedContactsListView = (ListView) findViewById(R.id.searched_contacts_list);

        mSearchedContactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This list has no header, so the position indexes the list directly, and every
                // result goes through the permission check.
                Contact contact = mSearchedContactsList.get(position);
                checkUserAuth(contact);
            }

        });
        mSearchedContactsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires when scrolling stops with the last row visible; for example, with page 1
                // loaded, page 2 is requested only while 2 × PAGE_SIZE is below total_size.
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    // Pages continue while total_size exceeds the results of the pages loaded so
                    // far, so the signed-in user, left out of the rows, does not keep it going.
                    if ((mPageNum + 1) * GetCommentContactsAO.PAGE_SIZE < mTotalContactsNum) {
                        retrieveContacts(mKeyWord, mPageNum + 1);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        mSearchedContactsAdapter = new ContactAdatper(mSearchedContactsList);
        mSearchedContactsListView.setAdapter(mSearchedContactsAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_search:
                finish();
                break;
            default:
                break;
        }
    }

    public void showProgress() {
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
     * Same check as the list screen: retval true returns the contact and finishes, and the list
     * screen forwards that result to its own caller.
     */
    public void checkUserAuth(final Contact contact) {
        CheckUserAuthAO checkUserAuthAO = new CheckUserAuthAO(contact.mUserId, mFileNeid, new CheckUserAuthAO.OnCheckAuthResultListener() {
            @Override
            public void onCheckAuthResult(int responseCode, JSONObject jsonResult) {
                if (responseCode == 200) {
                    Boolean result = jsonResult.optBoolean("retval", false);
                    if (result) {
                        Intent data = new Intent();
                        data.putExtra("concerned_contact", contact);
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        Toast.makeText(ContactsSearchingActivity.this, R.string.contact_no_permission, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ContactsSearchingActivity.this, R.string.contact_check_permission_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });

        AsyncOperationEngine.submitOperation(checkUserAuthAO);
    }

    /**
     * Every search request, first page or later, passes through here so the dialog shows before
     * the request goes out.
     */
    public void retrieveContacts(String key, int pageNum) {
        showProgress();
        searchContacts(key, pageNum);
    }

    @Override
    public void search(String searchText) {
        // Blank text only shows a toast; no request is sent and the current results stay.
        if (StringUtils.isEmpty(searchText)) {
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(this, getString(R.string.search_default), 0).show();
            return;
        }
        // Without a network only a toast shows, and the page and keyword from the previous search
        // remain.
        if (Tools.getNetStatus(this) != Tools.NET_STATUS_NONE) {
            // A new search starts at page 0, so the callback clears the old rows.
            mPageNum = 0;
            mKeyWord = searchText;
            retrieveContacts(searchText, mPageNum);
        } else {
            Toast.makeText(this, getString(R.string.error_net), 0).show();
        }
    }

    @Override
    public void clean() {
        mSearchedContactsListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
    }

    /**
     * Adapter over the search results, built like the list screen's: positions are ids and rows
     * are recycled through a ViewHolder in the view tag.
     */
    public class ContactAdatper extends BaseAdapter {
        private List<Contact> mContactsList;

        public ContactAdatper(List<Contact> contactList) {
            mContactsList = contactList;
        }

        @Override
        public int getCount() {
            return this.mContactsList.size();
        }

        @Override
        public Object getItem(int positon) {
            return this.mContactsList.get(positon);
        }

        @Override
        public long getItemId(int positon) {
            return positon;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Contact contact = mContactsList.get(position);
            // A row is inflated only when there is none to recycle; otherwise the holder from the
            // tag saves repeat findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(ContactsSearchingActivity.this, R.layout.list_item_contact, null);
                holder.mEmail = (TextView) convertView.findViewById(R.id.tv_email);
                holder.mName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.mImage = (TextView) convertView.findViewById(R.id.image_user);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.mEmail.setText(contact.mEmail);
            holder.mName.setText(contact.mName);
            ShapeOval shapeOval = new ShapeOval();
            shapeOval.setColor(contact.mImageColor);
            // setBackground exists from API 16 on, so older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < 16) {
                holder.mImage.setBackgroundDrawable(shapeOval);
            } else {
                holder.mImage.setBackground(shapeOval);
            }

            holder.mImage.setText(contact.mImageText);
            return convertView;
        }

    }

    /**
     * Caches the three TextViews of one list_item_contact row.
     */
    class ViewHolder {
        public TextView mImage;
        public TextView mName;
        public TextView mEmail;
    }
}
