/*
 * Shows a paged, pull-to-refresh list of users and returns the picked one to the caller as the
 * "concerned_contact" extra. onCreate builds the views and then asks for page 0 through
 * retrieveContacts. Each ListUsersAO result either rebuilds the list (page 0, with an "all
 * contacts" row first) or appends to it, and the adapter draws that same list object. Tapping a
 * real user first asks the server, through CheckUserAuthAO, whether that user has rights on the
 * file given as "FileNeid", and a true "retval" returns the contact. The search header opens
 * ContactsSearchingActivity, whose OK result is passed straight back up.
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
import com.zalsatec.async.operation.remote.comment.ListUsersAO;
import com.zalsatec.controller.BaseFragmentActivity;
import com.zalsatec.model.comment.Contact;
import com.zalsatec.view.RefreshListView;
import com.zalsatec.view.RefreshListViewBase;
import com.zalsatec.view.ShapeOval;
import com.torlazo.zalsatec.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsListActivity extends BaseFragmentActivity {

    private RefreshListView mRefreshListView;
    private ListView mContactsListView;
    /**
     * This list instance is handed to ContactAdatper, so rows change through this list followed by
     * notifyDataSetChanged.
     */
    private List<Contact> mContactsList = new ArrayList<Contact>();
    private ContactAdatper mContactsAdapter;
    private TextView mTitle;
    private ImageView mClose;
    /**
     * Server "total_size", read on page 0; the scroll listener compares it with the row count to
     * decide whether another page exists.
     */
    private int mTotalContactsNum = 0;
    private Dialog mProgressDlg;
    /**
     * Last page applied, taken from the callback's page number, so load-more asks for mPageNum +
     * 1.
     */
    private int mPageNum = 0;
    /**
     * Request code for the search screen; onActivityResult reacts only to this one.
     */
    public static int REQUEST_CONTACT_SEARCHING = 1000;
    /**
     * File id sent with each permission check; -1 when the caller gave no "FileNeid" extra.
     */
    private int mFileNeid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_contacts_list);

        mFileNeid = getIntent().getIntExtra("FileNeid", -1);
        // Loading dialog: back dismisses it, touches outside do not, and cancelling runs no extra
        // action.
        mProgressDlg = new Dialog(this, R.style.noback_dialog);
        mProgressDlg.setContentView(R.layout.loading_dialog_content_view);
        mProgressDlg.setOwnerActivity(this);
        mProgressDlg.setCancelable(true);
        mProgressDlg.setCanceledOnTouchOutside(false);
        mProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });

        // Views are built first because the list result callback uses mRefreshListView and
        // mContactsAdapter.
        initViews();
        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A contact chosen in the search screen has already passed its permission check there, so
        // its result intent is forwarded unchanged and this picker closes as well; a cancel or
        // missing data keeps this screen open.
        if (requestCode == REQUEST_CONTACT_SEARCHING && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Page 0 with an empty key; the callback clears the list for page 0, so this serves both the
     * first load and pull-to-refresh.
     */
    private void initData() {
        mPageNum = 0;
        retrieveContacts("", mPageNum);
    }

    private void initViews() {
        mClose = (ImageView) findViewById(R.id.close_preview);
        mClose.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.document_name);
        mTitle.setText(R.string.select_contact);

        mRefreshListView = ((RefreshListView) findViewById(R.id.contacts_list));
        // The header becomes a search entry, and tapping it opens the search screen rather than
        // filtering here.
        mRefreshListView.setHeaderSearch();
        mRefreshListView.setOnSearchListener(new RefreshListViewBase.OnSearchListener() {
            @Override
            public void onSearch() {
                Intent intent = new Intent(ContactsListActivity.this, ContactsSearchingActivity.class);
                intent.putExtra("FileNeid", mFileNeid);
                startActivityForResult(intent, REQUEST_CONTACT_SEARCHING);
            }
        });
        mRefreshListView.setOnRefreshListener(new RefreshListViewBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
        // This inner ListView holds the header, so click positions count it.
        mContactsListView = mRefreshListView.getRefreshableView();

        mContactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is offset by the list header
                Contact contact = mContactsList.get(position - 1);
                // Id 0 marks the "all contacts" row built in retrieveContacts, which is returned
                // directly without a permission check.
                if (contact.mUserId != 0) {
                    checkUserAuth(contact);
                } else {
                    Intent data = new Intent();
                    data.putExtra("concerned_contact", contact);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }

        });

        mContactsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load-more starts only when scrolling stops with the last row visible, and the
                // isLoading test keeps a second request from starting while one is pending.
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    if (!mRefreshListView.isLoading()) {
                        mRefreshListView.LoadingMore();
                        // The row count less two is compared with the server total; when nothing
                        // remains, newItemsLoaded ends the loading state with no request.
                        if (mTotalContactsNum > view.getCount() - 2) {
                            retrieveContacts("", mPageNum + 1);
                        } else {
                            mRefreshListView.newItemsLoaded();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        mContactsAdapter = new ContactAdatper(mContactsList);
        mContactsListView.setAdapter(mContactsAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_preview:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Both dialog helpers test isShowing, so repeated calls do nothing.
     */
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
     * On HTTP 200 with retval true the contact is returned and the screen closes; otherwise a
     * toast reports no permission or a failed check and the picker stays open.
     */
    public void checkUserAuth(final Contact contact) {
        CheckUserAuthAO checkUserAuthAO = new CheckUserAuthAO(contact.mUserId, mFileNeid, new CheckUserAuthAO.OnCheckAuthResultListener() {
            @Override
            public void onCheckAuthResult(int responseCode, JSONObject jsonResult) {
                if (responseCode == 200) {
                    // A missing "retval" counts as false.
                    Boolean result = jsonResult.optBoolean("retval", false);
                    if (result) {
                        Intent data = new Intent();
                        data.putExtra("concerned_contact", contact);
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        Toast.makeText(ContactsListActivity.this, R.string.contact_no_permission, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ContactsListActivity.this, R.string.contact_check_permission_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });

        AsyncOperationEngine.submitOperation(checkUserAuthAO);
    }

    public void retrieveContacts(String key, int pageNum) {
        ListUsersAO listUsersAO = new ListUsersAO(key, pageNum, new ListUsersAO.OnListUsersResultListener() {
            @Override
            public void onListUsersResult(int pageNo, int responseCode, JSONObject jsonResult) {
                // Refresh and load-more indicators end on every response, success or error.
                mRefreshListView.onRefreshComplete();
                mRefreshListView.newItemsLoaded();
                if (responseCode == 200) {
                    // The page number from the callback, not the one requested, decides between
                    // replacing and appending.
                    mPageNum = pageNo;
                    if (mPageNum == 0) {
                        mContactsList.clear();
                        mTotalContactsNum = jsonResult.optInt("total_size");
                        // First row of page 0; its user id 0 makes the click handler skip the
                        // permission check.
                        Contact allContact = new Contact();
                        allContact.mName = getString(R.string.all_contact);
                        allContact.mEmail = "";
                        allContact.mUserId = 0;
                        allContact.mImageText = "All";
                        allContact.mImageColor = Color.parseColor("#C961CB");
                        mContactsList.add(allContact);
                    }

                    JSONArray contacts = jsonResult.optJSONArray("content");

                    // Each entry becomes a Contact; the signed-in user (uid equal to
                    // AppContext.userId as text) and entries that fail to read are skipped. For
                    // example, 3 entries including the signed-in user add 2 rows.
                    for (int i = 0; i < contacts.length(); i++) {
                        Contact contact = new Contact();
                        try {
                            JSONObject obj = (JSONObject) contacts.get(i);

                            contact.mName = obj.optString("user_name");
                            contact.mUserId = obj.optInt("uid");
                            contact.mEmail = obj.optString("email");

                            if (!contact.mName.isEmpty()) {
                                // Avatar text is the name's first character; an empty name leaves
                                // it unset.
                                contact.mImageText = contact.mName.charAt(0) + "";
                            }
                            // The "photo" field holds a color string that fills the avatar circle.
                            contact.mImageColor = Color.parseColor(obj.optString("photo"));

                            if (AppContext.userId.equals(contact.mUserId + "")) {
                                continue;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            continue;
                        }

                        mContactsList.add(contact);
                    }

                    // An empty list shows a toast in place of a redraw; an error code shows the
                    // same toast and leaves the current rows as they were.
                    if (mContactsList.size() == 0) {
                        Toast.makeText(ContactsListActivity.this, R.string.contact_list_null, Toast.LENGTH_SHORT).show();
                    } else {
                        mContactsAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(ContactsListActivity.this, R.string.contact_list_null, Toast.LENGTH_SHORT).show();
                }
            }
        });

        AsyncOperationEngine.submitOperation(listUsersAO);
    }

    /**
     * Adapter over the activity's own contact list; item ids are positions, and recycled rows are
     * reused through a ViewHolder kept in the view tag.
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
                convertView = View.inflate(ContactsListActivity.this, R.layout.list_item_contact, null);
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
