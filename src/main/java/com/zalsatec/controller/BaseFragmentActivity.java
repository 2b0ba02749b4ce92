/*
 * Base for the app's fragment activities. onCreate hides the title bar, locks portrait
 * orientation, registers the activity with AppManager and builds a dialog with the noback_dialog
 * style. openActivity starts another activity with optional extras. Subclasses must call
 * super.onCreate before they use context or mProgressDlg, which are set there. They must also call
 * setContentView only afterwards, because Android requires requestWindowFeature to come before any
 * content is set.
 */
package com.zalsatec.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.zalsatec.AppManager;
import com.zalsatec.model.interfaces.IBtnCallListener;
import com.zalsatec.util.tools.Params;
import com.torlazo.zalsatec.R;

/**
 * 所有activity的基类，对一些基本的内容进行封装
 */
public abstract class BaseFragmentActivity extends FragmentActivity
		implements View.OnClickListener {

	public static final String TAG = BaseFragmentActivity.class.getSimpleName();
	public IBtnCallListener mBtnCallListener;
	public IBtnCallListener mTransCallListener;
	public IBtnCallListener mSettingCallListener;
	public Context context = null;
	public Dialog mProgressDlg = null;
	/**
	 * Taken from the shared Params singleton when the activity is constructed, so every subclass
	 * reads the same settings object.
	 */
	public Params mParams = Params.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 都使用竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 对所有activity进行管理
		AppManager.getInstance().addActivity(this);
		context = this;
		// The dialog is only created here; its content and showing are left to subclasses.
		mProgressDlg = new Dialog(context, R.style.noback_dialog);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// context is non-null only between onCreate and onDestroy, so code that reads it later
		// must check for null.
		context = null;
	}

	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		// A null bundle starts the activity with no extras.
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}
}
