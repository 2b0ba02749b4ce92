/*
 * A popup window that offers move, copy, rename, property and old-version actions as radio
 * buttons, and forwards each tap to the matching onStatusListener callback before dismissing
 * itself. The constructor inflates the layout and sizes the window to half the display width plus
 * 50 pixels with wrapped height. It also routes all five buttons to the one onClick handler in
 * this class. Callers must register a listener through setOnStatusListener before any item is
 * tapped, because onClick calls it without a null check. Callers can also turn off individual
 * items with the set...Disabled methods, and toggle the window against an anchor view with
 * showPopupWindow.
 */
package com.zalsatec.view.menu;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.zalsatec.model.interfaces.onStatusListener;
import com.torlazo.zalsatec.R;

public class BottomRightMorePopWindow extends PopupWindow implements
        View.OnClickListener {

    public onStatusListener statusListener;

    private View conentView;

    private RadioButton rb_move = null;
    private RadioButton rb_copy = null;
    private RadioButton rb_rename = null;
    private RadioButton rb_property = null;
    private RadioButton rb_oldversion = null;

    public BottomRightMorePopWindow(final Activity context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(
                R.layout.fragment_bottom_right_popwindow, null);

        rb_move = (RadioButton) conentView.findViewById(R.id.rb_move);
        rb_copy = (RadioButton) conentView.findViewById(R.id.rb_copy);
        rb_rename = (RadioButton) conentView.findViewById(R.id.rb_rename);
        rb_property = (RadioButton) conentView.findViewById(R.id.rb_property);
        rb_oldversion = (RadioButton) conentView
                .findViewById(R.id.rb_oldversion);

        context.getWindowManager().getDefaultDisplay().getHeight();
        // Display width in pixels, used for the window width below; on a 1080-pixel-wide display
        // the width becomes 1080 / 2 + 50 = 590.
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的View
        this.setContentView(conentView);
        // 设置弹出窗体的宽
        this.setWidth(w / 2 + 50);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // 刷新状态
        this.update();
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0000000000);
        // 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
        this.setBackgroundDrawable(dw);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimationPreview);// 进入退出的动画

        // All five buttons share this class's onClick, which tells them apart by view id.
        rb_move.setOnClickListener(this);
        rb_copy.setOnClickListener(this);
        rb_rename.setOnClickListener(this);
        rb_property.setOnClickListener(this);
        rb_oldversion.setOnClickListener(this);
    }

    /**
     * 显示或隐藏popupWindow
     *
     * @param parent 弹出位置所依附的View
     */
    public void showPopupWindow(View parent) {

        // A second call while the window is open closes it, so one trigger button can both open
        // and close it. The x offset is half the anchor's layout-params width: a 200-pixel anchor
        // gives 100. If the width is MATCH_PARENT (-1) or WRAP_CONTENT (-2), integer division
        // gives 0 or -1.
        if (!this.isShowing()) {
            // 以下拉方式显示popupwindow
            this.showAsDropDown(parent,
                    parent.getLayoutParams().width / 2, 0);
        } else {
            this.dismiss();
        }
    }

    /**
     * These disablers only ever pass false and nothing here re-enables a button, so a disabled
     * item stays disabled for the life of this window; a disabled button no longer delivers taps
     * to onClick.
     */
    public void setMoveDisabled() {
        rb_move.setEnabled(false);
    }

    public void setCopyDisabled() {
        rb_copy.setEnabled(false);
    }

    public void setRenameDisabled() {
        rb_rename.setEnabled(false);
    }

    public void setPropertyDisabled() {
        rb_property.setEnabled(false);
    }

    public void setOldVersionDisabled() {
        rb_oldversion.setEnabled(false);
    }

    public void setOnStatusListener(onStatusListener listener) {
        statusListener = listener;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.rb_move:
                statusListener.onMove();
                break;

            case R.id.rb_copy:
                statusListener.onCopy();
                break;

            case R.id.rb_rename:
                statusListener.onReName();
                break;

            case R.id.rb_property:
                statusListener.onProperty();
                break;

            case R.id.rb_oldversion:
                statusListener.onShowOldVersion();
                break;

        }
        // Runs after every click, including an id that matches no case, so the window closes
        // whether or not a callback fired.
        dismiss();
    }
}
