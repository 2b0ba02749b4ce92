/*
 * Lets the user pick images and videos from the device's media store and either returns one chosen
 * path to the caller or queues the checked files as upload tasks. A cursor loader queries the
 * external files table, and each load copies the rows into plain objects. A background task keeps
 * only paths that still exist on storage and feeds them to the grid adapter in batches. Each
 * item's checked flag is the shared selection state: grid taps and the select-all box change it,
 * and the title and the upload step read it back through the adapter.
 */
package com.zalsatec.controller.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsatec.AppContext;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.model.trans.TransmissionManager;
import com.zalsatec.util.Storage;
import com.zalsatec.util.image.ImageLoader;
import com.torlazo.zalsatec.R;

import java.util.ArrayList;
import java.util.List;

public class MediaFileSelectActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Loader id; the same constant must be used by initLoader and destroyLoader so both refer to
     * one loader.
     */
    private static final int LOADER_MEDIA = 0b1111111111111;
    public static String TYPE_TO_SELECT = "type_to_select";
    /**
     * Bit flags meant to be OR-ed together; the default request is both bits, which selects images
     * and videos.
     */
    public static int SELECT_TYPE_IMAGE = 0b01;
    public static int SELECT_TYPE_VIDEO = 0b10;
    public static String TYPE_OF_CHOICE = "type_of_choice";
    /**
     * Unlike the media flags, the choice constants are compared with ==, not masked.
     */
    public static int MULTI_CHOICE = 0b1;
    public static int SINGLE_CHOICE = 0b10;
    /**
     * Passed as both the width and the height of every thumbnail request.
     */
    public static int IMAGE_SIZE = 300;
    private ImageView mBackward;
    private LinearLayout mBottomBar;
    private Button mCancel;
    private CheckBox mCheckAll;
    private int mChoiceType;
    private MediaAdapter mMediaAdapter;
    private GridView mMediaContainer;
    private String mPathType;
    private int mRemoteNeid;
    private String mRemotePath;
    private int mSelectType;
    private Button mSure;
    private TextView mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_media);
        mSelectType = getIntent().getIntExtra(TYPE_TO_SELECT, SELECT_TYPE_IMAGE | SELECT_TYPE_VIDEO);
        // mChoiceType must be read before initView, which hides the bottom bar and the select-all
        // box for single choice.
        mChoiceType = getIntent().getIntExtra(TYPE_OF_CHOICE, MULTI_CHOICE);
        initView();
        mRemotePath = getIntent().getStringExtra("remote_url");
        mPathType = getIntent().getStringExtra("path_type");
        // Falls back to -1 when the caller gives no directory id; the value is copied unchanged
        // into every upload task.
        mRemoteNeid = getIntent().getIntExtra("currentDir_neid", -1);
        // A null or empty remote path becomes the root "/", so tasks always carry a destination
        // path.
        if (TextUtils.isEmpty(mRemotePath)) {
            mRemotePath = "/";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initLoader reuses an existing loader with this id, so returning to the activity does not
        // start a second query; a cached cursor is delivered again instead.
        getLoaderManager().initLoader(LOADER_MEDIA, null, this);
        mTitle.setText(R.string.album);
    }

    @Override
    protected void onDestroy() {
        // Destroying the loader resets it, and MediaLoader.onReset then unregisters its global
        // observer.
        getLoaderManager().destroyLoader(LOADER_MEDIA);
        super.onDestroy();
    }


    private void initView() {
        mTitle = (TextView) findViewById(R.id.title);
        mCancel = (Button) findViewById(R.id.cancel);
        mSure = (Button) findViewById(R.id.sure);
        mBottomBar = (LinearLayout) findViewById(R.id.bottom_buttons_bar);
        mBackward = (ImageView) findViewById(R.id.back);
        mCheckAll = (CheckBox) findViewById(R.id.all_select);
        // INVISIBLE keeps the select-all box's layout space in the title bar, while the bottom bar
        // is removed completely with GONE.
        if (mChoiceType == SINGLE_CHOICE) {
            mBottomBar.setVisibility(View.GONE);
            mCheckAll.setVisibility(View.INVISIBLE);
        }
        // Marks every item currently in the adapter. Items added later by a new load start
        // unchecked even if the box stays ticked.
        mCheckAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMediaAdapter.markAllItem(isChecked);
                mMediaAdapter.notifyDataSetChanged();
                onItemSelected();
            }
        });
        mCancel.setOnClickListener(this);
        mSure.setOnClickListener(this);
        mBackward.setOnClickListener(this);
        mSure.setText(R.string.upload);
        mMediaContainer = (GridView) findViewById(R.id.gridView1);
        mMediaContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In single choice the tap returns the file's path under the "path" extra and
                // closes at once; in multi choice it only flips the item's checked flag.
                MediaFile mediaFile = (MediaFile) mMediaAdapter.getItem(position);
                if (mChoiceType == SINGLE_CHOICE) {
                    Intent data = new Intent();
                    data.putExtra("path", mediaFile.mPath);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    mediaFile.mChecked = !mediaFile.mChecked;
                    mMediaAdapter.notifyDataSetChanged();
                    onItemSelected();
                }
            }
        });
        mMediaAdapter = new MediaAdapter(this);
        mMediaContainer.setAdapter(mMediaAdapter);
    }

    /**
     * Recounts the checked items on every call; e.g. 3 checked items give the formatted "selected"
     * title, and 0 restores the album title.
     */
    private void onItemSelected() {
        int count = mMediaAdapter.getSelectedItemCount();
        if (0 == count) {
            mTitle.setText(R.string.album);
        } else {
            mTitle.setText(getString(R.string.selected_count_title, count));
        }
    }

    /**
     * Files that are neither image nor video get no load call and keep the placeholder set in
     * getView.
     */
    private void loadImage(MediaFile item, ImageView view) {
        if (item.isVideo()) {
            ImageLoader.loadLocalVideoThumb(item.mPath, IMAGE_SIZE, IMAGE_SIZE,
                    view);
        } else if (item.isImage()) {
            ImageLoader.loadLocalImage(item.mPath, IMAGE_SIZE, IMAGE_SIZE, view);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
            case R.id.back:
                finish();
                break;
            case R.id.sure:
                onUploadMedia();
                break;
        }
    }

    /**
     * With nothing checked, a toast is shown and the activity stays open; otherwise it finishes
     * after building the tasks.
     */
    void onUploadMedia() {
        ArrayList<TaskInfo> uploadTaskInfos = new ArrayList<TaskInfo>();
        List<MediaFile> phoneTaskInfos = mMediaAdapter.getSelectedItems();
        if (phoneTaskInfos.size() == 0) {
            Toast.makeText(this, R.string.please_select_an_file, Toast.LENGTH_SHORT).show();
            return;
        }
        FileEntity to;
        // Only the two share path types pass the directory id when resolving the destination; a
        // null mPathType fails both equals checks and takes the else branch.
        if("share_in".equals(mPathType) || "share_out".equals(mPathType)){
             to = FileEntity.select(mRemotePath, mPathType, mRemoteNeid);
        }
        else{
             to = FileEntity.select(mRemotePath, mPathType);
        }
        for (MediaFile phoneTaskInfo : phoneTaskInfos) {
            if (! phoneTaskInfo.mChecked) {
                continue;
            }

            // Each task uses the local path as its id and starts in the new state, with direction
            // U; the destination's path type, source and prefix id come from the resolved
            // FileEntity.
            TaskInfo transInfo = new TaskInfo();
            transInfo.id = phoneTaskInfo.mPath;
            transInfo.direction = TaskInfo.Direction.U.toString();
            transInfo.local_path = phoneTaskInfo.mPath;
            transInfo.remote_path = mRemotePath;
            transInfo.state = TaskInfo.State.STATE_NEW;
            transInfo.time = System.currentTimeMillis();
            transInfo.uid = AppContext.userId;
            transInfo.path_type = to.pathType;
            transInfo.from = to.from;
            transInfo.prefix_neid = to.prefix_neid;
            transInfo.neid = mRemoteNeid;
            uploadTaskInfos.add(transInfo);
        }
        // 将任务添加到传输队列中
        if (!uploadTaskInfos.isEmpty() && TransmissionManager.getInstance().isInitialized()) {
            TransmissionManager.getInstance().addTask(uploadTaskInfos);
        }

        finish();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries the shared external files table, sorted newest first by the date the media store
        // added each file.
        Uri URI = MediaStore.Files.getContentUri("external");
        String[] PROJECTION = {
                MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.MEDIA_TYPE
        };
        String SORT_ORDER = MediaStore.Video.Media.DATE_ADDED + " DESC";
        String SELECTION;
        // Example: 0b11 matches both flags and selects images OR videos; 0b01 selects images only;
        // 0b10, or any value without the image bit, falls through to videos only.
        if (0 != (mSelectType & SELECT_TYPE_IMAGE)
                && 0 != (mSelectType & SELECT_TYPE_VIDEO)) {
            SELECTION = MediaStore.Files.FileColumns.MEDIA_TYPE + " == "
                    + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                    + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + " == "
                    + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        } else if (0 != (mSelectType & SELECT_TYPE_IMAGE)) {
            SELECTION = MediaStore.Files.FileColumns.MEDIA_TYPE + " == "
                    + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        } else {
            SELECTION = MediaStore.Files.FileColumns.MEDIA_TYPE + " == "
                    + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        }
        return new MediaLoader(this, URI, PROJECTION, SELECTION, null, SORT_ORDER);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The cursor rows are copied on the UI thread, since the loader may close the cursor once
        // it is replaced. The file checks run off the UI thread and items are added to the list on
        // the UI thread. The list is cleared first in onPreExecute, so rows from an earlier load do
        // not mix with the new ones.
        ArrayList<MediaFile> rows = new ArrayList<MediaFile>();
        // The DATA column name is the same constant for images and files, so this finds the path
        // column of the files query.
        int path_col = data.getColumnIndex(MediaStore.Images.Media.DATA);
        int mediaType = data.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);
        // An empty cursor gives no rows; the task still runs, clears the grid and publishes one
        // empty batch.
        for (data.moveToFirst(); !data.isAfterLast(); data.moveToNext()) {
            rows.add(new MediaFile(data.getString(path_col), data.getInt(mediaType)));
        }
        new AsyncTask<MediaFile, MediaFile, Void>() {
            // Batch size for progress updates.
            static final int MINI_PROGRESS = 10;

            @Override
            protected void onPreExecute() {
                mMediaAdapter.clearAllItem();
            }

            @Override
            protected Void doInBackground(MediaFile... params) {
                ArrayList<MediaFile> batch = new ArrayList<MediaFile>();
                for (MediaFile file : params) {
                    if (Storage.fileExists(file.mPath)) {
                        batch.add(file);
                    }
                    // Existing files are handed over in batches of 10, so the grid refreshes at
                    // 10, 20, 30 items and so on.
                    if (batch.size() == MINI_PROGRESS) {
                        publishProgress(batch.toArray(new MediaFile[batch.size()]));
                        batch.clear();
                    }
                }
                // Hands over the remainder; e.g. 25 existing files give batches of 10, 10 and then
                // 5 here, and 20 files end with an empty batch.
                publishProgress(batch.toArray(new MediaFile[batch.size()]));
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Refreshes once more after the last batch.
                mMediaAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onProgressUpdate(MediaFile... progress) {
                for (MediaFile file : progress) {
                    mMediaAdapter.addItem(file);
                }
                mMediaAdapter.notifyDataSetChanged();
            }
        }.execute(rows.toArray(new MediaFile[rows.size()]));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        // Runs when the loader is reset, emptying the grid so it no longer shows rows from the
        // released cursor.
        mMediaAdapter.clearAllItem();
    }

    /**
     * Adds an observer on the whole external media tree, descendants included, so a change
     * anywhere under it forces a reload, on top of CursorLoader's own observer on the query
     * cursor.
     */
    private static class MediaLoader extends CursorLoader {
        static Uri GLOBAL_CONTENT_URI = Uri.parse("content://media/external/");
        final ContentObserver mGlobalObserver = new ForceLoadContentObserver();
        private boolean mObserverRegistered = false;

        public MediaLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder) {
            super(context, uri, projection, selection, selectionArgs, sortOrder);
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            // onStartLoading can run many times; the flag keeps one observer instance from being
            // registered twice.
            if (!mObserverRegistered) {
                getContext().getContentResolver()
                        .registerContentObserver(GLOBAL_CONTENT_URI, true, mGlobalObserver);
                mObserverRegistered = true;
            }
        }

        @Override
        protected void onReset() {
            super.onReset();
            // Clearing the flag lets a later start register the observer again.
            getContext().getContentResolver().unregisterContentObserver(mGlobalObserver);
            mObserverRegistered = false;
        }
    }

    /**
     * Path and media type are fixed when the row is copied; mChecked is the only mutable state and
     * holds the selection.
     */
    private static class MediaFile {
        public final String mPath;
        public final int mType;
        public boolean mChecked = false;

        public MediaFile(String path, int type) {
            mPath = path;
            mType = type;
        }

        public boolean isImage() {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE == mType;
        }

        public boolean isVideo() {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO == mType;
        }

        @Override
        public String toString() {
            return mPath;
        }
    }

    /**
     * Caches one grid cell's child views so recycled cells skip the findViewById lookups.
     */
    private static class ViewHolder {
        public ImageView mImageView;
        public CheckBox mCheckBox;
        public ImageView mMediaTypeIcon;
    }

    /**
     * Keeps the filtered files in the order they were added, which follows the newest-first query
     * order; item ids are just positions.
     */
    private class MediaAdapter extends BaseAdapter {
        private List<MediaFile> mMediaFiles = new ArrayList<MediaFile>();
        private MediaFileSelectActivity mParent;

        public MediaAdapter(MediaFileSelectActivity parent) {
            mParent = parent;
        }

        @Override
        public int getCount() {
            return mMediaFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return mMediaFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void addItem(MediaFile path) {
            mMediaFiles.add(path);
        }

        public void clearAllItem() {
            mMediaFiles.clear();
        }

        /**
         * Returns a new list holding the same MediaFile objects, so changes to their flags stay
         * visible in the adapter.
         */
        public List<MediaFile> getSelectedItems() {
            ArrayList<MediaFile> selectedItems = new ArrayList<MediaFile>();
            for (MediaFile mediaFile : mMediaFiles) {
                if (mediaFile.mChecked) {
                    selectedItems.add(mediaFile);
                }
            }
            return selectedItems;
        }

        public int getSelectedItemCount() {
            int count = 0;
            for (MediaFile mediaFile : mMediaFiles) {
                if (mediaFile.mChecked) {
                    ++count;
                }
            }
            return count;
        }

        /**
         * Only changes flags; the caller must call notifyDataSetChanged to redraw.
         */
        public void markAllItem(boolean mark) {
            for (MediaFile mediaFile : mMediaFiles) {
                mediaFile.mChecked = mark;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MediaFile mediaFile = (MediaFile) getItem(position);
            ViewHolder holder;


            if (convertView == null) {
                convertView = View.inflate(mParent, R.layout.layout_media_item, null);
                holder = new ViewHolder();
                holder.mImageView = (ImageView) convertView.findViewById(R.id.img);
                holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.CB_isSelect);
                holder.mMediaTypeIcon = (ImageView) convertView.findViewById(R.id.media_type_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A recycled cell may still show another file's image, so the placeholder is set
            // before the thumbnail load starts.
            holder.mImageView.setImageResource(R.drawable.empty_photo);
            mParent.loadImage(mediaFile, holder.mImageView);
            // The box only mirrors the item's flag; taps are handled by the grid's item listener.
            holder.mCheckBox.setChecked(mediaFile.mChecked);

            // The type icon must be set both ways because cells are recycled between images and
            // videos.
            if (mediaFile.isVideo()) {
                holder.mMediaTypeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.mMediaTypeIcon.setVisibility(View.INVISIBLE);
            }
            // Never made visible again; mChoiceType stays fixed for the activity's lifetime, so
            // every cell ends up hidden alike.
            if (mChoiceType == SINGLE_CHOICE) {
                holder.mCheckBox.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
