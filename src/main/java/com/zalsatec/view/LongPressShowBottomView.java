/*
 * Provides a bottom action bar of four radio buttons (collection, share, download, more) and
 * forwards their clicks to an onStatusListener. show and dismiss flip isShow and report the change
 * through changed(), but only while no scroll is running. startMoveAnim starts a Scroller, and
 * computeScroll steps it on each frame and keeps isMoving true until it ends. The collection
 * button acts as follow or unfollow depending on the text that setCollectionState gave it.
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
import android.widget.Scroller;

import com.zalsatec.AppContext;
import com.zalsatec.model.interfaces.onStatusListener;
import com.zalsatec.util.DisplayUtil;
import com.torlazo.zalsatec.R;

public class LongPressShowBottomView extends LinearLayout implements
		View.OnClickListener {

	private static final String TAG = "LoginView";

	public RadioButton folder_show_bottom_collection = null;
	public RadioButton folder_show_bottom_share = null;
	public RadioButton folder_show_bottom_download = null;
	public RadioButton folder_show_bottom_more = null;

	private Scroller mScroller;
	// 屏幕高度
	private int mScreenHeigh = 0;
	private int mScreenWidth = 0;
	/**
	 * Set by startMoveAnim and cleared only when computeScroll finds the scroller finished; show
	 * and dismiss do nothing while it is true.
	 */
	private Boolean isMoving = false;
	public boolean isShow = false;
	private int mDuration = 1;
	public onStatusListener statusListener;

	public LongPressShowBottomView(Context context) {
		super(context);
		init(context);
	}

	public LongPressShowBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LongPressShowBottomView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Children get focus first; the bar takes focus itself only if none of them does.
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		setFocusable(true);
		mScroller = new Scroller(context);

		mScreenHeigh = DisplayUtil.height();
		mScreenWidth = DisplayUtil.width();
		setBackgroundColor(Color.argb(255, 238, 238, 238));
		setOrientation(VERTICAL);
		// Inflating with this view as root attaches the layout's children directly, which lets
		// findViewById find the buttons below.
		inflate(context, R.layout.longpress_folder_show_bottom, this);

		folder_show_bottom_collection = (RadioButton) findViewById(R.id.folder_show_bottom_collection);
		folder_show_bottom_share = (RadioButton) findViewById(R.id.folder_show_bottom_share);
		folder_show_bottom_download = (RadioButton) findViewById(R.id.folder_show_bottom_download);
		folder_show_bottom_more = (RadioButton) findViewById(R.id.folder_show_bottom_more);

		folder_show_bottom_collection.setOnClickListener(this);
		folder_show_bottom_share.setOnClickListener(this);
		folder_show_bottom_download.setOnClickListener(this);
		folder_show_bottom_more.setOnClickListener(this);

	}

	/**
	 * 滑动
	 */
	public void startMoveAnim(int startY, int dy, int duration) {
		isMoving = true;
		// Scrolls this view's content, not the view itself, from scrollY=startY to startY+dy over
		// duration milliseconds; invalidate starts the computeScroll loop.
		mScroller.startScroll(0, startY, 0, dy, duration);
		invalidate();
	}

	/***
	 * 循环调用 判断scroll是否滑动结束，如果未结束则继续滑动
	 */
	@Override
	public void computeScroll() {
		// computeScrollOffset returns false once the scroll is done; postInvalidate schedules the
		// next frame so the loop continues until then.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
			isMoving = true;
		} else {
			isMoving = false;
		}
		super.computeScroll();
	}

	public void show() {
		// A repeated show is ignored; isShow is set before changed() so the listener sees the new
		// state.
		if (!isShow && !isMoving) {
			isShow = true;
			Log.d("isShow", "true");
			changed();
		}

	}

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
	 * Public, so a direct call re-fires the callback for the current state.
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

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.folder_show_bottom_collection:
			// Text comparison decides the action, so setCollectionState must have set the button
			// text; setOnStatusListener must also be called before any click, because the listener
			// is used here without a null check.
			if (getContext().getString(R.string.file_dis_attention).equals(
					folder_show_bottom_collection.getText())) {
				statusListener.onCancelCollection();
			} else {
				statusListener.onCollection();
			}

			break;
		case R.id.folder_show_bottom_share:
			statusListener.onShare();
			break;
		case R.id.folder_show_bottom_download:
			statusListener.onDownload();
			break;
		case R.id.folder_show_bottom_delete:
			statusListener.onDelete();
			break;
		case R.id.folder_show_bottom_more:
			statusListener.onMore(this.folder_show_bottom_more);
			break;
		}
	}

	public void setCollectionEnable(boolean b) {
		this.folder_show_bottom_collection.setEnabled(b);
	}

	public void setShareEnable(boolean b) {
		this.folder_show_bottom_share.setEnabled(b);
	}

	public void setDownloadEnable(boolean b) {
		this.folder_show_bottom_download.setEnabled(b);
	}

	public void setMoreEnable(boolean b) {
		this.folder_show_bottom_more.setEnabled(b);
	}

	/**
	 * 设置收藏状态
	 * 
	 * @param allcollected
	 *            true取消关注，false关注
	 */
	public void setCollectionState(boolean allcollected) {
		// true shows the unfollow text and icon, false shows the follow ones. setCompoundDrawables
		// draws using the drawable's own bounds, so without setBounds the icon would have zero
		// size.
		if (allcollected == true) {
			this.folder_show_bottom_collection
					.setText(R.string.file_dis_attention);
			Drawable drawable = AppContext.getInstance().getResources()
					.getDrawable(R.drawable.bottom_calcel_collection_img);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			folder_show_bottom_collection.setCompoundDrawables(null, drawable,
					null, null);
		} else {
			this.folder_show_bottom_collection
					.setText(R.string.file_attention);
			Drawable drawable = AppContext.getInstance().getResources()
					.getDrawable(R.drawable.bottom_collection_img);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			folder_show_bottom_collection.setCompoundDrawables(null, drawable,
					null, null);
		}

	}

}
