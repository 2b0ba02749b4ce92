package com.zalsatec.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalsatec.Constants;
import com.zalsatec.controller.fragment.MenuFragment;
import com.zalsatec.model.FileEntity;
import com.zalsatec.util.image.ImageLoader;
import com.torlazo.zalsatec.R;

/**
 * Base of the activities that host the main tab fragments: a shared progress dialog, thumbnail
 * loading for the list adapters, and the bottom-bar and exit hooks the fragments call.
 */
public abstract class LDFragmentActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mProgressDlg.setContentView(R.layout.loading_dialog_content_view);
		mProgressDlg.setCancelable(false);
	}

	/**
	 * Repeated calls do nothing while the dialog is up; dismissProgress is guarded the same way.
	 */
	public void showProgress() {
		if (mProgressDlg != null && !mProgressDlg.isShowing()) {
			mProgressDlg.show();
		}
	}

	public void dismissProgress() {
		if (mProgressDlg != null && mProgressDlg.isShowing()) {
			mProgressDlg.dismiss();
		}
	}

	public void loadImage(FileEntity file, ImageView imageView) {
		ImageLoader.loadImage(file, Constants.IMAGE_LOAD_TYPE_SMALL, imageView);
	}

	public void loadLocalImage(String localFile, ImageView imageView) {
		ImageLoader.loadLocalImage(localFile, Constants.IMAGE_LOAD_TYPE_SMALL, imageView);
	}

	/**
	 * Lays the slide-out MenuFragment over the content; MainActivity.closeMenu takes it off.
	 */
	public void openMenu() {
		getSupportFragmentManager().beginTransaction().add(R.id.content, new MenuFragment()).addToBackStack(null).commit();
	}

	@Override
	public void onClick(View v) {
	}

	public abstract void hideBottomBar();

	public abstract void showBottomBar();

	public abstract void setExitApp(boolean exitApp);

	public abstract void onFinishApp();
}
