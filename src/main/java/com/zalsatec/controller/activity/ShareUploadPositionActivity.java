/*
 * Lets the user browse a storage space's folder tree and pick an upload destination, which is
 * returned as a FileEntity extra. The PATH_TYPE extra selects the root record from local storage,
 * or from a remote RetrieveMetadataAO call when none is stored, and also sets the breadcrumb
 * title. Each folder opened through addFragmentToStack pushes a new ShareUploadPositionFragment
 * onto the back stack. onAttachFragment appends each attached fragment to mLastFragmentList as the
 * current button listener. On back, mFolder is moved to its parent found in local records, the
 * listener list is popped, and the upload and create-folder buttons are set again from that
 * folder's permissions.
 */
package com.zalsatec.controller.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentBreadCrumbs;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsatec.async.engine.AsyncOperationEngine;
import com.zalsatec.async.operation.remote.RetrieveMetadataAO;
import com.zalsatec.controller.BaseFragmentActivity;
import com.zalsatec.controller.fragment.ShareUploadPositionFragment;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.interfaces.IBtnCallListener;
import com.zalsatec.util.tools.Params;
import com.zalsatec.util.tools.StringUtils;
import com.torlazo.zalsatec.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class ShareUploadPositionActivity extends BaseFragmentActivity implements IBtnCallListener {
    private ImageView mBack = null;
    public ImageView mCreateFolder = null;
    private TextView move_or_copy_title = null;
    /**
     * Depth of the shown fragment: 0 for the root, raised by one in addFragment, and kept across
     * recreation through the "level" key.
     */
    int mStackLevel = 0;
    private Button cancel = null;
    public Button sure = null;
    private FileEntity mFolder;
    private String mPathType = null;
    /**
     * Runs parallel to the fragment back stack; onBackPressed drops the last entry and makes the
     * one before it the current listener.
     */
    public List<IBtnCallListener> mLastFragmentList = new ArrayList<IBtnCallListener>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chose_move_or_copy_position);

        mBack = (ImageView) findViewById(R.id.move_or_copy_back);
        mCreateFolder = (ImageView) findViewById(R.id.create_folder);
        move_or_copy_title = (TextView) findViewById(R.id.move_or_copy_title);
        cancel = (Button) findViewById(R.id.cancel);
        sure = (Button) findViewById(R.id.sure);
        mBack.setOnClickListener(this);
        mCreateFolder.setOnClickListener(this);
        cancel.setOnClickListener(this);
        sure.setOnClickListener(this);
        //初始化标题
        move_or_copy_title.setText(R.string.chose_upload_position);

        // This extra must be present, because the title branch below calls equals on it.
        mPathType = getIntent().getStringExtra("com.zalsatec.intent.extra.PATH_TYPE");
        mFolder = FileEntity.select("/", mPathType);

        // With no locally stored root, the buttons start visible, and the async callback hides
        // them later if the fetched root lacks the permission.
        if (mFolder == null) {
            //请求列表根节点
            requestRootFile();
        }

        if(mFolder != null && !mFolder.canUpload()) {
            sure.setVisibility(View.GONE);
        }
        if(mFolder != null && !mFolder.canCreateDir()) {
            mCreateFolder.setVisibility(View.GONE);
        }

        FragmentBreadCrumbs crumbs = (FragmentBreadCrumbs) findViewById(R.id.breadcrumbs);

        // A path type other than the four handled below leaves the breadcrumb title unset.
        crumbs.setActivity(this);

        //顶部面包屑更改名称
        if (mPathType.equals("ent")) {
            crumbs.setTitle(Params.getInstance().getCompanySpaceName(), null);
        } else if (mPathType.equals("self")) {
            crumbs.setTitle(Params.getInstance().getSelfSpaceName(), null);
        } else if (mPathType.equals("share_in")) {
            crumbs.setTitle(getString(R.string.menu_receivedshare), null);
        } else if (mPathType.equals("share_out")) {
            crumbs.setTitle(getString(R.string.menu_personalshare), null);
        }

        //打开fragment
        if (savedInstanceState == null) {
            // Only a fresh start adds the root fragment; on recreation the fragment manager
            // restores the fragments and only the level and folder come back from the bundle.
            Fragment newFragment = ShareUploadPositionFragment.newInstance(
                    mStackLevel, mPathType, null);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.simple_fragment, newFragment);
            ft.commit();
        } else {
            mStackLevel = savedInstanceState.getInt("level");
            FileEntity savedFolder = (FileEntity) savedInstanceState.getSerializable("folder");
            // Keeps the root record loaded above when no folder was saved.
            if (savedFolder != null) {
                mFolder = savedFolder;
            }
        }
    }

    private void requestRootFile() {
        RetrieveMetadataAO retrieveMetadataAO = new RetrieveMetadataAO("/",
                mPathType, 0, 0, "", "", false,
                new RetrieveMetadataAO.OnRetrieveMetadataResult() {

                    @Override
                    public void onRetrieveMetadataResult(int resultCode, List<FileEntity> modifiedMetadata) {
                        // On 200, the first returned entry is taken as the root and stored
                        // locally, so the next open finds it through FileEntity.select; other
                        // codes leave mFolder null and the buttons unchanged.
                        if (resultCode == 200) {
                            mFolder = modifiedMetadata.get(0);
                            mFolder.saveOrUpdate();
                        }
                        if(mFolder != null && !mFolder.canUpload()) {
                            sure.setVisibility(View.GONE);
                        }
                        if(mFolder != null && !mFolder.canCreateDir()) {
                            mCreateFolder.setVisibility(View.GONE);
                        }
                    }
                });
        AsyncOperationEngine.submitOperation(retrieveMetadataAO);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save current instance state
        outState.putInt("level", mStackLevel);
        outState.putSerializable("folder", mFolder);

    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // A fragment that does not implement IBtnCallListener throws ClassCastException, which is
        // swallowed, so that fragment is neither recorded nor made the onClick target.
        try {
            mBtnCallListener = (IBtnCallListener)fragment;
            mLastFragmentList.add(mBtnCallListener);
        } catch (Exception e) {
        }

        super.onAttachFragment(fragment);
    }

    @Override
    public void addFragmentToStack(String currentDirPath) {

    }

    @Override
    public void addFragmentToStack(FileEntity currentDirPath) {
        // Called when a folder is opened; mFolder must follow the shown folder because "sure"
        // returns it and onBackPressed walks up from it.
        mFolder = currentDirPath;
        addFragment(currentDirPath);
    }

    @Override
    public void noticeFragmentCreateFolder() {

    }

    @Override
    public void transferCurrentDirAllFile(List<Map<String, Object>> physicalFilesInfos) {

    }

    @Override
    public void transferUploadTask(Map<String, Object> fileItem, boolean selected) {

    }

    public void addFragment(FileEntity currentDirPath) {
        // For example, opening a folder from the root makes this level 1, and opening a subfolder
        // of it makes level 2.
        mStackLevel++;
        // Instantiate a new fragment.
        Fragment newFragment = ShareUploadPositionFragment
                .newInstance(mStackLevel, mPathType, currentDirPath);
        // Add the fragment to the activity, pushing this transaction
        // on to the back stack.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        String currentDirName = "";
        if (currentDirPath != null) {
            currentDirName = StringUtils.extractFilename(currentDirPath.path);
        }
        // The breadcrumb shows the name taken from the folder path, or an empty title for a null
        // folder.
        ft.setBreadCrumbTitle(currentDirName);
        ft.replace(R.id.simple_fragment, newFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Putting each folder on the back stack is what lets onBackPressed count entries and lets
        // super.onBackPressed return to the parent.
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_folder:
                // Handled by the most recently attached listener, which should be the fragment
                // currently on screen.
                mBtnCallListener.noticeFragmentCreateFolder();
                break;
            case R.id.move_or_copy_back:
                setResult(Activity.RESULT_CANCELED, new Intent());
                finish();
                break;
            case R.id.cancel:
                setResult(Activity.RESULT_CANCELED, new Intent());
                finish();
                break;
            case R.id.sure:
                Intent destinationIntent = new Intent();
                // The chosen folder travels in this extra; the result code is RESULT_CANCELED
                // here, the same as in the other two exits.
                destinationIntent.putExtra("com.zalsatec.intent.extra.SHARE_TYPE_DESTINATION",
                        mFolder);
                setResult(Activity.RESULT_CANCELED, destinationIntent);
                finish();
                break;

        }
    }


    @Override
    public void onBackPressed() {
        // Restores the default button states before they are set again for the parent folder
        // below.
        sure.setEnabled(true);
        sure.setTextColor(Color.BLACK);
        mCreateFolder.setVisibility(View.VISIBLE);
        FragmentManager fm = getSupportFragmentManager();
        int numEntries = fm.getBackStackEntryCount();
        // At the root nothing is left to pop, so super.onBackPressed closes the activity with this
        // cancelled result.
        if (numEntries == 0) {
            Intent intent = new Intent(context, ChoseShareFileSpaceActivity.class);
            setResult(Activity.RESULT_CANCELED, intent);
        } else if (mFolder != null) {
            // Looks up the parent by mFolder.parent within the same path type. A single match is
            // taken directly; several matches are narrowed to the one whose first 100 children,
            // sorted by name, include mFolder's neid.
            List<FileEntity> files = FileEntity.selectList(mFolder.parent, mFolder.pathType);
            if (files.size() == 1) {
                mFolder = files.get(0);
                // Drops the leaving fragment's listener so that create-folder goes to the parent
                // fragment again.
                mLastFragmentList.remove(mLastFragmentList.size()-1);
                mBtnCallListener = mLastFragmentList.get(mLastFragmentList.size()-1);
            } else if (files.size() > 1) {
                for (FileEntity file: files) {
                    List<FileEntity> children = FileEntity.selectChildren(file, FileEntity.sSortNameASC, 0, 100);
                    for (FileEntity child: children) {
                        if (child.neid == mFolder.neid) {
                            mFolder = file;
                            mLastFragmentList.remove(mLastFragmentList.size()-1);
                            mBtnCallListener = mLastFragmentList.get(mLastFragmentList.size()-1);
                        }
                    }
                }
            }

            // At the root the button is hidden outright; deeper folders only grey it out, which
            // keeps the layout stable.
            if(!mFolder.canUpload()) {
                if("/".equals(mFolder.path)) {
                    sure.setVisibility(View.GONE);
                } else {
                    sure.setEnabled(false);
                    sure.setTextColor(Color.GRAY);
                }
            }
            if(!mFolder.canCreateDir()) {
                mCreateFolder.setVisibility(View.INVISIBLE);
            }
        }

        // Pops the top fragment, or closes the activity when the back stack is empty.
        super.onBackPressed();
    }

}
