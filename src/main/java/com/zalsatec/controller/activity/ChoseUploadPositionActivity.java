/*
 * Lets the user pick local files from a folder browser and queues them for upload to the remote
 * folder given in the starting intent. onCreate reads the remote target and the local mount point,
 * then shows the first UploadPositionFragment; each folder opened through addFragmentToStack
 * pushes another fragment onto the back stack. The shown fragment reports its listing through
 * transferCurrentDirAllFile and single checkbox changes through transferUploadTask, while
 * select-all changes flow back to it through mBtnCallListener. The upload button turns each
 * selected entry into a TaskInfo and hands the batch to TransmissionManager.
 */
package com.zalsatec.controller.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentBreadCrumbs;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsatec.AppContext;
import com.zalsatec.controller.BaseFragmentActivity;
import com.zalsatec.controller.fragment.UploadPositionFragment;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.interfaces.IBtnCallListener;
import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.model.trans.TransmissionManager;
import com.zalsatec.util.Storage;
import com.torlazo.zalsatec.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChoseUploadPositionActivity extends BaseFragmentActivity implements IBtnCallListener {

	/**
	 * Depth of the folder stack, increased once per opened folder and saved under "level" so it
	 * survives recreation.
	 */
	int mStackLevel = 0;

	private Button cancel = null;
	private Button sure = null;
	private ImageView chose_upload_position_back = null;
	private TextView select_count = null;
	private CheckBox all_select = null;

	/**
	 * Selected entries of the current folder; contains checks before add and remove keep each
	 * entry in the list at most once.
	 */
	private List<Map<String, Object>> mUploadTaskInfosData = new ArrayList<Map<String, Object>>();
	/**
	 * Entries of the folder currently shown; its size is compared with the selection size to drive
	 * the select-all checkbox.
	 */
	private List<Map<String, Object>> mCurrentDirAllFile = new ArrayList<Map<String, Object>>();
	private String CurrentDirPath = null;

	// 默认根目录
	public static String ROOT_DIR = "/";

	private String mRemotePath;
	private int mRemoteNeid;

	private String mpathType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.chose_upload_position_activity);
		cancel = (Button) findViewById(R.id.cancel);
		sure = (Button) findViewById(R.id.sure);
		sure.setText(R.string.upload);

		chose_upload_position_back = (ImageView) findViewById(R.id.chose_upload_position_back);

		select_count = (TextView) findViewById(R.id.select_count);
		all_select = (CheckBox) findViewById(R.id.all_select);
		// Stays hidden until transferCurrentDirAllFile reports a non-empty folder.
		all_select.setVisibility(View.GONE);

		chose_upload_position_back.setOnClickListener(this);
		cancel.setOnClickListener(this);
		sure.setOnClickListener(this);

		FragmentBreadCrumbs crumbs = (FragmentBreadCrumbs) findViewById(R.id.breadcrumbs);
		crumbs.setActivity(this);

		boolean is_sdcard = getIntent().getExtras().getBoolean("is_sdcard");
		mRemotePath = getIntent().getStringExtra("remote_url");
		mpathType = getIntent().getStringExtra("path_type");
		// Defaults to -1 when absent; the value is only used for share_in and share_out lookups.
		mRemoteNeid = getIntent().getIntExtra("currentDir_neid", -1);

		// A missing or empty remote_url means the upload goes to the remote root.
		if (TextUtils.isEmpty(mRemotePath)) {
			// 设置默认根目录
			mRemotePath = "/";
		}
		CurrentDirPath = getIntent().getStringExtra("mount_point");

		// When the mount point is not mounted, browsing starts at ROOT_DIR instead, titled with
		// the path itself.
		if (Storage.isPointMounted(this, CurrentDirPath)) {
			if (is_sdcard) {
				crumbs.setTitle(getString(R.string.sd_card), "");
			} else {
				crumbs.setTitle(getString(R.string.cell_phone), "");
			}
		} else {
			crumbs.setTitle(ROOT_DIR, "");
			CurrentDirPath = ROOT_DIR;
		}

		// On recreation the fragment manager restores the shown fragment and back stack itself, so
		// only the level is read back.
		if (savedInstanceState == null) {
			Fragment newFragment = UploadPositionFragment.newInstance(mStackLevel, CurrentDirPath);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.simple_fragment, newFragment);
			ft.commit();
		} else {
			mStackLevel = savedInstanceState.getInt("level");
		}

		all_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				CheckBox all = (CheckBox) paramView;
				boolean isChecked = all.isChecked();
				Map<String, Object> mUploadTaskInfo = null;
				// Writes the new state into each entry's isSelected flag, updates the selection
				// list and tells the fragment about every entry so its checkboxes redraw.
				for (int j = 0; j < mCurrentDirAllFile.size(); j++) {
					mUploadTaskInfo = mCurrentDirAllFile.get(j);
					mUploadTaskInfo.put("isSelected", isChecked);
					if (isChecked) {
						if (!mUploadTaskInfosData.contains(mUploadTaskInfo)) {
							mUploadTaskInfosData.add(mUploadTaskInfo);
						}
					} else {
						if (mUploadTaskInfosData.contains(mUploadTaskInfo)) {
							mUploadTaskInfosData.remove(mUploadTaskInfo);
						}
					}
					mBtnCallListener.transferUploadTask(mUploadTaskInfo, isChecked);
				}
				select_count.setText(String.format(getString(R.string.selected_count, mUploadTaskInfosData.size())));
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("level", mStackLevel);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		try {
			// Only fragments that implement IBtnCallListener become the listener; for any other
			// fragment the failed cast is ignored and the previous listener stays.
			mBtnCallListener = (IBtnCallListener) fragment;
		} catch (Exception e) {
		}
		super.onAttachFragment(fragment);
	}

	public void addFragment(String CurrentDirPath) {

		mStackLevel++;

		Fragment newFragment = UploadPositionFragment.newInstance(mStackLevel, CurrentDirPath);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The breadcrumb shows the last path segment, e.g. "/sdcard/DCIM" gives "DCIM".
		String currentDirName = CurrentDirPath.substring(CurrentDirPath.lastIndexOf("/") + 1);
		ft.setBreadCrumbTitle(currentDirName);

		ft.replace(R.id.simple_fragment, newFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// Putting the transaction on the back stack lets Back return to the parent folder's
		// fragment.
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.sure:
			if (mUploadTaskInfosData.size() == 0) {
				Toast.makeText(ChoseUploadPositionActivity.this, R.string.please_select_an_file, Toast.LENGTH_SHORT)
						.show();
			} else {
				ArrayList<TaskInfo> mUploadTaskInfos = new ArrayList<TaskInfo>();
				FileEntity tofile;
				// Shared spaces are resolved with the neid as well; other path types by path and
				// type only.
				if ("share_in".equals(mpathType) || "share_out".equals(mpathType)) {
					tofile = FileEntity.select(mRemotePath, mpathType, mRemoteNeid);
				} else {
					tofile = FileEntity.select(mRemotePath, mpathType);
				}

				// If the target folder cannot be resolved, nothing is queued and the activity
				// stays open.
				if (tofile != null) {
					for (int i = 0; i < mUploadTaskInfosData.size(); i++) {
						Map<String, Object> item = mUploadTaskInfosData.get(i);
						TaskInfo taskInfo = new TaskInfo();
						// The local path doubles as the task id, so each selected file yields one
						// upload task keyed by its path.
						taskInfo.id = (String) item.get("path");
						taskInfo.direction = TaskInfo.Direction.U.toString();
						taskInfo.local_path = (String) item.get("path");
						taskInfo.remote_path = mRemotePath;
						taskInfo.state = TaskInfo.State.STATE_NEW;
						taskInfo.time = System.currentTimeMillis();
						taskInfo.uid = AppContext.userId;
						taskInfo.path_type = tofile.pathType;
						taskInfo.from = tofile.from;
						taskInfo.prefix_neid = tofile.prefix_neid;
						taskInfo.neid = tofile.neid;
						mUploadTaskInfos.add(taskInfo);
					}
					TransmissionManager.getInstance().addTask(mUploadTaskInfos);
					finish();
				}
			}
			break;
		case R.id.chose_upload_position_back:
			finish();
			break;
		}
	}

	@Override
	public void addFragmentToStack(String currentDirPath) {
		CurrentDirPath = currentDirPath;
		addFragment(currentDirPath);
	}

	@Override
	public void transferUploadTask(Map<String, Object> mUploadTaskInfo, boolean action) {
		if (action) {
			if (!mUploadTaskInfosData.contains(mUploadTaskInfo)) {
				mUploadTaskInfosData.add(mUploadTaskInfo);
			}
		} else {
			if (mUploadTaskInfosData.contains(mUploadTaskInfo)) {
				mUploadTaskInfosData.remove(mUploadTaskInfo);
			}
		}
		if (mCurrentDirAllFile.size() == mUploadTaskInfosData.size()) {
			all_select.setChecked(true);
		} else {
			all_select.setChecked(false);
		}
		select_count.setText(getString(R.string.selected_count, mUploadTaskInfosData.size()));
	}

	@Override
	public void transferCurrentDirAllFile(List<Map<String, Object>> mCurrentDirAllFile) {
		this.mCurrentDirAllFile.clear();
		mUploadTaskInfosData.clear();
		all_select.setChecked(false);
		this.mCurrentDirAllFile = mCurrentDirAllFile;
		// An empty folder shows a notice instead of a count and hides select-all.
		if (this.mCurrentDirAllFile.size() == 0) {
			select_count.setText(R.string.no_file_under_current_folder);
			all_select.setVisibility(View.GONE);
		} else {
			select_count.setText(getString(R.string.selected_count, 0));
			all_select.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void addFragmentToStack(FileEntity folder) {
	}

	@Override
	public void noticeFragmentCreateFolder() {
	}

}
