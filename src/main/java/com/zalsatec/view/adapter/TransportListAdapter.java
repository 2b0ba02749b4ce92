/*
 * Feeds a ListView with transfer tasks of one direction, split into an unfinished section and a
 * completed section, each headed by a count label, with a start-all/pause-all button row above the
 * unfinished tasks. Tasks enter through addItemToDataMap or reAllotAdapterDate, which sort them
 * from the id-keyed map into the three lists that getCount, getItem and getView index into.
 * refresh merges state updates on the UI thread. The row buttons and the all-tasks button pass
 * pause and start calls to the application object or the transmission manager. Checkbox flags live
 * in a static map keyed by task id and shared by every instance.
 */
package com.zalsatec.view.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsatec.AppContext;
import com.zalsatec.controller.LDFragmentActivity;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.model.trans.TransmissionManager;
import com.zalsatec.util.FilePreviewUtil;
import com.zalsatec.util.SentLog;
import com.torlazo.zalsatec.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * The adapter for download or upload list.
 * </p>
 * 
 */
public class TransportListAdapter extends BaseAdapter {

    /**
     * Chooses the header labels getView uses: 0 means downloads and any other value means uploads;
     * setCurrentListType also wipes all held data.
     */
    private int currentListType = 0;
    private final int DOWNLOAD_LIST_TYPE = 0;
    private final int UPLOAD_LIST_TYPE = 1;
    /**
     * Every task known to the adapter, keyed by task id; insertion order is kept, so
     * reAllotAdapterDate rebuilds the lists in the order tasks were added.
     */
    private LinkedHashMap<String, TaskInfo> mDataMap = new LinkedHashMap<String, TaskInfo>();
    /**
     * Scratch list used by cancelAllTask so tasks are removed after the map loop ends, since
     * removeItem changes the map being iterated.
     */
    private ArrayList<TaskInfo> completedTasks = new ArrayList<TaskInfo>();
    /**
     * All tasks of the current type; getCount adds the header and button rows to its size.
     */
    private ArrayList<TaskInfo> currentTypeList = new ArrayList<TaskInfo>();
    /**
     * Unfinished tasks (any state but completed), shown between the button row and the completed
     * header.
     */
    private ArrayList<TaskInfo> currentTypeListing = new ArrayList<TaskInfo>();
    /**
     * Completed tasks, shown after the completed header; refresh puts newly completed ones at the
     * front.
     */
    private ArrayList<TaskInfo> currentTypeListed = new ArrayList<TaskInfo>();
    private ArrayList<TaskInfo> taskList = new ArrayList<TaskInfo>();
    /**
     * Checkbox state per task id for manage mode; static, so every adapter instance shares it.
     */
    private static HashMap<String, Boolean> mSelected = new HashMap<String, Boolean>();
    /**
     * When true, rows show checkboxes instead of progress bars; it is read each time a row is
     * bound.
     */
    public static boolean mIsManage = false;
    private TextView texting;
    private TextView texted;
    private LDFragmentActivity mParent;
    private AppContext mInstance;
    private Button startAll;

    private View view;

    private final int ALL_STATE_START = 0;
    private final int ALL_STATE_PAUSE = 1;
    /**
     * Last action taken through the all-tasks button; ALL_STATE_PAUSE makes refresh watch for the
     * moment no unfinished task is still working, so it can dismiss the progress indicator.
     */
    private int all_state = ALL_STATE_START;

    public TransportListAdapter(LDFragmentActivity context) {
        mInstance = AppContext.getInstance();
        mParent = context;
        initView();
    }

    /**
     * Builds the shared views once: the button row and the two header TextViews are single
     * instances that getView returns for their positions.
     */
    public void initView() {
        view = View.inflate(mParent, R.layout.transport_startall, null);
        startAll = (Button) view.findViewById(R.id.startall);
        startAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String buttonTxt = startAll.getText().toString();
                // The button's current label, not all_state, decides the action: the start-all
                // label hands every unfinished task to the transmission manager, otherwise each
                // task is paused and a progress indicator is shown.
                if (mParent.getString(R.string.transport_startall).equals(buttonTxt)) {
                    taskList.clear();
                    startAll.setText(R.string.transport_pauseall);
                    for (int x = 0; x < currentTypeListing.size(); x++) {
                        taskList.add(currentTypeListing.get(x));
                    }
                    TransmissionManager.getInstance().addTask(taskList);
                    all_state = ALL_STATE_START;
                } else {
                    startAll.setText(R.string.transport_startall);
                    for (int x = 0; x < currentTypeListing.size(); x++) {
                        mInstance.pauseTask(currentTypeListing.get(x));
                    }
                    all_state = ALL_STATE_PAUSE;
                    // This progress indicator is dismissed by refresh once no unfinished task
                    // reports working.
                    mParent.showProgress();
                }
            }
        });
        texting = new TextView(mParent);
        texting.setBackgroundColor(mParent.getResources().getColor(R.color.wathetgray));
        texting.setTextColor(Color.GRAY);
        texted = new TextView(mParent);
        texted.setBackgroundColor(mParent.getResources().getColor(R.color.wathetgray));
        texted.setTextColor(Color.GRAY);
    }

    /**
     * Resets the label to start-all, then switches it to pause-all if any unfinished task is
     * working.
     */
    public void checkStartButtonState() {
        startAll.setText(R.string.transport_startall);
        for (TaskInfo task : currentTypeListing) {
            // 4: task is working
            if (task.state == TaskInfo.State.STATE_WORKING) {
                startAll.setText(R.string.transport_pauseall);
            }
        }
    }

    /**
     * Unchecks every row but keeps the keys, unlike cleanTransportDataMap, which empties the map.
     */
    public static void cleanSelected() {
        Set<Map.Entry<String, Boolean>> sets = mSelected.entrySet();
        for (Map.Entry<String, Boolean> entry : sets) {
            entry.setValue(false);
        }
    }

    @Override
    public int getCount() {
        // Rows are every task, plus one header per non-empty section, plus the button row when
        // unfinished tasks exist; 2 unfinished and 3 completed give 5 + 3 = 8 rows.
        int count = 0;
        if (currentTypeListing.size() > 0) {
            if (currentTypeListed.size() > 0) {
                count = currentTypeList.size() + 3;
            } else {
                count = currentTypeList.size() + 2;
            }
        } else {
            if (currentTypeListed.size() > 0) {
                count = currentTypeList.size() + 1;
            } else {
                count = currentTypeList.size();
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        TaskInfo task = null;
        // Header and button rows map to null, with positions matching getView: with n unfinished
        // tasks, 0 is the header, 1 the button, 2 to n+1 the tasks and n+2 the completed header.
        if (position == 0 && currentTypeListing.size() > 0) {
            return task;
        } else if (currentTypeListing.size() > 0 && position == 1) {
            return task;
        } else if (currentTypeListed.size() > 0) {
            if (currentTypeListing.size() > 0) {
                if (position == currentTypeListing.size() + 2) {
                    return task;
                }
            } else {
                if (position == currentTypeListing.size()) {
                    return task;
                }
            }
        }
        // With n unfinished tasks, position p from 2 to n+1 maps to unfinished index p-2, and p
        // from n+3 on maps to completed index p-(n+3); in the 2+3 example, position 5 is completed
        // task 0.
        if (currentTypeListing.size() > 0) {
            if (position > 1 && position <= (currentTypeListing.size() + 1)) {
                task = currentTypeListing.get(position - 2);
            } else if (currentTypeListed.size() > 0 && position >= (currentTypeListing.size() + 3)) {
                task = currentTypeListed.get(position - (currentTypeListing.size() + 3));
            }
            return task;
        } else {
            // Without unfinished tasks, position 0 is the completed header and position p maps to
            // completed task p-1.
            if (position >= 0 && position < currentTypeListing.size()) {
                task = currentTypeListing.get(position);
            } else if (currentTypeListed.size() > 0 && position > currentTypeListing.size()) {
                task = currentTypeListed.get(position - (currentTypeListing.size() + 1));
            }
            return task;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Adds the task to the map, an unchecked selection entry and the matching section list; adding
     * one id twice leaves one map entry but two list entries.
     */
    public void addItemToDataMap(TaskInfo taskInfo) {
        mDataMap.put(taskInfo.id, taskInfo);
        getIsSelected().put(taskInfo.id, false);
        currentTypeList.add(taskInfo);
        // 16: task is complete
        if (taskInfo.state == TaskInfo.State.STATE_COMPLETED) {
            currentTypeListed.add(taskInfo);
        } else {
            currentTypeListing.add(taskInfo);
        }

    }

    /**
     * Clears only the section lists; the map and selections stay, so reAllotAdapterDate can
     * rebuild from them.
     */
    public void cleanTransportListData() {
        currentTypeList.clear();
        currentTypeListed.clear();
        currentTypeListing.clear();
    }

    public void cleanTransportDataMap() {
        mDataMap.clear();
        mSelected.clear();
    }

    public int getCurrentListType() {
        return currentListType;
    }

    /**
     * Removes the task from the map and selections only; the section lists keep it until
     * reAllotAdapterDate rebuilds them.
     */
    public void removeItem(TaskInfo taskInfo) {
        mDataMap.remove(taskInfo.id);
        getIsSelected().remove(taskInfo.id);
    }

    /**
     * Sorts every mapped task back into the section lists by its current state, in map insertion
     * order.
     */
    public void reAllotAdapterDate() {
        cleanTransportListData();
        for (Map.Entry<String, TaskInfo> entry : mDataMap.entrySet()) {
            TaskInfo val = entry.getValue();
            currentTypeList.add(val);
            if (val.state == TaskInfo.State.STATE_COMPLETED) {
                currentTypeListed.add(val);
            } else {
                currentTypeListing.add(val);
            }
        }
    }

    /**
     * Switching type discards all tasks and selections; the caller must then add the new type's
     * tasks.
     */
    public void setCurrentListType(int type) {
        cleanTransportListData();
        cleanTransportDataMap();
        currentListType = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String messageing;
        String messageed;
        if (currentListType == DOWNLOAD_LIST_TYPE) {
            messageing = mParent.getString(R.string.transport_downloading);
            messageed = mParent.getString(R.string.transport_downloaded);
        } else {
            messageing = mParent.getString(R.string.transport_uploading);
            messageed = mParent.getString(R.string.transport_uploaded);
        }
        // Header and button positions return the shared views, with each label followed by its
        // section count in parentheses.
        if (position == 0 && currentTypeListing.size() > 0) {
            texting.setText(messageing + "(" + currentTypeListing.size() + ")");
            return texting;
        } else if (currentTypeListing.size() > 0 && position == 1) {
            return view;
        } else if (currentTypeListed.size() > 0) {
            if (currentTypeListing.size() > 0) {
                if (position == currentTypeListing.size() + 2) {
                    texted.setText(messageed + "(" + currentTypeListed.size() + ")");
                    return texted;
                }
            } else {
                if (position == currentTypeListing.size()) {
                    texted.setText(messageed + "(" + currentTypeListed.size() + ")");
                    return texted;
                }
            }
        }
        // A recycled view that is not a RelativeLayout is replaced by a freshly inflated row, so
        // header TextViews the list hands back are never reused as task rows.
        if (convertView == null || !(convertView instanceof RelativeLayout)) {
            convertView = LayoutInflater.from(mParent).inflate(R.layout.download_list_item, null);
        }
        TaskInfo itemData = (TaskInfo) getItem(position);
        String taskId = itemData.id;
        convertView.setTag(taskId);
        // A new holder is built on each bind and not stored; the view's tag holds the task id.
        ViewHolder viewHolder = new ViewHolder(convertView, mIsManage);
        viewHolder.setData(itemData);
        viewHolder.progressBar.setOnClickListener(new DownloadBtnListener(itemData));
        if (getIsSelected().containsKey(itemData.id)) {
            boolean theSlected = getIsSelected().get(itemData.id);
            viewHolder.item_select.setChecked(theSlected);
        }
        // Image files get a thumbnail: downloads load through a FileEntity built from the task,
        // uploads load from the local file path.
        if (FilePreviewUtil.isImageExtension(itemData.id)) {
            if (itemData.direction.equals(TaskInfo.Direction.D.toString())) {
                FileEntity file = FileEntity.fromTaskInfo(itemData);
                mParent.loadImage(file, viewHolder.type);
            } else {
                mParent.loadLocalImage(itemData.local_path, viewHolder.type);
            }
        }
        return convertView;
    }

    /**
     * Toggles one task from its row's progress bar: waiting or working tasks are paused, paused or
     * failed tasks are re-added, and completed tasks match no case. The state is set at once so
     * checkStartButtonState sees the new value before refresh reports back.
     */
    private class DownloadBtnListener implements View.OnClickListener {
        private TaskInfo mTask;

        public DownloadBtnListener(TaskInfo taskInfo) {
            mTask = taskInfo;
        }

        @Override
        public void onClick(View v) {
            v.setHapticFeedbackEnabled(true);
            switch (mTask.state) {
                // waiting or working: pause it
                case TaskInfo.State.STATE_WAITING:
                case TaskInfo.State.STATE_WORKING:
                    mInstance.pauseTask(mTask);
                    mTask.state = TaskInfo.State.STATE_PAUSED;
                    checkStartButtonState();
                    SentLog.set(mParent.getString(R.string.category_transportwork), mParent.getString(R.string.action_stop),
                            mParent.getString(R.string.content_file));
                    break;
                // paused or failed: start it again
                case TaskInfo.State.STATE_PAUSED:
                case TaskInfo.State.STATE_FAILED:
                    mInstance.addTask(mTask);
                    mTask.state = TaskInfo.State.STATE_WORKING;
                    checkStartButtonState();
                    SentLog.set(mParent.getString(R.string.category_transportwork),
                            mParent.getString(R.string.action_begin), mParent.getString(R.string.content_file));
                    break;
            }
        }
    }

    public LinkedHashMap<String, TaskInfo> getTransportData() {
        return mDataMap;
    }

    /**
     * Merges a state update on the UI thread; the map entry is replaced only if the id is already
     * known, so updates never add tasks.
     */
    public void refresh(final TaskInfo task) {
        mParent.runOnUiThread(new Runnable() {
            public void run() {
                if (mDataMap.containsKey(task.id)) {

                    mDataMap.put(task.id, task);
                }

                boolean allRightState = true;
                if (task.state == TaskInfo.State.STATE_COMPLETED) {
                    // Removing inside the loop shifts later items down, so the pause check tests x
                    // against the size again before reading.
                    for (int x = 0; x < currentTypeListing.size(); x++) {
                        if (task.id.equals(currentTypeListing.get(x).id)) {
                            currentTypeListing.remove(x);
                        }
                        if (all_state == ALL_STATE_PAUSE && x < currentTypeListing.size()
                                && currentTypeListing.get(x).state == TaskInfo.State.STATE_WORKING) {
                            allRightState = false;
                        }
                    }
                    // A completed task moves to the front of the completed section only when its
                    // direction matches the list type shown; any older copy with the same id is
                    // removed first.
                    if (task.direction.equals(TaskInfo.Direction.D.toString()) && currentListType == DOWNLOAD_LIST_TYPE
                            || task.direction.equals(TaskInfo.Direction.U.toString()) && currentListType == UPLOAD_LIST_TYPE) {

                        for (int x = 0; x < currentTypeListed.size(); x++) {
                            if (task.id.equals(currentTypeListed.get(x).id)) {
                                currentTypeListed.remove(x);
                            }
                        }
                        currentTypeListed.add(0, task);
                    }
                } else {
                    // Unfinished updates replace the matching entry in place, so the row keeps its
                    // position.
                    for (int x = 0; x < currentTypeListing.size(); x++) {
                        if (task.id.equals(currentTypeListing.get(x).id)) {
                            currentTypeListing.remove(x);
                            currentTypeListing.add(x, task);
                        }
                        if (all_state == ALL_STATE_PAUSE && currentTypeListing.get(x).state == TaskInfo.State.STATE_WORKING) {
                            allRightState = false;
                        }
                    }
                }
                // allRightState stays true only if no unfinished task was seen working in the
                // loop, which ends the pause-all wait.
                if (all_state == ALL_STATE_PAUSE && allRightState) {
                    mParent.dismissProgress();
                }
            }
        });
    }

    public static HashMap<String, Boolean> getIsSelected() {
        return mSelected;
    }

    /**
     * Replaces the selection map shared by every instance.
     */
    public static void setIsSelected(HashMap<String, Boolean> isSelected) {
        mSelected = isSelected;
    }

    /**
     * Asks the application to pause each waiting or working task; local states are left for
     * refresh to update.
     */
    public void pauseAllTask() {
        for (Map.Entry<String, TaskInfo> entry : mDataMap.entrySet()) {
            TaskInfo val = entry.getValue();
            if (val.state == TaskInfo.State.STATE_WAITING || val.state == TaskInfo.State.STATE_WORKING) {
                mInstance.pauseTask(val);
            }
        }
    }

    /**
     * Cancels waiting or working tasks through the application; every other task (paused, failed
     * or completed) is removed from the adapter and deleted through TaskInfo.delete.
     */
    public void cancelAllTask() {
        completedTasks.clear();
        for (Map.Entry<String, TaskInfo> entry : mDataMap.entrySet()) {
            TaskInfo val = entry.getValue();
            if (val.state == TaskInfo.State.STATE_WAITING || val.state == TaskInfo.State.STATE_WORKING) {
                mInstance.cancelTask(val);
            } else {
                completedTasks.add(val);
            }
        }
        for (int i = 0; i < completedTasks.size(); i++) {
            removeItem(completedTasks.get(i));
            completedTasks.get(i).delete();
        }
        notifyDataSetChanged();
    }
}
