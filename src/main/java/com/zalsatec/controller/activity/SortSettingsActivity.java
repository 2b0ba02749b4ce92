/*
 * Offers six radio options that pair ascending or descending order with name, modification time or
 * size. The option shown as checked comes from the sort stored in mParams under AppContext.userId.
 * Choosing an option stores the new pair, sets the RESULT_SORT result and closes the screen, while
 * the back arrow closes it without setting a result.
 */
package com.zalsatec.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalsatec.AppContext;
import com.zalsatec.controller.BaseFragmentActivity;
import com.zalsatec.controller.fragment.FileBrowserFragment;
import com.zalsatec.util.SentLog;
import com.torlazo.zalsatec.R;

public class SortSettingsActivity extends BaseFragmentActivity {
	private RadioGroup sort_group = null;
	private RadioButton asc_name = null;
	private RadioButton desc_name = null;
	private RadioButton asc_date = null;
	private RadioButton desc_date = null;
	private RadioButton asc_size = null;
	private RadioButton desc_size = null;
	private String currentSort = null;
	private String currentOrderBy = null;
	private ImageView mBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sort_settings);
		sort_group = (RadioGroup) findViewById(R.id.sort_group);
		asc_name = (RadioButton) findViewById(R.id.asc_name);
		desc_name = (RadioButton) findViewById(R.id.desc_name);
		asc_date = (RadioButton) findViewById(R.id.asc_date);
		desc_date = (RadioButton) findViewById(R.id.desc_date);
		asc_size = (RadioButton) findViewById(R.id.asc_size);
		desc_size = (RadioButton) findViewById(R.id.desc_size);
		currentSort = mParams.getSort(AppContext.userId);
		currentOrderBy = mParams.getOrderBy(AppContext.userId);
		// A stored pair that matches none of the six combinations leaves no button checked.
		if ((currentSort.equals("asc") && currentOrderBy
				.equals("name"))) {
			asc_name.setChecked(true);
		} else if ((currentSort.equals("desc") && currentOrderBy
				.equals("name"))) {
			desc_name.setChecked(true);
		} else if ((currentSort.equals("asc") && currentOrderBy
				.equals("mtime"))) {
			asc_date.setChecked(true);
		} else if ((currentSort.equals("desc") && currentOrderBy
				.equals("mtime"))) {
			desc_date.setChecked(true);
		} else if ((currentSort.equals("asc") && currentOrderBy
				.equals("size"))) {
			asc_size.setChecked(true);
		} else if ((currentSort.equals("desc") && currentOrderBy
				.equals("size"))) {
			desc_size.setChecked(true);
		}
		// The listener is attached only after the preselection, so the setChecked calls above do
		// not store a value and close the screen right away.
		sort_group.setOnCheckedChangeListener(mChangeRadio);

		mBack = (ImageView) findViewById(R.id.sort_back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		currentSort = null;
		currentOrderBy = null;
	}

	private RadioGroup.OnCheckedChangeListener mChangeRadio = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.asc_name:
				currentSort = "asc";
				currentOrderBy = "name";
				returnActionToActivity();
				break;
			case R.id.desc_name:
				currentSort = "desc";
				currentOrderBy = "name";
				returnActionToActivity();
				break;
			case R.id.desc_date:
				currentSort = "desc";
				currentOrderBy = "mtime";
				returnActionToActivity();
				break;
			case R.id.asc_date:
				currentSort = "asc";
				currentOrderBy = "mtime";
				returnActionToActivity();
				break;
			case R.id.desc_size:
				currentSort = "desc";
				currentOrderBy = "size";
				returnActionToActivity();
				break;
			case R.id.asc_size:
				currentSort = "asc";
				currentOrderBy = "size";
				returnActionToActivity();
				break;
			}

			// Runs for every change, including ids not in the switch; the finish already called in
			// returnActionToActivity does not stop this method.
			SentLog.set(getString(R.string.category_filelist),
					getString(R.string.action_sort),
					getString(R.string.content_file_or_directory));

		}
	};

	/**
	 * Saves the pair under the current user before closing, so later file lists read the new order
	 * from mParams; the result intent carries no extras besides its target class.
	 */
	private void returnActionToActivity() {
		mParams.setSort(AppContext.userId, currentSort);
		mParams.setOrderBy(AppContext.userId, currentOrderBy);

		Intent intent = new Intent(context, FileBrowserFragment.class);
		setResult(AppContext.RESULT_SORT, intent);
		finish();
	}
}
