/*
 * Builds read-only property dialogs for a FileEntity. Each method inflates its own layout, copies
 * the entity's fields into the TextViews and shows the result in a DiskCustomDialog titled for a
 * file or a folder. The only state is the Context passed to the constructor, which is used for
 * inflation, string lookup and the dialog builder.
 */
package com.zalsatec.controller.helper;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalsatec.model.FileEntity;
import com.zalsatec.util.Storage;
import com.zalsatec.view.dialog.DiskCustomDialog;
import com.torlazo.zalsatec.R;

public class FilePropertyHelper
{
    private Context mContext;

    public FilePropertyHelper(Context context)
    {
        mContext = context;
    }

    /**
     * File variant: fills name, path, size, version and modification time, then shows the dialog
     * right away.
     */
    public void ShowFilePropertyDialog(FileEntity fileInfo)
    {
        View view = View.inflate(mContext, R.layout.file_property, null);
        TextView file_name = (TextView) view.findViewById(R.id.property_name);
        TextView file_path = (TextView) view.findViewById(R.id.property_path);
        TextView file_size = (TextView) view.findViewById(R.id.property_size);
        TextView file_version = (TextView) view
                .findViewById(R.id.property_version);
        TextView file_update_time = (TextView) view
                .findViewById(R.id.property_update_time);

        file_name.setText(fileInfo.name);
        file_path.setText(fileInfo.path);
        // The size comes from the raw byte count, formatted by Storage.toUnit.
        file_size.setText(Storage.toUnit(fileInfo.bytes));
        // The version is prefixed with "v", so a version of 3 shows as "v3".
        file_version.setText("v" + fileInfo.version);
        file_update_time.setText(fileInfo.modified);

        DiskCustomDialog alert = new DiskCustomDialog.Builder(mContext)
                .setTitle(R.string.file_property)
                .setContentView(view)
                .create();
        alert.show();
    }

    public void ShowFolderPropertyDialog(FileEntity folderInfo)
    {
        View view = View.inflate(mContext, R.layout.folder_property, null);
        TextView file_name = (TextView) view.findViewById(R.id.property_name);
        TextView file_size = (TextView) view.findViewById(R.id.property_size);
        TextView file_contains = (TextView) view
                .findViewById(R.id.property_contain);
        TextView file_create_time = (TextView) view
                .findViewById(R.id.property_create_time);

        file_name.setText(folderInfo.name);

        // Unlike the file dialog, the folder size is shown from the size field as given, not
        // formatted from bytes.
        file_size.setText(folderInfo.size);
        file_create_time.setText(folderInfo.modified);

        // The dir_contains format string receives the file count first and the directory count
        // second, so its placeholders must follow that order.
        file_contains.setText(mContext.getString(R.string.dir_contains,
                folderInfo.files, folderInfo.dirs));

        DiskCustomDialog alert = new DiskCustomDialog.Builder(mContext)
                .setTitle(R.string.folder_property)
                .setContentView(view)
                .create();
        alert.show();
    }
}
