/*
 * Lets the user pick internal storage or an SD card as the local side of an upload or download,
 * then opens the matching position chooser. onCreate lists the mount points, hides the options
 * that have no mount behind them, and stores the remote path, path type and folder neid from the
 * intent. A click checks that the chosen mount is mounted, forwards these values together with the
 * mount point, and then finishes.
 */
package com.zalsatec.controller.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsatec.controller.BaseFragmentActivity;
import com.zalsatec.util.Storage;
import com.torlazo.zalsatec.R;

import java.util.List;

public class ChoseSdCardOrMemoryActivity extends BaseFragmentActivity {

	private View chose_memory = null;
	private View chose_sdcard = null;
	private ImageView back = null;
	private TextView title = null;
	private boolean is_upload = false;
	private String mRemotePath;
    private int mRemoteNeid;

    private String mpathType;
	/**
	 * Index 0 is treated as internal storage and index 1 as the SD card.
	 */
	private List<String> mMountPoints;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chose_sdcard_or_memory);

		mMountPoints = Storage.listStoragePath(this);

		chose_memory = findViewById(R.id.chose_memory);
		chose_sdcard = findViewById(R.id.chose_sdcard);
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);

		// With no mount point both options are hidden; with exactly one, only the SD card option
		// is hidden.
		if (mMountPoints.isEmpty()) {
			chose_memory.setVisibility(View.GONE);
			chose_sdcard.setVisibility(View.GONE);
		} else if (mMountPoints.size() == 1) {
			chose_sdcard.setVisibility(View.GONE);
		}

		chose_memory.setOnClickListener(this);
		chose_sdcard.setOnClickListener(this);
		back.setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();
		is_upload = bundle.getBoolean("is_upload");
		mRemotePath = getIntent().getStringExtra("remote_url");
		mpathType = getIntent().getStringExtra("path_type");
        // -1 is used when the caller supplied no folder neid.
        mRemoteNeid = getIntent().getIntExtra("currentDir_neid", -1);
		if (is_upload) {
			title.setText(R.string.select_upload_position);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Back does nothing itself; it falls through to the finish() at the end of onClick.
		case R.id.back:
			break;
		case R.id.chose_memory: {
			if (mMountPoints.isEmpty()) {
				Toast.makeText(context, R.string.inter_storage_not_found,
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				String mountPoint = mMountPoints.get(0);
				if (!Storage.isPointMounted(this, mountPoint)) {
					Toast.makeText(context, R.string.inter_storage_not_ready,
							Toast.LENGTH_SHORT).show();
					// The early returns skip finish(), so the screen stays open after a toast and
					// the user can try the other option.
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putBoolean("is_sdcard", false);
				bundle.putString("remote_url", mRemotePath);
				bundle.putString("path_type",mpathType);
				bundle.putString("mount_point", mountPoint);
				bundle.putInt("currentDir_neid", mRemoteNeid);
				if (is_upload) {
					openActivity(ChoseUploadPositionActivity.class, bundle);
				} else {
					openActivity(ChoseDownloadPositionActivity.class, bundle);
				}
			}
		}
			break;
		case R.id.chose_sdcard:
			// The SD card needs a second mount point; a list of size 1 shows the not-found toast.
			if (mMountPoints.isEmpty() || mMountPoints.size() < 2) {
				Toast.makeText(context, R.string.storage_card_not_found,
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				String mountPoint = mMountPoints.get(1);
				if (!Storage.isPointMounted(this, mountPoint)) {
					Toast.makeText(context, R.string.storage_card_not_ready,
							Toast.LENGTH_SHORT).show();
					return;
				}
				Bundle bundle = new Bundle();
				// is_upload picks ChoseUploadPositionActivity or ChoseDownloadPositionActivity;
				// both receive the same bundle.
				bundle.putBoolean("is_sdcard", true);
				bundle.putString("remote_url", mRemotePath);
				bundle.putString("path_type", mpathType);
				bundle.putString("mount_point", mountPoint);
				bundle.putInt("currentDir_neid", mRemoteNeid);
				if (is_upload) {
					openActivity(ChoseUploadPositionActivity.class, bundle);
				} else {
					openActivity(ChoseDownloadPositionActivity.class, bundle);
				}
			}
			break;
		default:
			break;
		}

		// Reached only after back or a successful launch, so the chooser closes once the next
		// screen is open.
		finish();
	}
}
