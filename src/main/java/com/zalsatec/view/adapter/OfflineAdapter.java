/*
 * Backs a list of offline files, kept in an internal list that callers replace, append to, or
 * prune by offlinePath. Selection lives in each item's check flag, which markAllItem writes and
 * getSelectedItems, getSelectedItemCount and hasRefreshingItem read. getView inflates or reuses a
 * row through a ViewHolder, then sets every widget from the item, from mIsManage and from the
 * inherited mCurrentExpandPosition. None of these methods calls notifyDataSetChanged, so callers
 * must refresh the list after changing data.
 */
package com.zalsatec.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalsatec.AppContext;
import com.zalsatec.controller.LDFragmentActivity;
import com.zalsatec.model.OfflineFile;
import com.zalsatec.util.FilePreviewUtil;
import com.zalsatec.view.expandablelist.CommonAdapter;
import com.torlazo.zalsatec.R;

import java.util.ArrayList;
import java.util.List;

public class OfflineAdapter extends CommonAdapter {

	/**
	 * Items in display order; set and clear keep this same instance, so the list returned by
	 * getAllItems is live and reflects later changes.
	 */
	private ArrayList<OfflineFile> data;
	/**
	 * When true, rows show the selection checkbox in place of the expand toggle; it is read only
	 * in getView, so a change appears on the next redraw.
	 */
	public boolean mIsManage = false;

	private LDFragmentActivity mActivity;

	public OfflineAdapter(LDFragmentActivity context) {
		mActivity = context;
		data = new ArrayList<OfflineFile>();
	}

	/**
	 * Replaces the contents, not the reference; a null list makes addAll throw after data has
	 * already been cleared.
	 */
	public void set(List<OfflineFile> list) {
		data.clear();
		data.addAll(list);
	}

	public ArrayList<OfflineFile> getAllItems() {
		return data;
	}

	public void addOfflineFiles(List<OfflineFile> files) {
		data.addAll(files);
	}

	/**
	 * Returns a new list holding the same item objects whose check is set, in display order;
	 * editing the list leaves the adapter alone, but editing an item does not.
	 */
	public ArrayList<OfflineFile> getSelectedItems() {
		ArrayList<OfflineFile> checkedData = new ArrayList<OfflineFile>();
		for (OfflineFile fileInfo : data) {
			if (fileInfo.check) {
				checkedData.add(fileInfo);
			}
		}
		return checkedData;
	}

	public int getSelectedItemCount() {
		int checkNum = 0;
		for (OfflineFile fileItem : data) {
			if (fileItem.check) {
				checkNum++;
			}
		}
		return checkNum;
	}

	public void markAllItem(boolean isCheck) {
		for (OfflineFile fileItem : data) {
			fileItem.check = isCheck;
		}
	}

	/**
	 * True only if some item is both selected and refreshing; refreshing items that are not
	 * selected are ignored.
	 */
	public boolean hasRefreshingItem() {
		for (OfflineFile fileItem : data) {
			// refreshing_state 1: refreshing
			if (fileItem.check && fileItem.refreshing_state == OfflineFile.REFRESHING_STATE_REFRESHING)
				return true;
		}
		return false;
	}

	public void clear() {
		data.clear();
	}

	/**
	 * Matches by equal offlinePath, not object identity, and drops only the first match; the break
	 * also stops the loop from reading past the shrunken list.
	 */
	public void remove(OfflineFile fileInfo) {
		int count = data.size();
		for (int i = 0; i < count; i++) {
			OfflineFile tmpFile = data.get(i);
			if (tmpFile.offlinePath.equals(fileInfo.offlinePath)) {
				data.remove(i);
				break;
			}
		}
	}

	/**
	 * An out-of-range position throws IndexOutOfBoundsException.
	 */
	public void remove(int postion) {
		data.remove(postion);
	}

	/**
	 * For each argument, removes the first stored item with an equal offlinePath; count is re-read
	 * per argument because earlier removals shrink the list. Example: stored [a, b, c] with
	 * argument [c, a] leaves [b].
	 */
	public void remove(List<OfflineFile> fileInfos) {
		for (OfflineFile file_item : fileInfos) {
			int count = data.size();
			for (int i = 0; i < count; i++) {
				OfflineFile tmpFile = data.get(i);
				if (tmpFile.offlinePath.equals(file_item.offlinePath)) {
					data.remove(i);
					break;
				}
			}
		}
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	/**
	 * The position doubles as the id, so ids shift when items are removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each widget is set for both cases because convertView may be a recycled row still showing
	 * another item's state.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		final OfflineFile fileinfo = data.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.layout_collection_item, null);
			holder.rgCollection = (RadioGroup) convertView.findViewById(R.id.rg_collection);
			holder.rgOffline = (RadioGroup) convertView.findViewById(R.id.rg_offline);
			holder.name = (TextView) convertView.findViewById(R.id.file_or_folder_name);
			holder.info = (TextView) convertView.findViewById(R.id.file_info);
			holder.type = (ImageView) convertView.findViewById(R.id.type);
			holder.status = (ImageView) convertView.findViewById(R.id.status);
			holder.update_icon = (ImageView) convertView.findViewById(R.id.update_icon);
			holder.lock = (ImageView) convertView.findViewById(R.id.icon_lock);
			holder.refreshing_icon = (ImageView) convertView.findViewById(R.id.offline_refresh_state);
			holder.item_select = (CheckBox) convertView.findViewById(R.id.item_select);
			holder.version = (TextView) convertView.findViewById(R.id.tv_version);
			holder.expand = (ImageView) convertView.findViewById(R.id.expandable_toggle_button);

			holder.open = (RadioButton) convertView.findViewById(R.id.folder_show_bottom_open);
			holder.refreshOffline = (RadioButton) convertView.findViewById(R.id.folder_show_bottom_updateoffline);
			holder.cancelOffline = (RadioButton) convertView.findViewById(R.id.folder_show_bottom_canceloffline);

			// Storing the holder on the view means the findViewById lookups run once per inflated
			// row, not on every bind.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(fileinfo.name);
		holder.status.setImageResource(R.drawable.img_none);
		holder.rgCollection.setVisibility(View.GONE);
		holder.rgOffline.setVisibility(View.VISIBLE);
		holder.lock.setVisibility(View.GONE);
		holder.version.setVisibility(View.GONE);

		// Directories get no open action; files do.
		if (fileinfo.isDir) {
			holder.open.setVisibility(View.GONE);
		} else {
			holder.open.setVisibility(View.VISIBLE);
		}

		// While an item refreshes, all three row actions are disabled, so it cannot be opened,
		// refreshed again or cancelled mid-refresh.
		if(fileinfo.refreshing_state==OfflineFile.REFRESHING_STATE_REFRESHING){
			holder.open.setEnabled(false);
			holder.refreshOffline.setEnabled(false);
			holder.cancelOffline.setEnabled(false);
		}else{
			holder.open.setEnabled(true);
			holder.refreshOffline.setEnabled(true);
			holder.cancelOffline.setEnabled(true);
		}

		// INVISIBLE rather than GONE keeps the space of the hidden control, so switching modes
		// does not shift the row layout.
		if (!mIsManage) {
			holder.item_select.setVisibility(View.INVISIBLE);
			holder.expand.setVisibility(View.VISIBLE);
		} else {
			holder.item_select.setVisibility(View.VISIBLE);
			holder.expand.setVisibility(View.INVISIBLE);
		}

		// refreshing_state 1: refreshing, 2: refresh failed
		if (fileinfo.refreshing_state == OfflineFile.REFRESHING_STATE_REFRESHING) {
			holder.refreshing_icon.setVisibility(View.VISIBLE);
			holder.refreshing_icon.setImageResource(R.drawable.offline_refreshing);
		} else if (fileinfo.refreshing_state == OfflineFile.REFRESHING_STATE_FAILED) {
			holder.refreshing_icon.setVisibility(View.VISIBLE);
			holder.refreshing_icon.setImageResource(R.drawable.offline_refresh_failed);
		} else {
			holder.refreshing_icon.setVisibility(View.GONE);
		}

		// The type icon is set first as a default; for image extensions the same ImageView is then
		// passed to loadLocalImage.
		holder.type.setImageResource(fileinfo.iconRes());
		holder.info.setText(fileinfo.desc());

		if (FilePreviewUtil.isImageExtension(fileinfo.offlinePath)) {
			mActivity.loadLocalImage(fileinfo.offlinePath, holder.type);
		}

		// The checkbox mirrors the model flag on every bind, so a recycled row never keeps another
		// item's check state.
		if (fileinfo.check) {
			holder.item_select.setChecked(true);
		} else {
			holder.item_select.setChecked(false);
		}

		// Both branches set the same background; only the toggle image differs, showing collapse
		// on the expanded row and expand on all others.
		if (mCurrentExpandPosition == position) {
			convertView.setBackgroundResource(R.drawable.item_bg);
			holder.expand.setImageDrawable(AppContext.getInstance().getResources()
					.getDrawable(R.drawable.listview_collapse_img));
		} else {
			convertView.setBackgroundResource(R.drawable.item_bg);
			holder.expand
					.setImageDrawable(AppContext.getInstance().getResources().getDrawable(R.drawable.listview_expand_img));
		}

		return convertView;
	}

	/**
	 * Cached child views of one inflated row; the collection group, status, lock and version views
	 * are only hidden or reset by getView.
	 */
	class ViewHolder {
		public CheckBox item_select;
		public TextView name;
		public ImageView type;
		public ImageView status;
		public ImageView update_icon;
		public TextView info;
		public ImageView lock;
		public ImageView refreshing_icon;
		public TextView version;
		public RadioGroup rgCollection;
		public RadioGroup rgOffline;

		public ImageView expand;
		public RadioButton open;
		public RadioButton refreshOffline;
		public RadioButton cancelOffline;
	}

	/**
	 * Keeps the row position it was built for in mPosition.
	 */
	public class CustomOnClickListener implements View.OnClickListener {

		public int mPosition;

		public CustomOnClickListener(int position) {

			mPosition = position;
		}

		@Override
		public void onClick(View v) {

		}

	}
}
