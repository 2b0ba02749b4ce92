/*
 * Shows search results from a FileEntity list shared with the caller, tinting the first
 * case-insensitive match of the keyword in each name. setSearchString sets the keyword that
 * getView passes to getForeColoredSpan for each row. replace and remove edit the shared list in
 * place, matching by path. getPhotoItems filters the results to image extensions, and the adapter
 * does not redraw itself after any of these changes.
 */
package com.zalsatec.view.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsatec.controller.activity.SearchActivity;
import com.zalsatec.model.FileEntity;
import com.zalsatec.util.FilePreviewUtil;
import com.zalsatec.util.image.ImageLoader;
import com.torlazo.zalsatec.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果列表
 * 
 */
public class SearchResultAdapter extends BaseAdapter {

	/**
	 * The caller's list is held as given, so edits here change the caller's list and the reverse.
	 */
	private List<FileEntity> listFiles = null;
	private LayoutInflater mInflater;
	private SearchActivity mActivity = null;
	/**
	 * Set by setSearchString and read on each getView; getForeColoredSpan returns null while it is
	 * null.
	 */
	private String mSearchingString; // 搜索关键字

	/**
	 * Colour int for ForegroundColorSpan; being public, static and not final, any code can change
	 * the tint for rows bound later.
	 */
	public static int HIGH_LIGHT_COLOR = -1414883;

	/**
	 * 生成 spannable
	 * 
	 * @param text
	 *            目标文字
	 * @param keyWord
	 *            关键词
	 * @return
	 */
	private SpannableString getForeColoredSpan(String text, String keyWord) {
		SpannableString retSpan = null;

		if (null != text && null != keyWord) {
			retSpan = new SpannableString(text);
			ForegroundColorSpan span = new ForegroundColorSpan(HIGH_LIGHT_COLOR);
			// Both strings are lowercased, so the match ignores case. Example: text "Report.pdf"
			// with keyword "port" gives start 2 and end 6, tinting "port"; no match gives -1 and
			// no span.
			int startPosition = text.toLowerCase().indexOf(keyWord.toLowerCase());
			int endPosition = startPosition + keyWord.length();
			if (startPosition >= 0) {
				retSpan.setSpan(span, startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return retSpan;
	}

	public SearchResultAdapter(SearchActivity context, List<FileEntity> results) {
		mActivity = context;
		mInflater = LayoutInflater.from(mActivity);
		listFiles = results;
	}

	/**
	 * 替换原有数据源中的文件
	 * 
	 * @param oldItem
	 * @param newItem
	 */
	public void replace(FileEntity oldItem, FileEntity newItem) {
		// Removing and inserting at the same index keeps newItem in the old item's place; only the
		// first path match is replaced, and no match leaves the list unchanged.
		int count = listFiles.size();
		for (int i = 0; i < count; i++) {
			FileEntity tmpFile = listFiles.get(i);
			if (tmpFile.path.equals(oldItem.path)) {
				listFiles.remove(i);
				listFiles.add(i, newItem);
				break;
			}
		}
	}

	/**
	 * 删除指定文件
	 * 
	 * @param fileInfos
	 */
	public void remove(List<FileEntity> fileInfos) {
		// For each argument, removes the first item with an equal path; count is re-read per
		// argument because earlier removals shrink the list.
		for (FileEntity file_item : fileInfos) {
			int count = listFiles.size();
			for (int i = 0; i < count; i++) {
				FileEntity tmpFile = listFiles.get(i);
				if (tmpFile.path.equals(file_item.path)) {
					listFiles.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * 获得所有图片
	 * 
	 * @return
	 */
	public ArrayList<FileEntity> getPhotoItems() {
		// Returns a new list of the same entity objects, in result order, selected by the
		// extension of path.
		ArrayList<FileEntity> photoData = new ArrayList<FileEntity>();
		for (FileEntity fileInfo : listFiles) {
			if (FilePreviewUtil.isImageExtension(fileInfo.path)) {
				photoData.add(fileInfo);
			}
		}
		return photoData;
	}

	public int getCount() {
		return listFiles.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final FileEntity file = listFiles.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_movecopylist_item, null);
			// The name and icon ids come from the com.lm.artifex.mupdfdemo R class, not the app's
			// own R.
			holder.name = (TextView) convertView.findViewById(com.lm.artifex.mupdfdemo.R.id.name);
			holder.info = (TextView) convertView.findViewById(R.id.info);
			holder.lock = (ImageView) convertView.findViewById(R.id.icon_lock);
			holder.icon = (ImageView) convertView.findViewById(com.lm.artifex.mupdfdemo.R.id.icon);
			holder.link = (ImageView) convertView.findViewById(R.id.link);
			holder.check = (CheckBox) convertView.findViewById(R.id.checkBox);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The default type icon is set first; for image extensions the same view is then passed to
		// ImageLoader.
		holder.icon.setImageResource(file.icon());

		if (FilePreviewUtil.isImageExtension(file.path)) {
			ImageLoader.loadImage(file, 0, holder.icon);
		}
		// The link and lock badges are set both ways because recycled rows keep the previous
		// item's visibility.
		if (file.hasLink()) {
			holder.link.setVisibility(View.VISIBLE);
		} else {
			holder.link.setVisibility(View.GONE);
		}

		if (file.isLocked()) {
			holder.lock.setVisibility(View.VISIBLE);
		} else {
			holder.lock.setVisibility(View.GONE);
		}

		SpannableString text = getForeColoredSpan(file.name, mSearchingString);
		holder.name.setText(text);

		// Directories hide the info line; files show getDesc.
		if (file.isDir) {
			holder.info.setVisibility(View.GONE);
		} else {
			holder.info.setVisibility(View.VISIBLE);
			holder.info.setText(file.getDesc());
		}

		return convertView;
	}

	/**
	 * The new keyword affects only rows bound afterwards; nothing is redrawn here.
	 */
	public void setSearchString(String searchString) {
		this.mSearchingString = searchString;
	}

	/**
	 * Cached child views of one inflated result row.
	 */
	class ViewHolder {
		public TextView name;
		public TextView info;
		public ImageView link;
		public ImageView lock;
		public ImageView icon;
		public CheckBox check;
	}
}
