/*
 * Shows the signed-in user's transfer tasks for one direction at a time (downloads or uploads) and
 * keeps the list current from transfer callbacks. Tasks come from TaskInfo queries: the loader and
 * the radio buttons fill the adapter for the current type, and the paused-task prompt adds
 * unfinished ones. A long press enters a manage mode, kept in the adapter's static flag and
 * selection map and mirrored in mSelectedTasks, where chosen tasks can be cancelled and deleted.
 * The same list-type and selection state is read by the loader, the click listeners and the state
 * callbacks. On completion, downloaded documents get a stored hash and images are sent to the
 * media scanner.
 */
package com.zalsatec.controller.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.LoaderManager.LoaderCallbacks;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsatec.AppContext;
import com.zalsatec.controller.LDFragmentActivity;
import com.zalsatec.controller.activity.FileBrowserOfflineActivity;
import com.zalsatec.controller.activity.MainActivity.OnBackPressedListener;
import com.zalsatec.controller.helper.FilePreviewHelper;
import com.zalsatec.model.EditFile;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.model.trans.TaskListener;
import com.zalsatec.model.trans.TransmissionManager;
import com.zalsatec.util.FilePreviewUtil;
import com.zalsatec.util.MD5;
import com.zalsatec.util.SentLog;
import com.zalsatec.view.adapter.TransportListAdapter;
import com.zalsatec.view.dialog.DiskCustomDialog;
import com.torlazo.zalsatec.R;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TransportFragment extends Fragment implements
		LoaderCallbacks<List<TaskInfo>>, OnBackPressedListener,
		OnClickListener, TaskListener {
	private LDFragmentActivity mParent;
	private ListViewListener mListener;
	private View emptyView;
	private Dialog mProgress;
	private ListView transportList;
	/**
	 * List type filter: 0 shows downloads and 1 shows uploads. It is static so that the static
	 * TaskLoader can read it, and its value carries over to later instances of this fragment.
	 */
	private static int currentListType = 0;
	private AppContext mInstance;
	// 退出按钮
	private ImageButton back = null;
	private RelativeLayout bottom = null;
	private RadioButton download;
	private RadioButton upload;
	// 清除完成按钮
	private Button clean_completed = null;
	// 多选清除按钮
	private Button clean_more = null;
	// 选中个数
	private TextView count_selected = null;
	// 传输列表的adapter
	private TransportListAdapter mTransportListAdapter = null;
	/**
	 * Id under which the transfer-list loader is registered with the activity's LoaderManager,
	 * then restarted by reload() and destroyed in onDestroy().
	 */
	static final int LOADER_TRANS_DATA = 221;
	private ImageView transport_show_or_hidden_slidermenu = null;
	private RelativeLayout transport_header = null;
	private CheckBox all_select = null;
	/**
	 * Tasks ticked in manage mode, in the order they were ticked. onCleanMore() deletes exactly
	 * these, and the "all" checkbox is ticked when this list's size equals the adapter's row
	 * count.
	 */
	private ArrayList<TaskInfo> mSelectedTasks = new ArrayList<TaskInfo>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mInstance=AppContext.getInstance();
		// The host activity must be an LDFragmentActivity; any other host makes this cast throw
		// ClassCastException.
		mParent = (LDFragmentActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListener = new ListViewListener();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root layout parameters are not applied until
		// the fragment manager attaches the view.
		return inflater.inflate(R.layout.layout_transport, null, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		download = (RadioButton) view.findViewById(R.id.rb_download);
		upload = (RadioButton) view.findViewById(R.id.rb_upload);
		transportList = (ListView) view.findViewById(R.id.transport_listview);

		// 底部文章显示
		count_selected = (TextView) view.findViewById(R.id.count_selected);
		count_selected.setText(R.string.transport_selectno);

		back = (ImageButton) view.findViewById(R.id.back);
		all_select = (CheckBox) view.findViewById(R.id.all_select);
		all_select.setOnClickListener(this);

		mTransportListAdapter = new TransportListAdapter(mParent);
		emptyView = view.findViewById(R.id.empty_view);
		bottom = (RelativeLayout) view.findViewById(R.id.bottom);
		clean_more = (Button) view.findViewById(R.id.clean_more);
		clean_completed = (Button) view.findViewById(R.id.clean_completed);
		transport_show_or_hidden_slidermenu = (ImageView) view
				.findViewById(R.id.transport_show_or_hidden_slidermenu);
		transport_header = (RelativeLayout) view
				.findViewById(R.id.transport_edit_header);

		// Shared modal progress window for the background jobs. It cannot be cancelled by back or
		// by touching outside, so it stays up until dismissProgress() or onPostExecute closes it.
		mProgress = new Dialog(mParent, R.style.noback_dialog);
		mProgress.setContentView(R.layout.loading_dialog_content_view);
		mProgress.setOwnerActivity(getActivity());
		mProgress.setCancelable(false);
		mProgress.setCanceledOnTouchOutside(false);

		transportList.setAdapter(mTransportListAdapter);
		// The list shows emptyView whenever the adapter has no rows. notifyAdapterDataChanged()
		// separately hides the bottom bar in that case.
		transportList.setEmptyView(emptyView);
		transportList.setOnItemLongClickListener(mListener);
		transportList.setOnItemClickListener(mListener);

		// Leaves manage mode using the same steps as onBackPressed(). If manage mode is not
		// active, the button does nothing.
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (transport_header.getVisibility() == View.VISIBLE) {
					buttonChange();
					transport_header.setVisibility(View.GONE);
					TransportListAdapter.cleanSelected();
					mSelectedTasks.clear();
					TransportListAdapter.mIsManage = false;
					notifyAdapterDataChanged();
				}
			}
		});

		transport_show_or_hidden_slidermenu
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mParent.openMenu();
					}
				});

		// 清除已完成任务
		clean_completed.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				onCleanCompleted();
				SentLog.set(getString(R.string.category_transportwork), getString(R.string.action_tansport_delect_finish), getString(R.string.content_file));
			}
		});

		// 清除选中任务
		clean_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onCleanMore();
				SentLog.set(getString(R.string.category_transportwork), getString(R.string.action_tansport_delect), getString(R.string.content_file));
			}
		});

		download.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching tabs first leaves manage mode so selections from the other direction
				// are dropped. It then queries the tasks for type 0 on the UI thread and adds each
				// one to the adapter.
				cancelTransportHeader();
				currentListType = 0;
				List<TaskInfo> taskList = TaskInfo.selectAll(
						AppContext.userId, currentListType);
				mTransportListAdapter.setCurrentListType(0);
				for (TaskInfo task : taskList) {
					mTransportListAdapter.addItemToDataMap(task);
				}
				notifyAdapterDataChanged();
				mTransportListAdapter.checkStartButtonState();
			}
		});

		upload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelTransportHeader();
				currentListType = 1;
				List<TaskInfo> taskList = TaskInfo.selectAll(
						AppContext.userId, currentListType);
				mTransportListAdapter.setCurrentListType(1);
				for (TaskInfo task : taskList) {
					mTransportListAdapter.addItemToDataMap(task);
				}
				notifyAdapterDataChanged();
				mTransportListAdapter.checkStartButtonState();
			}
		});

		// Runs once each time the view is created, so every return to this screen checks again for
		// unfinished tasks.
		showTransportAlert();
	}

	/** 获取已暂停的的传输任务，并提示用户 */
	void showTransportAlert() {
		new AsyncTask<Void, Void, List<TaskInfo>>() {

			@Override
			protected void onPreExecute() {
				if (mProgress!=null && !mProgress.isShowing()){
					mProgress.show();
				}
			}

			@Override
			protected List<TaskInfo> doInBackground(Void... params) {
				List<TaskInfo> result = TaskInfo
						.selectAll(AppContext.userId);
				List<TaskInfo> tasksPaused = new ArrayList<TaskInfo>();
				// A null query result gives an empty list, so onPostExecute adds nothing and shows
				// no prompt.
				if (result == null) {
					return tasksPaused;
				}
				for (TaskInfo task : result) {
					// Every state other than completed counts here, including failed or cancelled
					// ones if they are stored. Tasks of both directions are kept.
					if (task.state != TaskInfo.State.STATE_COMPLETED) {
						tasksPaused.add(task);
					}
				}
				return tasksPaused;
			}

			@Override
			protected void onPostExecute(final List<TaskInfo> tasksPaused) {
				// A screen left meanwhile has lost its progress window and can't show the dialog.
				if (!isAdded()) {
					return;
				}
				if(mProgress!=null && mProgress.isShowing()){
					mProgress.dismiss();
				}
				// Only tasks of the visible direction go into the adapter, but the count in the
				// prompt covers both directions.
				for (TaskInfo task : tasksPaused) {
					if(isCurrentTypeTask(task)){
						mTransportListAdapter.addItemToDataMap(task);
					}
				}
				notifyAdapterDataChanged();
				
				if (tasksPaused != null && tasksPaused.size() > 0) {
					DiskCustomDialog.Builder builder = new DiskCustomDialog.Builder(
							mParent);
					builder.setTitle(R.string.info);

					int count = tasksPaused.size();
					builder.setMessage(getString(R.string.task_paused_count, count));
					builder.setPositiveButton(R.string.contnue,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Continue passes the whole unfinished list, uploads and
									// downloads together, to TransmissionManager.
									TransmissionManager.getInstance().addTask(
											tasksPaused);
									dialog.dismiss();
								}
							});
					builder.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					DiskCustomDialog dialog = builder.create();
					dialog.setOwnerActivity(mParent);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			}
		}.execute();
	}

	/**
	 * 清除已完成任务
	 */
	
	void onCleanCompleted(){
		// The background step removes completed tasks of the current list type from storage. The
		// UI step then drops the same completed tasks from the adapter and rebuilds its rows.
		// Tasks of the other direction are not touched.
		AsyncTask<Void, Void, List<TaskInfo>> task=new AsyncTask<Void, Void, List<TaskInfo>>() {

			@Override
			protected void onPreExecute() {
				showProgress();
			};


			@Override
			protected void onPostExecute(List<TaskInfo> list) {
				// The list also holds unfinished tasks that were not deleted, so the state is
				// checked again before each removal.
				for (TaskInfo t : list) {
					// 如果task已经完成，则将其从列表中删除，并从data_map中删除
					if (t.state == TaskInfo.State.STATE_COMPLETED) {
						mTransportListAdapter.removeItem(t);
					}
				}
				mTransportListAdapter.reAllotAdapterDate();
				notifyAdapterDataChanged();
				dismissProgress();
			}

			@Override
			protected List<TaskInfo> doInBackground(Void... arg0) {
				List<TaskInfo> taskList = TaskInfo.selectAll(AppContext.userId,currentListType);
				for (TaskInfo t : taskList) {
					if (t.state == TaskInfo.State.STATE_COMPLETED) {
						t.delete();
					}
				}
				return taskList;
			}
		};
		task.execute();
	}

	/**
	 * 清除选中的任务:正在执行的先中断，然后全部删除
	 */
	void onCleanMore() {
		AsyncTask<Void, Void, List<TaskInfo>> task=new AsyncTask<Void, Void, List<TaskInfo>>() {

			@Override
			protected void onPreExecute() {
				showProgress();
			};
			@Override
			protected List<TaskInfo> doInBackground(Void... arg0) {
				// Works on the live selection list itself, not a copy; mSelectedTasks is cleared
				// only in onPostExecute, after the adapter removals.
				List<TaskInfo> list = mSelectedTasks;
				for (TaskInfo t : list) {
					// Tasks that are waiting, working or paused are first cancelled through
					// AppContext so the transfer stops. Completed, failed or cancelled tasks are
					// only deleted.
					if (t.state == TaskInfo.State.STATE_WAITING
							|| t.state == TaskInfo.State.STATE_WORKING
							|| t.state == TaskInfo.State.STATE_PAUSED) {
						mInstance.cancelTask(t);
					}
					t.delete();
				}
				return list;
			}
			@Override
			protected void onPostExecute(List<TaskInfo> result) {
				for (TaskInfo t : result) {
					mTransportListAdapter.removeItem(t);
				}
				// Resets the footer label and the "all" box because every selected task is now
				// gone.
				count_selected.setText(R.string.transport_selectedno);
				all_select.setChecked(false);
				mTransportListAdapter.reAllotAdapterDate();
				// If the deletion emptied the list, this leaves manage mode through
				// onBackPressed() before the row refresh.
				DeleteAllState();
				notifyAdapterDataChanged();
				mSelectedTasks.clear();
				dismissProgress();
			}
		};
		task.execute();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The loader is registered with the activity's LoaderManager rather than the fragment's,
		// which is why onDestroy() has to destroy it explicitly.
		mParent.getLoaderManager().initLoader(LOADER_TRANS_DATA, null, this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// mIsManage is static on the adapter and outlives this view, so it is reset here to keep a
		// new view from starting in manage mode.
		TransportListAdapter.mIsManage = false;
		mSelectedTasks.clear();
	}

	@Override
	public void onBackPressed() {
		// Back first leaves manage mode. Only when manage mode is not active does it ask the
		// activity to finish the app.
		if (transport_header.getVisibility() == View.VISIBLE) {
			buttonChange();
			transport_header.setVisibility(View.GONE);
			TransportListAdapter.cleanSelected();
			mSelectedTasks.clear();
			TransportListAdapter.mIsManage = false;
			notifyAdapterDataChanged();
		} else {
			mParent.onFinishApp();
		}
	}

	/**
	 * Same exit from manage mode as the back button but without a refresh, because its callers
	 * (the radio buttons) refresh after reloading the list.
	 */
	public void cancelTransportHeader() {

		if (transport_header.getVisibility() == View.VISIBLE) {
			buttonChange();
			transport_header.setVisibility(View.GONE);
			TransportListAdapter.cleanSelected();
			mSelectedTasks.clear();
			TransportListAdapter.mIsManage = false;
		}
	}

	public void notifyAdapterDataChanged() {
		// Posted to the UI thread because callers include transfer callbacks and AsyncTask steps,
		// not only click handlers.
		mParent.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTransportListAdapter.notifyDataSetChanged();

				// The bottom bar with the clean buttons and selection count is shown only when at
				// least one row exists.
				if (mTransportListAdapter.getCount() == 0)
					bottom.setVisibility(View.GONE);
				else
					bottom.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mParent.getLoaderManager().destroyLoader(LOADER_TRANS_DATA);
	}

	@Override
	public void onClick(View arg0) {
		// Only the "all" checkbox uses this listener, so the cast holds. Its new checked state
		// decides whether every row is selected or cleared.
		CheckBox cb= (CheckBox) arg0;
		if (cb.isChecked()) {
			Iterator<String> keys=mTransportListAdapter.getTransportData().keySet().iterator();
			while (keys.hasNext()) {
				String key=keys.next();
				TaskInfo taskInfo=mTransportListAdapter.getTransportData().get(key);
				TransportListAdapter.getIsSelected().put(key, true);
				// The contains check keeps rows that were already ticked one by one from being
				// added twice.
				if (!mSelectedTasks.contains(taskInfo)) {
					mSelectedTasks.add(taskInfo);
				}
			}
			dataChanged();
		} else {
			Iterator<String> i=mTransportListAdapter.getTransportData().keySet().iterator();
			while (i.hasNext()) {
				String k=i.next();
				TaskInfo taskInfo =mTransportListAdapter.getTransportData().get(k);
				TransportListAdapter.getIsSelected().put(k, false);
				if (mSelectedTasks.contains(taskInfo)) {
					mSelectedTasks.remove(taskInfo);
				}
			}
			dataChanged();
		}
		
	}
	
	/**
	 * 改变按钮
	 */
	private void buttonChange() {
		// Each button's visibility is flipped on its own. It is called once when entering and once
		// when leaving manage mode, so clean_more and clean_completed swap places each time.
		if (clean_more.getVisibility() == View.VISIBLE) {
			clean_more.setVisibility(View.GONE);
		} else {
			clean_more.setVisibility(View.VISIBLE);
		}
		if (clean_completed.getVisibility() == View.VISIBLE) {
			clean_completed.setVisibility(View.GONE);
		} else {
			clean_completed.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 选中框被点击时触发的事件
	 */
	private void dataChanged() {
		// 通知listView刷新
		notifyAdapterDataChanged();

		// TextView选中个数
		String selectedCount=String.format(getString(R.string.transport_selected), mSelectedTasks.size());
		// Shows the size of mSelectedTasks using the transport_selected format string, after every
		// row has been set to the same state.
		count_selected.setText(selectedCount);
	}

	// 传输任务状态监听
	@Override
	public void onStateChanged(final TaskInfo task) {
		// A cancelled task of the visible type leaves the adapter at once, and the rows are
		// rebuilt and redrawn on the UI thread.
		if (task.state == TaskInfo.State.STATE_CANCELED) {
			if (isCurrentTypeTask(task)) {
				mTransportListAdapter.removeItem(task);
				mParent.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mTransportListAdapter.reAllotAdapterDate();
						notifyAdapterDataChanged();
					}
				});
			}
		} else {
			if (task.state == TaskInfo.State.STATE_COMPLETED) {
				// 设置完成时间
				long timeNow = System.currentTimeMillis() / 1000;
				// Stores the completion time as a formatted string. Passing "" as the format falls
				// back to the default pattern in timeStamp2Date().
				task.completedTime = timeStamp2Date(String.valueOf(timeNow), "");
				task.update();
				
				if (task.direction.equals(TaskInfo.Direction.D.toString())) {
					if (FilePreviewUtil.isOfficeExtension(task.id)||
							FilePreviewUtil.isTxtExtension(task.id)||
							FilePreviewUtil.isPDFExtension(task.id)||
							FilePreviewUtil.isAudioExtension(task.id)||
							FilePreviewUtil.isMediaExtension(task.id)) {
						// Only current-version downloads of previewable documents are hashed. If
						// task.id does not already contain the download root, the path becomes
						// root + "/" + path_type + id, and an EditFile with the file's MD5 is
						// saved only when that file exists.
						if (task.is_oldversion_download == 0) {
							String path=task.id;
							String current_name = com.zalsatec.util.tools.Params.getInstance().getDownloadPosition(AppContext.userId);
							if (path.indexOf(current_name) == -1) {
								path =current_name + "/" + task.path_type + task.id;
							}
							File file = new File(path);
							if (file != null && file.exists()) {
								EditFile ef= EditFile.fromTask(task);
								ef.hash = MD5.getFileMd5(file);
								ef.saveOrUpdate();
							}
						}
						
					} else if (FilePreviewUtil.isImageExtension(task.id)) {
						// Images are handed to the media scanner. Current-version files use root +
						// "/" + path_type + id, and older versions use the past-version path built
						// from path_type, version and remote_path.
						String path=task.id;
						String current_name = com.zalsatec.util.tools.Params.getInstance().getDownloadPosition(AppContext.userId);
						if (task.is_oldversion_download == 0) {
							scanFileAsync(AppContext.getInstance(), current_name +"/" + task.path_type + path);
						} else {
							scanFileAsync(AppContext.getInstance(), current_name +"/" + com.zalsatec.util.tools.Params.getInstance().getPastVersionDownloadPosition(task.path_type, task.version, task.remote_path));
						}
						
					}
				}
			}else if (task.state == TaskInfo.State.STATE_FAILED&&TaskInfo.TRANS_ERROR_LOCK_BY_OTHER.equals(task.error)) {
				// Only a failure caused by another party holding a lock shows a toast, using the
				// task's own error text.
				mParent.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(mParent, task.error, Toast.LENGTH_LONG).show();
					}
				});
				
			}
			
			// Every state except cancelled, including completed and failed, updates the matching
			// row if the task belongs to the visible direction.
			if (isCurrentTypeTask(task)) {
				mTransportListAdapter.refresh(task);
				notifyAdapterDataChanged();
			}
		}
	}

	public void scanFileAsync(Context ctx, String filePath) {
	    // Asks the system media scanner to index this single file so it appears in gallery apps.
	    // The broadcast does not wait for the scan to finish.
	    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    scanIntent.setData(Uri.fromFile(new File(filePath)));
	    ctx.sendBroadcast(scanIntent);
	}
	
	@Override
	public void onProgressChanged(TaskInfo task) {
		// Progress for the other direction is ignored because those rows are not in the adapter.
		if(isCurrentTypeTask(task)){
			mTransportListAdapter.refresh(task);
			notifyAdapterDataChanged();
		}
	}

	public void reload() {
		// Any exception from restarting the loader is swallowed, so a reload that cannot start
		// leaves the list unchanged.
		try {
			mParent.getLoaderManager()
			.restartLoader(LOADER_TRANS_DATA, null, this).forceLoad();			
		} catch (Exception e) {
		}
		
	}

	/**
	 * Static so the loader holds no reference to the fragment; it reads the static user id and
	 * list type when it runs.
	 */
	public static class TaskLoader extends AsyncTaskLoader<List<TaskInfo>> {
		public TaskLoader(Context context) {
			super(context);
		}

		@Override
		public List<TaskInfo> loadInBackground() {
			return TaskInfo.selectAll(AppContext.userId, currentListType);
		}
	}

	/**
	 * 点击列表中的item是被触发的监听事件
	 */
	class ListViewListener implements OnItemClickListener, OnItemLongClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position == 0) {
			} else {
				TaskInfo task = (TaskInfo) mTransportListAdapter.getItem(position);
				if(task==null)
					return;
				
				// In manage mode a tap toggles the row's checkbox. The new state is stored in the
				// static map under task.id and mirrored in mSelectedTasks.
				if (TransportListAdapter.mIsManage) {// 编辑模式
					CheckBox item_select=(CheckBox) view.findViewById(R.id.item_select);
					item_select.toggle();
					TransportListAdapter.getIsSelected().put(task.id, item_select.isChecked());
					if (item_select.isChecked()) {
						mSelectedTasks.add(task);
					}else {
						mSelectedTasks.remove(task);
					}
					
					// The "all" box is ticked exactly when the number selected equals the number
					// of rows, for example 3 of 3 but not 2 of 3.
					if(mSelectedTasks.size()==mTransportListAdapter.getCount()){
						all_select.setChecked(true);
					}else {
						all_select.setChecked(false);
					}
					
					// TextView选中个数
					String selectedCount=String.format(getString(R.string.selected_count), mSelectedTasks.size());
					count_selected.setText(selectedCount);
				} else {//非编辑模式
					// A folder task opens the offline browser only if its local copy exists at
					// root + "/" + path_type + remote_path. Otherwise the tap does nothing.
					if (task.isFolderTask == 1) {
						// /{saveDirecotry}/path_type/remote_path
						String rootFolder = com.zalsatec.util.tools.Params.getInstance()
								.getDownloadPosition(AppContext.userId)
								+ "/" +task.path_type+ task.remote_path;
						File folder = new File(rootFolder);
						if (folder.exists()) {
							Intent intent = new Intent(mParent,
									FileBrowserOfflineActivity.class);
							intent.putExtra("path", task.remote_path);
							intent.putExtra("pathType", task.path_type);
							mParent.startActivity(intent);
						}
					} else {
						// A file task needs an existing regular file at local_path and an app
						// associated with it. Otherwise a toast explains which of the two checks
						// failed.
						File file = new File(task.local_path);
						if (file != null && file.exists() && file.isFile()) {
							if (FilePreviewUtil.isFileAssoc(mParent,file.getPath())) {
								if (task.direction.equals(TaskInfo.Direction.D
										.toString())) {
									String pastverionPath = com.zalsatec.util.tools.Params
											.getInstance()
											.getDownloadPosition(
													AppContext.userId)
											+ '/'
											+ com.zalsatec.util.tools.Params
													.getInstance()
													.getPastVersionDownloadPosition(
															task.path_type,
															task.version,
															task.remote_path);
									// For downloads, a file saved at the past-version path always
									// opens locally. Any other download opens in the online
									// preview when its extension is supported, and locally
									// otherwise.
									if (task.local_path.equals(pastverionPath)) {
										FilePreviewHelper.openFileOnLocal(mParent,file);
									} else {

										if (FilePreviewUtil
												.isSupportedExtension(task.id)) {
											FileEntity fileEntity = FileEntity
													.fromTaskInfo(task);
											FilePreviewHelper.openOnline(mParent, fileEntity, false,true );
										} else {
											FilePreviewHelper.openFileOnLocal(mParent,file);
										}
									}
								} else {
									// open note
									if (FilePreviewUtil
											.isLenovoNoteExtension(task.id)) {
										FileEntity fileEntity = FileEntity
												.fromTaskInfo(task);
										FilePreviewHelper.openOnline(mParent,
												fileEntity, false,true);
									} else {
										FilePreviewHelper.openFileOnLocal(mParent,file);
									}
								}
							} else {
								Toast.makeText(mParent,
										R.string.file_format_not_support,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(mParent,
									R.string.error_native_noexist,
									Toast.LENGTH_SHORT).show();
						}
					}
					
					// The preview event is logged after every tap outside manage mode, including
					// taps that only showed an error toast.
					SentLog.set(getString(R.string.category_preview), getString(R.string.action_preview_transport), getString(R.string.content_file));
				}
			}	
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			//设置编辑模式
			if(!TransportListAdapter.mIsManage){
				// The first long press turns on manage mode and ticks the pressed row. While
				// manage mode is active, long presses are consumed and do nothing.
				buttonChange();
				transport_header.setVisibility(View.VISIBLE);
				TransportListAdapter.mIsManage = true;
				mTransportListAdapter.notifyDataSetChanged();
				
				TaskInfo task = (TaskInfo) mTransportListAdapter.getItem(position);
				// Manage mode is already on at this point, so a missing task returns false with
				// the header shown and nothing selected.
				if(task==null)
					return false;
				
				//设置checkBox为选中状态
				CheckBox item_select=(CheckBox) view.findViewById(R.id.item_select);
				item_select.setChecked(true);
				TransportListAdapter.getIsSelected().put(task.id, item_select.isChecked());
				
				mSelectedTasks.add(task);
				if(mSelectedTasks.size()==mTransportListAdapter.getCount()){
					all_select.setChecked(true);
				}else {
					all_select.setChecked(false);
				}
				
				// TextView选中个数
				String selectedCount=String.format(getString(R.string.selected_count), mSelectedTasks.size());
				count_selected.setText(selectedCount);
			}
			return true;
		}
	}
	
	/**
	 * 判断Task是否是当前展示列表的任务类型，如果当前展示的是下载任务列表，而
	 * task是上传任务，那么他们就不是一个类型的Task
	 * 
	 * @param task
	 */
	private boolean isCurrentTypeTask(TaskInfo task) {
		// A task matches when its direction is Direction.D while type 0 is shown, or Direction.U
		// while type 1 is shown.
		return (task.direction.equals(TaskInfo.Direction.D.toString())
				&& currentListType == 0)
				|| (task.direction.equals(TaskInfo.Direction.U.toString())
						&& currentListType == 1);
	}

	@Override
	public Loader<List<TaskInfo>> onCreateLoader(int id, Bundle args) {
		return new TaskLoader(mParent);
	}

	@Override
	public void onLoadFinished(Loader<List<TaskInfo>> loader,
			List<TaskInfo> data) {
		// The adapter is told the current type before any rows are added, so loaded tasks are kept
		// under the direction that was queried.
		mTransportListAdapter.setCurrentListType(currentListType);
		for (TaskInfo task : data) {
			mTransportListAdapter.addItemToDataMap(task);
		}
		notifyAdapterDataChanged();

		mTransportListAdapter.checkStartButtonState();
	}

	@Override
	public void onLoaderReset(Loader<List<TaskInfo>> loader) {
	}
	
	/** 打开进度框 */
	public void showProgress(){
		// The show is posted to the UI thread because onPreExecute callers may not be the only
		// callers of this method.
		if (mProgress!=null) {
			mParent.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mProgress.show();
				}
			});
		}
		
	}

	/** 解除进度框 */
	public void dismissProgress(){
		// isShowing() is read on the calling thread before posting, and any exception from the
		// dismiss itself is ignored.
		if (mProgress!=null && mProgress.isShowing()) {
			mParent.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						mProgress.dismiss();
					} catch (Exception e) {
					}
					
				}
			});
		}
		
	}
	
	

    /**
     * 格式化日期
     *
     * @param seconds
     * @param format
     * @return
     */
    public static String timeStamp2Date(String seconds,String format) {
        // A null, empty or "null" input returns "". A null or empty format falls back to
        // "yyyy-MM-dd HH:mm:ss".
        String value = "";
        if (seconds == null || seconds.isEmpty() || seconds.equals("null")) {
            return value;
        }
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Appending "000" turns seconds into milliseconds; for example, "12" becomes 12000 ms. A
        // non-numeric input makes Long.valueOf throw NumberFormatException.
        value = sdf.format(new Date(Long.valueOf(seconds+"000")));
        return value;
    }
    
    public void DeleteAllState(){
    	// Calls onBackPressed() only when no rows are left; after onCleanMore the header is
    	// visible, so this leaves manage mode rather than closing the app.
    	if (mTransportListAdapter.getCount() == 0)
    		onBackPressed();
    }
}
