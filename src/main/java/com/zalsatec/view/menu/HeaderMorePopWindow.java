/*
 * Shows a drop-down popup of upload and create actions under an anchor view, forwards each tap to
 * an onStatusListener and then closes. The constructor inflates the layout, hides optional entries
 * according to Constants flags, sizes the window from the screen width and routes every button to
 * this class's onClick. Callers toggle it with showPopupWindow and may disable the upload or the
 * create group beforehand.
 */
package com.zalsatec.view.menu;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.zalsatec.Constants;
import com.zalsatec.model.interfaces.onStatusListener;
import com.zalsatec.util.Utils;
import com.torlazo.zalsatec.R;

public class HeaderMorePopWindow extends PopupWindow implements View.OnClickListener {

    private View conentView;
    /**
     * Vertical drop-down offset: 4 dp converted to pixels for this screen's density.
     */
    private int px;
    private RadioButton upload_pic_video = null;
    private RadioButton camera_upload = null;
    private RadioButton upload_file = null;
    private RadioButton new_folder = null;
    private RadioButton new_note = null;
    private View line_new_note = null;
    private RadioButton new_txt = null;
    private RadioButton set_sort = null;
    /**
     * Called without a null check in onClick, so it must be set before any button can be tapped.
     */
    public onStatusListener statusListener;

    @SuppressWarnings("deprecation")
    public HeaderMorePopWindow(Activity context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.fragment_top_right_dialog, null);

        upload_pic_video = (RadioButton) conentView.findViewById(R.id.upload_pic_video);
        camera_upload = (RadioButton) conentView.findViewById(R.id.camera_upload);
        upload_file = (RadioButton) conentView.findViewById(R.id.upload_file);
        new_folder = (RadioButton) conentView.findViewById(R.id.new_folder);
        new_note = (RadioButton) conentView.findViewById(R.id.new_note);
        line_new_note = conentView.findViewById(R.id.line_new_note);
        new_txt = (RadioButton) conentView.findViewById(R.id.new_txt);
        set_sort = (RadioButton) conentView.findViewById(R.id.set_sort);

        if (Constants.TXT_CREATE_READ) {
            new_txt.setVisibility(View.VISIBLE);
        } else {
            new_txt.setVisibility(View.GONE);
        }
        // The note button and its divider line are shown or hidden together.
        if (Constants.FEATURE_NEW_LENOVOBOXNOTE) {
            new_note.setVisibility(View.VISIBLE);
            line_new_note.setVisibility(View.VISIBLE);
        } else {
            new_note.setVisibility(View.GONE);
            line_new_note.setVisibility(View.GONE);
        }

        context.getWindowManager().getDefaultDisplay().getHeight();
        // Screen width in pixels; these display calls are deprecated, which the annotation on the
        // constructor silences.
        int w = context.getWindowManager().getDefaultDisplay().getWidth();

        // 设置弹出窗体的View和宽
        this.setContentView(conentView);
        // Half the screen width plus 50 pixels. Example: 1080 wide gives 590.
        this.setWidth(w / 2 + 50);

        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // With focus and outside touches both enabled, a tap outside the window closes it.
        this.setOutsideTouchable(true);
        this.update();
        ColorDrawable dw = new ColorDrawable(0);
        // A colour value of 0 gives the popup a fully transparent background.
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(R.style.AnimationPreview);

        upload_pic_video.setOnClickListener(this);
        camera_upload.setOnClickListener(this);
        upload_file.setOnClickListener(this);
        new_folder.setOnClickListener(this);
        new_note.setOnClickListener(this);
        new_txt.setOnClickListener(this);
        set_sort.setOnClickListener(this);

        px = Utils.dip2px(context, 4.0f);
    }

    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            // The x offset is half the anchor's layout-params width. Example: 120 gives 60, while
            // MATCH_PARENT (-1) gives 0 and WRAP_CONTENT (-2) gives -1 through integer division.
            this.showAsDropDown(parent, parent.getLayoutParams().width / 2, px);
        } else {
            this.dismiss();
        }
    }

    /**
     * Disabled buttons do not fire onClick, so these entries can no longer reach the listener.
     */
    public void setUploadDisabled() {
        upload_file.setEnabled(false);
        upload_pic_video.setEnabled(false);
        camera_upload.setEnabled(false);
    }

    public void setNewDisabled() {
        new_folder.setEnabled(false);
        new_note.setEnabled(false);
        new_txt.setEnabled(false);
    }

    /**
     * 设置点击事件监听
     *
     * @param listener
     */
    public void setOnStatusListener(onStatusListener listener) {
        statusListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Ids are matched case by case; a view with an unmatched id reaches no callback but still
        // closes the popup.
        switch (view.getId()) {
            case R.id.upload_pic_video: {
                statusListener.onUploadPicOrVideo();
                break;
            }
            case R.id.camera_upload: {
                statusListener.onUploadCamera();
                break;
            }
            case R.id.upload_file: {
                statusListener.onUploadFile();
                break;
            }
            case R.id.new_folder: {
                statusListener.onNewFolder();
                break;
            }
            case R.id.new_note: {
                statusListener.onNewNote();
                break;
            }
            case R.id.new_txt: {
                statusListener.onNewTxt();
                break;
            }
            case R.id.set_sort: {
                statusListener.onSetSort();
                break;
            }
        }
        // Closes after every tap, including the sort entry.
        this.dismiss();
    }

}
