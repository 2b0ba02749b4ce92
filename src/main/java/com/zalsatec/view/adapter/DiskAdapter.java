/*
 * Backs a file list screen by holding an in-memory list of FileEntity rows and binding each one to
 * a recycled row view. Each row shows an icon, name, badges, a version tag, a comment count and
 * action buttons. The mutators (set, append, replace, remove, clear, markAllItem) only edit the
 * list and do not notify the list view, so a refresh has to be triggered separately for a change
 * to show. The public mIsManage flag and select-file mode are both read in getView and decide
 * whether a row shows its checkbox or its expand toggle. Checked state lives on the entities
 * themselves, and the selection methods count and collect it from there.
 */
package com.zalsatec.view.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalsatec.AppContext;
import com.zalsatec.Constants;
import com.zalsatec.controller.LDFragmentActivity;
import com.zalsatec.model.FileEntity;
import com.zalsatec.util.FilePreviewUtil;
import com.zalsatec.util.tools.PermissionUtil;
import com.zalsatec.util.tools.StringUtils;
import com.zalsatec.view.expandablelist.CommonAdapter;
import com.torlazo.zalsatec.R;

import java.util.ArrayList;
import java.util.List;

public class DiskAdapter extends CommonAdapter {

    /**
     * Backing list for every position the adapter reports. It is created once in the constructor
     * and refilled in place, so the list object itself is never replaced.
     */
    private ArrayList<FileEntity> data;
    private LDFragmentActivity mParent;
    /**
     * When true, getView shows the checkbox and hides the expand toggle. It is read on every bind,
     * so a change appears only after the rows are redrawn.
     */
    public boolean mIsManage = false;

    // 选择文件模式
    private boolean mToSelectFile = false;

    /**
     * 构造函数
     *
     * @param context
     */
    public DiskAdapter(LDFragmentActivity context) {
        mParent = context;
        data = new ArrayList<>();
    }

    /**
     * 更新数据
     *
     * @param datas
     */
    public void set(List<FileEntity> datas) {
        // Clears first so the contents mirror the new list exactly; a null argument leaves the
        // adapter empty rather than throwing.
        data.clear();
        if (datas != null) {
            data.addAll(datas);
        }
    }

    /**
     * 追加数据
     *
     * @param datas
     */
    public void append(List<FileEntity> datas) {
        if (datas != null) {
            data.addAll(datas);
        }
    }

    /**
     * 获取当前adapter的全部数据
     *
     * @return
     */
    public ArrayList<FileEntity> getAllItems() {
        // Returns the live backing list, not a copy, so a caller that edits it edits the adapter's
        // data directly.
        return data;
    }

    /**
     * 获取所有图片
     *
     * @return
     */
    public ArrayList<FileEntity> getPhotoItems() {
        ArrayList<FileEntity> photoData = new ArrayList<>();
        for (FileEntity f : data) {
            // Filters by the extension in path and keeps the original order of the matching
            // entries.
            if (FilePreviewUtil.isImageExtension(f.path)) {
                photoData.add(f);
            }
        }
        return photoData;
    }

    /**
     * 获取选择的数量
     *
     * @return
     */
    public int getSelectedItemCount() {
        int count = 0;
        for (FileEntity child : data) {
            // Checked state is stored on each FileEntity, so it survives rebinding;
            // getSelectedItems reads the same flag.
            if (child.checked) {
                count++;
            }
        }
        return count;
    }

    /**
     * 全选或取消全选
     *
     * @param flag
     */
    public void markAllItem(boolean flag) {
        for (FileEntity child : data) {
            child.checked = flag;
        }
    }

    /**
     * 清空当前列表的全部数据
     */
    public void clear() {
        data.clear();
    }

    /**
     * 刷新某个对象
     *
     * @param oldFile
     * @param newFile
     */
    public void replace(FileEntity oldFile, FileEntity newFile) {
        int size = data.size();

        // Matches by path, not object identity. Only the first entry with that path is swapped,
        // and it keeps its position.
        for (int i = 0; i < size; i++) {
            FileEntity f = data.get(i);
            if (f.path.equals(oldFile.path)) {
                data.remove(i);
                data.add(i, newFile);
                // The break also keeps the cached size valid, since the list is edited inside the
                // loop.
                break;
            }
        }
    }

    /**
     * 移除指定的文件
     *
     * @param files
     */
    public void remove(List<FileEntity> files) {
        for (FileEntity file : files) {
            // Size is re-read for each file because every earlier removal shrinks the list.
            int size = data.size();
            for (int i = 0; i < size; i++) {
                FileEntity f = data.get(i);
                if (f.path.equals(file.path)) {
                    data.remove(i);
                    // Leaving the inner loop right after the removal stops it from indexing past
                    // the shortened list. Only the first entry per path is removed, so duplicates
                    // need repeated entries in files.
                    break;
                }
            }
        }
    }

    /**
     * 进入选择文件模式
     *
     * @param selectType
     */
    public void setSelectFileType(int selectType) {
        // The selectType argument is not stored. The only effect is turning on select-file mode,
        // which nothing in this class switches back off.
        mToSelectFile = true;
    }

    public ArrayList<FileEntity> getSelectedItems() {
        ArrayList<FileEntity> checkedData = new ArrayList<FileEntity>();
        for (FileEntity f : data) {
            if (f.checked) {
                checkedData.add(f);
            }
        }

        return checkedData;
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
        // Ids are just positions, so they change whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileEntity file = (FileEntity) getItem(position);
        ViewHolder holder = null;
        // Inflates and looks up child views only for a fresh row; recycled rows reuse the
        // ViewHolder stored in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mParent, R.layout.layout_disk_item, null);
            holder.icon = (ImageView) convertView.findViewById(com.lm.artifex.mupdfdemo.R.id.icon);
            holder.link = (ImageView) convertView.findViewById(R.id.link);
            holder.lock = (ImageView) convertView.findViewById(R.id.icon_lock);
            holder.editing = (ImageView) convertView.findViewById(R.id.icon_editing);

            holder.comment = (ImageView) convertView.findViewById(R.id.icon_comment);
            holder.commentNum = (TextView) convertView.findViewById(R.id.count_comment);
            holder.name = (TextView) convertView.findViewById(com.lm.artifex.mupdfdemo.R.id.name);
            holder.info = (TextView) convertView.findViewById(R.id.info);
            holder.check = (CheckBox) convertView.findViewById(R.id.checkBox);
            holder.expand = (ImageView) convertView.findViewById(R.id.expandable_toggle_button);
            holder.share = (RadioButton) convertView.findViewById(R.id.folder_show_bottom_share);
            holder.collection = (RadioButton) convertView.findViewById(R.id.folder_show_bottom_collection);
            holder.download = (RadioButton) convertView.findViewById(R.id.folder_show_bottom_download);
            holder.more = (RadioButton) convertView.findViewById(R.id.folder_show_bottom_more);
            holder.expandable = (LinearLayout) convertView.findViewById(R.id.expandable);
            holder.version = (TextView) convertView.findViewById(R.id.tv_version);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every visibility below is set in both branches because a recycled row keeps whatever the
        // previous file left on it.
        if (file.isDir) {
            holder.version.setVisibility(View.GONE);
        } else {
            // The version tag appears only for files with a numeric version above 1: "3" shows
            // "v3", while "1" or an empty value hides it. A non-numeric value makes parseInt throw
            // NumberFormatException.
            if (!StringUtils.isEmpty(file.version) && Integer.parseInt(file.version) > 1) {
                holder.version.setVisibility(View.VISIBLE);
                holder.version.setText("v" + file.version);
            } else {
                holder.version.setVisibility(View.GONE);
            }

        }

        // Resets to the type icon on each bind so a recycled row does not keep another file's
        // picture. Image files then hand the view to the activity's loadImage.
        holder.icon.setImageResource(file.icon());
        if (FilePreviewUtil.isImageExtension(file.path)) {
            mParent.loadImage(file, holder.icon);
        }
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
        if (file.isBeingEdited) {
            holder.editing.setVisibility(View.VISIBLE);
        } else {
            holder.editing.setVisibility(View.GONE);
        }
        // Counts are capped for display: 0 or less hides the badge, 57 shows "57", and 100 or more
        // shows "99+".
        if (file.commentNum <= 0) {
            holder.comment.setVisibility(View.GONE);
            holder.commentNum.setVisibility(View.GONE);
        } else if (file.commentNum < 100) {
            holder.comment.setVisibility(View.VISIBLE);
            holder.commentNum.setVisibility(View.VISIBLE);
            holder.commentNum.setText("" + file.commentNum);
        } else {
            holder.comment.setVisibility(View.VISIBLE);
            holder.commentNum.setVisibility(View.VISIBLE);
            holder.commentNum.setText("99+");
        }
        holder.name.setText(file.name);
        if (file.isDir) {
            holder.info.setVisibility(View.GONE);
        } else {
            holder.info.setVisibility(View.VISIBLE);
            holder.info.setText(file.getDesc());
        }
        // INVISIBLE rather than GONE keeps the hidden control's space, so the row layout does not
        // shift when management mode toggles.
        if (!mIsManage) {
            holder.check.setVisibility(View.INVISIBLE);
            holder.expand.setVisibility(View.VISIBLE);
        } else {
            holder.check.setVisibility(View.VISIBLE);
            holder.expand.setVisibility(View.INVISIBLE);
        }

        // mCurrentExpandPosition is inherited state. Only the row at that position shows the
        // collapse image; all others show the expand image.
        if (mCurrentExpandPosition == position) {
            holder.expand.setImageDrawable(AppContext.getInstance().getResources()
                    .getDrawable(R.drawable.listview_collapse_img));
        } else {
            holder.expand.setImageDrawable(AppContext.getInstance().getResources()
                    .getDrawable(R.drawable.listview_expand_img));
        }

        holder.check.setChecked(file.checked);
        // Runs after the manage-mode branch, so select-file mode overrides it and removes the
        // toggle entirely.
        if (mToSelectFile) {
            holder.expand.setVisibility(View.GONE);
        }

        // ANDing with 65535 keeps only the low 16 bits of the file's accessMode before the
        // download check.
        int accessMode = 65535;
        if (PermissionUtil.canDownload(accessMode & file.accessMode)) {
            // 下载权限
            holder.download.setEnabled(true);
        } else {
            holder.download.setEnabled(false);
        }

        // Share is enabled if the file allows either kind of link.
        if (file.canUpLink() || file.canDownLink()) {
            holder.share.setEnabled(true);
        } else {
            holder.share.setEnabled(false);
        }

        holder.collection.setEnabled(true);
        // With the flag off, the collection button's text and icon are left as they already are in
        // the view.
        if (Constants.ONLINE_COLLECTION) {
            if (file.is_bookmark) {
                holder.collection.setText(R.string.file_dis_attention);
                Drawable topDrawable = AppContext.getInstance().getResources()
                        .getDrawable(R.drawable.bottom_calcel_collection_img);
                // setCompoundDrawables draws nothing unless bounds are set, so the drawable is
                // first sized to its minimum dimensions.
                topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
                holder.collection.setCompoundDrawables(null, topDrawable, null, null);
            } else {
                holder.collection.setText(R.string.file_attention);
                Drawable topDrawable = AppContext.getInstance().getResources()
                        .getDrawable(R.drawable.bottom_collection_img);
                topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
                holder.collection.setCompoundDrawables(null, topDrawable, null, null);
            }
        }

        return convertView;
    }

    /**
     * Caches one row's child views so that binding a recycled row skips findViewById.
     */
    public static class ViewHolder {
        public ImageView icon;
        public ImageView link;
        public TextView name;
        public ImageView expand;
        public CheckBox check;
        public TextView info;
        public ImageView lock;
        public ImageView editing;
        public ImageView comment;
        public TextView commentNum;
        public RadioButton share;
        public RadioButton collection;
        public RadioButton download;
        public RadioButton more;
        public LinearLayout expandable;
        public TextView version;
    }

}
