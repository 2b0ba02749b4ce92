/*
 * Lets the user pick a destination folder for moving or copying a file, then returns that folder
 * to the caller in the activity result. onCreate reads the intent extras and picks a starting
 * folder, either from the local FileEntity store or from an async remote request for "/". It then
 * shows a MoveOrCopyFragment for that folder. Each folder the user opens goes through
 * addFragmentToStack, which records it in mFolder and pushes a new fragment onto the back stack.
 * onBackPressed walks mFolder back to its parent, and mLastFragmentList keeps the button listener
 * in step with the visible fragment.
 */
package com.zalsatec.controller.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentBreadCrumbs;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsatec.AppContext;
import com.zalsatec.async.engine.AsyncOperationEngine;
import com.zalsatec.async.operation.remote.RetrieveMetadataAO;
import com.zalsatec.controller.BaseFragmentActivity;
import com.zalsatec.controller.fragment.FileBrowserFragment;
import com.zalsatec.controller.fragment.MoveOrCopyFragment;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.interfaces.IBtnCallListener;
import com.zalsatec.util.tools.Params;
import com.zalsatec.util.tools.StringUtils;
import com.torlazo.zalsatec.R;

import org.apache.http.HttpStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class MoveOrCopyPositionActivity extends BaseFragmentActivity implements IBtnCallListener {
	private ImageView mBack = null;
	public ImageView mCreateFolder = null;
	private TextView move_or_copy_title = null;
	/**
	 * Current destination folder, sent back on confirm; it is updated on drill-down, on back, on
	 * state restore and by the remote root callback.
	 */
	private FileEntity mFolder;

	private FileEntity mSourceFile;

	/**
	 * Depth passed to each new fragment; it is incremented in addFragment and restored from saved
	 * state.
	 */
	int mStackLevel = 0;
	private Button cancel = null;
	public Button sure = null;
	private String mPathType = null;
	/**
	 * Together with isItemMove and isItemCopy, this picks which of the four result codes onClick
	 * sets.
	 */
	private boolean isMove = false;
	private boolean isItemMove = false;
	private boolean isItemCopy = false;

	/**
	 * One entry per attached fragment that implements IBtnCallListener, in attach order; back
	 * navigation drops the last entry and makes the new last one the active listener.
	 */
	public List<IBtnCallListener> mLastFragmentList = new ArrayList<IBtnCallListener>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chose_move_or_copy_position);
		mBack = (ImageView) findViewById(R.id.move_or_copy_back);
		mCreateFolder = (ImageView) findViewById(R.id.create_folder);
		move_or_copy_title = (TextView) findViewById(R.id.move_or_copy_title);
		cancel = (Button) findViewById(R.id.cancel);
		sure = (Button) findViewById(R.id.sure);
		mBack.setOnClickListener(this);
		mCreateFolder.setOnClickListener(this);
		cancel.setOnClickListener(this);
		sure.setOnClickListener(this);
		isMove = getIntent().getBooleanExtra("isMove", false);
		isItemMove = getIntent().getBooleanExtra("isItemMove", false);
		isItemCopy = getIntent().getBooleanExtra("isItemCopy", false);

		if (isMove) {
			move_or_copy_title.setText(R.string.chose_move_position);
		} else {
			move_or_copy_title.setText(R.string.chose_copy_position);
		}

		// mPathType must be non-null in the branch that is not isYunFile, because equals is called
		// on it there.
		mPathType = getIntent().getStringExtra("com.zalsatec.intent.extra.PATH_TYPE");

		mSourceFile = (FileEntity) getIntent().getSerializableExtra("com.zalsatec.intent.extra.MOVE_COPY_SOURCE_FILE");
		FragmentBreadCrumbs crumbs = (FragmentBreadCrumbs) findViewById(R.id.breadcrumbs);
		crumbs.setActivity(this);
		if (mSourceFile.isYunFile()) {
			// Starts at the top-level ancestor of the source path; if that folder is not stored
			// locally, the root is fetched, and the button visibility is applied again in that
			// request's callback.
			mFolder = getFirstFile(mSourceFile);
			if(mFolder == null)
				requestRootFile();

			if (mFolder != null && !mFolder.canUpload()) {
				sure.setVisibility(View.GONE);
			}
			if (mFolder != null && !mFolder.canCreateDir()) {
				mCreateFolder.setVisibility(View.GONE);
			}
			if (mFolder != null) {
				crumbs.setTitle(StringUtils.extractFilename(mFolder.path), null);
			}
		} else {
			// The starting folder is the root "/" of the given path type.
			mFolder = FileEntity.select("/", mPathType);
			if(mFolder == null)
				requestRootFile();
			if (mFolder != null && !mFolder.canUpload()) {
				sure.setVisibility(View.GONE);
			}
			if (mFolder != null && !mFolder.canCreateDir()) {
				mCreateFolder.setVisibility(View.GONE);
			}

			// Path types other than these four leave the breadcrumb title unset.
			if (mPathType.equals("ent")) {
				crumbs.setTitle(Params.getInstance().getCompanySpaceName(), null);
			} else if (mPathType.equals("self")) {
				crumbs.setTitle(Params.getInstance().getSelfSpaceName(), null);
			} else if (mPathType.equals("share_in")) {
				crumbs.setTitle(getString(R.string.menu_receivedshare), null);
			} else if (mPathType.equals("share_out")) {
				crumbs.setTitle(getString(R.string.menu_personalshare), null);
			}

		}

		// The initial fragment is added only on a fresh start; on recreation the fragment manager
		// restores the fragments itself, so only the level and folder are read back.
		if (savedInstanceState == null) {
			Fragment newFragment;

			if (mSourceFile.isYunFile()) {
				newFragment = MoveOrCopyFragment.newInstance(mStackLevel, mPathType, mFolder);
			} else {
				// Passes a null folder here, unlike the isYunFile branch, which passes mFolder.
				newFragment = MoveOrCopyFragment.newInstance(mStackLevel, mPathType, null);
			}

			// Add the fragment to the activity.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.simple_fragment, newFragment);
			ft.commit();

		} else {
			mStackLevel = savedInstanceState.getInt("level");
			FileEntity savedFolder = (FileEntity) savedInstanceState.getSerializable("folder");
			if (savedFolder != null) {
				mFolder = savedFolder;
			}
		}
	}

	/**
	 * Returns the stored entity for the first path segment, or null if none is stored; for example
	 * "/a/b/c" gives index 2 and firstPath "/a", while "/a" gives index -1 and keeps the whole
	 * path.
	 */
	public FileEntity getFirstFile(FileEntity childFile) {
		int index = childFile.path.indexOf("/", 1);
		String firstPath;
		if(index == -1)
			firstPath = childFile.path;
		else
			firstPath = childFile.path.substring(0, index);

		FileEntity firstFile = FileEntity.select(firstPath, childFile.pathType);
		return firstFile;
	}

	/**
	 * Submits an async metadata request for "/" of mPathType; on HTTP 200 the callback takes the
	 * first returned entry as mFolder, so a success is expected to return at least one entry.
	 */
	private void  requestRootFile() {
		RetrieveMetadataAO retrieveMetadataAO = new RetrieveMetadataAO(
				"/",
				mPathType,
				0,
				0,
				"",
				"",
				false,
				new RetrieveMetadataAO.OnRetrieveMetadataResult(){
					@Override
					public void onRetrieveMetadataResult(int statusCode, List<FileEntity> files){
						if(statusCode == HttpStatus.SC_OK) {
							mFolder = files.get(0);
							// Persists the fetched root so later FileEntity lookups can find it.
							mFolder.saveOrUpdate();
						}
						if (mFolder != null && !mFolder.canUpload()) {
							sure.setVisibility(View.GONE);
						}
						if (mFolder != null && !mFolder.canCreateDir()) {
							mCreateFolder.setVisibility(View.GONE);
						}
					}
				}
		);

		AsyncOperationEngine.submitOperation(retrieveMetadataAO);
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// These keys must match the ones read in the restore branch of onCreate.
		savedInstanceState.putInt("level", mStackLevel);
		savedInstanceState.putSerializable("folder", mFolder);
	}

	@Override
    public void onAttachFragment(Fragment fragment) {
		try {
			// A fragment that does not implement IBtnCallListener throws ClassCastException here,
			// which is swallowed, so it is neither recorded nor made the listener.
			mBtnCallListener = (IBtnCallListener) fragment;
			mLastFragmentList.add(mBtnCallListener);
		} catch (Exception e) {
		}
		super.onAttachFragment(fragment);
	}

	@Override
	public void noticeFragmentCreateFolder() {

	}

	@Override
	public void transferCurrentDirAllFile(List<Map<String, Object>> mCurrentDirAllFile) {

	}

	public void addFragment(FileEntity folder) {
		// Create new fragment and transaction
		mStackLevel++;
		// Each call increments the level, so every pushed fragment gets a higher level than the
		// one before it.
		Fragment newFragment = MoveOrCopyFragment.newInstance(mStackLevel, mPathType, folder);
		// Add the fragment to the activity, pushing this transaction
		// on to the back stack.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		String currentDirName = "";
		if (folder != null) {
			currentDirName = StringUtils.extractFilename(folder.path);
		}
		// The breadcrumb shows the last path component, or an empty title when folder is null.
		ft.setBreadCrumbTitle(currentDirName);
		ft.replace(R.id.simple_fragment, newFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		// Putting this on the back stack lets onBackPressed pop back to the previous folder's
		// fragment.
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * 移动或拷贝到
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

			case R.id.cancel:
				this.finish();
				break;
			case R.id.sure:
				//判断移动或复制的目标路径是否为源文件
				if (mFolder != null && mSourceFile != null && mFolder.neid != mSourceFile.neid) {
					Intent intent = new Intent();
					intent.putExtra("com.zalsatec.intent.extra.MOVE_COPY_DESTINATION", mFolder);
					// The mapping is: move gives RESULT_MOVE, or RESULT_ITEM_MOVE when isItemMove
					// is set; copy gives RESULT_COPY, or RESULT_ITEM_COPY when isItemCopy is set.
					if (isMove) {
						if (!isItemMove) {
							setResult(AppContext.RESULT_MOVE, intent);
						} else {
							setResult(AppContext.RESULT_ITEM_MOVE, intent);
						}
					} else {
						if (!isItemCopy) {
							setResult(AppContext.RESULT_COPY, intent);
						} else {
							setResult(AppContext.RESULT_ITEM_COPY, intent);
						}
					}
					this.finish();
				} else {
					//如果移动或复制目标路径为源路径
					Toast.makeText(context, R.string.same_folder, Toast.LENGTH_LONG)
							.show();
				}

				break;

			case R.id.move_or_copy_back: // 取消
				// Result code 0 has the same value as Activity.RESULT_CANCELED.
				setResult(0, new Intent());
				this.finish();
				break;
			case R.id.create_folder: // 新建文件夹
				// The request goes to the listener of the most recently attached fragment, or the
				// one restored by onBackPressed.
				mBtnCallListener.noticeFragmentCreateFolder();
				break;

			default:
				break;
		}
	}

	@Override
	public void transferUploadTask(Map<String, Object> mUploadTaskInfo, boolean selected) {

	}

	@Override
	public void addFragmentToStack(FileEntity folder) {
		// mFolder is set before the push, so a confirm on the new screen returns the folder just
		// opened.
		mFolder = folder;
		addFragment(folder);
	}

	@Override
	public void addFragmentToStack(String currentDirPath) {

	}

	@Override
	public void onBackPressed() {
		// Buttons are reset to their visible, enabled state first, then restricted again below for
		// the parent folder's permissions.
		sure.setEnabled(true);
		sure.setTextColor(Color.BLACK);
		mCreateFolder.setVisibility(View.VISIBLE);
		// find the parent folder to go back to, which may be an extended folder
		FragmentManager fm = getSupportFragmentManager();
		int numEntries = fm.getBackStackEntryCount();
		
		// With an empty back stack, super.onBackPressed finishes the activity, so only the result
		// is set here.
		if(0 == numEntries) {
			Intent intent = new Intent(context, FileBrowserFragment.class);
			setResult(0, intent);
		}
		else {
			if(mFolder != null) {
				// A parent path can match several stored folders; with one match that folder is
				// taken, and with none mFolder stays unchanged.
				List<FileEntity> selectList = FileEntity.selectList(mFolder.parent, mFolder.pathType);
				if(selectList.size() == 1) {
					mFolder = selectList.get(0);
					mLastFragmentList.remove(mLastFragmentList.size() - 1);
					mBtnCallListener = mLastFragmentList.get(mLastFragmentList.size() - 1);
				}
				else if(selectList.size() > 1) {
					// test if current folder's parent is contain extended folder
					List<FileEntity> selectChildren;
					for(FileEntity file : selectList) {
						// Only the first 100 children, sorted by name ascending, are searched for
						// the current folder's neid.
						selectChildren = FileEntity.selectChildren(file, FileEntity.sSortNameASC, 0, 100);
						for( FileEntity child : selectChildren) {
							if(child.neid == mFolder.neid) {
								mFolder = file;
								
								mLastFragmentList.remove(mLastFragmentList.size() - 1);
								mBtnCallListener = mLastFragmentList.get(mLastFragmentList.size() - 1);
							}
						}
					}
					
				}
					
				if(!mFolder.canUpload()) {
					// At the root the confirm button is hidden; for any other folder it stays
					// visible but is disabled and grayed.
					if("/".equals(mFolder.path))
						sure.setVisibility(View.GONE);
					else {
						sure.setEnabled(false);
						sure.setTextColor(Color.GRAY);
					}
				}
					
				if(!mFolder.canCreateDir()) {
					mCreateFolder.setVisibility(View.INVISIBLE);
				}
			}
			
		}
		// Pops the back stack, which returns to the parent's fragment.
		super.onBackPressed();
	}

}
