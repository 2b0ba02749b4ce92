/*
 * Builds a share picker dialog whose grid lists a copy-link entry followed by the apps returned by
 * ShareActivity.getShareAppList. The Builder fills the adapter when it is constructed and records
 * the item click and settings listeners. create() then inflates the layout and wires them in.
 */
package com.zalsatec.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zalsatec.model.ShareAppInfo;
import com.zalsatec.view.adapter.ChoseShareWayGridAdapter;
import com.torlazo.zalsatec.R;
import com.zalsatec.controller.activity.ShareActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick how a link is shared: item 0 is the plain copy-link entry, the others are
 * the apps that take an ACTION_SEND of plain text. A button opens the link settings.
 */
public class ChoseShareWayDialog extends Dialog {

    /**
     * Protected, so callers obtain the dialog through Builder.create().
     */
    protected ChoseShareWayDialog(Context context) {
        super(context, R.style.dialog);
    }

    public static class Builder {
        private Context context;
        private AdapterView.OnItemClickListener mItemClickListener;
        private View.OnClickListener mSettingListener;
        /**
         * Public, so callers can read the entries by position; position 0 holds the copy-link
         * entry.
         */
        public ChoseShareWayGridAdapter choseShareWayGridAdapter;

        public Builder(Context context) {
            this.context = context;
            List<ShareAppInfo> apps = new ArrayList<ShareAppInfo>();
            ShareAppInfo link = new ShareAppInfo();
            link.setAppName(context.getString(R.string.copy_link));
            link.setAppIcon(context.getResources().getDrawable(R.drawable.copy_link_icon));
            apps.add(link);
            // The app list is read once here, so apps installed later appear only in a new
            // Builder.
            apps.addAll(ShareActivity.getShareAppList(context));
            choseShareWayGridAdapter = new ChoseShareWayGridAdapter(context, apps);
        }

        public Builder setGridViewOnItemClickListener(AdapterView.OnItemClickListener listener) {
            mItemClickListener = listener;
            return this;
        }

        public Builder setSettingButton(View.OnClickListener listener) {
            mSettingListener = listener;
            return this;
        }

        public ChoseShareWayDialog create(Activity activity) {
            ChoseShareWayDialog dialog = new ChoseShareWayDialog(context);
            View view = View.inflate(context, R.layout.chose_share_way, null);
            GridView grid = (GridView) view.findViewById(R.id.share_way_grid);
            grid.setAdapter(choseShareWayGridAdapter);
            // The listeners are passed as they are, so if a setter was not called the grid or
            // button gets null.
            grid.setOnItemClickListener(mItemClickListener);
            view.findViewById(R.id.share_setting).setOnClickListener(mSettingListener);
            dialog.setContentView(view);
            // The owner activity comes from the argument, while the dialog's theme and views use
            // the Builder's context.
            dialog.setOwnerActivity(activity);
            return dialog;
        }
    }
}
