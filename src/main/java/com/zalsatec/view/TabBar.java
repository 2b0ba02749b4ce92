/*
 * Horizontal bar of four radio-button tabs inflated from a layout; each tab click is mapped from
 * its view id to one of the public constants 100 to 103 and passed to the registered
 * OnTabBarClickListener. selectButton goes the other way, turning a constant into a performClick
 * on the matching tab, so programmatic selection runs through the same onClick path and notifies
 * the listener. The Files tab starts checked.
 */
package com.zalsatec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.torlazo.zalsatec.R;

public class TabBar extends LinearLayout implements View.OnClickListener {

    public static final int FILES_BUTTON_ID = 100;
    public static final int FAVORITE_BUTTON_ID = 101;
    public static final int TRANSPORT_BUTTON_ID = 102;
    public static final int SETTINGS_BUTTON_ID = 103;

    private RadioButton mFilesButton;
    private RadioButton mFavoriteButton;
    private RadioButton mTransportButton;
    private RadioButton mSettingsButton;
    private OnTabBarClickListener mListener;

    public static interface OnTabBarClickListener {
        void onTabBarClick(int id);
    }

    public TabBar(Context context) {
        super(context);
        initialize(context);
    }

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public TabBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public void setOnTabBarClickListener(OnTabBarClickListener listener) {
        mListener = listener;
    }

    private void initialize(Context context) {
        setOrientation(HORIZONTAL);
        // Children are added directly to this LinearLayout, which is why findViewById on this
        // finds the tabs.
        View.inflate(context, R.layout.tab_bar, this);

        mFilesButton = (RadioButton)findViewById(R.id.tab_files);
        mFavoriteButton = (RadioButton)findViewById(R.id.tab_favorite);
        mTransportButton = (RadioButton)findViewById(R.id.tab_transport);
        mSettingsButton = (RadioButton)findViewById(R.id.tab_settings);

        // Checking directly does not go through onClick, so the listener is not told about the
        // default tab.
        mFilesButton.setChecked(true);

        setClickListener(this);
    }

    private void setClickListener(View.OnClickListener listener) {
        mFilesButton.setOnClickListener(listener);
        mFavoriteButton.setOnClickListener(listener);
        mTransportButton.setOnClickListener(listener);
        mSettingsButton.setOnClickListener(listener);
    }

    public void selectButton(int id) {
        // Ids outside 100 to 103 match no case and do nothing.
        switch (id) {
            case FILES_BUTTON_ID:
                mFilesButton.performClick();
                break;
            case FAVORITE_BUTTON_ID:
                mFavoriteButton.performClick();
                break;
            case TRANSPORT_BUTTON_ID:
                mTransportButton.performClick();
                break;
            case SETTINGS_BUTTON_ID:
                mSettingsButton.performClick();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Default for a view id that is none of the four tabs, so such a view reports
        // FILES_BUTTON_ID (100).
        int id = FILES_BUTTON_ID;

        switch (view.getId()) {
            case R.id.tab_files:
                id = FILES_BUTTON_ID;
                break;
            case R.id.tab_favorite:
                id = FAVORITE_BUTTON_ID;
                break;
            case R.id.tab_transport:
                id = TRANSPORT_BUTTON_ID;
                break;
            case R.id.tab_settings:
                id = SETTINGS_BUTTON_ID;
                break;
        }

        if (mListener != null) {
            mListener.onTabBarClick(id);
        }
    }
}
