/*
 * Shows a share screen for one file entity taken from the starting intent, where the user sets the
 * expiration, the password and the access rights (preview, download, upload) of a share link and
 * then creates that link. onCreate builds the header and a list of ShareItemEntity rows drawn by
 * ShareListAdapter, then fetches the file's current delivery info in the background. That callback
 * fills mModeOrigin, mPassword and mExpiration, derives the mShareMode bitmask and refreshes the
 * list. Row clicks go through one shared listener that opens a setting dialog, toggles a bit in
 * mShareMode or calls createShare, which turns the bitmask into a mode string with getMode. The
 * create callback copies the returned URL to the clipboard or hands it to QQ, WeChat or a plain
 * ACTION_SEND intent, depending on mShareToApp, and for the clipboard and intent paths stores the
 * returned code on the file and any matching favorite.
 */
package com.zalsatec.controller.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsatec.AppContext;
import com.zalsatec.Constants;
import com.zalsatec.async.engine.AsyncOperationEngine;
import com.zalsatec.async.operation.remote.CreateShareAO;
import com.zalsatec.async.operation.remote.GetDeliveryInfoAO;
import com.zalsatec.controller.helper.FileOperationHelper;
import com.zalsatec.model.Favorite;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.ShareAppInfo;
import com.zalsatec.util.FilePreviewUtil;
import com.zalsatec.util.SentLog;
import com.zalsatec.util.Storage;
import com.zalsatec.util.Utils;
import com.zalsatec.util.tools.Params;
import com.zalsatec.util.tools.StringUtils;
import com.zalsatec.view.dialog.DiskCustomDialog;
import com.zalsatec.view.dialog.ShareAdvancesSettingDialog;
import com.torlazo.zalsatec.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ShareActivity extends Activity {
    /**
     * Intent extra key under which the caller must put a serializable FileEntity; onCreate casts
     * it without a check, and the header, the list and every later step dereference it.
     */
    public static String FILE_TO_SHARE = "FileToShare";
    /**
     * Rights flags OR-ed together into mShareMode; each is a distinct power of two (2, 4, 8), so a
     * combination like download plus preview is 6 and each bit can be tested on its own with
     * getCheck.
     */
    public static int MODE_PREVIEW = 0x02;
    public static int MODE_DOWNLOAD = 0x04;
    public static int MODE_UPLOAD = 0x08;

    /* Dir Setting */
    private static int TYPE_SETTING = 0;
    /**
     * Row type codes are grouped by tens and classified by range tests, e.g. a type strictly
     * between TYPE_SETTING (0) and TYPE_CHECKING (10) is a setting row, so the group bases
     * themselves are never given to a row.
     */
    private static int TYPE_SETTING_EXPIRATION = 1;
    private static int TYPE_SETTING_PASSWORD = 2;
    /* Dir Operation */
    private static int TYPE_CHECKING = 10;
    /**
     * Checking rows, types 11 to 13, map onto MODE_UPLOAD, MODE_DOWNLOAD and MODE_PREVIEW in the
     * click listener.
     */
    private static int TYPE_CHECKING_UPLOAD = 11;
    private static int TYPE_CHECKING_DOWNLOAD = 12;
    private static int TYPE_CHECKING_PREVIEW = 13;
    /* Dir Link */
    private static int TYPE_OPERATION = 20;
    /**
     * Both fall strictly between TYPE_OPERATION and TYPE_APPLICATION, so getView styles them as
     * icon-and-label action rows.
     */
    private static int TYPE_COPY_LINK = 21;
    private static int TYPE_SHOW_MORE = 22;
    /* Share Application */
    private static int TYPE_APPLICATION = 30;
    /**
     * At 31 this lies above TYPE_APPLICATION, so it matches no range test and only the separator's
     * own equality branch styles it.
     */
    private static int TYPE_SEPERATOR = 31;
    /* Item Layout */
    private static int APPLICATION_TEXT_SIZE = 14;
    /**
     * Text sizes are in sp, as passed to TextView.setTextSize; the heights below are in dp and go
     * through Utils.dip2px.
     */
    private static int OPERATION_TEXT_SIZE = 16;
    /**
     * LIST_ITEM_HEIGHT (10 dp) is the height of the separator row, while SEPERATOR_HEIGHT (48 dp)
     * is the height of every other row.
     */
    private static int LIST_ITEM_HEIGHT = 10;
    private static int SEPERATOR_HEIGHT = 48;
    /* Application Display Priority */
    private static int PRIORITY_OFTEN = 0;
    /**
     * At PRIORITY_OFTEN only email, WeChat and QQ targets are listed; any higher level also lists
     * every other ACTION_SEND target.
     */
    private static int PRIORITY_RARE = 1;
    /* Application */
    private static String PRIORITY_APP_1_1 = "com.android.email.activity.MessageCompose";
    /**
     * Matched with String.contains against resolved activity class names, so any class name that
     * includes one of these strings also counts.
     */
    private static String PRIORITY_APP_1_2 = "com.kingsoft.mail.compose.ComposeActivity";
    private static String PRIORITY_APP_2 = "com.tencent.mm.ui.tools.ShareImgUI";
    private static String PRIORITY_APP_3 = "com.tencent.mobileqq.activity.JumpActivity";
    /* SDK ID */
    private static String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";
    /**
     * Passed to Tencent.createInstance and WXAPIFactory.createWXAPI when those clients are first
     * needed; shareToQQ also appends TENCENT_APP_ID to the app name it sends.
     */
    private static String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    /* Share File */
    private FileEntity mFileToShare;
    /**
     * Target picked by the latest click; null means the created link is copied to the clipboard.
     * The create callback reads it when the response arrives, so a second click before then
     * changes where the first result goes.
     */
    private ShareAppInfo mShareToApp;

    private ListView mShareList;
    private ShareListAdapter mListAdatpter;
    /**
     * Level the list was last built with; the show-more row toggles between the two levels by
     * comparing against it.
     */
    private int mDisplayAppPriorityLevel;

    /* Share Setting */
    private int mShareMode = 0;
    /**
     * Values as the server reported them; mExpiration and mPassword below are the edited values
     * sent with createShare.
     */
    private String mExpirationOrigin;
    private String mPasswordOrigin;

    /**
     * A null mExpiration means the link never expires, shown as the for-ever label; otherwise it
     * holds a yyyy-MM-dd date string.
     */
    private String mExpiration;
    private String mPassword;
    /**
     * Server mode letters (r, w, p) for an existing link; empty until the delivery info answers
     * with status 200.
     */
    private String mModeOrigin = "";

    /* Head View */
    private TextView mTitle;
    private ImageButton mBackButton;
    private TextView mLink;
    private TextView mCancelLink;

    /* SDK Factory */
    private Tencent mTencent;
    /**
     * Both SDK clients are created lazily in the create-share callback and then reused for later
     * shares.
     */
    private IWXAPI mWXApi;

    /* File Operation */
    private FileOperationHelper mFileOperationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_share);
        // mFileToShare must be read first, because initHeaderView and initListview both
        // dereference it.
        mFileToShare = (FileEntity) getIntent().getSerializableExtra(FILE_TO_SHARE);
        initHeaderView();
        initListview(PRIORITY_OFTEN);
        getDeliveryInfo();
        // The helper is created after the list, which is safe only because it is used solely from
        // click handlers and async callbacks that run later.
        mFileOperationHelper = new FileOperationHelper(this, null);
    }

    /**
     * Function: Init Title and Header View
     */
    private void initHeaderView() {
        mTitle = (TextView)findViewById(R.id.hearder_current_title);
        mTitle.setText(R.string.file_share);
        // Clears the compound drawables so the title shows text only on this screen.
        mTitle.setCompoundDrawables(null, null, null, null);

        RelativeLayout headerLeft = (RelativeLayout)findViewById(R.id.header_left);
        headerLeft.setVisibility(View.VISIBLE);
        LinearLayout backLayout = (LinearLayout)findViewById(R.id.return_father_headerLinearLayout);
        backLayout.setVisibility(View.VISIBLE);
        mBackButton = (ImageButton)findViewById(R.id.return_father);
        mBackButton.setVisibility(View.VISIBLE);
        ImageView menu = (ImageView)findViewById(R.id.ShowOrHidden_slidermenu);
        menu.setVisibility(View.GONE);
        TextView currentDir = (TextView)findViewById(R.id.current_directory);
        currentDir.setVisibility(View.GONE);
        LinearLayout headerRight = (LinearLayout)findViewById(R.id.header_right);
        headerRight.setVisibility(View.INVISIBLE);

        mLink = (TextView)findViewById(R.id.tv_link);
        mCancelLink = (TextView)findViewById(R.id.tv_cancel_link);
        // The link and cancel controls are shown only when the file already has a delivery code;
        // otherwise they keep the visibility set in the layout.
        if (!StringUtils.isEmpty(mFileToShare.deliveryCode)) {
            mLink.setVisibility(View.VISIBLE);
            mCancelLink.setVisibility(View.VISIBLE);
        }

        mCancelLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // cancelLinkItems takes a list, so the single file is wrapped; only the success
                // callback hides the link views, and a failed cancel leaves them visible.
                List<FileEntity> list = new ArrayList<FileEntity>();
                list.add(mFileToShare);
                mFileOperationHelper.cancelLinkItems(list, new FileOperationHelper.CancelLinkListener() {

                    @Override
                    public void onCancelLinkSucceed(List<FileEntity> list) {
                        mLink.setVisibility(View.GONE);
                        mCancelLink.setVisibility(View.GONE);
                    }
                });
            }
        });

        mBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds a fresh adapter and attaches it on every call, from onCreate and from the show-more
     * toggle. Rows come in this order: expiration, password, upload (directories with canUpLink
     * only), download, preview, separator, copy link, email targets, WeChat, QQ, other targets
     * when expanded, then the toggle row. Checkbox states are drawn from mShareMode, so a rebuild
     * keeps the chosen rights.
     */
    private void initListview(int priorityLevel) {
        mShareList = (ListView)findViewById(R.id.share_list);
        mListAdatpter = new ShareListAdapter();
        mShareList.setAdapter(mListAdatpter);

        // The descriptions given to the setting rows are replaced in getView by text derived from
        // mExpiration and mPassword.
        ShareItemEntity expiration = new ShareItemEntity(TYPE_SETTING_EXPIRATION, null, getResources()
            .getString(R.string.expiration), getResources().getString(R.string.for_ever), false, null);
        ShareItemEntity password = new ShareItemEntity(TYPE_SETTING_PASSWORD, null, getResources().getString(
            R.string.password_secure), getResources().getString(R.string.none), false, null);
        ShareItemEntity upload = new ShareItemEntity(TYPE_CHECKING_UPLOAD, null,
            getResources().getString(R.string.upload), "", true, null);
        ShareItemEntity download = new ShareItemEntity(TYPE_CHECKING_DOWNLOAD, null,
            getResources().getString(R.string.download), "", true, null);
        ShareItemEntity preview = new ShareItemEntity(TYPE_CHECKING_PREVIEW, null, getResources()
            .getString(R.string.preview), "", true, null);
        ShareItemEntity seperator = new ShareItemEntity(TYPE_SEPERATOR, null, null, "", false, null);
        ShareItemEntity linkOperation = new ShareItemEntity(TYPE_COPY_LINK, getResources().getDrawable(
            R.drawable.copy_link_icon), getResources().getString(R.string.copy_link), "", false, null);

        mListAdatpter.add(expiration);
        mListAdatpter.add(password);
        if (mFileToShare.isDir && mFileToShare.canUpLink()) {
            mListAdatpter.add(upload);
        }
        mListAdatpter.add(download);
        mListAdatpter.add(preview);
        mListAdatpter.add(seperator);
        mListAdatpter.add(linkOperation);

        mDisplayAppPriorityLevel = priorityLevel;
        // The package manager is queried again on every rebuild, so the target list reflects apps
        // installed since the last toggle.
        List<ShareAppInfo> shareAppsInfo = getShareAppList(this);

        // add email app
        for (ShareAppInfo info : shareAppsInfo) {
            if (isEmailApp(info.getAppLauncherClassName())) {
                ShareItemEntity app = new ShareItemEntity(TYPE_APPLICATION, null, "", "", false, info);
                mListAdatpter.add(app);
            }
        }
        // add wechat app
        for (ShareAppInfo info : shareAppsInfo) {
            if (isWeChatApp(info.getAppLauncherClassName())) {
                ShareItemEntity app = new ShareItemEntity(TYPE_APPLICATION, null, "", "", false, info);
                mListAdatpter.add(app);
            }
        }
        // add qq app
        for (ShareAppInfo info : shareAppsInfo) {
            if (isQQApp(info.getAppLauncherClassName())) {
                ShareItemEntity app = new ShareItemEntity(TYPE_APPLICATION, null, "", "", false, info);
                mListAdatpter.add(app);
            }
        }

        // if expand apps, then add other apps.
        if (priorityLevel > PRIORITY_OFTEN) {
            for (ShareAppInfo info : shareAppsInfo) {
                // isPriorityApp skips targets already added by the three passes above, so an
                // expanded list shows each target once.
                if (!isPriorityApp(info.getAppLauncherClassName())) {
                    ShareItemEntity app = new ShareItemEntity(TYPE_APPLICATION, null, "", "", false, info);
                    mListAdatpter.add(app);
                }
            }
        }

        // add button: expand/ellapse apps
        String loadApp;
        int imageResId;
        // The toggle row shows what a click will do next: at PRIORITY_OFTEN it offers more apps
        // with the expand icon, otherwise fewer apps with the collapse icon.
        if (priorityLevel == PRIORITY_OFTEN) {
            loadApp = getResources().getString(R.string.more_apps);
            imageResId = R.drawable.expand;
        } else {
            loadApp = getResources().getString(R.string.less_apps);
            imageResId = R.drawable.ellapse;
        }
        ShareItemEntity loadMore = new ShareItemEntity(TYPE_SHOW_MORE, getResources().getDrawable(imageResId),
            loadApp, "", false, null);
        mListAdatpter.add(loadMore);
    }

    private boolean isPriorityApp(String activityName) {
        // True exactly when isEmailApp, isWeChatApp or isQQApp would be true.
        return activityName.contains(PRIORITY_APP_1_1)
            || activityName.contains(PRIORITY_APP_1_2)
            || activityName.contains(PRIORITY_APP_2)
            || activityName.contains(PRIORITY_APP_3);
    }

    private boolean isEmailApp(String activityName) {
        return activityName.contains(PRIORITY_APP_1_1) || activityName.contains(PRIORITY_APP_1_2);
    }

    private boolean isWeChatApp(String activityName) {
        return activityName.contains(PRIORITY_APP_2);
    }

    private boolean isQQApp(String activityName) {
        return activityName.contains(PRIORITY_APP_3);
    }

    /**
     * Finds every activity that accepts ACTION_SEND with text/plain in the default category; flags
     * 0 applies no extra filtering.
     */
    public static List<ResolveInfo> getShareApps(Context context) {
        List<ResolveInfo> infos = new ArrayList<ResolveInfo>();

        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("text/plain");

        PackageManager pManager = context.getPackageManager();
        return pManager.queryIntentActivities(intent, 0);
    }

    /**
     * Turns each resolved activity into a ShareAppInfo holding the package, activity class, label
     * and icon, and skips this app's own activities so it cannot share to itself. Returns null if
     * the query result is null.
     */
    public static List<ShareAppInfo> getShareAppList(Context context) {
        List<ShareAppInfo> shareAppInfos = new ArrayList<ShareAppInfo>();

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = getShareApps(context);

        if (resolveInfos == null) {
            shareAppInfos = null;
        } else {
            for (ResolveInfo resolveInfo : resolveInfos) {
                if (!resolveInfo.activityInfo.packageName.equals(context.getPackageName())) {
                    ShareAppInfo appInfo = new ShareAppInfo();

                    appInfo.setAppPkgName(resolveInfo.activityInfo.packageName);
                    appInfo.setAppLauncherClassName(resolveInfo.activityInfo.name);
                    appInfo.setAppName(resolveInfo.loadLabel(packageManager).toString());
                    appInfo.setAppIcon(resolveInfo.loadIcon(packageManager));

                    shareAppInfos.add(appInfo);
                }
            }
        }

        return shareAppInfos;
    }

    /**
     * One row of the share list: mType chooses both its rendering and its click action, and
     * mAppInfo is set only on TYPE_APPLICATION rows. The click listener writes mChecked, but
     * getView reads checkbox state from mShareMode instead.
     */
    public static class ShareItemEntity {
        public int mType;
        public Drawable mIcon;
        public String mName;
        public String mDescription;
        public boolean mChecked;
        public ShareAppInfo mAppInfo;

        public ShareItemEntity(int type, Drawable icon, String name, String description, boolean checked, ShareAppInfo appInfo) {
            this.mType = type;
            this.mIcon = icon;
            this.mName = name;
            this.mDescription = description;
            this.mChecked = checked;
            this.mAppInfo = appInfo;
        }
    }

    public class ShareListAdapter extends BaseAdapter {
        /**
         * Cached in each row view's tag; mPosition is rewritten on every bind, so after recycling
         * the shared listener still finds the item the row currently shows.
         */
        class ViewHolder {
            public CheckBox mCheckBox;
            public ImageView mDetail;
            public TextView mDetailText;
            public ImageView mIcon;
            public TextView mName;
            public int mPosition;
        }

        private View.OnClickListener mListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // getView stores the holder in the tag of every row view, and this listener is
                // attached to that same view, so the cast always finds it.
                ViewHolder holder = (ViewHolder) view.getTag();
                ShareItemEntity shareItem = mShareItems.get(holder.mPosition);

                if (shareItem.mType == TYPE_SETTING_EXPIRATION) {
                    showExpirationDateDialog();
                } else if (shareItem.mType == TYPE_SETTING_PASSWORD) {
                    ShowPasswordSettingDialog();
                } else if (shareItem.mType > TYPE_CHECKING && shareItem.mType < TYPE_OPERATION) {
                    int rights = MODE_PREVIEW;
                    if (shareItem.mType == TYPE_CHECKING_DOWNLOAD) {
                        rights = MODE_DOWNLOAD;
                    } else if (shareItem.mType == TYPE_CHECKING_UPLOAD) {
                        rights = MODE_UPLOAD;
                    }

                    if (holder.mCheckBox.isChecked()) {
                        shareItem.mChecked = false;
                        holder.mCheckBox.setChecked(false);
                        mShareMode ^= rights;
                    } else{
                        shareItem.mChecked = true;
                        holder.mCheckBox.setChecked(true);
                        mShareMode |= rights;
                    }
                } else if (shareItem.mType == TYPE_COPY_LINK) {
                    // A null target makes the create callback copy the link rather than send it.
                    mShareToApp = null;
                    createShare(mFileToShare, getMode(), mPassword, mExpiration);
                } else if (shareItem.mType == TYPE_APPLICATION) {
                    mShareToApp = shareItem.mAppInfo;
                    createShare(mFileToShare, getMode(), mPassword, mExpiration);
                    // Logged at click time, before the server has answered.
                    SentLog.set(getString(R.string.category_outlink), getString(R.string.action_send), getString(R.string.content_file_or_directory));
                } else if (shareItem.mType == TYPE_SHOW_MORE) {
                    // initListview already installs a new adapter; notifyDataSetChanged then
                    // redraws the list from it.
                    if (mDisplayAppPriorityLevel == PRIORITY_OFTEN) {
                        initListview(PRIORITY_RARE);
                    } else {
                        initListview(PRIORITY_OFTEN);
                    }

                    mListAdatpter.notifyDataSetChanged();
                }

            }
        };
        private List<ShareItemEntity> mShareItems;

        public ShareListAdapter() {
            mShareItems = new ArrayList<ShareActivity.ShareItemEntity>();
        }

        /**
         * add, remove and clear change the backing list without notifying; callers must call
         * notifyDataSetChanged themselves.
         */
        public void add(ShareItemEntity item) {
            mShareItems.add(item);
        }

        public void remove(int position) {
            mShareItems.remove(position);
        }

        public void clear() {
            mShareItems.clear();
        }

        @Override
        public int getCount() {
            return mShareItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mShareItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change whenever the list is rebuilt.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShareItemEntity shareItem = mShareItems.get(position);
            ViewHolder holder;

            // A new row inflates its layout and caches a holder. A recycled row resets visibility
            // and enabled state, because the branches below hide or disable different children per
            // type and the view may last have shown another type.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_share, parent, false);

                holder = new ViewHolder();
                holder.mIcon = (ImageView) convertView.findViewById(com.lm.artifex.mupdfdemo.R.id.icon);
                holder.mDetail = (ImageView) convertView.findViewById(R.id.icon_detail);
                holder.mName = (TextView) convertView.findViewById(com.lm.artifex.mupdfdemo.R.id.name);
                holder.mDetailText = (TextView) convertView.findViewById(R.id.description);
                holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

                holder.mIcon.setVisibility(View.VISIBLE);
                holder.mDetail.setVisibility(View.VISIBLE);
                holder.mName.setVisibility(View.VISIBLE);
                holder.mDetailText.setVisibility(View.VISIBLE);
                holder.mCheckBox.setVisibility(View.VISIBLE);
                holder.mCheckBox.setEnabled(true);
                convertView.setEnabled(true);
            }

            // Defaults for every row: item background and a 48 dp height. The separator branch
            // overrides both.
            convertView.setBackgroundResource(R.drawable.item_bg);
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                Utils.dip2px(ShareActivity.this, SEPERATOR_HEIGHT));
            convertView.setLayoutParams(param);
            holder.mPosition = position;
            holder.mName.setText(shareItem.mName);
            holder.mName.setTextSize(OPERATION_TEXT_SIZE);
            holder.mDetailText.setText(shareItem.mDescription);
            // When the entity has no icon the previous drawable is kept; setting, checking and
            // separator rows hide the icon, and application rows set it below.
            if (shareItem.mIcon != null) {
                holder.mIcon.setImageDrawable(shareItem.mIcon);
            }

            // Setting rows show state rather than the stored description: the chosen date or the
            // for-ever label, and for the password only whether a non-empty one is set, never its
            // text.
            if (shareItem.mType > TYPE_SETTING && shareItem.mType < TYPE_CHECKING) {
                holder.mIcon.setVisibility(View.GONE);
                holder.mCheckBox.setVisibility(View.GONE);
                if (shareItem.mType ==  TYPE_SETTING_EXPIRATION) {
                    if (mExpiration != null) {
                        holder.mDetailText.setText(mExpiration);
                    } else {
                        holder.mDetailText.setText(R.string.for_ever);
                    }
                } else if (shareItem.mType ==  TYPE_SETTING_PASSWORD) {
                    if (mPassword != null && !mPassword.equals("")) {
                        holder.mDetailText.setText(R.string.password_set);
                    } else {
                        holder.mDetailText.setText(R.string.none);
                    }
                }
            } else if (shareItem.mType > TYPE_CHECKING && shareItem.mType < TYPE_OPERATION) {
                holder.mIcon.setVisibility(View.GONE);
                holder.mDetail.setVisibility(View.GONE);
                holder.mDetailText.setVisibility(View.GONE);

                // Upload ignores isDir here because its row is added only for directories.
                if (shareItem.mType == TYPE_CHECKING_UPLOAD) {
                    if (mFileToShare.canUpload()) {
                        holder.mCheckBox.setChecked(getCheck(MODE_UPLOAD));
                        if (!mFileToShare.canDownload() && !mFileToShare.canPreview()) {
                            holder.mCheckBox.setEnabled(false);
                            convertView.setEnabled(false);
                        }
                    } else {
                        holder.mCheckBox.setChecked(false);
                        holder.mCheckBox.setEnabled(false);
                        convertView.setEnabled(false);
                    }
                }
                if (shareItem.mType == TYPE_CHECKING_DOWNLOAD) {
                    if (mFileToShare.canDownload()) {
                        holder.mCheckBox.setChecked(getCheck(MODE_DOWNLOAD));
                        // Upload counts as an alternative right only for directories, since only
                        // they get an upload row. For a plain file with download but no preview,
                        // the download row is locked.
                        if ((!mFileToShare.canUpload() || !mFileToShare.isDir)
                                && !mFileToShare.canPreview()) {
                            holder.mCheckBox.setEnabled(false);
                            convertView.setEnabled(false);
                        }
                    } else {
                        holder.mCheckBox.setChecked(false);
                        holder.mCheckBox.setEnabled(false);
                        convertView.setEnabled(false);
                    }
                }
                if (shareItem.mType == TYPE_CHECKING_PREVIEW) {
                    if (mFileToShare.canPreview()) {
                        holder.mCheckBox.setChecked(getCheck(MODE_PREVIEW));
                        if ((!mFileToShare.canUpload() || !mFileToShare.isDir)
                                && !mFileToShare.canDownload()) {
                            holder.mCheckBox.setEnabled(false);
                            convertView.setEnabled(false);
                        }
                    } else {
                        holder.mCheckBox.setChecked(false);
                        holder.mCheckBox.setEnabled(false);
                        convertView.setEnabled(false);
                    }
                }
            } else if (shareItem.mType > TYPE_OPERATION && shareItem.mType < TYPE_APPLICATION) {
                holder.mDetail.setVisibility(View.GONE);
                holder.mDetailText.setVisibility(View.GONE);
                holder.mCheckBox.setVisibility(View.GONE);

                holder.mName.setTextSize(APPLICATION_TEXT_SIZE);
            } else if (shareItem.mType == TYPE_APPLICATION) {
                holder.mDetailText.setVisibility(View.GONE);
                holder.mCheckBox.setVisibility(View.GONE);
                
                holder.mIcon.setImageDrawable(shareItem.mAppInfo.getAppIcon());
                holder.mName.setTextSize(APPLICATION_TEXT_SIZE);
                holder.mName.setText(shareItem.mAppInfo.getAppName());
            } else if (shareItem.mType == TYPE_SEPERATOR) {
                holder.mDetail.setVisibility(View.GONE);
                holder.mDetailText.setVisibility(View.GONE);
                holder.mCheckBox.setVisibility(View.GONE);
                holder.mIcon.setVisibility(View.GONE);
                holder.mName.setVisibility(View.GONE);

                convertView.setBackgroundResource(R.color.listview_item_line_color);
                AbsListView.LayoutParams param1 = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, Utils.dip2px(ShareActivity.this,
                        LIST_ITEM_HEIGHT));
                convertView.setLayoutParams(param1);
            }

            // Rebinding attaches the listener to every row; a separator click matches no branch
            // and does nothing.
            convertView.setOnClickListener(mListener);
            return convertView;
        }
    }

    /* init share mode with the combination of preview/upload/download */
    private void initShareMode() {
        if (!mFileToShare.hasLink()) {
            if (mFileToShare.canPreview())
                mShareMode |= MODE_PREVIEW;
            if (mFileToShare.canDownload())
                mShareMode |= MODE_DOWNLOAD;
            if (mFileToShare.isDir && mFileToShare.canUpload()) {
                mShareMode |= MODE_UPLOAD;
            }
        } else {
            if (mModeOrigin.contains("w")) {
                mShareMode |= MODE_UPLOAD;
            }
            if (mModeOrigin.contains("r")) {
                mShareMode |= MODE_DOWNLOAD;
            }
            if (mModeOrigin.contains("p")) {
                mShareMode |= MODE_PREVIEW;
            }
        }
    }

    /**
     * Maps the bitmask to server letters, always in r, w, p order: 12 (upload plus download) gives
     * "rw" and 14 gives "rwp". A mask of 0 gives "", which createShare rejects with a toast.
     */
    private String getMode() {
        String mMode = "";
        if (mShareMode == (MODE_UPLOAD | MODE_DOWNLOAD | MODE_PREVIEW)) {
            mMode += "rwp";
        } else if (mShareMode == (MODE_UPLOAD | MODE_DOWNLOAD)) {
            mMode += "rw";
        } else if (mShareMode == (MODE_UPLOAD | MODE_PREVIEW)) {
            mMode += "wp";
        } else if (mShareMode == (MODE_DOWNLOAD | MODE_PREVIEW)) {
            mMode += "rp";
        } else if (mShareMode == (MODE_DOWNLOAD)) {
            mMode += "r";
        } else if (mShareMode == (MODE_UPLOAD)) {
            mMode += "w";
        } else if (mShareMode == (MODE_PREVIEW)) {
            mMode += "p";
        }
        return mMode;
    }

    /**
     * Asks the server about the file's current delivery code. On status 200 it loads the mode, the
     * password (only when has_password is true), the expiration and the URL. initShareMode and a
     * list refresh run whatever the status.
     */
    private void getDeliveryInfo() {
        GetDeliveryInfoAO getDeliveryInfoAo = new GetDeliveryInfoAO(mFileToShare.deliveryCode,
            new GetDeliveryInfoAO.OnGetDeliveryInfoListener() {
                @Override
                public void OnGetDeliveryInfoResult(int statusCode, JSONObject json) {
                    if (statusCode == 200) {
                        boolean hasPassword = json.optBoolean("has_password");
                        mModeOrigin = json.optString("mode");
                        if (hasPassword) {
                            mPasswordOrigin = json.optString("password");
                        }
                        mExpirationOrigin = json.optString("expiration");
                        // The editable password starts from the server value, so leaving the
                        // dialog untouched resubmits the same password.
                        mPassword = mPasswordOrigin;
                        // "-1" marks a link without expiry and becomes null; otherwise the first
                        // ten characters keep the yyyy-MM-dd date part, the same format the date
                        // dialog produces.
                        if ("-1".equals(mExpirationOrigin)) {
                            mExpiration = null;
                        } else {
                            mExpiration = mExpirationOrigin.substring(0, 10);
                        }

                        String url = json.optString("url");
                        if (!StringUtils.isEmpty(url)) {
                            mLink.setText(url);
                        }
                    }

                    initShareMode();
                    mListAdatpter.notifyDataSetChanged();
                }
            });
        AsyncOperationEngine.submitOperation(getDeliveryInfoAo);
        // Logged when the request is submitted, not when it completes.
        SentLog.set(getString(R.string.category_outlink), getString(R.string.action_preview), getString(R.string.content_file_or_directory));
    }

    /**
     * True only when every bit of type is set in mShareMode: with mode 6, getCheck(4) is true and
     * getCheck(8) is false.
     */
    public boolean getCheck(int type) {
        if ((mShareMode & type) == type) {
            return true;
        }
        return false;
    }

    public void createShare(final FileEntity file, final String linkModel, final String password, 
            final String expiration) {
        // An empty mode means no right is selected, so no request is sent.
        if (linkModel.equals("")) {
            Toast.makeText(getApplicationContext(), R.string.select_one_right, Toast.LENGTH_SHORT).show();
        } else {
            CreateShareAO createShareAo = new CreateShareAO(file, linkModel, password, expiration, new CreateShareAO.OnCreateShareListener() {

                @Override
                public void OnCreateShareResult(int statusCode, JSONObject json) {
                    if (statusCode == 200) {
                        String path = json.optString("path");
                        String code = json.optString("code");
                        // The file name from the returned path becomes the subject of the plain
                        // share intent.
                        String name = StringUtils.extractFilename(path);
                        String linkUrl = json.optString("url");
                        // Branches on mShareToApp as it stands when the response arrives.
                        if (mShareToApp == null) {
                            StringUtils.copy(linkUrl, ShareActivity.this);
                            Toast.makeText(ShareActivity.this, R.string.copy_success, Toast.LENGTH_SHORT).show();
                        } else {
                            // The QQ and WeChat branches return early, so the delivery-code update
                            // below runs only for the clipboard and plain-intent paths. WeChat is
                            // used only when logged into the public cloud; otherwise a WeChat
                            // target falls through to the plain intent.
                            if (isQQApp(mShareToApp.getAppLauncherClassName())) {
                                if (mTencent == null) {
                                    mTencent = Tencent.createInstance(TENCENT_APP_ID, AppContext.getInstance());
                                }
                                shareToQQ(linkUrl);
                                return;
                            } else if (Params.getInstance().isLoginPublicCloud() && isWeChatApp(mShareToApp.getAppLauncherClassName())) {
                                if (mWXApi == null) {
                                    mWXApi = WXAPIFactory.createWXAPI(AppContext.getInstance(), WECHAT_APP_ID, true);
                                    mWXApi.registerApp(WECHAT_APP_ID);
                                }
                                shareToWeChat(linkUrl);
                                return;
                            }
                            sendShareUrl(mShareToApp, name, linkUrl);
                        }

                        // Saves the returned code on the file and persists it, then updates the
                        // favorite with the same neid if one exists, and its online copy too when
                        // ONLINE_COLLECTION is on.
                        if (file != null) {
                            file.deliveryCode = code;
                            file.update();

                            Favorite favorite = Favorite.select(file.neid, "");
                            if (favorite != null) {
                                favorite.setDeliveryCode(file.deliveryCode);
                                favorite.update();
                                if (Constants.ONLINE_COLLECTION) {
                                    mFileOperationHelper.updateOnlineCollectoinFile(file, favorite);
                                }
                            }
                        }
                    } else if (json != null) {
                        String errmsg = json.optString("message");
                        Toast.makeText(ShareActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            AsyncOperationEngine.submitOperation(createShareAo);
            // This runs right after submission, before the callback changes the code, so it logs
            // create when the file had no delivery code yet and modify otherwise.
            if (TextUtils.isEmpty(file.deliveryCode)) {
                SentLog.set(getString(R.string.category_outlink), getString(R.string.action_create), getString(R.string.content_file_or_directory));
            } else {
                SentLog.set(getString(R.string.category_outlink), getString(R.string.action_modify), getString(R.string.content_file_or_directory));
            }
        }
    }

    /**
     * Requires mTencent to be set, which the create callback does just before calling. The bundle
     * keys are the ones the Tencent SDK reads; the title is the user name followed by a localized
     * phrase, the summary is the file name, and a null listener means no result is delivered back.
     */
    public void shareToQQ(String linkUrl) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", Params.getInstance().getUserName() + getString(R.string.share_link_to_you));
        params.putString("summary", mFileToShare.name);
        params.putString("targetUrl", linkUrl);
        params.putString("imageUrl", "");
        params.putString("appName", getString(com.lm.artifex.mupdfdemo.R.string.app_name) + TENCENT_APP_ID);
        mTencent.shareToQQ(this, params, null);
    }

    /**
     * Requires mWXApi, set in the create callback. Sends the link as a web page message to a chat
     * session, with a size line added to the description for files.
     */
    public void shareToWeChat(String linkUrl) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = linkUrl;

        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = Params.getInstance().getUserName() + getString(R.string.share_link_to_you);
        msg.description = mFileToShare.name;
        if (!mFileToShare.isDir) {
            msg.description += "\n" + getFileDescription();
        }

        msg.thumbData = getThumbData();

        SendMessageToWX.Req request = new SendMessageToWX.Req();
        request.transaction = String.valueOf("");
        request.message = msg;
        request.scene = SendMessageToWX.Req.WXSceneSession;
        mWXApi.sendReq(request);
    }

    /**
     * Directories use the folder image; files use a resource chosen by extension. A resource id of
     * 0 yields null, leaving the message without a thumbnail.
     */
    public byte[] getThumbData() {
        int thumbRes;
        if (mFileToShare.isDir) {
            thumbRes = R.drawable.img_folder;
        } else {
            // A leading slash is added to the encoded path before the extension is extracted from
            // it.
            String path = "/".concat(StringUtils.encodePath(mFileToShare.path));
            String ext = FilePreviewUtil.getFileExtension(path);
            thumbRes = Utils.getResId(ext);
        }

        return (thumbRes != 0) ? Utils.bitmapToByteArray(Utils.decodeResource(this, thumbRes)) : null;
    }

    public String getFileDescription() {
        // Localized size label followed by the byte count in a human-readable unit from
        // Storage.toUnit.
        return getString(R.string.property_size) + Storage.toUnit(mFileToShare.bytes);
    }

    /**
     * Explicit ACTION_SEND to the chosen target activity: the subject is the file name and the
     * text is a localized comment naming this app, followed by the link.
     */
    public void sendShareUrl(ShareAppInfo appInfo, String subject, String linkUrl) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

        ComponentName comp = new ComponentName(appInfo.getAppPkgName(), appInfo.getAppLauncherClassName());
        shareIntent.setComponent(comp);
        shareIntent.setType("text/plain");

        String shareString = getString(R.string.share_link_comment, getString(com.lm.artifex.mupdfdemo.R.string.app_name)) + linkUrl;
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
        // NEW_TASK lets the target run in its own task.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(shareIntent);
    }

    private void showExpirationDateDialog() {
        final View mView = View.inflate(ShareActivity.this, R.layout.date_time_dialog, null);
        final DatePicker datePicker = (DatePicker) mView.findViewById(R.id.date_picker);
        // The minimum date is set 5 seconds before now, so today is the earliest day that can be
        // picked.
        datePicker.setMinDate(System.currentTimeMillis() - 5000);
        ShareAdvancesSettingDialog.Builder build = new ShareAdvancesSettingDialog.Builder(
                this);
        build.setTitle(R.string.expiration);
        build.setContentView(mView);
        build.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                StringBuffer expiration = new StringBuffer();
                // DatePicker months are zero-based, hence +1: month 0 is written as "01".
                // Locale.US keeps the digits ASCII.
                expiration.append(String.format(Locale.US, "%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                mExpiration = expiration.toString();
                dialog.dismiss();
                mListAdatpter.notifyDataSetChanged();
            }
        });
        build.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final DiskCustomDialog dialog = build.create();

        dialog.setOwnerActivity(this);
        dialog.show();

        // The for-ever control inside the dialog clears the expiration; it is looked up after show
        // and dismisses the dialog itself.
        final TextView textview = (TextView) mView.findViewById(R.id.for_ever);
        textview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mExpiration = null;
                dialog.dismiss();
                mListAdatpter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Reuses the create-folder dialog layout as a password field, prefilled and fully selected
     * when a password exists. OK stores the trimmed text, where an empty string counts as no
     * password; Cancel leaves mPassword unchanged.
     */
    private void ShowPasswordSettingDialog() {
        final View view = View.inflate(ShareActivity.this, R.layout.disk_create_folder_dialog,
                null);
        final EditText passwordEdit = (EditText) view.findViewById(R.id.folder_name);
        passwordEdit.setHint(R.string.login_password_null);

        if (mPassword != null) {
            passwordEdit.setText(mPassword);
            passwordEdit.selectAll();
        }

        DiskCustomDialog alert = new DiskCustomDialog.Builder(this)
                .setTitle(R.string.password_secure).setContentView(view)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mPassword = passwordEdit.getText().toString().trim();
                        mListAdatpter.notifyDataSetChanged();
                    }
                }).create();

        // Forces the soft keyboard open as soon as the dialog appears.
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alert.show();
    }
}
