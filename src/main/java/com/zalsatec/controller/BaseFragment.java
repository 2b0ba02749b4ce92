package com.zalsatec.controller;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.zalsatec.controller.helper.FileRenameHelper;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.interfaces.IBtnCallListener;

import java.util.List;
import java.util.Map;

/**
 * Base of the position-picker fragments. The host activity must implement IBtnCallListener; the
 * callbacks here do nothing, so a subclass overrides only those it handles.
 */
public abstract class BaseFragment extends Fragment implements IBtnCallListener {

	public Context context;
	public IBtnCallListener mbtnListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		mbtnListener = (IBtnCallListener) activity;
	}

	/**
	 * Validates a new name as FileRenameHelper does and shows the reason when it is refused.
	 */
	public boolean checkfolderNameRegular(String newName, boolean isDir) {
		return new FileRenameHelper(getActivity()).checkfolderNameRegular(newName, isDir);
	}

	@Override
	public void transferCurrentDirAllFile(List<Map<String, Object>> allFile) {
	}

	@Override
	public void noticeFragmentCreateFolder() {
	}

	@Override
	public void addFragmentToStack(FileEntity file) {
	}

	@Override
	public void addFragmentToStack(String to) {
	}

	@Override
	public void transferUploadTask(Map<String, Object> fileItem, boolean selected) {
	}
}
