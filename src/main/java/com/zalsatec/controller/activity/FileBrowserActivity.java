package com.zalsatec.controller.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.zalsatec.controller.LDFragmentActivity;
import com.zalsatec.controller.fragment.FileBrowserFragment;

/**
 * Opens one remote folder full-screen: a FileBrowserFragment gets the intent's extras ("OpenFolder",
 * "FirstTimeCache", HAS_MESSAGE_BUTTON, FILE_SELECT_TYPE) as its arguments. In image-picker mode the
 * fragment returns the picked image as this activity's result. There is no tab bar here, and
 * leaving the opened folder closes the screen.
 */
public class FileBrowserActivity extends LDFragmentActivity {
    private FileBrowserFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState == null) {
            mFragment = new FileBrowserFragment();
            mFragment.setArguments(getIntent().getExtras());
            fm.beginTransaction().add(android.R.id.content, mFragment).commit();
        } else {
            mFragment = (FileBrowserFragment) fm.findFragmentById(android.R.id.content);
        }
    }

    @Override
    public void onBackPressed() {
        mFragment.onBackPressed();
    }

    @Override
    public void hideBottomBar() {
    }

    @Override
    public void showBottomBar() {
    }

    @Override
    public void setExitApp(boolean exitApp) {
    }

    @Override
    public void onFinishApp() {
        finish();
    }
}
