/*
 * Runs the app's main screen: one activity holds a fixed set of seven fragments (four file-space
 * browsers, favorites, transfers and settings), adds them all once, and then only shows or hides
 * them as the bottom tab bar is used. onCreate registers three broadcast receivers and builds the
 * fragments through the inner FragmentHelper. It wires each fragment as a listener of the
 * favorite, transfer or announcement source, then picks the starting space from saved parameters.
 * The background tasks run between onStart and onStop; onDestroy unregisters everything and,
 * unless setExitApp(false) was called, shuts down shared engines and ends the process. mFragment
 * is the shared pointer to the visible fragment that back handling, tab clicks and switching all
 * read and update.
 */
package com.zalsatec.controller.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lps.sus.SUS;
import com.zalsatec.AppContext;
import com.zalsatec.Constants;
import com.zalsatec.async.engine.AsyncOperationEngine;
import com.zalsatec.controller.LDFragmentActivity;
import com.zalsatec.controller.fragment.CollectionFragment;
import com.zalsatec.controller.fragment.FileBrowserFragment;
import com.zalsatec.controller.fragment.SettingsFragment;
import com.zalsatec.controller.fragment.TransportFragment;
import com.zalsatec.controller.helper.AuthHelper;
import com.zalsatec.controller.helper.FileOperationHelper;
import com.zalsatec.model.Favorite;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.task.AnnouncementTask;
import com.zalsatec.model.task.FavoriteTask;
import com.zalsatec.model.task.UserSpaceTask;
import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.model.trans.TransmissionManager;
import com.zalsatec.util.DisplayUtil;
import com.zalsatec.util.SentLog;
import com.zalsatec.util.http.BoxClient;
import com.zalsatec.util.Intents;
import com.zalsatec.util.tools.Params;
import com.zalsatec.util.tools.Update;
import com.zalsatec.view.TabBar;
import com.zalsatec.view.dialog.DiskCustomDialog;
import com.torlazo.zalsatec.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the tab bar callback so that each tab press is routed into switchFragment.
 */
public class MainActivity extends LDFragmentActivity implements TabBar.OnTabBarClickListener {
    static final String TAG = "LenovoBox";
    private FragmentManager mFragmentManager;
    private FragmentHelper mFragmentHelper;
    private TabBar mBottomBar;
    private TextView mDivider;
    private Fragment mFragment;
    /**
     * Id of the last file-space fragment shown, so the Files tab can return to it; buildFragment
     * starts it at the disk menu id.
     */
    private int mSpaceFragmentId;
    private AppContext mInstance;

    private Handler mHandler = new Handler();
    /**
     * Double-back-to-exit flag: true for 1500 ms after a first back press with no transfers
     * pending.
     */
    private boolean mIsFinished = false;

    private FavoriteTask mFavoriteTask = new FavoriteTask();
    private UserSpaceTask mUserSpaceTask = new UserSpaceTask();

    /**
     * True by default, so onDestroy kills the process; when false, onDestroy instead clears the
     * saved last folder and space.
     */
    private boolean mExitApp = true;

    public TransmissionManager mTransmissionManager;
    private AnnouncementTask mAnnouncementTask;
    private SessionOutReceiver sessionOutReceiver;
    private TransprotStartProgressReceiver transprotStartProgressReceiver;
    private TransprotFinishProgressReceiver transprotFinishProgressReceiver;
    /**
     * Makes the non-auto-login session timeout handling (login screen and data wipe) happen only
     * once; it is set false after the first timeout broadcast.
     */
    private boolean timeOutLoginOut = true;
    private Params mParams;

    /**
     * Every fragment shown through switchFragment's file-space branch is appended here, repeats
     * included; isFileSpaceNow only checks membership.
     */
    private List<Fragment> fileSpaceFragment = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);

        DisplayUtil.init(this);
        mBottomBar = (TabBar) findViewById(com.lm.artifex.mupdfdemo.R.id.bottom_bar);
        mBottomBar.setOnTabBarClickListener(this);
        mDivider = (TextView) findViewById(R.id.divider);

        mFragmentManager = getSupportFragmentManager();
        mFragmentHelper = new FragmentHelper();
        mInstance = AppContext.getInstance();
        mAnnouncementTask = new AnnouncementTask(this);

        mTransmissionManager = TransmissionManager.getInstance();

        sessionOutReceiver = new SessionOutReceiver();
        IntentFilter filter = new IntentFilter("box.zalsatec.session.timeout");
        // The broadcast permission argument means only senders holding
        // Intents.PERMISSION_SESSION_TIMEOUT can deliver the timeout broadcast to this receiver.
        registerReceiver(sessionOutReceiver, filter, Intents.PERMISSION_SESSION_TIMEOUT, null);

        transprotStartProgressReceiver = new TransprotStartProgressReceiver();
        IntentFilter startfilter = new IntentFilter("box.zalsatec.intent.load.start.progress");
        registerReceiver(transprotStartProgressReceiver, startfilter);

        transprotFinishProgressReceiver = new TransprotFinishProgressReceiver();
        IntentFilter finishfilter = new IntentFilter("box.zalsatec.intent.load.finish.progress");
        registerReceiver(transprotFinishProgressReceiver, finishfilter);
        // Must run after mTransmissionManager is assigned above, because it registers fragments as
        // transfer task listeners.
        buildFragment();

        // A launcher of this activity can pass a folder under "OpenFolder"; it is opened in
        // FileBrowserActivity on top of this screen, with FirstTimeCache set to false.
        FileEntity pushFolder = (FileEntity) getIntent().getSerializableExtra("OpenFolder");
        if (pushFolder != null) {
            Intent folderIntent = new Intent(this, FileBrowserActivity.class);
            folderIntent.putExtra("OpenFolder", pushFolder);
            folderIntent.putExtra("FirstTimeCache", false);
            startActivity(folderIntent);
        }

        // Runs on a background AsyncTask, so startup is not blocked by the database scan.
        cleanFavorite();

        // update check
        Update updataChecking = new Update(this);
        updataChecking.setBackgroundUpdate(true);
        updataChecking.execute();

        // choose the space to open at start
        String switchToSpace = "ent";

        mParams = Params.getInstance();
        // With SAVE_LAST_PREVIEW on, a non-empty saved last space overrides "ent"; otherwise the
        // configured default node is used as is. A value matching none of the four keys below
        // switches nothing, leaving the disk fragment that buildFragment showed last.
        if (Constants.SAVE_LAST_PREVIEW) {
            String lastSpace = mParams.getLastReviewedSpace();

            if (lastSpace != null && !lastSpace.equals("")) {
                switchToSpace = lastSpace;
            }
        } else {
            switchToSpace = mParams.getDefaultOpenNode();
        }

        if (Constants.ONLINE_COLLECTION) {
            // Requests the online collection list once per activity creation.
            new FileOperationHelper(this, null).getOnlineCollectionList(0, 50, null);
        }

        // Each space key maps to a normal_menu id that FragmentHelper.getFragment resolves to the
        // matching browser.
        if (switchToSpace.equals("ent")) {
            switchFragment(R.id.normal_menu_disk);
        } else if (switchToSpace.equals("self")) {
            switchFragment(R.id.normal_menu_personalfile);
        } else if (switchToSpace.equals("share_out")) {
            switchFragment(R.id.normal_menu_personalshare);
        } else if (switchToSpace.equals("share_in")) {
            switchFragment(R.id.normal_menu_receivedshare);
        }

    }

    /**
     * Deletes the current user's local Favorite rows whose recentBrowse and collection flags are
     * both 0; a row with recentBrowse 1 and collection 0 is kept.
     */
    private void cleanFavorite() {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                List<Favorite> all = Favorite.getAll(AppContext.userId);
                for (Favorite favorite : all) {
                    if (favorite.recentBrowse == 0 && favorite.collection == 0) {
                        favorite.delete();
                    }
                }
                return null;
            }
        }.execute();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only an "id" extra equal to normal_menu_transport acts; a missing extra reads as -1 and
        // is ignored.
        int intExtra = intent.getIntExtra("id", -1);
        if (intExtra == R.id.normal_menu_transport) {
            // A hidden bottom bar means a browser or collection fragment has hidden it, so that
            // fragment is sent a back press first and the bar is made visible before the transport
            // tab is selected.
            if (mBottomBar.getVisibility() == View.GONE) {
                if (mFragment instanceof FileBrowserFragment) {
                    ((FileBrowserFragment) mFragment).onBackPressed();
                } else if (mFragment instanceof CollectionFragment) {
                    ((CollectionFragment) mFragment).onBackPressed();
                }

                mBottomBar.setVisibility(View.VISIBLE);
            }

            mBottomBar.selectButton(TabBar.TRANSPORT_BUTTON_ID);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Each task is started here and shut down in onStop, so they only run while the activity
        // is visible.
        mFavoriteTask.execute();
        mUserSpaceTask.execute();
        mAnnouncementTask.execute();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Before the current folder is saved, the visible fragment, if it is a browser, keeps its
        // position for the next start.
        mFavoriteTask.shutdown();
        mUserSpaceTask.shutdown();
        mAnnouncementTask.shutdown();

        // 切换到后台时，当前页面为FileBrowserFragment时，保存当前目录
        if (mFragment instanceof FileBrowserFragment) {
            ((FileBrowserFragment) mFragment).saveCurrentFolder();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTransmissionManager != null) {
            mTransmissionManager.destroy(true);
        }
        // These three receivers were registered in onCreate; each must be unregistered exactly
        // once here.
        unregisterReceiver(sessionOutReceiver);
        unregisterReceiver(transprotStartProgressReceiver);
        unregisterReceiver(transprotFinishProgressReceiver);
        // Dropping the listener lists releases the fragments that buildFragment registered with
        // these tasks.
        mFavoriteTask.clearFavoriteStateChangedListener();
        mAnnouncementTask.clearAnnouncementChangedListener();
        SUS.finish();

        // 应用存在跳转时，不退出应用
        if (mExitApp) {

            // Engines and the HTTP client are shut down before System.exit(0) ends the process.
            AsyncOperationEngine.shutdownEngines();
            BoxClient.shutdown();

            System.exit(0);
        } else {
            // On the non-exit path the saved last folder and space are cleared, so the next start
            // does not restore them.
            mParams.setLastReviewedFolder("");
            mParams.setLastReviewedSpace("");
        }

    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: pop a fragment back stack entry, else let the visible fragment
        // handle it, else run the exit flow.
        if (mFragmentManager.getBackStackEntryCount() > 0) {
            closeMenu();
        } else if (mFragment instanceof OnBackPressedListener) {
            ((OnBackPressedListener) mFragment).onBackPressed();
        } else {
            onFinishApp();
        }
    }

    public Fragment getCurrentFragment() {
        return mFragment;
    }

    public void closeMenu() {
        mFragmentManager.popBackStack();
    }

    @Override
    public void hideBottomBar() {
        // The divider is hidden together with the bar so no stray line remains.
        mBottomBar.setVisibility(View.GONE);
        mDivider.setVisibility(View.GONE);
    }

    @Override
    public void showBottomBar() {
        mBottomBar.setVisibility(View.VISIBLE);
        mDivider.setVisibility(View.VISIBLE);
    }


    @Override
    public void setExitApp(boolean exitApp) {
        mExitApp = exitApp;
    }

    /**
     * Adds every fragment in one transaction; each loop step hides the previous fragment and shows
     * the new one, so after the loop only the last one added (the disk browser) is visible.
     * Listener wiring uses an else-if chain, so a fragment implementing
     * FavoriteStateChangedListener skips the transport and browser branches, while the
     * CollectionFragment check stands apart and always registers.
     */
    private void buildFragment() {
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        for (Fragment fragment : mFragmentHelper.sFragment) {
            mFragmentTransaction.add(R.id.content, fragment);

            if (mFragment != null)
                mFragmentTransaction.hide(mFragment);

            // 务必确保mTransmissionManager的定义在注册前
            if (fragment instanceof FavoriteTask.FavoriteStateChangedListener) {
                mFavoriteTask.addFavoriteStateChangedListener((FavoriteTask.FavoriteStateChangedListener) fragment);
            } else if (fragment instanceof TransportFragment) {
                mTransmissionManager.registerTaskListener((TransportFragment) fragment);
            } else if (fragment instanceof FileBrowserFragment) {
                mTransmissionManager.registerTaskListener((FileBrowserFragment) fragment);
            }
            if (fragment instanceof CollectionFragment) {
                mTransmissionManager.registerTaskListener((CollectionFragment) fragment);
            }

            if (fragment instanceof AnnouncementTask.AnnouncementChangedListener) {
                mAnnouncementTask.addAnnouncementChangedListener((AnnouncementTask.AnnouncementChangedListener) fragment);
            }

            mFragmentTransaction.show(fragment);

            mFragment = fragment;
        }

        // manager_menu_disk resolves to the same disk browser as normal_menu_disk in getFragment.
        mSpaceFragmentId = R.id.manager_menu_disk;

        // commitAllowingStateLoss lets the commit go through even after the activity state was
        // saved, at the cost that the change may not be kept in the saved state.
        mFragmentTransaction.commitAllowingStateLoss();

    }

    /**
     * Hides the current fragment and shows the one for the button id in one transaction.
     * Collection, transport and settings only reload their data; any other fragment is a file
     * space and becomes the Files tab target.
     */
    public void switchFragment(int mButtonId) {
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        Fragment fragment = mFragmentHelper.getFragment(mButtonId);
        Fragment switchedFragment = mFragment;
        // An unknown id makes getFragment return null, which is never in the array, so nothing
        // changes.
        if (!mFragmentHelper.inFragmentArray(fragment)) {
            return;
        }

        if (mFragment != null)
            mFragmentTransaction.hide(mFragment);
        mFragmentTransaction.show(fragment);

        mFragment = fragment;

        // 收藏夹和传输任务中心仅刷新数据，不刷新页面
        if (mFragment instanceof CollectionFragment) {
            ((CollectionFragment) mFragment).reload();
        } else if (mFragment instanceof TransportFragment) {
            ((TransportFragment) mFragment).reload();
        } else if (mFragment instanceof SettingsFragment) {
            ((SettingsFragment) mFragment).reloadSettings();
        } else {
            // Only file-space fragments update the Files tab target and are recorded for
            // isFileSpaceNow.
            mSpaceFragmentId = mButtonId;
            fileSpaceFragment.add(mFragment);
        }

        mFragmentTransaction.commitAllowingStateLoss();

        // The folder is saved only when leaving a browser for a non-browser fragment; switching
        // between two browsers saves nothing here.
        if (switchedFragment instanceof FileBrowserFragment) {
            if (!(mFragment instanceof FileBrowserFragment)) {
                ((FileBrowserFragment) switchedFragment).saveCurrentFolder();
            }
        }
    }

    /**
     * With transfers pending, a confirm dialog decides whether to finish. Otherwise the first back
     * press shows a toast and arms mIsFinished, and a second press within 1500 ms finishes.
     */
    @Override
    public void onFinishApp() {
        int taskCount = mTransmissionManager.getTaskCount();
        if (taskCount > 0) {
            DiskCustomDialog.Builder builder = new DiskCustomDialog.Builder(this);
            builder.setTitle(R.string.warm_tip);
            builder.setMessage(R.string.main_exit_or_not);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            DiskCustomDialog dialog = builder.create();
            dialog.setOwnerActivity(this);
            // Touches outside the dialog do not dismiss it, so the user must pick OK or Cancel.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            if (!mIsFinished) {
                Toast.makeText(mInstance, getString(R.string.again_leave, getString(com.lm.artifex.mupdfdemo.R.string.app_name)), Toast.LENGTH_SHORT).show();
                mIsFinished = true;
                // For example, a second press at 1000 ms finishes; at 2000 ms the flag was reset
                // at 1500 ms, so the toast shows again instead.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIsFinished = false;
                    }
                }, 1500);
            } else {
                finish();
                // Records a logout event after finish() is requested.
                SentLog.set(getString(R.string.category_login_or_cancel), getString(R.string.action_logout), "");
            }
        }
    }

    /**
     * 上传/下载
     */
    public void onTransport(List<TaskInfo> tasks) {
        // Transfers are queued in the shared TransmissionManager, which reports progress to the
        // listeners registered in buildFragment.
        mTransmissionManager.addTask(tasks);
    }

    /**
     * 切换TabBar按钮
     */
    @Override
    public void onTabBarClick(int id) {
        switch (id) {
            case TabBar.FILES_BUTTON_ID:
                // Pressing Files while a file space is visible jumps that browser to its root
                // unless it is already at "/"; from any other tab it returns to the last file
                // space.
                if (isFileSpaceNow()) {
                    // The cast holds because only FileBrowserFragments reach fileSpaceFragment:
                    // getFragment returns nothing else outside the three reload branches.
                    FileBrowserFragment fragment = (FileBrowserFragment) mFragment;
                    if (!fragment.getCurrentFolder().path.equals("/")) {
                        fragment.openRootDir();
                    }
                } else {
                    switchFragment(mSpaceFragmentId);
                }
                break;
            case TabBar.FAVORITE_BUTTON_ID:
                switchFragment(R.id.manager_menu_collection);
                break;
            case TabBar.TRANSPORT_BUTTON_ID:
                switchFragment(R.id.manager_menu_transport);
                break;
            case TabBar.SETTINGS_BUTTON_ID:
                switchFragment(R.id.manager_menu_setting);
                break;

        }
    }

    private boolean isFileSpaceNow() {
        // Membership uses List.contains, that is equals on the fragment, against every file space
        // ever shown.
        return fileSpaceFragment.contains(mFragment);
    }

    class TransprotFinishProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("box.zalsatec.intent.load.finish.progress")) {
                dismissProgress();
            }

        }
    }

    class TransprotStartProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("box.zalsatec.intent.load.start.progress")) {
                showProgress();
            }

        }
    }

    /**
     * Session失效广播接收器
     */
    class SessionOutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("box.zalsatec.session.timeout")) {
                // 重新登录后session失效  需要重新登录
                Log.d("SessionOutReceiver", "session timeout in main activity");
                // With AUTO_LOGIN the session is renewed in place. Otherwise the first timeout
                // clears the stored password, opens AuthActivity, wipes cached FileEntity rows off
                // the main thread and then finishes.
                if (Constants.AUTO_LOGIN) {
                    login();
                } else {
                    if (timeOutLoginOut) {
                        Params.getInstance().setPasswd("");
                        startActivity(new Intent(MainActivity.this, AuthActivity.class));

                        Toast.makeText(MainActivity.this, R.string.session_timeout, Toast.LENGTH_SHORT).show();
                        // 跳转到登录界面后，退出主页面（不做为后台服务），并清除本地数据
                        new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... params) {

                                FileEntity.deleteAll();

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                // Turning off the exit flag before finish makes onDestroy skip
                                // System.exit and clear the saved space instead.
                                MainActivity.this.setExitApp(false);
                                MainActivity.this.finish();
                            }

                        }.execute();
                    }
                    // Later timeout broadcasts are ignored until the activity is created again.
                    timeOutLoginOut = false;
                }
            }
        }

        /**
         * Chooses the auth type from the public-cloud login flag before authenticating.
         */
        private void login() {
            AuthHelper authHelper = new AuthHelper();
            if (Params.getInstance().isLoginPublicCloud()) {
                authHelper.setAuthType("auth_type_box");
            } else {
                authHelper.setAuthType("auth_type_ent");
            }
            authHelper.authenticate();
        }
    }

    /**
     * Creates one fragment per space or tab and maps menu button ids to them; sFragment lists the
     * fragments that switchFragment may show.
     */
    class FragmentHelper {
        private ArrayList<Fragment> sFragment = new ArrayList<Fragment>();

        FileBrowserFragment mDisk;
        FileBrowserFragment mPersonalFile;
        FileBrowserFragment mPersonalShare;
        FileBrowserFragment mReceivedShare;
        CollectionFragment mCollection;
        TransportFragment mTransport;
        SettingsFragment mSetting;

        FragmentHelper() {

            mDisk = new FileBrowserFragment();
            mDisk.setSpaceType("ent");

            mPersonalFile = new FileBrowserFragment();
            mPersonalFile.setSpaceType("self");

            mPersonalShare = new FileBrowserFragment();
            mPersonalShare.setSpaceType("share_out");

            mReceivedShare = new FileBrowserFragment();
            mReceivedShare.setSpaceType("share_in");

            mCollection = new CollectionFragment();
            mTransport = new TransportFragment();
            mSetting = new SettingsFragment();

            // Assigns the outer activity's mParams, which onCreate assigns again later from the
            // same Params.getInstance().
            mParams = Params.getInstance();
            if (Constants.SAVE_LAST_PREVIEW) {
                String lastFolder = mParams.getLastReviewedFolder();
                String lastSpace = mParams.getLastReviewedSpace();
                String prefixNeidString = mParams.getLastReviewedPrefixNeid();
                // Only the browser for the saved space gets the saved folder; the share spaces
                // also get the saved prefix neid, while ent and self get "".
                if (lastSpace.equals("ent")) {
                    mDisk.setLastReviewedFolder(lastFolder, "");
                } else if (lastSpace.equals("self")) {
                    mPersonalFile.setLastReviewedFolder(lastFolder, "");
                } else if (lastSpace.equals("share_out")) {
                    mPersonalShare.setLastReviewedFolder(lastFolder, prefixNeidString);
                } else if (lastSpace.equals("share_in")) {
                    mReceivedShare.setLastReviewedFolder(lastFolder, prefixNeidString);
                }
            }

            // Order matters: buildFragment adds in this order and leaves the last one, mDisk,
            // visible.
            sFragment.add(mSetting);
            sFragment.add(mTransport);
            sFragment.add(mCollection);
            sFragment.add(mReceivedShare);
            sFragment.add(mPersonalShare);
            sFragment.add(mPersonalFile);
            sFragment.add(mDisk);
        }

        /**
         * Disk, collection, transport and settings each answer to both a manager and a normal menu
         * id; any other id returns null.
         */
        public Fragment getFragment(int buttonId) {
            Fragment fragment = null;
            switch (buttonId) {
                case R.id.manager_menu_disk:
                case R.id.normal_menu_disk:
                    fragment = mDisk;
                    break;
                case R.id.manager_menu_collection:
                case R.id.normal_menu_collection:
                    fragment = mCollection;
                    break;
                case R.id.manager_menu_transport:
                case R.id.normal_menu_transport:
                    fragment = mTransport;
                    break;
                case R.id.manager_menu_setting:
                case R.id.normal_menu_setting:
                    fragment = mSetting;
                    break;
                case R.id.normal_menu_personalfile:
                    fragment = mPersonalFile;
                    break;
                case R.id.normal_menu_personalshare:
                    fragment = mPersonalShare;
                    break;
                case R.id.normal_menu_receivedshare:
                    fragment = mReceivedShare;
                    break;
            }
            return fragment;
        }

        /**
         * Compares by reference, so only the exact instances created above match; null never
         * matches.
         */
        boolean inFragmentArray(Fragment fragment) {
            for (Fragment f : sFragment) {
                if (fragment == f) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 内部 fragment 返回上一级目录接口
     */
    public interface OnBackPressedListener {
        void onBackPressed();
    }
}
