/*
 * A bottom action bar of radio buttons for a file list, with two groups. The offline group updates
 * or cancels offline copies; the collection group handles favorite toggling, share, delete,
 * download, and comment or property. Every button click goes through onClick to the registered
 * onStatusListener. show and dismiss flip isShow and report onShow or onDismiss to that listener.
 * A Scroller drives slide animations through startMoveAnim and computeScroll, and isMoving blocks
 * show and dismiss while one runs. The favorite button's label holds its state: setCollectionState
 * sets it, and onClick reads it back.
 */
package com.zalsatec.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Scroller;

import com.zalsatec.AppContext;
import com.zalsatec.Constants;
import com.zalsatec.model.interfaces.onStatusListener;
import com.torlazo.zalsatec.R;

/**
 * 收藏夹下面的Botton菜单栏
 *
 */
public class CollectionBottomView extends LinearLayout implements View.OnClickListener {

    /**
     * List type codes that callers pass to setCurrentType.
     */
    private final int COMMON_LIST_OFFLINE = 0;
    private final int COMMON_LIST_COLLECTION = 1;
    private final int COMMON_LIST_RECENTBROWSE = 2;
    private Scroller mScroller;
    private Boolean isMoving = false;
    /**
     * Starts as offline, matching the group that init makes visible.
     */
    private int currentType = COMMON_LIST_OFFLINE;

    /**
     * Public, but show and dismiss keep it matched to the onShow and onDismiss events they send.
     */
    public boolean isShow = false;
    public RadioGroup rgOffline;
    public RadioGroup rgCollection;

    public RadioButton download;
    public RadioButton share;
    public RadioButton property;
    public RadioButton calcel;
    public RadioButton comment;
    public RadioButton delete;
    public RadioButton updateOffline;
    public RadioButton cancelOffline;
    public onStatusListener statusListener;

    public CollectionBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CollectionBottomView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Children get focus first; the bar itself takes focus only when no child wants it.
        this.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        this.setFocusable(true);
        mScroller = new Scroller(context);
        this.setBackgroundColor(Color.argb(255, 238, 238, 238));
        this.setOrientation(LinearLayout.VERTICAL);
        // Passing this as root attaches the inflated buttons directly to the bar.
        inflate(context, R.layout.collection_bottom_view, this);
        rgOffline = (RadioGroup) this.findViewById(R.id.bottom_rg_offline);
        rgCollection = (RadioGroup) this.findViewById(R.id.bottom_rg_collection);
        calcel = (RadioButton) this.findViewById(R.id.collection_bottom_calcel_collection);
        share = (RadioButton) this.findViewById(R.id.collection_bottom_share);
        delete = (RadioButton) this.findViewById(R.id.collection_bottom_delete);
        download = (RadioButton) this.findViewById(R.id.collection_bottom_download);
        comment = (RadioButton) this.findViewById(R.id.collection_bottom_comment);
        property = (RadioButton) this.findViewById(R.id.collection_bottom_property);
        updateOffline = (RadioButton) findViewById(R.id.collection_bottom_updateoffline);
        cancelOffline = (RadioButton) findViewById(R.id.collection_bottom_canceloffline);
        // The initial visibility matches the default offline type.
        rgOffline.setVisibility(View.VISIBLE);
        rgCollection.setVisibility(View.GONE);
        calcel.setOnClickListener(this);
        share.setOnClickListener(this);
        delete.setOnClickListener(this);
        download.setOnClickListener(this);
        comment.setOnClickListener(this);
        property.setOnClickListener(this);
        updateOffline.setOnClickListener(this);
        cancelOffline.setOnClickListener(this);
    }

    /**
     * Scrolls the content, not the view's frame, from startY by dy over duration milliseconds. For
     * example, startY 0 and dy 200 move the scroll offset from 0 to 200, shifting the content up
     * 200 pixels. invalidate starts the frame loop in computeScroll.
     */
    public void startMoveAnim(int startY, int dy, int duration) {
        isMoving = true;
        mScroller.startScroll(0, startY, 0, dy, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame applies the scroller's position and asks for another frame. isMoving stays
        // true until the first frame after the scroll ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
            isMoving = true;
        } else {
            isMoving = false;
        }
        super.computeScroll();
    }

    /**
     * Ignored while already shown or while an animation runs, so the listener gets one onShow per
     * change. It sends the event but starts no animation itself.
     */
    public void show() {
        if (!isShow && !isMoving) {
            isShow = true;
            Log.d("isShow", "true");
            changed();
        }
    }

    /**
     * 隐藏弹出框
     */
    public void dismiss() {
        if (isShow && !isMoving) {
            isShow = false;
            Log.d("isShow", "false");
            changed();
        }
    }

    public boolean isShow() {
        return isShow;
    }

    public void setOnStatusListener(onStatusListener listener) {
        statusListener = listener;
    }

    /**
     * Reports the current isShow to the listener; nothing happens without one.
     */
    public void changed() {
        if (statusListener != null) {
            if (isShow) {
                statusListener.onShow();
            } else {
                statusListener.onDismiss();
            }
        }
    }

    public void setEnableFavorite(boolean enable) {
        this.calcel.setEnabled(enable);
    }

    public void setEnableComment(boolean enable) {
        this.comment.setEnabled(enable);
    }

    public void setEnableProperty(boolean enable) {
        this.property.setEnabled(enable);
    }

    public void setEnableDelete(boolean enable) {
        this.delete.setEnabled(enable);
    }

    public void setEnableDownload(boolean enable) {
        this.download.setEnabled(enable);
    }

    public void setEnableShare(boolean enable) {
        this.share.setEnabled(enable);
    }

    public void setEnableRefreshOffline(boolean enable) {
        this.updateOffline.setEnabled(enable);
    }

    public void setEnableCancelOffline(boolean enable) {
        this.cancelOffline.setEnabled(enable);
    }

    /**
     * onClick compares this label with the file_dis_attention string, so any other text makes the
     * button act as collect.
     */
    public void setCancelText(String text) {
        this.calcel.setText(text);
    }

    /**
     * setCompoundDrawables uses the drawable's own bounds, so they are set from its minimum size
     * first; the icon is placed above the text.
     */
    public void setCollectoinButtonState() {
        calcel.setText(R.string.file_attention);
        Drawable drawable = AppContext.getInstance().getResources().getDrawable(R.drawable.bottom_collection_img);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        calcel.setCompoundDrawables(null, drawable, null, null);
    }

    public void setCancelCollectoinButtonState() {
        calcel.setText(R.string.file_dis_attention);
        Drawable drawable = AppContext.getInstance().getResources().getDrawable(R.drawable.bottom_calcel_collection_img);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        calcel.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * true means the item is already collected, so the button shows the cancel text and icon.
     */
    public void setCollectionState(boolean iscollection) {
        if (iscollection) {
            setCancelCollectoinButtonState();
        } else {
            setCollectoinButtonState();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * The listener must be set before any click, since it is called without a null check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collection_bottom_calcel_collection:
                // A label equal to the file_dis_attention string means the item is collected now,
                // so the click cancels; any other label collects.
                if (getContext().getString(R.string.file_dis_attention).equals(calcel.getText())) {
                    statusListener.onCancelCollection();
                } else {
                    statusListener.onCollection();
                }
                break;
            case R.id.collection_bottom_comment:
                statusListener.onComment();
                break;
            case R.id.collection_bottom_delete:
                statusListener.onDelete();
                break;
            case R.id.collection_bottom_download:
                statusListener.onDownload();
                break;
            case R.id.collection_bottom_share:
                statusListener.onShare();
                break;
            case R.id.collection_bottom_property:
                statusListener.onProperty();
                break;
            case R.id.collection_bottom_updateoffline:
                statusListener.onUpdateOffline();
                break;
            case R.id.collection_bottom_canceloffline:
                statusListener.onCancelOffline();
                break;
            default:
                // do nothing
        }
    }

    /**
     * Collection and recent-browse lists share the collection group, and Constants.FILE_COMMENT
     * picks whether comment or property is shown. Any other type updates currentType only and
     * leaves the groups as they were.
     */
    public void setCurrentType(int type) {
        currentType = type;
        if (currentType == COMMON_LIST_OFFLINE) {
            rgOffline.setVisibility(View.VISIBLE);
            rgCollection.setVisibility(View.GONE);
        } else if (currentType == COMMON_LIST_COLLECTION || currentType == COMMON_LIST_RECENTBROWSE) {
            rgOffline.setVisibility(View.GONE);
            rgCollection.setVisibility(View.VISIBLE);
            if (Constants.FILE_COMMENT) {
                comment.setVisibility(View.VISIBLE);
                property.setVisibility(View.GONE);
            } else {
                comment.setVisibility(View.GONE);
                property.setVisibility(View.VISIBLE);
            }
        }
    }
}
