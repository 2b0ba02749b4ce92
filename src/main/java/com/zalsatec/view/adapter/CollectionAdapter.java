/*
 * List adapter for favorites and recently browsed entries, switched by SetCurrentListType (1
 * collection, 2 recent browse). It keeps its own ArrayList of Favorite that callers fill with set
 * or add and edit with update, replace and remove; update matches by neid, the others by path.
 * getView binds each row and its expandable action bar, enabling share, download, delete, comment
 * and property buttons from the low 16 bits of the access mode, the deleted flag and the list
 * type. Selection lives in each Favorite's check flag, which the selection helpers read and
 * markAllItem writes.
 */
package com.zalsatec.view.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalsatec.AppContext;
import com.zalsatec.Constants;
import com.zalsatec.controller.LDFragmentActivity;
import com.zalsatec.model.Favorite;
import com.zalsatec.model.FileEntity;
import com.zalsatec.util.FilePreviewUtil;
import com.zalsatec.util.tools.PermissionUtil;
import com.zalsatec.util.tools.StringUtils;
import com.zalsatec.view.expandablelist.CommonAdapter;
import com.torlazo.zalsatec.R;

import java.util.ArrayList;
import java.util.List;

public class CollectionAdapter extends CommonAdapter {
    private ArrayList<Favorite> data;
    private LDFragmentActivity mActivity;
    /**
     * Values other than 1 and 2 skip both list-type branches in getView.
     */
    private int mCurrentListType = 1;
    /**
     * Public flag read by getView: when true, rows show the checkbox instead of the expand toggle.
     */
    public boolean mIsManage = false;

    private final int COMMON_LIST_COLLECTION = 1;
    private final int COMMON_LIST_RECENTBROWSE = 2;

    public CollectionAdapter(LDFragmentActivity activity) {
        mActivity = activity;
        data = new ArrayList<Favorite>();
    }

    /**
     * Replaces the contents with the given entries; no refresh happens here, so the caller must
     * notify the list view.
     */
    public void set(List<Favorite> list) {
        data.clear();
        data.addAll(list);
    }

    public void add(List<Favorite> list) {
        data.addAll(list);
    }


    public void update(Favorite file) {
        // Only the first entry with equal neid is changed, in place, taking state, hash, rev,
        // size, modified time, version and recent-browse value; name and path stay.
        for (Favorite f : data) {
            if (f.neid == file.neid) {
                f.setState(file.getState());
                f.setHash(file.getHash());
                f.setRev(file.getRev());
                f.setBytes(file.getBytes());
                f.setModified(file.getModified());

                f.version = file.version;
                f.recentBrowse = file.recentBrowse;
                break;
            }
        }
    }

    /**
     * Returns the live internal list, so caller changes alter what the adapter shows.
     */
    public ArrayList<Favorite> getAllItems() {
        return data;
    }

    public void replace(Favorite oldFile, Favorite newFile) {
        int size = data.size();

        // The first entry with the same path is swapped for newFile at the same index, keeping
        // order; no match leaves the list unchanged.
        for (int i = 0; i < size; ++i) {
            Favorite f = data.get(i);
            if (f.getPath().equals(oldFile.getPath())) {
                data.remove(i);
                data.add(i, newFile);
                break;
            }
        }
    }

    public ArrayList<FileEntity> getPhotoItems() {
        ArrayList<FileEntity> photoData = new ArrayList<FileEntity>();

        for (Favorite f : data) {
            // Only entries whose path has an image extension are converted, so the result can be
            // shorter than the adapter list and its indexes differ.
            if (FilePreviewUtil.isImageExtension(f.getPath())) {
                FileEntity file = FileEntity.fromFavorite(f);
                photoData.add(file);
            }
        }

        return photoData;
    }

    public ArrayList<Favorite> getSelectedItems() {
        ArrayList<Favorite> checkedData = new ArrayList<Favorite>();

        for (Favorite f : data) {
            if (f.check) {
                checkedData.add(f);
            }
        }

        return checkedData;
    }

    public int getSelectedItemCount() {
        int count = 0;

        for (Favorite child : data) {
            if (child.check) {
                count++;
            }
        }

        return count;
    }

    /**
     * Writes check on every entry; rows show it on the next refresh.
     */
    public void markAllItem(boolean check) {
        for (Favorite child : data) {
            child.check = check;
        }
    }

    public void clear() {
        data.clear();
    }

    public void remove(Favorite file) {
        int size = data.size();

        // The break right after removal stops the loop before it reads past the shrunk list.
        for (int i = 0; i < size; ++i) {
            Favorite f = data.get(i);

            if (f.getPath().equals(file.getPath())) {
                data.remove(i);
                break;
            }
        }
    }

    public void remove(List<FileEntity> files) {
        // Each file removes at most one entry, the first with the same path; a path listed twice
        // removes up to two matches.
        for (FileEntity file : files) {
            int size = data.size();

            for (int i = 0; i < size; ++i) {
                Favorite f = data.get(i);

                if (f.getPath().equals(file.path)) {
                    data.remove(i);
                    break;
                }
            }
        }
    }

    public void SetCurrentListType(int type) {
        mCurrentListType = type;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Favorite fileinfo = data.get(position);

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.layout_collection_item, null);

            holder.name = (TextView) convertView.findViewById(R.id.file_or_folder_name);
            holder.info = (TextView) convertView.findViewById(R.id.file_info);
            holder.type = (ImageView) convertView.findViewById(R.id.type);
            holder.status = (ImageView) convertView.findViewById(R.id.status);
            holder.update_icon = (ImageView) convertView.findViewById(R.id.update_icon);
            holder.lock = (ImageView) convertView.findViewById(R.id.icon_lock);
            holder.editing = (ImageView) convertView.findViewById(R.id.icon_editing);
            holder.item_select = (CheckBox) convertView.findViewById(R.id.item_select);
            holder.expand = (ImageView) convertView.findViewById(R.id.expandable_toggle_button);

            holder.share = (RadioButton) convertView.findViewById(R.id.folder_show_bottom_share);
            holder.collection = (RadioButton) convertView.findViewById(R.id.folder_show_bottom_collection);
            holder.download = (RadioButton) convertView.findViewById(R.id.folder_show_bottom_download);
            holder.delete = (RadioButton) convertView.findViewById(R.id.folder_show_bottom_delete);
            holder.comment = (RadioButton) convertView.findViewById(R.id.folder_show_bottom_comment);
            holder.property = (RadioButton) convertView.findViewById(R.id.folder_show_bottom_property);
            holder.version = (TextView) convertView.findViewById(R.id.tv_version);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The collection list always offers cancel; recent browse offers cancel only when online
        // collection is on and the entry has collection == 1.
        if (mCurrentListType == COMMON_LIST_COLLECTION) {
            setCancelCollectionState(holder);
        } else if (mCurrentListType == COMMON_LIST_RECENTBROWSE) {
            if (Constants.ONLINE_COLLECTION && fileinfo.collection == 1) {
                setCancelCollectionState(holder);
            } else {
                setCollectionState(holder);
            }
        }

        if (fileinfo.getIsDir()) {
            holder.version.setVisibility(View.GONE);
        } else {
            // The version badge shows only for files in the recent-browse list with a version
            // above 1, e.g. "3" shows v3 and "1" hides it; a non-empty version must parse as an
            // integer.
            if (!StringUtils.isEmpty(fileinfo.version)
                    && Integer.parseInt(fileinfo.version) > 1
                    && (mCurrentListType == COMMON_LIST_RECENTBROWSE)) {
                holder.version.setVisibility(View.VISIBLE);
                holder.version.setText("v" + fileinfo.version);
            } else {
                holder.version.setVisibility(View.GONE);
            }
        }

        holder.name.setText(fileinfo.getName());
        // Each branch sets visibility explicitly because recycled rows carry the previous row's
        // state.
        if (!mIsManage) {
            holder.item_select.setVisibility(View.INVISIBLE);
            holder.expand.setVisibility(View.VISIBLE);
        } else {
            holder.item_select.setVisibility(View.VISIBLE);
            holder.expand.setVisibility(View.INVISIBLE);
        }

        holder.type.setImageResource(fileinfo.iconRes());

        holder.info.setText(fileinfo.desc(mCurrentListType));

        // For images the activity then loads a preview into the same type icon view set above.
        if (FilePreviewUtil.isImageExtension(fileinfo.path)) {
            FileEntity fileEntity = FileEntity.fromFavorite(fileinfo);
            mActivity.loadImage(fileEntity, holder.type);
        }

        if (fileinfo.hasLink()) {
            holder.status.setImageResource(R.drawable.status_shared);
        } else {
            holder.status.setImageResource(R.drawable.img_none);
        }

        if (fileinfo.isLocked()) {
            holder.lock.setVisibility(View.VISIBLE);
        } else {
            holder.lock.setVisibility(View.GONE);
        }

        // For deleted entries this text replaces the description set above.
        if (fileinfo.isDeleted()) {
            holder.info.setText(R.string.file_del_move_rename);
        }

        if (fileinfo.check) {
            holder.item_select.setChecked(true);
        } else {
            holder.item_select.setChecked(false);
        }

        convertView.setBackgroundResource(R.drawable.item_bg);

        //更新图标，收藏中不显示
        holder.update_icon.setVisibility(View.GONE);

        // Keeps the low 16 bits for the permission checks, e.g. 0x12345 becomes 0x2345.
        int accessMode = 0xFFFF & fileinfo.getAccessMode();
        boolean hasDeleted = fileinfo.isDeleted();
        //删除按钮. 个人空间内的文件显示删除，公共空间内（不论是否共享）不显示删除
        if (mCurrentListType == COMMON_LIST_COLLECTION) {
            if (PermissionUtil.canDelete(accessMode) && !hasDeleted) {
                holder.delete.setEnabled(true);
            } else {
                holder.delete.setEnabled(false);
            }

            // In the collection list, entries directly under the root are not deletable unless
            // pathType is "self", whatever the permissions.
            if ("/".equals(StringUtils.getParentPath(fileinfo.path)) && !"self".equals(fileinfo.pathType)) {
                holder.delete.setEnabled(false);
            }
        } else if (mCurrentListType == COMMON_LIST_RECENTBROWSE) {
            // In recent browse, delete is enabled regardless of permissions and deleted state.
            holder.delete.setEnabled(true);
        }

        if (PermissionUtil.canDownload(accessMode) && !hasDeleted) {
            holder.download.setEnabled(true);
        } else {
            holder.download.setEnabled(false);
        }
        if ((PermissionUtil.canDownloadLink(accessMode)
                || PermissionUtil.canUploadLink(accessMode)) && !hasDeleted) {
            holder.share.setEnabled(true);
        } else {
            holder.share.setEnabled(false);
        }

        if (!fileinfo.isDir && !hasDeleted && PermissionUtil.canComment(accessMode)) {
            holder.comment.setEnabled(true);
        } else {
            holder.comment.setEnabled(false);
        }
        if (!hasDeleted && PermissionUtil.canPreview(accessMode)) {
            holder.property.setEnabled(true);
        } else {
            holder.property.setEnabled(false);
        }

        // mCurrentExpandPosition, inherited from CommonAdapter, marks the open row, which shows
        // the collapse image.
        if (mCurrentExpandPosition == position) {
            holder.expand.setImageDrawable(AppContext.getInstance().getResources().getDrawable(R.drawable.listview_collapse_img));
        } else {
            holder.expand.setImageDrawable(AppContext.getInstance().getResources().getDrawable(R.drawable.listview_expand_img));
        }

        // Comment and property share a slot; the feature constant picks which one is visible.
        if (Constants.FILE_COMMENT) {
            holder.comment.setVisibility(View.VISIBLE);
            holder.property.setVisibility(View.GONE);
        } else {
            holder.comment.setVisibility(View.GONE);
            holder.property.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private void setCollectionState(ViewHolder holder) {
        holder.collection.setText(mActivity.getString(R.string.file_attention));
        Drawable drawable = mActivity.getResources().getDrawable(R.drawable.bottom_collection_img);
        // setCompoundDrawables needs explicit bounds, set here to the drawable's minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.collection.setCompoundDrawables(null, drawable, null, null);
    }

    private void setCancelCollectionState(ViewHolder holder) {
        holder.collection.setText(mActivity.getString(R.string.file_dis_attention));
        Drawable drawable = mActivity.getResources().getDrawable(R.drawable.bottom_calcel_collection_img);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.collection.setCompoundDrawables(null, drawable, null, null);
    }

    class ViewHolder {
        public TextView name;
        public TextView info;
        public ImageView type;
        public ImageView status;
        public ImageView update_icon;
        public ImageView lock;
        public ImageView editing;
        public CheckBox item_select;
        public ImageView expand;

        public RadioButton share;
        public RadioButton collection;
        public RadioButton download;
        public RadioButton delete;
        public RadioButton comment;
        public RadioButton property;
        public TextView version;
    }

    public class CustomOnClickListener implements View.OnClickListener {
        public int mPosition;

        public CustomOnClickListener(int position) {
            super();
            mPosition = position;
        }

        @Override
        public void onClick(View v) {

        }
    }
}
