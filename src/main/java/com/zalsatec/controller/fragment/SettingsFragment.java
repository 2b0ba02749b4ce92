/*
 * Shows and edits the signed-in user's settings, keyed by AppContext.userId. onAttach keeps the
 * host as a MainActivity. onViewCreated binds the views and attaches switch listeners that write
 * straight into the shared Params singleton, builds a loading dialog, fills every view through
 * reloadSettings, and then routes clicks to onClick. The two clearing actions go through a
 * confirmation dialog whose OK runs the clear and then sets the shown size to zero. Logout asks
 * for confirmation, resets login state, opens AuthActivity, deletes FileEntity rows off the main
 * thread and then finishes the host.
 */
package com.zalsatec.controller.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsatec.AppContext;
import com.zalsatec.controller.activity.AboutActivity;
import com.zalsatec.controller.activity.AuthActivity;
import com.zalsatec.controller.activity.ChoseSdCardOrMemoryActivity;
import com.zalsatec.controller.activity.MainActivity;
import com.zalsatec.controller.helper.FileOperationHelper;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.OfflineFile;
import com.zalsatec.model.interfaces.DialogOkListener;
import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.model.trans.TransmissionManager;
import com.zalsatec.util.SearchingHistory;
import com.zalsatec.util.SentLog;
import com.zalsatec.util.Storage;
import com.zalsatec.util.Utils;
import com.zalsatec.util.tools.Tools;
import com.zalsatec.util.tools.Update;
import com.zalsatec.view.CheckSwitchButton;
import com.zalsatec.view.dialog.DiskCustomDialog;
import com.torlazo.zalsatec.R;

import java.util.List;

/**
 * Settings screen for the current user: quota, cache sizes, the Wi-Fi-only and push switches,
 * cache clearing, download location, update check, about and logout. It only works inside MainActivity.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {
    static final String TAG = SettingsFragment.class.getSimpleName();

    TextView name;
    TextView alreadyuse;
    TextView totally;
    CheckSwitchButton wifiSwitch;
    CheckSwitchButton pushMessagebtn;
    Button logout;
    TextView cachenum;
    View cleancache;
    View cleanOfflineCache;
    TextView cacheOfflineNum;
    TextView appVersion;
    View upgrade;
    View about;

    /**
     * Host activity set in onAttach; dialogs, size lookups, startActivity and finish all go
     * through it, so it must be set before onViewCreated runs.
     */
    private MainActivity mParent;

    /**
     * Shared settings store; every per-user read and write passes AppContext.userId, so values
     * follow whoever is logged in at the time of the call.
     */
    private com.zalsatec.util.tools.Params mParams = com.zalsatec.util.tools.Params.getInstance();
    /**
     * Loading dialog shown only while logout deletes FileEntity data in the background.
     */
    private Dialog mProgress;
    private RelativeLayout mRLNewMessagePush;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if this fragment is attached to any activity other
        // than MainActivity.
        mParent = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the root of the layout file are not
        // applied.
        View view = inflater.inflate(R.layout.layout_settings, null);
        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        mRLNewMessagePush = (RelativeLayout) view.findViewById(R.id.new_message_push);
        // The push row is hidden for non-public-cloud logins, but its switch is still bound and
        // set by reloadSettings.
        if (!com.zalsatec.util.tools.Params.getInstance().isLoginPublicCloud()) {
            mRLNewMessagePush.setVisibility(View.GONE);
        }

        name = (TextView) view.findViewById(R.id.name);
        alreadyuse = (TextView) view.findViewById(R.id.alreadyuse);
        totally = (TextView) view.findViewById(R.id.totally);
        wifiSwitch = (CheckSwitchButton) view.findViewById(R.id.wifibtn);
        pushMessagebtn = (CheckSwitchButton) view.findViewById(R.id.pushmessagebtn);
        cleancache = view.findViewById(R.id.cleancache);
        cachenum = (TextView) view.findViewById(R.id.cachenum);
        cleanOfflineCache = view.findViewById(R.id.cleanofflinecache);
        cacheOfflineNum = (TextView) view.findViewById(R.id.cacheofflinenum);
        upgrade = view.findViewById(R.id.upgrade);
        appVersion = (TextView) view.findViewById(R.id.app_version);
        about = view.findViewById(R.id.about);
        if (!mParams.isLoginPublicCloud()) {
            about.setVisibility(View.GONE);
        }

        logout = (Button) view.findViewById(R.id.logoutbtn);
        //wi-fi只用开关
        wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once for the current user; there is no separate save
                // step.
                mParams.setOnlyWifi(AppContext.userId, isChecked);
            }
        });
        pushMessagebtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The choice is stored first, then push is registered with the user id or
                // unregistered, so the stored flag and the registration change together.
                mParams.setIsReceivePush(AppContext.userId, isChecked);
                if (isChecked) {
                    AppContext.getInstance().registerPush(AppContext.userId);
                } else {
                    AppContext.getInstance().unRegisterPush();
                }
            }
        });

        // Cancelable with Back but not by touching outside.
        mProgress = new Dialog(mParent, R.style.noback_dialog);
        mProgress.setContentView(R.layout.loading_dialog_content_view);
        mProgress.setOwnerActivity(getActivity());
        mProgress.setCancelable(true);
        mProgress.setCanceledOnTouchOutside(false);

        // Must run after every findViewById above, since it writes into each view. The switch
        // listeners are already attached here, so a setChecked in reloadSettings that changes a
        // switch's state can reach them and write back the same stored value.
        reloadSettings();
        logout.setOnClickListener(this);
        about.setOnClickListener(this);

        upgrade.setOnClickListener(this);
        view.findViewById(R.id.select_default_download_location).setOnClickListener(this);
        cleancache.setOnClickListener(this);
        cleanOfflineCache.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.cleancache:
                // The warning shows the cache size measured right now, formatted with
                // Storage.toUnit.
                showClearMemoryDialog(mParent, R.string.info,  String.format(getString(R.string.clean_cache_warning), Storage.toUnit(Storage.getCacheSize(mParent))), new DialogOkListener() {
                    @Override
                    public void onDialogOkResult() {
                        clearCache();
                        // The label is set to a formatted 0.0 rather than measured again after the
                        // delete.
                        cachenum.setText(String.format(getString(R.string.already_used_cache), Storage.toUnit(0.0)));
                    }
                });
                break;

            case R.id.cleanofflinecache:
                showClearMemoryDialog(mParent, R.string.info, getString(R.string.clear_offline_files), new DialogOkListener() {
                    @Override
                    public void onDialogOkResult() {
                        cleanOfflineCache();
                        // Shows zero at once even though the download folder is deleted
                        // asynchronously.
                        cacheOfflineNum.setText(String.format(getString(R.string.already_used_cache), Storage.toUnit(0.0)));
                    }
                });
                break;

            case R.id.upgrade:
                // The update check starts only when a network is present; otherwise an error
                // dialog is shown and nothing runs.
                if (Tools.getNetStatus(getActivity()) != Tools.NET_STATUS_NONE) {
                    Update updateApp = new Update(mParent);
                    updateApp.execute();
                } else {
                    Tools.showDiskDialog(getActivity(), getString(R.string.info), getString(R.string.error_net));
                }
                break;

            case R.id.select_default_download_location:
                // is_upload=false opens the storage chooser for the download location, not for
                // uploads.
                startActivity(new Intent(getActivity(), ChoseSdCardOrMemoryActivity.class).putExtra("is_upload", false));
                break;

            case R.id.about:
                Intent intent_about = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent_about);
                break;

            case R.id.logoutbtn:
                logout();
                break;

            default:
                break;
        }
    }

    void clearCache() {
        // Runs on the UI thread, because it is called from the dialog's OK handler.
        Tools.removeDirContent(Storage.getAppCacheDir(mParent));
    }

    /**
     * The OK handler shows the "cleared" message before calling listener, so the message appears
     * before the clear runs and whatever its result. Cancel only closes the dialog.
     */
    void showClearMemoryDialog(Context context, int title, String msg, final DialogOkListener listener) {
        DiskCustomDialog.Builder dialog = new DiskCustomDialog.Builder(context);
        dialog.setTitle(title);
        dialog.setMessage(msg);

        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                Tools.showDiskDialog(getActivity(), getString(R.string.info), getString(R.string.setting_clear_ok));
                listener.onDialogOkResult();
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {

            }
        });
        dialog.create().show();
    }


    /**
     * Reads the quota, used space, cache sizes, switch states and version into the views. It needs
     * onViewCreated to have bound every view, and it can be called again later to refresh.
     */
    public void reloadSettings(){
        this.name.setText(mParams.getUserName());
        long totalspace = mParams.getLongSpaceAll(AppContext.userId);
        long usedspace = mParams.getLongSpaceUsed(AppContext.userId);
        this.totally.setText(Storage.toUnit(totalspace));
        this.alreadyuse.setText(Storage.toUnit(usedspace));
        // The cache size is measured on the calling thread when this runs.
        this.cachenum.setText(String.format(getString(R.string.already_used_cache), Storage.toUnit(Storage.getCacheSize(mParent))));
        this.cacheOfflineNum.setText(String.format(getString(R.string.already_used_cache), Storage.toUnit(Storage.getOfflineFileSize())));
        this.wifiSwitch.setChecked(mParams.getIsOnlyWifi(AppContext.userId));
        this.pushMessagebtn.setChecked(mParams.getIsReceivePush(AppContext.userId));
        this.appVersion.setText(Utils.getVersionName(mParent));
    }

    /**
     * The order matters: unfinished downloads are flagged and cancelled before their task records
     * are deleted, so running transfers are stopped while they still exist. Completed tasks only
     * lose their records. Then the user's download root is deleted asynchronously and the
     * OfflineFile table is cleared.
     */
    public void cleanOfflineCache() {
        List<TaskInfo> Tasks = TaskInfo.selectAllDownloadTask(AppContext.userId);
        for (TaskInfo task : Tasks) {
            if (!task.isCompleted()) {
                // Set on the task before cancelTask, so the cancel path can see the flag.
                task.isOfflineDeleted = true;
                TransmissionManager.getInstance().cancelTask(task);
            }
        }

        TaskInfo.deleteAllDownloadTask(AppContext.userId);

        FileOperationHelper.asyncDeleteLocalFile(mParams.getUserDowloadRootDir());
        OfflineFile.deleteAll();
    }


    /**
     * Nothing is cleared unless the user presses OK.
     */
    public void logout() {
        DiskCustomDialog.Builder dialog = new DiskCustomDialog.Builder(mParent);
        dialog.setTitle(R.string.info);
        dialog.setMessage(R.string.logout_warning);

        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {

                // Search history and the stored password are cleared before the login screen
                // opens, so the password is not filled in there.
                SearchingHistory.getInstance().clear();
                mParams.setPasswd("");
                // AuthActivity is started before the host finishes, so the login screen remains
                // after MainActivity closes.
                mParent.startActivity(new Intent(getActivity(), AuthActivity.class));
                AppContext.getInstance().unRegisterPush();
                // Shows mProgress, deletes all FileEntity rows on a worker thread, then dismisses
                // the dialog and finishes the host. The host finishes only after the delete
                // returns.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        if (mProgress != null && !mProgress.isShowing()) {
                            mProgress.show();
                        }
                    }
                    @Override
                    protected Void doInBackground(Void... voids) {
                        FileEntity.deleteAll();
                        return null;
                    }
                    @Override
                    protected void onPostExecute(Void result) {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        mParent.setExitApp(false);
                        mParent.finish();
                        // Logs the logout event with the login/cancel category and action and an
                        // empty label.
                        SentLog.set(getString(R.string.category_login_or_cancel), getString(R.string.action_cancel), "");
                    }
                }.execute();
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {

            }
        });
        dialog.create().show();
    }
}
