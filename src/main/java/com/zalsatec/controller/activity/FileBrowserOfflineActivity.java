/*
 * Shows the files in the local download folder for one remote folder, and lets the user walk down
 * into sub-folders and back up to the starting one. mPath tracks the remote path of the shown
 * folder. load maps that path onto disk, refills mFiles, and refreshes the list adapter and the
 * title. A tap on a folder changes mPath and reloads, and back reverses that until the start is
 * reached. A tap on a file picks one of three ways to open it.
 */
package com.zalsatec.controller.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsatec.AppContext;
import com.zalsatec.controller.helper.FilePreviewHelper;
import com.zalsatec.model.FileEntity;
import com.zalsatec.util.FilePreviewUtil;
import com.zalsatec.util.Storage;
import com.zalsatec.util.Utils;
import com.zalsatec.util.tools.Params;
import com.zalsatec.util.tools.StringUtils;
import com.torlazo.zalsatec.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Browses the downloaded copy of a remote folder ("path" in space "pathType") on the local disk
 * only: folders open in place, files open as the offline list of the collection tab opens them.
 */
public class FileBrowserOfflineActivity extends Activity implements AdapterView.OnItemClickListener {
    private String mPathType;
    /**
     * Starting remote path; back leaves the activity only when mPath is back at it.
     */
    private String mTopPath;
    // Remote path of the folder shown.
    private String mPath;
    private final List<File> mFiles = new ArrayList<>();
    private BaseAdapter mAdapter;
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_files_offline);
        mPathType = getIntent().getStringExtra("pathType");
        mTopPath = mPath = getIntent().getStringExtra("path");
        mTitle = (TextView) findViewById(R.id.title);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ListView listView = (ListView) findViewById(R.id.files_list);
        listView.setEmptyView(findViewById(R.id.empty_view));
        listView.setOnItemClickListener(this);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mFiles.size();
            }

            @Override
            public Object getItem(int position) {
                return mFiles.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = View.inflate(FileBrowserOfflineActivity.this, R.layout.layout_offline_browse_item, null);
                }
                // Folders show no details; files show their size and last-modified time.
                File f = mFiles.get(position);
                ((ImageView) view.findViewById(R.id.icon)).setImageResource(f.isDirectory() ? R.drawable.img_folder
                        : Utils.getRes(f.getName()));
                ((TextView) view.findViewById(R.id.name)).setText(f.getName());
                ((TextView) view.findViewById(R.id.info)).setText(f.isDirectory() ? ""
                        : Storage.toUnit(f.length()) + "    " + StringUtils.getFileLastModifiedTime(f.lastModified()));
                return view;
            }
        };
        listView.setAdapter(mAdapter);
        load();
    }

    /**
     * Lists the shown folder, sub-folders first, each group by name.
     */
    private void load() {
        mFiles.clear();
        // The disk folder is the download position, a slash, the space and the remote path joined
        // as they are: position /sdcard/dl, space x and path /docs give /sdcard/dl/x/docs. A
        // missing folder makes listFiles return null, which leaves the list empty and the empty
        // view shown.
        File[] files = new File(Params.getInstance().getDownloadPosition(AppContext.userId) + "/" + mPathType + mPath).listFiles();
        if (files != null) {
            mFiles.addAll(Arrays.asList(files));
            Collections.sort(mFiles, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
        }
        mTitle.setText(StringUtils.extractFilename(mPath));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = mFiles.get(position);
        // Remote path of the tapped entry: /docs and a.pdf give /docs/a.pdf, and a root of / gives
        // /a.pdf without a doubled slash.
        String path = (mPath.endsWith("/") ? mPath : mPath + "/") + file.getName();
        if (file.isDirectory()) {
            mPath = path;
            load();
        } else if (!FilePreviewUtil.isFileAssoc(this, file.getPath())) {
            Toast.makeText(this, R.string.file_format_not_support, Toast.LENGTH_SHORT).show();
        } else if (FilePreviewUtil.isSupportedExtension(file.getName())) {
            // Supported types open through the online previewer, with a FileEntity built from the
            // remote path, the space and the local size; compute is called only after those fields
            // are set.
            FileEntity entity = new FileEntity();
            entity.path = path;
            entity.pathType = mPathType;
            entity.bytes = file.length();
            entity.accessMode = 5;
            entity.compute();
            FilePreviewHelper.openOnline(this, entity, true);
        } else {
            // Any other file opens from its local copy.
            FilePreviewHelper.openFileOnLocal(this, file);
        }
    }

    @Override
    public void onBackPressed() {
        if (mPath.equals(mTopPath)) {
            super.onBackPressed();
        } else {
            // Goes up one remote level and lists it again.
            mPath = StringUtils.getParentPath(mPath);
            load();
        }
    }
}
