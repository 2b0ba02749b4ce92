/*
 * Lists the entries of one directory so the user can pick files to upload. Tapping a folder opens
 * a deeper level through the inherited listener, and tapping a file flips its selection flag and
 * passes that entry on. The directory path and a mode number come from the argument bundle built
 * by newInstance and are read in onAttach, before onCreateView scans the directory with getData
 * and binds mData to the adapter. Each entry is a map whose keys the adapter reads back, so
 * getData and getView must use the same key names and value types. mCurrentDirAllFile keeps only
 * the file entries and is handed to the listener on every resume.
 */
package com.zalsatec.controller.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsatec.controller.BaseFragment;
import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.util.Storage;
import com.zalsatec.util.Utils;
import com.zalsatec.util.tools.StringUtils;
import com.torlazo.zalsatec.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadPositionFragment extends BaseFragment {
	/**
	 * Fallback directory used when the fragment was created without arguments.
	 */
	public static String ROOT_DIR = "/";

	String currentDirPath = null;

	private ListView choseListView = null;

	private RelativeLayout current_folder_null = null;

	int mNum;

	private Dialog mProgressDlg = null;

	public ChoseListViewAdapter choseListViewAdapter = null;

	/**
	 * Replaced by the freshly scanned list in setChoseListViewListener; the adapter holds that
	 * same list, so edits to its maps show up after notifyDataSetChanged.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	// 保存该路径下的所有文件
	private List<Map<String, Object>> mCurrentDirAllFile = new ArrayList<Map<String, Object>>();

	private LayoutInflater inflater = null;

	private ArrayList<TaskInfo> mUploadTaskInfos = new ArrayList<TaskInfo>();

	public static UploadPositionFragment newInstance(int actionType,
			String currentDirPath) {
		UploadPositionFragment fragment = new UploadPositionFragment();
		Bundle args = new Bundle();
		args.putInt("num", actionType);
		args.putString("currentDirPath", currentDirPath);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Without a bundle the mode defaults to 1 and the path to ROOT_DIR; with a bundle a
		// missing path stays null.
		mNum = getArguments() != null ? getArguments().getInt("num") : 1;
		currentDirPath = getArguments() != null ? getArguments().getString(
				"currentDirPath") : ROOT_DIR;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.chose_upload_position_fragment,
				container, false);
		choseListView = (ListView) view.findViewById(R.id.chose_upload_listview);
		mProgressDlg = new Dialog(context, R.style.noback_dialog);
		current_folder_null = (RelativeLayout) view
				.findViewById(R.id.current_folder_null);
		setChoseListViewListener();
		return view;
	}

	private void setChoseListViewListener() {
		// The click position indexes mData directly because the adapter shows mData in the same
		// order.
		choseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {
				Map<String, Object> fileinfo = mData.get(position);
				if (fileinfo.get("type").equals("folder")) {
					String mFilePath = fileinfo.get("path").toString();
					mbtnListener.addFragmentToStack(mFilePath);
				} else {// 选择了文件
					Map<String, Object> item = mData.get(position);
					// The same map object is updated and then passed to the listener, so every
					// holder of that map sees the new flag.
					boolean check = (boolean) item.get("isSelected");
					item.put("isSelected", !check);
					choseListViewAdapter.notifyDataSetChanged();
					// 传递mData的这个文件项
					mbtnListener.transferUploadTask(item, !check);
				}
			}
		});

		// The directory is rescanned each time the view is created, so returning to this level
		// rebuilds every map with isSelected set to false.
		mData = getData();

		// An empty directory, or one that listFiles cannot read and so returns null, yields an
		// empty list and shows the placeholder layout.
		if (mData.size() == 0) {
			current_folder_null.setVisibility(View.VISIBLE);
		}
		choseListViewAdapter = new ChoseListViewAdapter(context, mData);
		choseListView.setAdapter(choseListViewAdapter);

	}

	/**
	 * Shows the dialog only if it is not already showing; it cannot be cancelled by back or an
	 * outside touch, so dismissProgressDlg must be called to close it.
	 */
	public void showProgressDlg(String msg) {
		if (mProgressDlg != null) {
			if (!mProgressDlg.isShowing()) {
				mProgressDlg.getWindow().setContentView(
						R.layout.loading_dialog_content_view);
				mProgressDlg.setCanceledOnTouchOutside(false);
				mProgressDlg.setCancelable(false);
				mProgressDlg.show();
			}
		}
	}

	public void dismissProgressDlg() {
		if (mProgressDlg != null) {
			if (mProgressDlg.isShowing()) {
				mProgressDlg.dismiss();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sent again on each resume so the listener always holds the files of the level now on
		// top.
		mbtnListener.transferCurrentDirAllFile(mCurrentDirAllFile);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mProgressDlg = null;
	}

	/**
	 * Example: a directory holding a.txt and a subfolder gives two maps in the order listFiles
	 * returns, and only the a.txt map also goes into mCurrentDirAllFile.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		mCurrentDirAllFile.clear();
		File f = new File(currentDirPath);

		File[] files = f.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", files[i].getName());
				map.put("path", files[i].getPath());
				// Anything that is not a regular file is labelled a folder.
				map.put("type", files[i].isFile() ? "file" : "folder");
				map.put("modified", files[i].lastModified());
				map.put("isSelected", false);
				if (files[i].isDirectory()) {
					map.put("img", R.drawable.img_folder);
				} else {
					map.put("img", Utils.getRes(files[i].getName()));
					map.put("size", Storage.toUnit(files[i].length()));
					mCurrentDirAllFile.add(map);
				}
				list.add(map);
			}
		}

		return list;
	}

	/**
	 * The match uses Map.equals, which compares every key and value; the list is refreshed whether
	 * or not a match was found.
	 */
	@Override
	public void transferUploadTask(Map<String, Object> mUploadTaskInfo,
			boolean action) {
		if (mData.contains(mUploadTaskInfo)) {
			int index = mData.indexOf(mUploadTaskInfo);
			mData.set(index, mUploadTaskInfo);
		}
		choseListViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Renders the entry maps; it keeps the list reference it was given rather than a copy.
	 */
	public static class ChoseListViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Map<String, Object>> mDataList;

		public ChoseListViewAdapter(Context context,
				List<Map<String, Object>> dataList) {
			this.mInflater = LayoutInflater.from(context);
			this.mDataList = dataList;
		}

		public int getCount() {
			return mDataList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Recycles row views through a ViewHolder stored as the view tag, so findViewById runs
		 * only when a row is first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.upload_position_listview_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.type);
				holder.name = (TextView) convertView
						.findViewById(R.id.file_or_folder_name);
				holder.info = (TextView) convertView
						.findViewById(R.id.file_info);
				holder.item_select=(CheckBox) convertView.findViewById(R.id.item_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.img.setBackgroundResource((Integer) mDataList.get(position)
					.get("img"));
			holder.name.setText((String) mDataList.get(position).get("name"));
			String type = (String) mDataList.get(position).get("type");
			// The cast needs the Long stored by getData.
			long modified = (Long) mDataList.get(position).get("modified");
			// Both the checkbox and the info line are set on every call because a recycled row may
			// last have shown the other kind of entry.
			if (type.equals("file")) {
				holder.item_select.setVisibility(View.VISIBLE);
				String sizestr =(String) mDataList.get(position).get("size");
				holder.info.setVisibility(View.VISIBLE);
				holder.info.setText(StringUtils.getFileLastModifiedTime(modified) + "    "+sizestr);
				boolean check = (boolean)mDataList.get(position).get("isSelected");
				if(check){
					holder.item_select.setChecked(true);
				}else{
					holder.item_select.setChecked(false);
				}
			} else {
				holder.item_select.setVisibility(View.GONE);
				holder.info.setVisibility(View.GONE);
			}

			return convertView;
		}

		public final class ViewHolder {
			public ImageView img;
			public TextView name;
			public TextView info;
			public CheckBox item_select;
		}
	}
}
