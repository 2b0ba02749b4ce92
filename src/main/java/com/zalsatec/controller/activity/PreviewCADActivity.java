/*
 * Resolves a CAD file to its downloaded local copy, hands that copy to an external CAD viewer
 * activity and then closes itself, so this screen only passes the file on. The base class's load
 * hook and its download-finished hook both run the same init.
 */
package com.zalsatec.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.gstar.android.GstarCadFilesActivity;
import com.zalsatec.AppContext;
import com.zalsatec.controller.BasePreviewActivity;
import com.zalsatec.util.tools.Params;
import com.torlazo.zalsatec.R;

import java.io.File;

public class PreviewCADActivity extends BasePreviewActivity {
	private File localFile;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void loadFile() {
		init();
	}

	@Override
	protected void onDownloadingFinished() {
		init();
	}

	private void init() {
		onlyShowIconView();
		initData();
	}

	private void initData() {

		// Past versions use a path that Params computes from the type, version and path. The
		// current version sits under the download directory at pathType followed by path; for
		// example, pathType "ent" with path "/a.dwg" gives "ent/a.dwg".
		if (mIsPastVersionPreview) {
			localFile = new File(Params.getInstance().getDownloadPosition(
					AppContext.userId), Params.getInstance()
					.getPastVersionDownloadPosition(mCurrentFile.pathType,
							mCurrentFile.version, mCurrentFile.path));
		} else {
			localFile = new File(Params.getInstance().getDownloadPosition(
					AppContext.userId), mCurrentFile.pathType
					+ mCurrentFile.path);
		}

		if (localFile.exists()) {
			Intent startIntent = new Intent(this, GstarCadFilesActivity.class);
			startIntent.putExtra("fileName", localFile.getAbsolutePath());
			startActivity(startIntent);
		} else {
			Toast.makeText(this, R.string.error_opentxt_noexist,
					Toast.LENGTH_SHORT).show();
		}
		// Finishes whether or not the viewer was launched, so a missing file shows the toast and
		// returns to the previous screen.
		PreviewCADActivity.this.finish();

	}
}
