/*
 * Shows a downloaded text file in an EditText and, when editing is allowed, writes changes back in
 * the file's detected encoding and hands the result to the base class through ExceptionProgress.
 * loadFile and onDownloadingFinished both go through init; initView builds the views only once,
 * and initData then reads the file. The save button's enabled state tracks whether the text
 * differs from the last loaded or saved content, and onBackPressed uses it to decide whether to
 * ask about saving. After an upload succeeds, the activity closes only if the save came from that
 * dialog.
 */
package com.zalsatec.controller.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalsatec.AppContext;
import com.zalsatec.controller.BasePreviewActivity;
import com.zalsatec.model.EditFile;
import com.zalsatec.model.FileEntity;
import com.zalsatec.util.tools.Params;
import com.zalsatec.util.tools.StringUtils;
import com.zalsatec.util.tools.TxtReader;
import com.zalsatec.view.dialog.DiskCustomDialog;
import com.torlazo.zalsatec.R;

import java.io.File;

/**
 * 预览txt文件
 * 
 * 
 */
public class PreviewTXTActivity extends BasePreviewActivity {

	private EditText etTxtContent;
	/**
	 * Encoding detected on load and reused when saving, so the file keeps its original encoding;
	 * if it is empty at save time, a default is chosen.
	 */
	private String fileIncode;
	/**
	 * The last loaded or saved text, used as the baseline for the save button's changed check.
	 */
	private String fileContent;
	private File localFile;
	private ImageView mSaveButton;
	/**
	 * Set only by the dialog's save action, so onUploadSuccess finishes the activity only in that
	 * case.
	 */
	private boolean isGoOut = false;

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

	/**
	 * init can run more than once; initView is guarded by a null check so views are not inflated
	 * twice.
	 */
	private void init() {
		initView();
		initData();
	}

	private void initData() {
		if (mIsPastVersionPreview) {
			localFile = new File(
					Params.getInstance()
							.getDownloadPosition(AppContext.userId),
					Params.getInstance().getPastVersionDownloadPosition(
							mCurrentFile.pathType, mCurrentFile.version,
							mCurrentFile.path));
		} else {
			localFile = new File(
					Params.getInstance()
							.getDownloadPosition(AppContext.userId),
					mCurrentFile.pathType + mCurrentFile.path);
		}
		// txt文件过大时不直接显示内容，交由 previewTxtTooBig 处理
		if (localFile.exists()) {
			// The limit is 512000 bytes (500 × 1024); a 600000-byte file hides the save button,
			// leaves fileContent null and goes to previewTxtTooBig.
			if (localFile.length() <= 512000L) {
				fileIncode = TxtReader.getFileIncode(localFile);
				fileContent = TxtReader.getString(localFile, fileIncode);
				etTxtContent.setText(fileContent);
			} else {
				mSaveButton.setVisibility(View.GONE);
				previewTxtTooBig();
			}
		} else {
			// A missing local file ends the preview right after the toast.
			Toast.makeText(this, R.string.error_opentxt_noexist,
					Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}

	private void initView() {
		// The null check makes view setup one-time across repeated init calls.
		if (etTxtContent == null) {
			mCustomView.setVisibility(View.VISIBLE);
			if (!mIsNewLenovoBoxTxt) {
				mCustomView.setFocusable(true);
				mCustomView.setFocusableInTouchMode(true);
			}
			View.inflate(this, R.layout.layout_previewtxt_content, mCustomView);
			etTxtContent = (EditText) findViewById(R.id.et_txt_content);
			etTxtContent.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// fileContent is assigned before setText, so loading non-empty text fires this
					// with equal strings and disables saving; an empty file leaves the baseline
					// empty, so the button stays enabled.
					if (!StringUtils.isEmpty(fileContent)
							&& fileContent.equals(s.toString())) {
						mSaveButton.setEnabled(false);
					} else {
						mSaveButton.setEnabled(true);
					}
				}
			});
			mSaveButton = (ImageView) findViewById(R.id.save);
			mSaveButton.setVisibility(View.VISIBLE);
			mSaveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button is disabled only after a successful write; a failed write leaves
					// it enabled so the user can retry.
					if (saveEditContext()) {
						mSaveButton.setEnabled(false);
					}
				}
			});
			mBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			// This must run after mSaveButton is found, since it hides that button; a file locked
			// by someone else becomes read-only but still shows the button.
			checkIsOnlyPreview();
			if (mIsOnlyPreview || mOpenLocalFile || mIsPastVersionPreview
					|| FileEntity.isLockedByOther(lockUid)) {
				setNotEdit();
			}
			checkFileIsLocked();
		}
	}

	private boolean saveEditContext() {
		String newContent = etTxtContent.getText().toString();
		// With no detected encoding, the new-file flag chooses utf-8 and otherwise gbk.
		if (StringUtils.isEmpty(fileIncode)) {
			if (mIsNewLenovoBoxTxt) {
				fileIncode = "utf-8";
			} else {
				fileIncode = "gbk";
			}
		}
		// On a write failure, the toast is shown and the baseline is left unchanged, so the text
		// still counts as modified.
		if (!TxtReader.writeToFile(localFile, newContent, fileIncode)) {
			AppContext.getInstance().showToast(R.string.error_catch, Toast.LENGTH_SHORT);
			return false;
		}
		fileContent = newContent;
		// The baseline is updated before the hand-off, so the text watcher treats the current text
		// as saved.
		EditFile editFile = editFileFromFileEntity();
		ExceptionProgress(null, editFile, false);
		return true;
	}

	@Override
	public void onBackPressed() {
		// Visible and enabled means unsaved changes, so the dialog asks; visible and disabled
		// means nothing to save, so the empty-file cleanup runs and the activity closes; a hidden
		// button falls back to default back handling.
		if (mSaveButton != null && mSaveButton.getVisibility() == View.VISIBLE) {
			if (mSaveButton.isEnabled()) {
				showSaveDialog();
			} else {
				deleteEmptyLocalFile();
				finish();
			}
		} else {
			super.onBackPressed();
		}
	}

	private void showSaveDialog() {
		DiskCustomDialog.Builder build = new DiskCustomDialog.Builder(this);
		build.setTitle(R.string.info);
		build.setMessage(R.string.ask_for_saving);
		build.setPositiveButton(R.string.save_document,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Saving keeps the activity open; it closes later in onUploadSuccess when
						// this flag is true.
						isGoOut = saveEditContext();
					}
				});
		build.setNegativeButton(R.string.do_not_save,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						deleteEmptyLocalFile();
						PreviewTXTActivity.this.finish();
					}
				});
		build.create().show();
	}

	private void checkIsOnlyPreview() {
		if (mIsOnlyPreview || mOpenLocalFile || mIsPastVersionPreview) {
			mSaveButton.setVisibility(View.GONE);
		}
	}

	private void setNotEdit() {
		// Input type 0 blocks keyboard entry while setTextIsSelectable keeps the text selectable
		// for copying.
		etTxtContent.setInputType(0);
		etTxtContent.setSingleLine(false);
		etTxtContent.setTextIsSelectable(true);
	}

	@Override
	protected void onUploadSuccess() {
		super.onUploadSuccess();
		// The UI work is posted with runOnUiThread so the toast, progress reset and finish happen
		// on the main thread whatever thread calls this.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AppContext.getInstance().showToast(
						R.string.save_file_upload_success, Toast.LENGTH_LONG);
				resetProgressWidget(true);
				if (isGoOut) {
					finish();
				}
			}
		});
	}

	@Override
	public void progressException(final String error) {
		// Posted to the UI thread for the same reason as in onUploadSuccess.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressWidget.exception(error);
			}
		});

	}

	private void deleteEmptyLocalFile() {
		// The path is built with an explicit "/" between the download root and pathType plus path.
		String dest = Params.getInstance().getDownloadPosition(
				AppContext.userId)
				+ "/"
				+ mCurrentFile.pathType
				+ mCurrentFile.path;
		File dst = new File(dest);
		// Only zero-length files are deleted; File.length also returns 0 for a missing file, in
		// which case delete simply returns false.
		if (dst.length() == 0) {
			dst.delete();
		}
	}

}
