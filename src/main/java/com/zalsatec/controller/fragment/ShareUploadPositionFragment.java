/*
 * Lists the folders under a starting folder so the user can pick an upload target inside
 * ShareUploadPositionActivity. newInstance packs the arguments, and onAttach turns them into
 * mFolder, mPath and mPathType, with root "/" when no folder is given. onCreate starts
 * retrieveMetadata before the view exists, and onCreateView then builds the list, an adapter over
 * the shared mListFile, and a cancelable progress dialog. Tapping a directory updates the host's
 * confirm and create-folder buttons from that folder's permissions and asks the inherited
 * mbtnListener to open it. Each load carries a generation number, so cancelled or older loads
 * cannot overwrite the list. Folder creation posts a CreatDirAO and reloads when it succeeds.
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
import android.view.WindowManager;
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
import com.zalsatec.controller.activity.ShareUploadPositionActivity;
import com.zalsatec.model.FileEntity;
import com.zalsatec.util.tools.Params;
import com.zalsatec.util.tools.Tools;
import com.zalsatec.view.dialog.DiskCustomDialog;
import com.loopj.android.http.RequestHandler;
import com.torlazo.zalsatec.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShareUploadPositionFragment extends BaseFragment {

    private static final String TAG = "ZalsaTec:MoveOrCopyFragment";

    /**
     * Used by both loading and folder creation; cancelling it also invalidates the load in flight
     * (see onCreateView).
     */
    private Dialog mProgress;
    //目录集合初始位置
    private String mPath = null;
    /**
     * Only used together with mPath when mFolder is null, both for listing and for looking up a
     * parent in ShowCreateFileDialog.
     */
    private String mPathType = null;
    /**
     * When null, the listing is by path "/" and mPathType; otherwise by this entity.
     */
    private FileEntity mFolder = null;

    //布局
    private ListView choseListView = null;
    private RelativeLayout current_folder_null = null;
    //集合适配器对象
    public ChoseListViewAdapter choseListViewAdapter = null;
    //集合数据
    private List<FileEntity> mListFile = new ArrayList<FileEntity>();//用于展示数据的list
    /**
     * Cancelled from the progress dialog's cancel listener if it is still running.
     */
    private RequestHandler requestHandle;
    /**
     * Raised by each retrieveMetadata call and by each dialog cancel. A callback applies its
     * result only if its captured value still matches. Example: a load captures 1, the user
     * cancels so the value becomes 2, and the callback holding 1 returns without touching the
     * list.
     */
    private int mRetrieveGeneration = 0;
    /**
     * True from the start of a load until its result is applied or the dialog is cancelled.
     * onCreateView reads it to show the progress dialog that onCreate could not show.
     */
    private boolean mLoading = false;
    private Params mParams = Params.getInstance();

    /**
     * Saved in onCreateView so ShowCreateFileDialog can inflate its layout; that dialog needs the
     * view to have been created first.
     */
    private LayoutInflater inflater = null;

    /**
     * folder may be null, which means list the root of pathType. FileEntity is passed as a
     * Serializable, so the fragment receives its own copy.
     */
    public static ShareUploadPositionFragment newInstance(int num, String pathType, FileEntity folder) {
        ShareUploadPositionFragment f = new ShareUploadPositionFragment();
        Bundle args = new Bundle();
        args.putInt("num", num);
        args.putString("pathType", pathType);
        args.putSerializable("folderinfo", folder);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        Bundle bundle = getArguments();
        if (bundle == null) {
            Log.e(TAG, "No Arguments to init Move or Copy fragment!");
        }
        mFolder = (FileEntity) getArguments().getSerializable("folderinfo");
        // Without a folder the listing starts at "/"; otherwise at the folder's own path.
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
        //网络检查
        if (Tools.getNetStatus(context) != Tools.NET_STATUS_NONE) {
            retrieveMetadata(true);
        } else {
            // Offline: only an error dialog is shown; the list stays empty and no load is queued.
            Tools.showDiskDialog(context, getString(R.string.info), getString(R.string.error_catch));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.chose_move_or_copy_fragment, container, false);

        choseListView = (ListView) view.findViewById(R.id.chose_position_listview);
        current_folder_null = (RelativeLayout) view.findViewById(R.id.current_folder_null);
        setChoseListViewListener();

        mProgress = new Dialog(getActivity(), R.style.noback_dialog);
        mProgress.setContentView(R.layout.loading_dialog_content_view);
        mProgress.setOwnerActivity(getActivity());
        mProgress.setCancelable(true);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Bumping the generation makes the pending callback ignore its result, even if the
                // request has already finished on the network side.
                mRetrieveGeneration++;
                mLoading = false;
                if (requestHandle != null && !requestHandle.isCancelled() && !requestHandle.isFinished()) {
                    requestHandle.cancel(true);
                }
            }
        });
        // Shows progress for a load started in onCreate, or one still running after the view is
        // rebuilt.
        if (mLoading) {
            showProgress();
        }

        return view;
    }

    /**
     * 设置（每个条目的）列表项点击事件监听器
     */
    private void setChoseListViewListener() {
        ChoseListViewOnItemClick choseListViewOnItemClick = new ChoseListViewOnItemClick();

        choseListView.setOnItemClickListener(choseListViewOnItemClick);
        // The adapter holds the same list object as mListFile, so changes made by retrieveMetadata
        // appear after notifyDataSetChanged with no copying.
        choseListViewAdapter = new ChoseListViewAdapter(context, mListFile);
        choseListView.setAdapter(choseListViewAdapter);
    }
    //列表点击事件

    private class ChoseListViewOnItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // Every tap first resets the host's confirm button to enabled, black and visible, and
            // shows create-folder, then restricts them for the tapped folder. Tapping a plain file
            // resets the buttons and does nothing more.
            ShareUploadPositionActivity shareUploadPositionActivity = (ShareUploadPositionActivity) getActivity();
            shareUploadPositionActivity.sure.setEnabled(true);
            shareUploadPositionActivity.sure.setTextColor(Color.BLACK);
            shareUploadPositionActivity.sure.setVisibility(View.VISIBLE);
            shareUploadPositionActivity.mCreateFolder.setVisibility(View.VISIBLE);

            FileEntity file = mListFile.get(position);
            if (file.isDir) {
                if (!file.canUpload()) {
                    // A folder without upload permission can still be opened, but confirm is
                    // disabled and greyed.
                    shareUploadPositionActivity.sure.setEnabled(false);
                    shareUploadPositionActivity.sure.setTextColor(Color.GRAY);
                }
                if (!file.canCreateDir()) {
                    shareUploadPositionActivity.mCreateFolder.setVisibility(View.INVISIBLE);
                }
                if (Tools.getNetStatus(context) != Tools.NET_STATUS_NONE) {
                    // The folder is opened only when a network is present, since the new listing
                    // is fetched from the server.
                    mbtnListener.addFragmentToStack(file);
                } else {
                    Toast.makeText(context, R.string.error_catch, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * ListView适配器(动态加载数据)
     */
    public class ChoseListViewAdapter extends BaseAdapter {
        /**
         * The same list as the fragment's mListFile, so append also changes the fragment's data.
         */
        private List<FileEntity> listFiles = null;
        private LayoutInflater mInflater;

        public ChoseListViewAdapter(Context context, List<FileEntity> listFiles) {
            mInflater = LayoutInflater.from(context);//去的上下文的填充器
            this.listFiles = listFiles;
        }

        /**
         * Does not call notifyDataSetChanged; the caller must do that.
         */
        public void append(FileEntity file) {
            listFiles.add(file);
        }

        @Override
        public int getCount() {
            return listFiles.size();
        }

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
            ViewHolder holder = null;
            // Standard view-holder reuse: a row is inflated once, its child views are cached in
            // the tag, and recycled rows read them back.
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

            // Both branches set visibility because a recycled row may still show the previous
            // file's link or lock icon.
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

            // Folders show no size or description line; files show getDesc().
            if (file.isDir) {
                holder.info.setVisibility(View.GONE);
            } else {
                holder.info.setVisibility(View.VISIBLE);
                holder.info.setText(file.getDesc());
            }

            return convertView;
        }

        class ViewHolder {
            public TextView name;
            public TextView info;
            public ImageView lock;
            public ImageView icon;
            public ImageView link;
            public CheckBox check;
        }
    }

    /**
     * The folder name is trimmed, then passed to checkfolderNameRegular. The parent is mFolder, or
     * at root the locally stored entity for mPath and mPathType. If no such entity is found, OK
     * does nothing.
     */
    protected void ShowCreateFileDialog() {
        View view = inflater.inflate(R.layout.disk_create_folder_dialog, null, false);
        final EditText folder_name = (EditText) view.findViewById(R.id.folder_name);
        DiskCustomDialog alert = new DiskCustomDialog.Builder(context).setTitle(R.string.disk_title_new).setContentView(view)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String folderName = folder_name.getText().toString().trim();
                        //对文件夹名字进行正则匹配
                        if (checkfolderNameRegular(folderName, true)) {
                            if (mFolder != null) {
                                createDir(mFolder, folderName);
                            } else {
                                FileEntity select = FileEntity.select(mPath, mPathType);
                                if (select != null) {
                                    createDir(select, folderName);
                                }
                            }
                        }

                    }
                }).create();
        // Opens the keyboard together with the dialog so the name can be typed at once.
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alert.show();
    }

    /**
     * Shows progress and submits the create operation. On 200 the new entry is parsed, computed,
     * saved locally, shown at once, and then the listing is reloaded in full. On other codes with
     * a body, the server message is shown as a toast, and for "target name exists" the name dialog
     * opens again. A non-200 result with no body only closes the progress dialog.
     */
    public void createDir(FileEntity parentDir, String dirname) {
        final CreatDirAO creatDirAo = new CreatDirAO(parentDir, dirname, new CreatDirAO.OnCreateDirResult() {
            @Override
            public void onCreateDirResult(int responseCode, JSONObject result) {
                dismissProgress();
                if (responseCode == 200) {
                    FileEntity file = FileEntity.fromJson(result);
                    file.compute();
                    file.saveOrUpdate();

                    choseListViewAdapter.append(file);
                    choseListViewAdapter.notifyDataSetChanged();
                    // The reload replaces the list with the server's listing, so the appended
                    // entry is only shown until then.
                    retrieveMetadata(true);
                } else if (result != null) {
                    String code = result.optString("code");
                    String message = result.optString("message");
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    if (code.equals("target name exists")) {
                        ShowCreateFileDialog();
                    }
                }
            }
        });
        showProgress();
        AsyncOperationEngine.submitOperation(creatDirAo);
    }

    /**
     * clear=true replaces the list; false appends to it. The callback is dropped if another load
     * or a cancel happened after this call.
     */
    final void retrieveMetadata(final boolean clear) {
        mLoading = true;
        showProgress();
        // Captured by the callback; see mRetrieveGeneration.
        final int generation = ++mRetrieveGeneration;

        // The current user's saved sort settings are passed to the server call, so the listing
        // follows the same order the user chose elsewhere.
        String sort = mParams.getSort(AppContext.userId);
        String orderBy = mParams.getOrderBy(AppContext.userId);

        RetrieveMetadataAO.OnRetrieveMetadataResult onRetrieveMetadataResult = new RetrieveMetadataAO.OnRetrieveMetadataResult() {
            @Override
            public void onRetrieveMetadataResult(int statusCode, List<FileEntity> files) {
                if (generation != mRetrieveGeneration) {
                    return;
                }
                // Drops the first element of the result and keeps the rest as the entries to show.
                List<FileEntity> subFiles = files.subList(1, files.size());
                if (clear) {
                    mListFile.clear();
                    mListFile.addAll(subFiles);
                } else {
                    mListFile.addAll(subFiles);
                }
                choseListViewAdapter.notifyDataSetChanged();
                mLoading = false;
                dismissProgress();
                // The empty placeholder is attached only after a load finishes, so it does not
                // flash before data arrives.
                choseListView.setEmptyView(current_folder_null);
            }

        };

        RetrieveMetadataAO retrieveMetadataAO;
        if (mFolder == null) {
            // A root listing is addressed by path and type; a folder listing by the entity itself.
            retrieveMetadataAO = new RetrieveMetadataAO(mPath, mPathType, -1, -1, sort, orderBy, true, onRetrieveMetadataResult);
        } else {
            retrieveMetadataAO = new RetrieveMetadataAO(mFolder, -1, -1, sort, orderBy, true, onRetrieveMetadataResult);
        }
        AsyncOperationEngine.submitOperation(retrieveMetadataAO);
    }

    /**
     * Offers a retry that reloads the list with clear=true; Cancel only closes the dialog.
     */
    private void showlistLoadingFail(String msg) {

        DiskCustomDialog.Builder build = new DiskCustomDialog.Builder(context);
        build.setTitle(getString(R.string.error));

        build.setMessage(getString(R.string.main_list_fail));

        build.setPositiveButton(R.string.main_retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                retrieveMetadata(true);
            }
        });
        build.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }

        });
        build.create().show();
    }

    /**
     * The null check covers calls made before onCreateView creates the dialog, such as the one
     * from onCreate.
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
