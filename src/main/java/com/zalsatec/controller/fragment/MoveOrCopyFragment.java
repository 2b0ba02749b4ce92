/*
 * Lets the user browse folders to pick the target of a move or copy, and create new folders there.
 * onAttach reads the folder to show from the fragment arguments. onCreate then requests that
 * folder's metadata through AsyncOperationEngine, and the result replaces mListFile, the same list
 * the adapter renders. Tapping a directory sets the host MoveOrCopyPositionActivity's confirm and
 * create-folder buttons from that directory's permissions, then pushes a fragment for it through
 * mbtnListener. One progress dialog covers both listing and folder creation, and a generation
 * counter discards results of requests that were cancelled or superseded.
 */
package com.zalsatec.controller.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsatec.AppContext;
import com.zalsatec.async.engine.AsyncOperationEngine;
import com.zalsatec.async.operation.remote.CreatDirAO;
import com.zalsatec.async.operation.remote.RetrieveMetadataAO;
import com.zalsatec.controller.BaseFragment;
import com.zalsatec.controller.activity.MoveOrCopyPositionActivity;
import com.zalsatec.model.FileEntity;
import com.zalsatec.util.tools.Params;
import com.zalsatec.util.tools.Tools;
import com.zalsatec.view.dialog.DiskCustomDialog;
import com.loopj.android.http.RequestHandler;
import com.torlazo.zalsatec.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings("static-access")
public class MoveOrCopyFragment extends BaseFragment {

    private static final String TAG = "ZalsaTec:MoveOrCopyFragment";
    private String mPath = null;
    private String mPathType = null;
    /**
     * Folder being listed; when null, the location is described only by mPath and mPathType.
     */
    private FileEntity mFolder = null;
    private ListView choseListView = null;
    private RelativeLayout current_folder_null = null;
    public ChoseListViewAdapter choseListViewAdapter = null;
    /**
     * The adapter holds this same list by reference, so whatever is put here is what the list
     * shows after notifyDataSetChanged.
     */
    private List<FileEntity> mListFile = new ArrayList<FileEntity>();
    private Dialog mProgress;
    private Params mParams = Params.getInstance();
    private RequestHandler requestHandle;
    /**
     * Incremented for every metadata request and on progress cancel; a result is applied only if
     * the number it captured still matches, e.g. request 1 is ignored once a cancel has moved the
     * counter to 2.
     */
    private int mRetrieveGeneration = 0;
    private LayoutInflater inflater = null;

    /**
     * Packs the arguments that onAttach reads back; pathType and folderinfo drive the listing.
     */
    public static MoveOrCopyFragment newInstance(int position, String path, FileEntity folder) {
        MoveOrCopyFragment f = new MoveOrCopyFragment();
        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", position);
        args.putString("pathType", path);
        args.putSerializable("folderinfo", folder);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        Bundle bundle = getArguments();
        if (bundle == null) {
            Log.e(TAG, "No Arguments to init Move or Copy fragment!");
        }
        mFolder = (FileEntity) getArguments().getSerializable("folderinfo");
        // Without a folder entity the fragment lists the root path "/".
        if (mFolder == null) {
            mPath = "/";
        } else {
            mPath = mFolder.path;
        }
        mPathType = getArguments().getString("pathType");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Net status 3 means no connection
        if (Tools.getNetStatus(context) != Tools.NET_STATUS_NONE) {
            retrieveMetadata(true);
        } else {
            Tools.showDiskDialog(context, getString(R.string.info), getString(R.string.error_catch));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.chose_move_or_copy_fragment, container, false);
        choseListView = (ListView) view.findViewById(R.id.chose_position_listview);
        current_folder_null = (RelativeLayout) view.findViewById(R.id.current_folder_null);

        // Creates the adapter that the metadata result callback notifies, so it has to exist
        // before that result arrives.
        setChoseListViewListener();
        mProgress = new Dialog(getActivity(), R.style.noback_dialog);
        mProgress.setContentView(R.layout.loading_dialog_content_view);
        mProgress.setOwnerActivity(getActivity());
        mProgress.setCancelable(true);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Bumping the generation makes the outstanding metadata result be dropped when it
                // comes back, then requestHandle is cancelled if it is still running.
                mRetrieveGeneration++;
                if (requestHandle != null && !requestHandle.isCancelled() && !requestHandle.isFinished()) {
                    requestHandle.cancel(true);
                }
            }
        });
        return view;
    }

    //设置点击事件监听器
    private void setChoseListViewListener() {
        // Every tap first re-enables the confirm button in black and shows the create-folder
        // button. Only for directories are they then narrowed by canUpload and canCreateDir and
        // the folder opened, so tapping a plain file leaves both enabled.
        choseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                MoveOrCopyPositionActivity MoveOrCopyPositionActivity = (MoveOrCopyPositionActivity) getActivity();
                MoveOrCopyPositionActivity.sure.setEnabled(true);
                MoveOrCopyPositionActivity.sure.setTextColor(Color.BLACK);
                MoveOrCopyPositionActivity.sure.setVisibility(View.VISIBLE);
                MoveOrCopyPositionActivity.mCreateFolder.setVisibility(View.VISIBLE);
                // Reads mListFile directly by position because the adapter's getItem returns null.
                FileEntity file = mListFile.get(position);
                if (file.isDir) {
                    if (!file.canUpload()) {
                        MoveOrCopyPositionActivity.sure.setEnabled(false);
                        MoveOrCopyPositionActivity.sure.setTextColor(Color.GRAY);
                    }
                    if (!file.canCreateDir()) {
                        MoveOrCopyPositionActivity.mCreateFolder.setVisibility(View.INVISIBLE);
                    }
                    // Opening a directory needs a connection; offline only a toast is shown and
                    // the current folder stays.
                    if (Tools.getNetStatus(context) != Tools.NET_STATUS_NONE) {
                        mbtnListener.addFragmentToStack(file);
                    } else
                        Toast.makeText(context, R.string.error_catch, Toast.LENGTH_LONG).show();
                }

            }
        });
        choseListViewAdapter = new ChoseListViewAdapter(context, mListFile);
        choseListView.setAdapter(choseListViewAdapter);

    }

    /**
     * Asks for a folder name and, if checkfolderNameRegular accepts the trimmed name, creates it
     * under the folder being listed.
     */
    protected void ShowCreateFileDialog() {

        final View dialog = (View) inflater.inflate(R.layout.disk_create_folder_dialog, null, false);
        final EditText folder_name = (EditText) dialog.findViewById(R.id.folder_name);
        DiskCustomDialog alert = new DiskCustomDialog.Builder(context).setTitle(R.string.disk_title_new).setContentView(dialog).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                String folderName = folder_name.getText().toString().trim();

                if (checkfolderNameRegular(folderName, true)) {
                    // With no folder entity the parent is looked up by mPath and mPathType; if
                    // that lookup returns null the dialog closes without creating anything.
                    if (mFolder != null) {
                        createDir(mFolder, folderName);
                    } else {
                        FileEntity folder = FileEntity.select(mPath, mPathType);
                        if (folder != null) {
                            createDir(folder, folderName);
                        }
                    }

                }

            }
        }).create();
        // SOFT_INPUT_STATE_VISIBLE | SOFT_INPUT_ADJUST_UNSPECIFIED
        alert.getWindow().setSoftInputMode(5);
        alert.show();

    }

    /**
     * Shows the progress dialog and submits the create request; the callback dismisses the dialog
     * before acting on the status.
     */
    public void createDir(FileEntity parentDir, String dirname) {
        CreatDirAO creatDirAo = new CreatDirAO(parentDir, dirname, new CreatDirAO.OnCreateDirResult() {

            @Override
            public void onCreateDirResult(int statusCode, JSONObject createResult) {
                dismissProgress();
                // On success the new entry is stored locally and appended so it appears at once,
                // then the whole listing is reloaded, which replaces mListFile with the server's
                // view.
                if (statusCode == 200) {
                    FileEntity file = FileEntity.fromJson(createResult);
                    file.compute();
                    file.saveOrUpdate();
                    choseListViewAdapter.append(file);
                    choseListViewAdapter.notifyDataSetChanged();
                    retrieveMetadata(true);
                } else {
                    if (createResult != null) {
                        String code = createResult.optString("code");
                        String message = createResult.optString("message");
                        // Duration 0 is Toast.LENGTH_SHORT.
                        Toast.makeText(context, message, 0).show();
                        // A name clash reopens the name dialog so another name can be entered;
                        // other failures only show the message, and a null body shows nothing.
                        if (code.equals("target name exists")) {
                            ShowCreateFileDialog();
                        }
                    }
                }
            }
        });
        showProgress();
        AsyncOperationEngine.submitOperation(creatDirAo);
    }

    /**
     * Requests the current folder's listing and applies it only if no newer request or cancel
     * happened meanwhile. clear true replaces the list and false appends to it; every call in this
     * file passes true.
     */
    final void retrieveMetadata(final boolean clear) {
        showProgress();
        final int generation = ++mRetrieveGeneration;
        int pageNo = -1, pageSize = -1;
        final String sort = mParams.getSort(AppContext.userId);
        final String orderBy = mParams.getOrderBy(AppContext.userId);
        RetrieveMetadataAO.OnRetrieveMetadataResult onRetrieveMetadataResult =
                new RetrieveMetadataAO.OnRetrieveMetadataResult() {

                    @Override
                    public void onRetrieveMetadataResult(int statusCode,
                                                         List<FileEntity> files) {
                        if (generation != mRetrieveGeneration) {
                            return;
                        }
                        // The first entry is the folder itself
                        List<FileEntity> listFolder = files.subList(1, files.size());
                        // subList(1, size) relies on the response holding at least that folder
                        // entry; a response of the folder plus three children leaves three rows.
                        if (clear) {
                            mListFile.clear();
                            mListFile.addAll(listFolder);
                        } else {
                            mListFile.addAll(listFolder);
                        }
                        choseListViewAdapter.notifyDataSetChanged();
                        dismissProgress();
                        // Set once data has loaded, so the empty placeholder appears only after a
                        // real listing comes back empty.
                        choseListView.setEmptyView(current_folder_null);
                    }
                };
        RetrieveMetadataAO retrieveMetadataAO;
        // A known folder entity is listed directly; otherwise the request is built from the path
        // and its type.
        if (mFolder == null) {
            retrieveMetadataAO = new RetrieveMetadataAO(mPath, mPathType, pageNo,
                    pageSize, sort, orderBy, true, onRetrieveMetadataResult);
        } else {
            retrieveMetadataAO = new RetrieveMetadataAO(mFolder, pageNo,
                    pageSize, sort, orderBy, true, onRetrieveMetadataResult);
        }
        AsyncOperationEngine.submitOperation(retrieveMetadataAO);
    }

    /**
     * Renders FileEntity rows from the list passed in, which is mListFile itself, so append and
     * the fragment's own changes touch the same list.
     */
    public class ChoseListViewAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<FileEntity> listFiles = null;

        class ViewHolder {
            public ImageView icon;
            public TextView name;
            public TextView info;
            public ImageView link;
            public ImageView lock;
            public CheckBox check;
        }

        public ChoseListViewAdapter(Context context, List<FileEntity> listFiles) {
            this.mInflater = LayoutInflater.from(context);
            this.listFiles = listFiles;
        }

        public void append(FileEntity file) {
            listFiles.add(file);
        }

        @Override
        public int getCount() {
            return listFiles.size();
        }

        /**
         * getItem and getItemId return fixed placeholders, so callers must take entries from
         * mListFile by position.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FileEntity file = listFiles.get(position);
            ViewHolder holder;
            // Rows are recycled through ViewHolder, so each indicator below is set both ways;
            // otherwise a reused row would keep the previous entry's link or lock icon.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.layout_movecopylist_item, null);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.info = (TextView) convertView.findViewById(R.id.info);
                holder.lock = (ImageView) convertView.findViewById(R.id.icon_lock);

                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.link = (ImageView) convertView.findViewById(R.id.link);
                holder.check = (CheckBox) convertView.findViewById(R.id.checkBox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.icon.setImageResource(file.icon());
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
            holder.name.setText(file.name);
            // Directories hide the info line, files show getDesc.
            if (file.isDir) {
                holder.info.setVisibility(View.GONE);
            } else {
                holder.info.setVisibility(View.VISIBLE);
                holder.info.setText(file.getDesc());
            }
            return convertView;
        }
    }

    /**
     * Offers a retry that reloads the listing from scratch, replacing the current rows.
     */
    private void showlistLoadingFail(String error) {
        DiskCustomDialog.Builder build = new DiskCustomDialog.Builder(context);
        build.setTitle(getString(R.string.error));
        build.setMessage(getString(R.string.main_list_fail));
        build.setPositiveButton(R.string.main_retry, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                retrieveMetadata(true);
            }
        });
        build.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        build.create().show();
    }

    /**
     * Both helpers check the dialog's state first, so calling them before onCreateView or twice in
     * a row has no effect.
     */
    public void showProgress() {
        if (mProgress != null && !mProgress.isShowing()) {
            mProgress.show();
        }
    }

    public void dismissProgress() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    @Override
    public void noticeFragmentCreateFolder() {
        super.noticeFragmentCreateFolder();
        ShowCreateFileDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
