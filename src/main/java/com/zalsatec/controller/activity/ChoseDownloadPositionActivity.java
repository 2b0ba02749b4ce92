/*
 * Lets the user browse folders and confirm one as the download position of the current user. Each
 * opened folder becomes a DownloadPositionFragment pushed on the back stack with its name as
 * breadcrumb title. CurrentDirPath tracks the folder on screen: a fragment's request to open a
 * folder sets it, and so does every back stack change. Confirm writes CurrentDirPath to Params for
 * AppContext.userId, while cancel and the back image close without saving.
 */
package com.zalsatec.controller.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentBreadCrumbs;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zalsatec.AppContext;
import com.zalsatec.controller.BaseFragmentActivity;
import com.zalsatec.controller.fragment.DownloadPositionFragment;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.interfaces.IBtnCallListener;
import com.zalsatec.util.Storage;
import com.torlazo.zalsatec.R;

import java.util.List;
import java.util.Map;

public class ChoseDownloadPositionActivity extends BaseFragmentActivity implements IBtnCallListener {
    /**
     * Fallback start folder and crumb title when the mount point passed in is not mounted.
     */
    public static String ROOT_DIR = "/";
    /**
     * Depth of the fragment stack, given to each new fragment and kept across recreation.
     */
    int mStackLevel = 0;
    private Button cancel = null;
    private Button sure = null;
    private ImageView chose_download_position_back = null;
    private String CurrentDirPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chose_download_position_activity);
        cancel = (Button) findViewById(R.id.cancel);
        sure = (Button) findViewById(R.id.sure);
        chose_download_position_back = (ImageView) findViewById(R.id.chose_download_position_back);
        chose_download_position_back.setOnClickListener(this);
        cancel.setOnClickListener(this);
        sure.setOnClickListener(this);

        FragmentBreadCrumbs crumbs = (FragmentBreadCrumbs) findViewById(R.id.breadcrumbs);
        crumbs.setActivity(this);
        // Back and the crumbs return to an earlier folder, which Confirm then saves.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Read from the arguments of the fragment now in the container, so the path
                // matches the folder on screen.
                CurrentDirPath = getSupportFragmentManager().findFragmentById(R.id.simple_fragment)
                        .getArguments().getString("currentDirPath");
            }
        });

        boolean is_sdcard = getIntent().getExtras().getBoolean("is_sdcard");
        CurrentDirPath = getIntent().getStringExtra("mount_point");
        // The crumb root reads SD card or phone by is_sdcard; an unmounted point falls back to "/"
        // for both title and path.
        if (Storage.isPointMounted(this, CurrentDirPath)) {
            if (is_sdcard) {
                /** SD卡挂载点，显示"SD卡" **/
                crumbs.setTitle(getString(R.string.sd_card), "");
            } else {
                /** 设备，显示"手机" **/
                crumbs.setTitle(getString(R.string.cell_phone), "");
            }
        } else {
            crumbs.setTitle(ROOT_DIR, "");
            CurrentDirPath = ROOT_DIR;
        }

        // Only a fresh start adds the root fragment; on recreation the fragment manager restores
        // the fragments, and the saved level and folder replace the values set above.
        if (savedInstanceState == null) {
            Fragment newFragment = DownloadPositionFragment
                    .newInstance(mStackLevel, CurrentDirPath);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.simple_fragment, newFragment);
            ft.commit();
        } else {
            mStackLevel = savedInstanceState.getInt("level");
            CurrentDirPath = savedInstanceState.getString("current_dir", CurrentDirPath);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("level", mStackLevel);
        outState.putString("current_dir", CurrentDirPath);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        try {
            // Each attached fragment that implements IBtnCallListener becomes mBtnCallListener;
            // the cast exception for other fragments is swallowed.
            mBtnCallListener = (IBtnCallListener) fragment;
        } catch (Exception e) {
        }
        super.onAttachFragment(fragment);
    }

    /**
     * Raises the level and pushes a fragment for the folder, titled by its last path segment; for
     * example "/sdcard/Download" gives "Download".
     */
    public void addFragment(String CurrentDirPath) {
        // Instantiate a new fragment.
        mStackLevel++;

        Fragment newFragment = DownloadPositionFragment.newInstance(
                mStackLevel, CurrentDirPath);
        // Add the fragment to the activity, pushing this transaction
        // on to the back stack.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        String currentDirName = CurrentDirPath.substring(CurrentDirPath.lastIndexOf("/") + 1);
        ft.setBreadCrumbTitle(currentDirName);

        ft.replace(R.id.simple_fragment, newFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN); // 动画
        ft.addToBackStack(null);
        ft.commit();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.sure:
                // Saves the folder shown as this user's download position.
                mParams.setDownloadPosition(AppContext.userId, CurrentDirPath);
                finish();
                break;
            case R.id.chose_download_position_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void transferUploadTask(Map<String, Object> mUploadTaskInfos, boolean action) {

    }

    @Override
    public void transferCurrentDirAllFile(List<Map<String, Object>> mCurrentDirAllFile) {

    }

    @Override
    public void noticeFragmentCreateFolder() {

    }

    @Override
    public void addFragmentToStack(String currentDirPath) {
        // Recorded before the push; the back stack listener then sets it again from the new
        // fragment's arguments.
        CurrentDirPath = currentDirPath;
        addFragment(currentDirPath);
    }

    @Override
    public void addFragmentToStack(FileEntity folder) {

    }
}
