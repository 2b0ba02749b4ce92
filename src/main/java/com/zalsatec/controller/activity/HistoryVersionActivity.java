/*
 * Shows the past versions of one file, passed in through the intent, and lets the user download,
 * restore or preview any of them. Each time the activity starts, initDate requests the version
 * list in the background. The JSON reply is parsed in reverse order into oldVersionLists, which
 * the adapter and both click listeners read by position. Position 0 is treated as the current
 * version throughout: it gets a label, its restore button is turned off, and preview opens it as
 * current. The view must be built in onCreate before the first request, so that the adapter exists
 * when the reply arrives.
 */
package com.zalsatec.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsatec.AppContext;
import com.zalsatec.async.engine.AsyncOperationEngine;
import com.zalsatec.async.operation.remote.GetOldVersionsAO;
import com.zalsatec.controller.helper.FileOperationHelper;
import com.zalsatec.controller.helper.FilePreviewHelper;
import com.zalsatec.controller.helper.PhotoPreviewHelper;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.OldVersionInfo;
import com.zalsatec.util.FilePreviewUtil;
import com.zalsatec.util.image.ImageLoader;
import com.zalsatec.util.tools.Params;
import com.zalsatec.view.expandablelist.ActionSlideExpandableListView;
import com.zalsatec.view.expandablelist.CommonAdapter;
import com.torlazo.zalsatec.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryVersionActivity extends FragmentActivity {

    /**
     * Replaced as a whole by each successful fetch, never edited in place. The adapter and the
     * click handlers index it directly, so index 0 is always the entry shown as the current
     * version.
     */
    private List<OldVersionInfo> oldVersionLists = new ArrayList<OldVersionInfo>();
    private HistoryVersionAdapter historyVersionAdapter;
    private FileEntity parentFile;
    private FileEntity currentFile;
    private FileOperationHelper mFileOperationHelper;
    private Params mParams;
    private AppContext mInstance;
    private ActionSlideExpandableListView mListView; //历史版本列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_history_version);
        Intent intent = getIntent();
        // Callers must supply both extras. currentFile is dereferenced at once in initView and
        // again in every fetch, while parentFile is used for permission checks and for restore and
        // preview.
        parentFile = (FileEntity) intent.getSerializableExtra("parentFile");
        currentFile = (FileEntity) intent.getSerializableExtra("currentFile");

        mFileOperationHelper = new FileOperationHelper(this, null);
        mParams = Params.getInstance();
        mInstance = AppContext.getInstance();
        // initView runs here, before onStart calls initDate, so historyVersionAdapter is already
        // set when the request callback calls notifyDataSetChanged.
        initView();
    }

    /**
     * Asks for the versions of currentFile by its path and neid. The list is refreshed only on
     * status 200; any other code leaves the old list on screen with no message. Called from
     * onStart and again after a successful restore.
     */
    private void initDate() {
        GetOldVersionsAO getOldVersionsAO = new GetOldVersionsAO(currentFile.path, currentFile.neid, new GetOldVersionsAO.OnGetOldVersionsListener() {
            @Override
            public void onGetOldVersionsResult(int statusCode, JSONObject jsonResult) {
                if (statusCode == 200) {
                    JSONArray result = jsonResult.optJSONArray("result");
                    // Swapping the field is enough, because the adapter reads oldVersionLists on
                    // every getCount and getItem call rather than keeping its own copy.
                    oldVersionLists = getOldVersionsFromJson(result);
                    historyVersionAdapter.notifyDataSetChanged();
                }
            }
        });
        AsyncOperationEngine.submitOperation(getOldVersionsAO);
    }


    private void initView() {
        ImageButton mBack;
        mBack = (ImageButton) findViewById(R.id.back);
        TextView mTitle = (TextView) findViewById(R.id.activity_title);
        mTitle.setText(R.string.oldversion);
        TextView mFileName = (TextView) findViewById(R.id.tv_file_name);
        mFileName.setText(currentFile.name);
        mListView = (ActionSlideExpandableListView) findViewById(R.id.lv_oldversion_list);
        historyVersionAdapter = new HistoryVersionAdapter();
        mListView.setAdapter(historyVersionAdapter);
        // The two ids passed after the listener pick which row buttons report clicks; position
        // indexes oldVersionLists in the same order the adapter shows.
        mListView.setItemActionListener(
                new ActionSlideExpandableListView.OnActionClickListener() {
                    @Override
                    public void onClick(View itemView, View buttonview, int position) {
                        final OldVersionInfo oldVersionInfo = oldVersionLists.get(position);
                        if (buttonview.getId() == R.id.folder_show_bottom_download) {
                            //版本文件下载
                            FileEntity file = FileEntity.fromFileEntity(currentFile);
                            file.bytes = oldVersionInfo.getBytes();//文件大小
                            file.hash = oldVersionInfo.getHash();//文件哈希值
                            file.rev = oldVersionInfo.getRev();//版本hash值
                            // substring(1) drops the first character of the version text, so that
                            // text must hold at least one character or this call throws.
                            file.version = oldVersionInfo.getVersion().substring(1);//版本
                            mFileOperationHelper.downloadPastVersionFiles(file);
                            // Resets the rows' expand state after the download starts, so the
                            // action buttons are hidden again.
                            resetAdapterItemState();
                        } else if (buttonview.getId() == R.id.folder_show_bottom_setcurrent) {
                            //设置为当前版本
                            resetAdapterItemState();
                            // Disabled while the restore runs to block repeat taps; only the
                            // success callback turns it back on.
                            buttonview.setEnabled(false);
                            // The restore names the version by its own path and rev, but uses
                            // currentFile's neid and the parent folder. On success initDate
                            // refetches, so the restored entry shows up in the list.
                            mFileOperationHelper.restoreOldVersion(parentFile, oldVersionInfo.getPath(), currentFile.neid, oldVersionInfo.getRev(), new FileOperationHelper.RestoreOldVersionListener() {
                                @Override
                                public void onRestoreOldVersionSuccess() {
                                    buttonview.setEnabled(true);
                                    initDate();
                                }
                            });
                        }
                    }
                }, R.id.folder_show_bottom_download, R.id.folder_show_bottom_setcurrent);

        // A row tap builds the same version copy as the download button. It passes the position so
        // openFile can tell the current version (0) from older ones.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OldVersionInfo oldVersionInfo = oldVersionLists.get(position);
                FileEntity file = FileEntity.fromFileEntity(currentFile);
                file.bytes = oldVersionInfo.getBytes();
                file.hash = oldVersionInfo.getHash();
                file.rev = oldVersionInfo.getRev();
                file.version = oldVersionInfo.getVersion().substring(1);
                openFile(file, position);
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Checks run in a fixed order: the per-user preview setting, then the file's own rights, where
     * either preview or download right is enough. Only then is the viewer picked by file
     * extension.
     */
    protected void openFile(FileEntity file, int position) {
        if (!mParams.isPreviewSupport(AppContext.userId)) {
            mInstance.showToast(R.string.preview_forbidden, Toast.LENGTH_SHORT);
            return;
        }
        if (!file.canPreview() && !file.canDownload()) {
            mInstance.showToast(R.string.no_permission_preivew, Toast.LENGTH_SHORT);
            return;
        }
        if (FilePreviewUtil.isImageExtension(file.path)) {
            //预览图片
            final ArrayList<FileEntity> list = new ArrayList<FileEntity>();
            list.add(file);
            // The photo viewer gets a one-item list starting at index 0, so it can only show this
            // version.
            PhotoPreviewHelper.setDisplayParams(list, 0);
            Intent intent = new Intent(this, PreviewPhotoActivity.class);
            intent.putExtra("is_pastverion_preview", true);
            // Only the top row is flagged as the current version; older rows leave the extra
            // unset.
            if (position == 0) {
                //当前版本预览图片
                intent.putExtra("is_current_version", true);
            }
            intent.putExtra("filentity_parentfile", parentFile);
            startActivity(intent);
        } else {
            // The two openOnline calls differ only in their last argument, true for the current
            // version at position 0 and false for older ones.
            if (position == 0) {
                //当前版本预览
                FilePreviewHelper.openOnline(this, parentFile, file, false, false, true, true);
            } else {
                //历史版本预览
                FilePreviewHelper.openOnline(this, parentFile, file, false, false, true, false);
            }
        }
    }

    //解析json
    private List<OldVersionInfo> getOldVersionsFromJson(JSONArray result) {
        // Walks the array from its last index to its first, so the order is reversed. For example,
        // entries [a, b, c] come back as [c, b, a], and c becomes position 0, the row shown as
        // current. Missing fields fall back to the opt defaults: 0, false, or the optString
        // default. result must not be null.
        List<OldVersionInfo> oldVersionInfos = new ArrayList<OldVersionInfo>();
        for (int i = result.length() - 1; i >= 0; --i) {
            JSONObject json = result.optJSONObject(i);
            OldVersionInfo oldVersionInfo = new OldVersionInfo();
            oldVersionInfo.setBytes(json.optLong("bytes"));
            oldVersionInfo.setHash(json.optString("hash"));
            oldVersionInfo.setIs_deleted(json.optBoolean("is_deleted"));
            oldVersionInfo.setIs_dir(json.optBoolean("is_dir"));
            oldVersionInfo.setModified(json.optString("modified"));
            // The raw operation name is turned into a localized label before it is stored, so
            // getOp later returns display text, not the server value.
            oldVersionInfo.setOp(operatoin(json.optString("op")));
            oldVersionInfo.setPath(json.optString("path"));
            oldVersionInfo.setRev(json.optString("rev"));
            oldVersionInfo.setRoot(json.optString("root"));
            oldVersionInfo.setUser(json.optString("user"));
            oldVersionInfo.setVersion(json.optString("version"));
            oldVersionInfos.add(oldVersionInfo);
        }
        return oldVersionInfos;
    }

    /*
    * 操作类型转换成显示文字
    * */
    private String operatoin(String operatoin) {
        // Matching is exact and case-sensitive. Known names such as "delete" become the op_delete
        // string, and any other value, for example "copy", is returned unchanged.
        String op = operatoin;
        if (operatoin.equals("update")) {
            op = getResources().getString(R.string.op_update);
        } else if (operatoin.equals("delete")) {
            op = getResources().getString(R.string.op_delete);
        } else if (operatoin.equals("create")) {
            op = getResources().getString(R.string.op_create);
        } else if (operatoin.equals("restore")) {
            op = getResources().getString(R.string.op_restore);
        } else if (operatoin.equals("move")) {
            op = getResources().getString(R.string.op_move);
        } else if (operatoin.equals("rename")) {
            op = getResources().getString(R.string.op_rename);
        } else if (operatoin.equals("undelete")) {
            op = getResources().getString(R.string.op_undelete);
        }
        return op;
    }

    /**
     * Works through the adapter object held by the list view itself, not through
     * historyVersionAdapter. Both action branches call it before or after starting their work.
     */
    public void resetAdapterItemState() {
        mListView.mAdapter.resetItemAnimationState();
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip repeated findViewById
     * calls.
     */
    class ViewHolder {
        public ImageView icon;
        public TextView modified;
        public TextView username;
        public TextView userop;
        public ImageView expand;
        public RadioButton download;
        public RadioButton setcurrent;
        public TextView version;
        public TextView current;
    }

    /**
     * Backed directly by the activity's oldVersionLists field, with each row's position used as
     * its id.
     */
    class HistoryVersionAdapter extends CommonAdapter {
        @Override
        public int getCount() {
            return oldVersionLists.size();
        }

        @Override
        public Object getItem(int position) {
            return oldVersionLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            OldVersionInfo oldVersionInfo = (OldVersionInfo) getItem(position);
            // A new row is inflated only when there is no recycled view to reuse; otherwise the
            // holder comes from its tag.
            if (convertView == null) {
                convertView = View.inflate(HistoryVersionActivity.this, R.layout.layout_oldversion_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(com.lm.artifex.mupdfdemo.R.id.icon);
                holder.modified = (TextView) convertView.findViewById(R.id.modified);
                holder.username = (TextView) convertView.findViewById(R.id.username);
                holder.userop = (TextView) convertView.findViewById(R.id.userop);
                holder.expand = (ImageView) convertView.findViewById(R.id.expandable_toggle_button);
                holder.download = (RadioButton) convertView.findViewById(R.id.folder_show_bottom_download);
                holder.setcurrent = (RadioButton) convertView.findViewById(R.id.folder_show_bottom_setcurrent);
                holder.version = (TextView) convertView.findViewById(R.id.tv_version);
                holder.current = (TextView) convertView.findViewById(R.id.tv_current);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The type icon is set first on every bind, so a recycled row never keeps the previous
            // row's image. For image files, a thumbnail for this version's hash and rev is then
            // loaded over it.
            holder.icon.setImageResource(currentFile.icon());
            if (FilePreviewUtil.isImageExtension(currentFile.path)) {
                FileEntity fileEntity = FileEntity.fromFileEntity(currentFile);
                fileEntity.bytes = oldVersionInfo.getBytes();
                fileEntity.hash = oldVersionInfo.getHash();
                fileEntity.rev = oldVersionInfo.getRev();
                ImageLoader.loadImage(fileEntity, 0, holder.icon);
            }
            holder.modified.setText(oldVersionInfo.getModified());
            holder.username.setText(oldVersionInfo.getUser());
            holder.userop.setText(oldVersionInfo.getOp());
            holder.version.setText(oldVersionInfo.getVersion());
            // mCurrentExpandPosition comes from CommonAdapter; only the row at that position shows
            // the collapse image, and all others show the expand image.
            if (mCurrentExpandPosition == position) {
                holder.expand.setImageDrawable(AppContext.getInstance().getResources().getDrawable(R.drawable.listview_collapse_img));
            } else {
                holder.expand.setImageDrawable(AppContext.getInstance().getResources().getDrawable(R.drawable.listview_expand_img));
            }

            // Each button's enabled state is set on every path, because recycled rows keep
            // whatever state they had before. Restoring needs upload rights on the parent and
            // download rights on the file.
            if (!parentFile.canUpload() || !currentFile.canDownload()) {
                holder.setcurrent.setEnabled(false);
            } else {
                holder.setcurrent.setEnabled(true);
            }

            if (!currentFile.canDownload()) {
                holder.download.setEnabled(false);
            } else {
                holder.download.setEnabled(true);
            }
            // This runs after the permission checks, so the current version's restore button stays
            // off whatever the rights are.
            if (position == 0) {
                holder.current.setVisibility(View.VISIBLE);
                holder.setcurrent.setEnabled(false);
            } else {
                // INVISIBLE rather than GONE keeps the label's space, so row layouts stay aligned.
                holder.current.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetching here rather than in onCreate reloads the list each time the activity comes back
        // to the foreground.
        initDate();
    }
}
