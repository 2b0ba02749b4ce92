/*
 * Looks up the views of one transfer row and fills them from a task: title, type icon, direction
 * or completion time, size text, percentage progress, and a status line whose text and color
 * follow the task state. setData drives the rest and calls the state method that matches the task.
 * Every method does nothing when the holder was built from a null view. The manage flag fixed at
 * construction decides whether the row shows a checkbox or a progress bar.
 */
package com.zalsatec.view.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsatec.AppContext;
import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.util.FilePreviewUtil;
import com.zalsatec.util.Storage;
import com.zalsatec.util.Utils;
import com.zalsatec.util.tools.StringUtils;
import com.zalsatec.view.RoundProgressBar;
import com.torlazo.zalsatec.R;

/**
 * tools class with view components definitions.
 * 
 */
public class ViewHolder {
    public static final int KEY_URL = 0;
    public static final int KEY_SPEED = 1;
    public static final int KEY_PROGRESS = 2;
    public static final int KEY_IS_PAUSED = 3;
    public TextView titleText;
    /**round progress bar*/
    public RoundProgressBar progressBar;
    
    /**type img view*/
    public ImageView type = null;
    
    /**infomation layout*/
    public LinearLayout taskinfo_info_layout = null;
    /**status view*/
    public TextView taskinfo_direction = null;
    /**status view2*/
    public TextView taskinfo_status = null;
    /**file size view*/
    public TextView taskinfo_process = null;
    public TextView speedText;
    /**the checkbox to check/uncheck*/
    public CheckBox item_select = null;
    
    /**is UI Node inited*/
    private boolean hasInited = false;
    private boolean mIsManage = false;
    /**
     * isManage is captured here, so a change of manage mode needs a new holder;
     * TransportListAdapter builds one on every bind.
     */
    public ViewHolder(View rootView, boolean isManage) {
        if (rootView != null) {
            mIsManage = isManage;
            titleText = (TextView)rootView.findViewById(R.id.title);
            progressBar = (RoundProgressBar)rootView.findViewById(R.id.progress_bar);
            type = (ImageView)rootView.findViewById(R.id.type);
            taskinfo_info_layout = (LinearLayout)rootView.findViewById(R.id.taskinfo_info_layout);
            taskinfo_direction = (TextView)rootView.findViewById(R.id.taskinfo_direction);
            taskinfo_status = (TextView)rootView.findViewById(R.id.taskinfo_status);
            taskinfo_process = (TextView)rootView.findViewById(R.id.taskinfo_process);
            item_select = (CheckBox)rootView.findViewById(R.id.item_select);
            hasInited = true;
        }
    }
    /**
     * inflate data into the node.
     * @param taskItem TaskInfo instance which decribe a download/upload task.
     */
    public void setData(TaskInfo taskItem) {
        if (hasInited) {
            titleText.setText(taskItem.getFullFileName());
            
            // The icon comes from the extension of the task id, except for folder tasks, which get
            // the folder image.
            String fileType = FilePreviewUtil.getFileExtension(taskItem.id);
            if (taskItem.isFolderTask == 0) {
                type.setImageResource(Utils.getResId(fileType));
            } else {
                type.setImageResource(R.drawable.img_folder);
            }
            // For completed tasks, onComplete later overwrites this direction text with the
            // completion time.
            if (taskItem.direction.equals(TaskInfo.Direction.D.toString())) {
                taskinfo_direction.setText(R.string.transport_downloading);
            } else {
                taskinfo_direction.setText(R.string.transport_uploading);
            }
            long progress = taskItem.position;
            long length = taskItem.length;
            
            // Completed tasks show only the total size; others show transferred/total.
            if (taskItem.state == TaskInfo.State.STATE_COMPLETED) {
                taskinfo_process.setText(Storage.toUnit(taskItem.length));
            } else {
                taskinfo_process.setText(Storage.toUnit(taskItem.position) + "/" + Storage.toUnit(taskItem.length));
            }
            progressBar.setMax(100);
            // The percentage is computed in long before narrowing: position 250 of length 1000
            // gives 25000 / 1000 = 25. A zero or negative length shows 0 instead of dividing by
            // zero.
            if (length > 0) {
                progressBar.setProgress((int)((100 * progress) / length));
            } else {
                progressBar.setProgress(0);
            }
            
            if (taskItem.state == TaskInfo.State.STATE_PAUSED) {
                onPause();
            } else if (taskItem.state == TaskInfo.State.STATE_WAITING) {
                onWaiting(taskItem);
            } else if (taskItem.state == TaskInfo.State.STATE_COMPLETED) {
                onComplete(taskItem);
            } else if (taskItem.state == TaskInfo.State.STATE_FAILED) {
                onFaile(taskItem);
            } else if (taskItem.state == TaskInfo.State.STATE_WORKING) {
                onWorking();
            }
            // Outside manage mode the checkbox is hidden and the progress bar is hidden only for
            // completed tasks; in manage mode only the checkbox shows.
            if (!mIsManage) {
                if (taskItem.state == TaskInfo.State.STATE_COMPLETED) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                item_select.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                item_select.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Paused and waiting rows replace the info layout with a status text in list_txt_color_2 and
     * switch the progress bar's look.
     */
    public void onPause() {
        if (hasInited) {
            taskinfo_status.setTextColor(AppContext.getInstance().getResources().getColor(R.color.list_txt_color_2));
            taskinfo_status.setText(R.string.transport_paused);
            taskinfo_status.setVisibility(View.VISIBLE);
            taskinfo_info_layout.setVisibility(View.GONE);
            progressBar.onPaused();
        }
    }
    
    public void onWaiting(TaskInfo taskItem) {
        if (hasInited) {
            taskinfo_status.setTextColor(AppContext.getInstance().getResources().getColor(R.color.list_txt_color_2));
            if (taskItem.direction.equals(TaskInfo.Direction.D.toString())) {
                taskinfo_status.setText(R.string.transport_download_waiting);
            } else {
                taskinfo_status.setText(R.string.transport_upload_waiting);
            }
            taskinfo_info_layout.setVisibility(View.GONE);
            taskinfo_status.setVisibility(View.VISIBLE);
            progressBar.onWaitting();
        }
    }

    /**
     * When the task carries no completion time, the record stored under its id and uid is used
     * instead; if neither has one, the line is left empty.
     */
    public void onComplete(TaskInfo taskinfo) {
        if (hasInited) {
            String time = "";
            if (StringUtils.isEmpty(taskinfo.completedTime)) {
                TaskInfo selectTansport = TaskInfo.select(taskinfo.id, taskinfo.uid);
                if (selectTansport != null) {
                    time = selectTansport.completedTime;
                }
            } else {
                time = taskinfo.completedTime;
            }
            taskinfo_direction.setText(time);
            taskinfo_info_layout.setVisibility(View.VISIBLE);
            taskinfo_status.setVisibility(View.GONE);
            progressBar.onFinished();
        }
    }
    
    /**
     * A failed task shows its own error text in red in place of the info layout.
     */
    public void onFaile(TaskInfo taskItem) {
        if (hasInited) {
            taskinfo_status.setTextColor(AppContext.getInstance().getResources().getColor(R.color.red));
            taskinfo_status.setText(taskItem.error);
            taskinfo_info_layout.setVisibility(View.GONE);
            taskinfo_status.setVisibility(View.VISIBLE);
            progressBar.onFailed();
        }
    }
    
    /**
     * Working rows show the info layout with the size text and hide the status line.
     */
    public void onWorking() {
        if (hasInited) {
            taskinfo_info_layout.setVisibility(View.VISIBLE);
            taskinfo_status.setVisibility(View.GONE);
            progressBar.onWorking();
        }
    }
    
}
