/*
 * Builds the slide-out navigation menu, showing one of two radio-button groups chosen by the user
 * role in Params and passing each checked item to the host MainActivity's switchFragment. Views
 * are looked up in onViewCreated, and refreshMenu runs in onStart, so group visibility is set only
 * after the views exist. A click on any item closes the host's menu, while a change of checked
 * state picks the page. As a FavoriteTask listener, onChanged adds an update marker to both
 * collection items, and a click on a collection item removes it again.
 */
package com.zalsatec.controller.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalsatec.controller.activity.MainActivity;
import com.zalsatec.model.Favorite;
import com.zalsatec.model.task.FavoriteTask;
import com.zalsatec.util.tools.Params;
import com.torlazo.zalsatec.R;

/**
 * @ClassName: MenuFragment
 * @PackageName: com.zalsatec.controller.fragment
 */
public class MenuFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, FavoriteTask.FavoriteStateChangedListener {
    // 菜单宿主界面
    private MainActivity mParent;
    /**
     * Singleton used here for the user name shown in the title and the role read by refreshMenu.
     */
    private Params mParams = Params.getInstance();

    // 普通用户
    private RadioGroup normal_button_group;
    private RadioButton mNormalDisk;
    private RadioButton mPersonalFile;
    private RadioButton mPersonalShare;
    private RadioButton mReceivedShare;
    private RadioButton mNormalCollection;
    private RadioButton mNormalTransport;
    private RadioButton mNormalSettings;

    // 管理员
    private RadioGroup manager_button_group;
    private RadioButton mManagerDisk;
    private RadioButton mManagerCollection;
    private RadioButton mManagerTransport;
    private RadioButton mManagerSettings;

    /**
     * Only displays the user name; no listener is registered on it, so it never reaches
     * onCheckedChanged.
     */
    private RadioButton mTitleButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast ties this menu to MainActivity; attaching it to any other activity throws
        // ClassCastException, and mParent is used by the click, checked-change and transport
        // paths.
        mParent = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout root gets no layout parameters from a parent;
        // the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.lenovocloud_menu, null);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 抬头
        mTitleButton = (RadioButton) view.findViewById(R.id.slidemenu_user);
        mTitleButton.setText(mParams.getUserName());

        normal_button_group = (RadioGroup) view.findViewById(R.id.normal_button_group);
        mNormalDisk = (RadioButton) view.findViewById(R.id.normal_menu_disk);
        mPersonalFile = (RadioButton) view.findViewById(R.id.normal_menu_personalfile);
        mPersonalShare = (RadioButton) view.findViewById(R.id.normal_menu_personalshare);
        mReceivedShare = (RadioButton) view.findViewById(R.id.normal_menu_receivedshare);
        mNormalCollection = (RadioButton) view.findViewById(R.id.normal_menu_collection);
        mNormalTransport = (RadioButton) view.findViewById(R.id.normal_menu_transport);
        mNormalSettings = (RadioButton) view.findViewById(R.id.normal_menu_setting);

        manager_button_group = (RadioGroup) view.findViewById(R.id.manager_button_group);
        mManagerDisk = (RadioButton) view.findViewById(R.id.manager_menu_disk);
        mManagerCollection = (RadioButton) view.findViewById(R.id.manager_menu_collection);
        mManagerTransport = (RadioButton) view.findViewById(R.id.manager_menu_transport);
        mManagerSettings = (RadioButton) view.findViewById(R.id.manager_menu_setting);

        // Each item gets both listeners: onCheckedChanged fires only when the checked state
        // actually changes, so onClick is what closes the menu when the user taps an item that is
        // already checked.
        mNormalDisk.setOnClickListener(this);
        mNormalDisk.setOnCheckedChangeListener(this);
        mPersonalFile.setOnClickListener(this);
        mPersonalFile.setOnCheckedChangeListener(this);
        mPersonalShare.setOnClickListener(this);
        mPersonalShare.setOnCheckedChangeListener(this);
        mReceivedShare.setOnClickListener(this);
        mReceivedShare.setOnCheckedChangeListener(this);
        mNormalCollection.setOnClickListener(this);
        mNormalCollection.setOnCheckedChangeListener(this);
        mNormalTransport.setOnClickListener(this);
        mNormalTransport.setOnCheckedChangeListener(this);
        mNormalSettings.setOnClickListener(this);
        mNormalSettings.setOnCheckedChangeListener(this);

        mManagerDisk.setOnClickListener(this);
        mManagerDisk.setOnCheckedChangeListener(this);
        mManagerCollection.setOnClickListener(this);
        mManagerCollection.setOnCheckedChangeListener(this);
        mManagerTransport.setOnClickListener(this);
        mManagerTransport.setOnCheckedChangeListener(this);
        mManagerSettings.setOnClickListener(this);
        mManagerSettings.setOnCheckedChangeListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so a role change made while the fragment was stopped is applied the
        // next time it is shown.
        refreshMenu();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        mParent.closeMenu();
        // Resetting the compound drawables with only a left icon and a null right icon removes the
        // update marker that onChanged added to the tapped collection item.
        Drawable drawable = getResources().getDrawable(R.drawable.slidemenu_collection);
        if (v.getId() == R.id.normal_menu_collection) {
            mNormalCollection.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else if (v.getId() == R.id.manager_menu_collection) {
            mManagerCollection.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    /**
     * Shows the manager group for role "admin" and the normal group for role "member"; for any
     * other value, including null or empty, neither visibility is changed, so the groups keep
     * their layout default or their last state.
     */
    public void refreshMenu() {
        String userRole = mParams.getUserRole();
        if (!TextUtils.isEmpty(userRole) && "admin".equals(userRole)) {
            // 管理员
            manager_button_group.setVisibility(View.VISIBLE);
            normal_button_group.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(userRole) && "member".equals(userRole)) {
            // 普通用户
            manager_button_group.setVisibility(View.GONE);
            normal_button_group.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Inside a RadioGroup, checking one button unchecks the previous one and fires a false
        // event for it; ignoring false events means switchFragment runs once per selection.
        if (isChecked) {
            switch (buttonView.getId()) {
                // 管理员与普通用户共用的菜单项
                case R.id.manager_menu_disk:
                case R.id.normal_menu_disk:
                    // Items shared by both roles are forwarded with the manager id, e.g. checking
                    // normal_menu_disk calls switchFragment(R.id.manager_menu_disk), so the host
                    // needs only one id per shared page.
                    mParent.switchFragment(R.id.manager_menu_disk);
                    break;
                case R.id.manager_menu_collection:
                case R.id.normal_menu_collection:
                    mParent.switchFragment(R.id.manager_menu_collection);
                    break;
                case R.id.manager_menu_transport:
                case R.id.normal_menu_transport:
                    mParent.switchFragment(R.id.manager_menu_transport);
                    break;
                case R.id.manager_menu_setting:
                case R.id.normal_menu_setting:
                    mParent.switchFragment(R.id.manager_menu_setting);
                    break;
                // 普通用户
                case R.id.normal_menu_personalfile:
                    // Pages that exist only for members are forwarded with their own normal ids.
                    mParent.switchFragment(R.id.normal_menu_personalfile);
                    break;
                case R.id.normal_menu_personalshare:
                    mParent.switchFragment(R.id.normal_menu_personalshare);
                    break;
                case R.id.normal_menu_receivedshare:
                    mParent.switchFragment(R.id.normal_menu_receivedshare);
                    break;
                default:

                    break;
            }
        }
    }

    /**
     * Checks the transport item in both groups, so the item is marked whichever group is visible;
     * setChecked fires onCheckedChanged only for a button whose state changes, so
     * switchFragment(R.id.manager_menu_transport) can run once or twice here.
     */
    public void performTransportChecked() {
        mNormalTransport.setChecked(true);
        mManagerTransport.setChecked(true);
        // No click happened, so the menu is closed explicitly to match the onClick path.
        mParent.closeMenu();
    }

    @Override
    public void onChanged(Favorite favorite) {
        // The favorite argument is not read; any change puts the collection icon on the left and
        // the update icon on the right of both collection items, whichever group is visible.
        Drawable drawable = getResources().getDrawable(R.drawable.slidemenu_collection);
        Drawable drawable_update = getResources().getDrawable(R.drawable.collection_fragment_update_icon);
        mNormalCollection.setCompoundDrawablesWithIntrinsicBounds(drawable, null, drawable_update, null);
        mManagerCollection.setCompoundDrawablesWithIntrinsicBounds(drawable, null, drawable_update, null);
    }
}
