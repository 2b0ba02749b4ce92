/*
 * Grid adapter that shows each ShareAppInfo in the given list as an icon and a name. The list is
 * kept as passed, so changes the caller makes to it appear on the next refresh. Rows are recycled
 * through a ViewHolder kept in each view's tag.
 */
package com.zalsatec.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsatec.model.ShareAppInfo;
import com.torlazo.zalsatec.R;

import java.util.List;

/**
 * 选择分享方式
 */
public class ChoseShareWayGridAdapter extends BaseAdapter {
    /**
     * Backing list assigned as passed; the adapter reads it but never modifies it.
     */
    List<ShareAppInfo> loadList = null;
    private LayoutInflater inflater;
    private Context context;

    public ChoseShareWayGridAdapter(Context context,
                                    List<ShareAppInfo> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.loadList = list;
    }

    @Override
    public int getCount() {
        return loadList.size();
    }

    @Override
    public Object getItem(int position) {
        return loadList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids change when the list changes.
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareAppInfo bean = loadList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the parent grid does not apply layout params from the
            // item's root.
            convertView = inflater.inflate(R.layout.chose_share_way_grid_item, null);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Views are looked up on every call, including for recycled rows, and stored in the holder
        // before binding.
        holder.share_item_icon = (ImageView) convertView.findViewById(R.id.share_item_icon);
        holder.share_item_name = (TextView) convertView.findViewById(R.id.share_item_name);
        holder.share_item_name.setText(bean.getAppName());
        holder.share_item_icon.setImageDrawable(bean.getAppIcon());
        return convertView;
    }

    class ViewHolder {
        ImageView share_item_icon;
        TextView share_item_name;
    }
}
