/*
 * Hosts a rich-text note editor over a local copy of an HTML note, with popup pickers for text
 * size, colour and list or alignment, a slide-in bottom toolbar, and image insertion from the
 * device or from remote storage. init builds the screen once, after loadFile or
 * onDownloadingFinished; it copies the downloaded note into editor.html in internal storage and
 * points NoteEditor at that copy. Edits set mHasEdited and enable the save button, and saving
 * writes the editor back to mCurrentFile and passes an EditFile to ExceptionProgress. Upload
 * outcomes come back through onStateChanged and onUploadSuccess. An image insertion puts a loading
 * placeholder named IMAGE_<next suffix> and disables the picture button; insertImage or
 * showInsertImageFailed later fill that placeholder, advance the suffix and enable the button
 * again.
 */
package com.zalsatec.controller.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.Toast;

import com.zalsatec.AppContext;
import com.zalsatec.Constants;
import com.zalsatec.async.engine.AsyncOperationEngine;
import com.zalsatec.async.operation.remote.GetFileMetadataInfoAO;
import com.zalsatec.async.operation.remote.RetrieveMetadataAO;
import com.zalsatec.controller.BasePreviewActivity;
import com.zalsatec.controller.helper.FileOperationHelper;
import com.zalsatec.model.EditFile;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.interfaces.IFileOperationListener;
import com.zalsatec.model.interfaces.ImportPictureItemOnclickListener;
import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.util.MD5;
import com.zalsatec.util.Utils;
import com.zalsatec.util.image.AsyncImageOperation;
import com.zalsatec.util.image.ImageLoader;
import com.zalsatec.util.tools.Params;
import com.zalsatec.view.NoteEditor;
import com.zalsatec.view.NoteEditor.OnStateChangeListener;
import com.zalsatec.view.NoteEditor.OnTextChangeListener;
import com.zalsatec.view.dialog.DiskCustomDialog;
import com.zalsatec.view.menu.NoteImportPictureMenu;
import com.torlazo.zalsatec.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Also serves as the click listener for every swatch and format icon inside the three popup
 * content views, wired up in initOnClickListener and dispatched by view id in onClick.
 */
public class PreviewNoteActivity extends BasePreviewActivity implements OnClickListener {

	/**
	 * Request code for picking a picture from the device; onActivityResult matches on it to copy
	 * the picked file and upload it.
	 */
	private static int IMAGE_SELECTION_REQUEST = 1000;

	/**
	 * Request code for picking an image already in remote storage; onActivityResult matches on it
	 * to copy that entry into the note's image folder.
	 */
	private static int ONLINE_IMAGE_SELECTION_REQUEST = 1001;

	/**
	 * One PopupWindow shared by the size, colour and format pickers; showPopupWindow swaps its
	 * content view, so at most one picker is open at a time.
	 */
	private PopupWindow mPopupWindow;

	private View mTextSizeView;

	private ImageView mLargeTextSize;

	private ImageView mMiddleTextSize;

	private ImageView mSmallTextSize;

	private View mTextColorView;

	private ImageView mBlackTextColor;

	private ImageView mRedTextColor;

	private ImageView mBlueTextColor;

	private ImageView mGreenTextColor;

	private View mTextFormatView;

	private ImageView mPointTextFromat;

	private ImageView mLeftTextFromat;

	private ImageView mMiddleTextFromat;

	private ImageView mRightTextFromat;

	/**
	 * Values handed to NoteEditor.setFontSize by the size popup; large, middle and small map to 5,
	 * 3 and 1.
	 */
	private static int FONT_SIZE_LARGE = 5;

	private static int FONT_SIZE_MIDDLE = 3;

	private static int FONT_SIZE_SMALL = 1;

	private NoteEditor mEditor;

	private ImageView mTextSizeButton;

	private ImageView mTextColorButton;

	private ImageView mTextFormatButton;

	private ImageView mBoldButton;

	private ImageView mGetPicButton;

	/**
	 * Id of the toolbar button whose popup is open, or 0 when none is; the dismiss listener resets
	 * it to 0, and showAndDismissPopupWindow reads it to toggle the popup.
	 */
	private int mCurrentContentViewId;

	private ImageView mNumberTextFromat;

	private ImageView mSaveButton;

	private FileOperationHelper mFileOperationHelper;

	private AnimationSet pupAnimationSet;

	private AnimationSet circleShowAniSet;

	private AnimationSet circleDisMissAniSet;

	private AnimationSet bottomBarShowAniSet;

	private AnimationSet bottomBarDismissAniSet;

	private ImageView mExpandBottomBar;

	private View mNoteBottomBar;

	private ImageView mEditorClose;

	private NoteImportPictureMenu mGetPicMenu;

	/**
	 * Set in onActivityResult from getFileName, so it keeps the leading slash, e.g. "/a.html" for
	 * "/docs/a.html"; onCreateFolderSucceeded reads it later when it creates the per-note folder.
	 */
	private String currentFileName;

	/**
	 * Folder under the note's parent that holds every note's image folder; a note's own images go
	 * into a subfolder named after the note.
	 */
	private final String boxImagesName = "leboxnote images";

	/**
	 * Path of this note's image folder relative to the parent, built in onActivityResult; for note
	 * "/docs/a.html" it is "/" + boxImagesName + "/a.html images".
	 */
	private String imageDirName;

	/**
	 * Entity of the device picture being uploaded; onStateChanged compares upload task ids against
	 * its local path to spot that upload.
	 */
	private FileEntity mInsertingImageFileEntity;

	/**
	 * Remote image the user picked; it is copied into the image folder after any missing folders
	 * have been created.
	 */
	private FileEntity destEntity;

	/**
	 * Set when the image folder had no local record at upload time; once the upload completes, the
	 * folder metadata is fetched and the flag is cleared on a 200 reply.
	 */
	private boolean isNeedGetMetedata = false;

	/**
	 * Makes the first "JUSTIFYLEFT" state report enable the picture button, once.
	 */
	private boolean initGitPicState = true;

	/**
	 * Set when saving from the exit dialog, so onUploadSuccess closes the screen after the upload.
	 */
	private boolean isGoOut = false;

	/**
	 * True once the text has changed since the last save from the save button; it decides whether
	 * leaving asks to save.
	 */
	private boolean mHasEdited = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void loadFile() {
		Log.e("PreviewNoteActivity", "loadFile");
		init();
	}

	/**
	 * Switches to read-only for preview-only, local, past-version or locked-by-other files; it
	 * must run after init makes the save button visible, because this is what hides it again.
	 */
	private void checkIsOnlyPreview() {
		if (mIsOnlyPreview || mOpenLocalFile || mIsPastVersionPreview || FileEntity.isLockedByOther(lockUid)) {
			mExpandBottomBar.setVisibility(View.GONE);
			mSaveButton.setVisibility(View.GONE);
			mEditor.enableEditable(false);
			checkFileIsLocked();
		}
	}

	@Override
	protected void onDownloadingFinished() {
		Log.d("PreviewNoteActivity", "onDownloadingFinished");
		init();
	}

	@Override
	public void onBackPressed() {
		// A visible save button means the note is editable; read-only views fall back to the base
		// class behaviour.
		if (mSaveButton != null && mSaveButton.getVisibility() == View.VISIBLE) {
			if (mHasEdited) {
				showSaveDialog();
			} else {
				// Leaving without edits drops a zero-length local copy so no empty file is left in
				// the download folder.
				this.deleteEmptyLocalFile();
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
		build.setPositiveButton(R.string.save_document, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A disabled picture button means an image insertion is still pending. Its
				// placeholder, numbered with the next image suffix, is deleted before saving; the
				// suffix was not advanced for it.
				if (!mGetPicButton.isEnabled()) {
					mEditor.deleteImage("IMAGE_" + mEditor.getNextImageSuffix());
				}
				// Saving writes the editor content with the current suffix, so the next insertion
				// after reopening does not reuse an existing image id.
				mEditor.save(mCurrentFile, mEditor.getNextImageSuffix());
				EditFile editFile = editFileFromFileEntity();
				ExceptionProgress(null, editFile, false);
				// onUploadSuccess checks this flag and closes the screen once the saved note has
				// uploaded.
				isGoOut = true;
			}
		});
		build.setNegativeButton(R.string.do_not_save, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Discarding leaves any non-empty local copy in place; only a zero-length file is
				// removed.
				deleteEmptyLocalFile();
				finish();
			}
		});
		build.create().show();
	}

	/**
	 * Builds the same local path as init, download position + "/" + pathType + path, e.g.
	 * "<download>/ent/docs/a.html" for pathType "ent", and deletes that file when it is empty or
	 * missing (length 0).
	 */
	private void deleteEmptyLocalFile() {
		String dest = Params.getInstance().getDownloadPosition(AppContext.userId) + "/" + mCurrentFile.pathType + mCurrentFile.path;
		File file = new File(dest);
		if (file.length() == 0) {
			file.delete();
		}
	}

	private void init() {
		// mEditor doubles as the built-once flag: it stays null until this block runs, and
		// onDestroy checks it before destroying the editor.
		if (mEditor == null) {
			initAnimation();
			initPopupWindow();

			View.inflate(this, R.layout.layout_preview_note, mCustomView);
			mEditor = (NoteEditor) findViewById(R.id.editor);
			String src;
			String dest;
			// A past version is read from its own download position, keyed by pathType, version
			// and path; other files use the normal local copy.
			if(mIsPastVersionPreview){
				src =
						Params.getInstance().getDownloadPosition(AppContext.userId) + "/" + Params.getInstance()
								.getPastVersionDownloadPosition(mCurrentFile.pathType, mCurrentFile.version,
										mCurrentFile.path);
			}else {
				src = Params.getInstance().getDownloadPosition(AppContext.userId) + "/" + mCurrentFile.pathType + mCurrentFile.path;
			}
			// The editor never opens the download directly; it works on this fixed copy in the
			// app's internal files directory, and saves go back through mEditor.save.
			dest = getFilesDir().toString() + "/editor.html";
			File file = new File(src);
			// A missing or empty source is not copied, so the editor opens whatever is already at
			// dest unchanged.
			if (file.exists() && file.length() != 0) {
				Utils.copyFile(src, dest);
			}

			mEditor.setUrl("file://" + dest);
			mEditor.setPadding(10, 10, 10, 10);
			mEditor.setPlaceholder(getString(R.string.note_input_text_here));
			mEditor.setPopupWindow(mPopupWindow);
			mEditor.setOnTextChangeListener(new OnTextChangeListener() {

				@Override
				public void onTextChange(String text) {
					// Only the first change since a save does any work; later keystrokes find the
					// flag already set.
					if (!mHasEdited) {
						mHasEdited = true;
						mSaveButton.setEnabled(true);
					}
				}
			});

			mEditor.setOnStateChangeListener(new OnStateChangeListener() {
				@Override
				public void onStateChange(String state) {
					// The picture button starts disabled and is enabled on the first "JUSTIFYLEFT"
					// state report; initGitPicState makes that happen at most once.
					if (initGitPicState && state.equals("JUSTIFYLEFT")) {
						mGetPicButton.setEnabled(true);
						initGitPicState = false;
					}
				}
			});

			mCustomView.setVisibility(View.VISIBLE);
			// The toolbar back button repeats the edit check from onBackPressed but does not look
			// at save-button visibility.
			mBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mHasEdited) {
						showSaveDialog();
					} else {
						deleteEmptyLocalFile();
						finish();
					}
				}
			});

			mSaveButton = (ImageView) findViewById(R.id.save);
			mSaveButton.setVisibility(View.VISIBLE);
			// Disabled until the first text change sets mHasEdited.
			mSaveButton.setEnabled(false);
			mSaveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike the exit dialog, this path does not delete a pending image
					// placeholder before saving, and it clears mHasEdited so leaving afterwards
					// does not ask again.
					mEditor.save(mCurrentFile, mEditor.getNextImageSuffix());
					EditFile editFile = editFileFromFileEntity();
					ExceptionProgress(null, editFile, false);
					mHasEdited = false;
					mSaveButton.setEnabled(false);
				}
			});

			mBoldButton = (ImageView) findViewById(R.id.edit_bold);
			mBoldButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissPopupWindow();
					mEditor.setBold();
				}
			});

			mTextSizeButton = (ImageView) findViewById(R.id.editor_text_size);
			mTextSizeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The last argument is the horizontal offset in dp that showPopupAnimation
					// subtracts to place the popup; the format popup uses 108 instead of 75.
					showAndDismissPopupWindow(mTextSizeButton, mTextSizeView, R.id.editor_text_size, 75);
				}
			});

			mTextColorButton = (ImageView) findViewById(R.id.editor_text_color);
			mTextColorButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showAndDismissPopupWindow(mTextColorButton, mTextColorView, R.id.editor_text_color, 75);
				}
			});

			mTextFormatButton = (ImageView) findViewById(R.id.editor_list);
			mTextFormatButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showAndDismissPopupWindow(mTextFormatButton, mTextFormatView, R.id.editor_list, 108);
				}
			});

			mGetPicMenu = (NoteImportPictureMenu) findViewById(R.id.noteImportPictureMenu);
			mGetPicMenu.setOnImportPictureItemClickListener(new ImportPictureItemOnclickListener() {
				@Override
				public void getPictureFromLibrary() {
					Intent intent = new Intent(PreviewNoteActivity.this, MediaFileSelectActivity.class);
					intent.putExtra(MediaFileSelectActivity.TYPE_TO_SELECT,
							MediaFileSelectActivity.SELECT_TYPE_IMAGE);
					intent.putExtra(MediaFileSelectActivity.TYPE_OF_CHOICE,
							MediaFileSelectActivity.SINGLE_CHOICE);
					startActivityForResult(intent, IMAGE_SELECTION_REQUEST);
				}

				@Override
				public void getPictureFromBox() {
					Intent intent = new Intent(PreviewNoteActivity.this, ChoseShareFileSpaceActivity.class);
					intent.putExtra(Constants.FILE_SELECT_TYPE,
							Constants.SELECT_TYPE_IMAGE);
					startActivityForResult(intent, ONLINE_IMAGE_SELECTION_REQUEST);
				}

				@Override
				public void cancel() {

				}
			});

			mGetPicButton = (ImageView) findViewById(R.id.editor_photo);
			// Kept disabled until the editor reports its first state, and disabled again while an
			// inserted image is pending.
			mGetPicButton.setEnabled(false);
			mGetPicButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismissPopupWindow();
					mGetPicMenu.ShowAndDismiss();

				}
			});

			mExpandBottomBar = (ImageView) findViewById(R.id.expand_note_bottombar);
			mExpandBottomBar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The round expand button shrinks, rotates and fades out while the bar slides
					// in; the end listeners set the final visibility of each view.
					mExpandBottomBar.startAnimation(circleDisMissAniSet);
					mNoteBottomBar.startAnimation(bottomBarShowAniSet);
				}
			});

			mNoteBottomBar = findViewById(R.id.note_bottom_bar);
			mNoteBottomBar.addOnLayoutChangeListener(new OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
										   int oldRight, int oldBottom) {
					// When the bar's top edge moves, the popup anchored above it would be left
					// behind, so it is closed.
					if (top != oldTop) {
						dismissPopupWindow();
					}
				}
			});

			mEditorClose = (ImageView) findViewById(R.id.editor_close);
			mEditorClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismissPopupWindow();
					// The close icon is hidden at once; bottomBarShowAniSet shows it again when
					// the bar next slides in.
					mEditorClose.setVisibility(View.INVISIBLE);
					mExpandBottomBar.startAnimation(circleShowAniSet);
					mNoteBottomBar.startAnimation(bottomBarDismissAniSet);
				}
			});

			checkIsOnlyPreview();

			// The helper's callbacks drive the remote-image chain: create the shared images folder
			// if needed, then the per-note folder, then copy the picked image, then fetch its
			// metadata.
			mFileOperationHelper = new FileOperationHelper(this, new IFileOperationListener() {
				@Override
				public void onOfflineFileDeleted(FileEntity file) {
				}

				@Override
				public void onMoveFilesFinished(List<FileEntity> movedFiles) {
				}

				@Override
				public void onFileDeleted(List<FileEntity> deletedFiles) {
				}

				@Override
				public void onCreateFolderSucceeded(FileEntity newFile) {
					// Whatever compute does, the new folder is then stored with saveOrUpdate, so
					// the FileEntity.select lookups in onActivityResult find it on later
					// insertions.
					newFile.compute();
					newFile.saveOrUpdate();
					// The shared images folder was just created, so the per-note folder is created
					// inside it next, and its callback comes back here.
					if (newFile.path.equals(getParentFilePath() + "/" + boxImagesName)) {
						mFileOperationHelper.createDir(newFile, currentFileName + " images", false);
					} else if (newFile.path.equals(getParentFilePath() + imageDirName)) {
						ArrayList<FileEntity> arrayList = new ArrayList<>();
						arrayList.add(destEntity);
						mFileOperationHelper.copyFiles(arrayList, newFile, true);
					}
				}

				@Override
				public void onCopyFilesFinished() {
				}

				@Override
				public void onCopyFilesSucceeded() {
					FileEntity file = new FileEntity();
					// The copied image keeps its file name under the note's image folder, e.g.
					// "/docs" + "/leboxnote images/a.html images" + "/p.png", and that path is
					// looked up for the metadata that fills the placeholder.
					file.path = getParentFilePath() + imageDirName + getFileName(destEntity.path);
					file.pathType = mCurrentFile.pathType;
					file.from = mCurrentFile.from;
					file.prefix_neid = mCurrentFile.prefix_neid;
					GetFileMetadataInfoAO getFileMetadataInfoAO = new GetFileMetadataInfoAO(file, new GetFileMetadataInfoAO.GetFileMetadataInfoListener() {
						@Override
						public void getFileMetadataInfoResult(int response, JSONObject result) {
							// On any response other than 200, or a null parse, the placeholder is
							// replaced with the failure image and the picture button is enabled again.
							if (response == 200) {
								FileEntity insertImage = FileEntity.fromJson(result);
								if (insertImage != null) {
									insertImage(insertImage);
									return;
								}
							}
							showInsertImageFailed();
						}
					});
					AsyncOperationEngine.submitOperation(getFileMetadataInfoAO);
				}
			});
		}
	}

	private void initPopupWindow() {
		// The background is ColorDrawable(0x000000), which has zero alpha and so is transparent.
		mPopupWindow = new PopupWindow(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x000000));
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Closing the popup by any route, including touches outside it, clears the
				// open-popup id so the next button press opens rather than toggles.
				mCurrentContentViewId = 0;
			}
		});

		// textsize
		mTextSizeView = View.inflate(this, R.layout.pupwindow_note_textsize, null);
		mLargeTextSize = (ImageView) mTextSizeView.findViewById(R.id.large_text_size);
		mMiddleTextSize = (ImageView) mTextSizeView.findViewById(R.id.middle_text_size);
		mSmallTextSize = (ImageView) mTextSizeView.findViewById(R.id.small_text_size);

		// textcolor
		mTextColorView = View.inflate(this, R.layout.pupwindow_note_textcolor, null);
		mBlackTextColor = (ImageView) mTextColorView.findViewById(R.id.text_color_black);
		mRedTextColor = (ImageView) mTextColorView.findViewById(R.id.text_color_red);
		mBlueTextColor = (ImageView) mTextColorView.findViewById(R.id.text_color_blue);
		mGreenTextColor = (ImageView) mTextColorView.findViewById(R.id.text_color_green);

		// textformat
		mTextFormatView = View.inflate(this, R.layout.pupwindow_note_textformat, null);
		mNumberTextFromat = (ImageView) mTextFormatView.findViewById(R.id.number_text_format);
		mPointTextFromat = (ImageView) mTextFormatView.findViewById(R.id.point_text_format);
		mLeftTextFromat = (ImageView) mTextFormatView.findViewById(R.id.left_text_format);
		mMiddleTextFromat = (ImageView) mTextFormatView.findViewById(R.id.middle_text_format);
		mRightTextFromat = (ImageView) mTextFormatView.findViewById(R.id.right_text_format);

		initOnClickListener();
	}

	private void initOnClickListener() {
		mLargeTextSize.setOnClickListener(this);
		mMiddleTextSize.setOnClickListener(this);
		mSmallTextSize.setOnClickListener(this);
		mBlackTextColor.setOnClickListener(this);
		mRedTextColor.setOnClickListener(this);
		mBlueTextColor.setOnClickListener(this);
		mGreenTextColor.setOnClickListener(this);
		mNumberTextFromat.setOnClickListener(this);
		mPointTextFromat.setOnClickListener(this);
		mLeftTextFromat.setOnClickListener(this);
		mMiddleTextFromat.setOnClickListener(this);
		mRightTextFromat.setOnClickListener(this);
	}

	private void initAnimation() {
		AlphaAnimation showAlphaAnimation = new AlphaAnimation(0f, 1.0f);
		showAlphaAnimation.setDuration(200);
		AlphaAnimation dismissAlphaAnimation = new AlphaAnimation(1.0f, 0f);
		dismissAlphaAnimation.setDuration(200);
		// 弹窗动画
		ScaleAnimation scaleAnimation =
				new ScaleAnimation(1f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
		scaleAnimation.setDuration(200);
		pupAnimationSet = new AnimationSet(false);
		pupAnimationSet.addAnimation(showAlphaAnimation);
		pupAnimationSet.addAnimation(scaleAnimation);

		// 底部bar动画
		TranslateAnimation showTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		showTranslateAnimation.setDuration(200);
		TranslateAnimation dismissTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		dismissTranslateAnimation.setDuration(200);

		// 圆圈动画
		RotateAnimation showRotateAnimation =
				new RotateAnimation(315, 360, Animation.RELATIVE_TO_SELF, 0.73f, Animation.RELATIVE_TO_SELF, 0.5f);
		showRotateAnimation.setDuration(200);
		RotateAnimation dismissRotateAnimation =
				new RotateAnimation(360, 315, Animation.RELATIVE_TO_SELF, 0.73f, Animation.RELATIVE_TO_SELF, 0.5f);
		dismissRotateAnimation.setDuration(200);
		ScaleAnimation showScaleAnimation =
				new ScaleAnimation(0.4f, 1f, 0.4f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
						0.5f);
		showScaleAnimation.setDuration(200);
		ScaleAnimation dismissScaleAnimation =
				new ScaleAnimation(1.0f, 0.4f, 1.0f, 0.4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
						0.5f);
		dismissScaleAnimation.setDuration(200);

		circleShowAniSet = new AnimationSet(false);
		circleShowAniSet.addAnimation(showRotateAnimation);
		circleShowAniSet.addAnimation(showScaleAnimation);
		circleShowAniSet.addAnimation(showAlphaAnimation);
		circleShowAniSet.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The expand button is made visible only after its show animation has run.
				mExpandBottomBar.setVisibility(View.VISIBLE);
			}
		});

		circleDisMissAniSet = new AnimationSet(false);
		circleDisMissAniSet.addAnimation(dismissRotateAnimation);
		circleDisMissAniSet.addAnimation(dismissScaleAnimation);
		circleDisMissAniSet.addAnimation(dismissAlphaAnimation);
		circleDisMissAniSet.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// At the end of its dismiss animation the expand button is removed from layout.
				mExpandBottomBar.setVisibility(View.GONE);
			}
		});

		bottomBarShowAniSet = new AnimationSet(false);
		bottomBarShowAniSet.addAnimation(showTranslateAnimation);
		bottomBarShowAniSet.addAnimation(showAlphaAnimation);
		bottomBarShowAniSet.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The bar and its close icon become visible only when the slide-in ends.
				mNoteBottomBar.setVisibility(View.VISIBLE);
				mEditorClose.setVisibility(View.VISIBLE);
			}
		});

		bottomBarDismissAniSet = new AnimationSet(false);
		bottomBarDismissAniSet.addAnimation(dismissTranslateAnimation);
		bottomBarDismissAniSet.addAnimation(dismissAlphaAnimation);
		bottomBarDismissAniSet.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Once the slide-out ends the bar is removed from layout, which changes its
				// position and fires the layout listener that closes any popup.
				mNoteBottomBar.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Toggles the popups: none open opens this one, the same one open closes it, and another one
	 * open is replaced by this one.
	 */
	private void showAndDismissPopupWindow(View parent, View contentView, int contentViewId, int dismissX) {
		if (mCurrentContentViewId == 0) {
			showPopupWindow(parent, contentView, contentViewId, dismissX);
		} else if (mCurrentContentViewId == contentViewId) {
			dismissPopupWindow();
		} else {
			// The dismiss runs first so its listener's reset to 0 happens before showPopupWindow
			// records the new id; the reverse order would leave the id at 0 while a popup is
			// visible.
			dismissPopupWindow();
			showPopupWindow(parent, contentView, contentViewId, dismissX);
		}
	}

	/**
	 * Records which popup is open, swaps in its content view, and anchors it at the button's
	 * position in the window.
	 */
	private void showPopupWindow(View parent, View contentView, int contentViewId, int dismissX) {
		mCurrentContentViewId = contentViewId;
		mPopupWindow.setContentView(contentView);
		int[] location = new int[2];
		parent.getLocationInWindow(location);
		int X = location[0];
		int Y = location[1];
		showPopupAnimation(parent, contentView, X, Y, dismissX);
	}

	private void showPopupAnimation(View parent, View contentView, int X, int Y, int dismissX) {
		contentView.startAnimation(pupAnimationSet);
		// Left edge is the button's x minus Utils.dip2px of dismissX plus half the button width,
		// and top is 48 dp above the button; e.g. x 300, width 100 and dip2px returning 150 give
		// left 200.
		mPopupWindow.showAtLocation(parent, Gravity.LEFT | Gravity.TOP,
				X - Utils.dip2px(this, dismissX) + parent.getWidth() / 2, Y - Utils.dip2px(this, 48.0f));
	}

	private void dismissPopupWindow() {
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.text_color_black:
				dismissPopupWindow();
				// Black and red are opaque ARGB literals; blue and green come from colour
				// resources.
				mEditor.setTextColor(0xFF000000);
				break;
			case R.id.text_color_red:
				dismissPopupWindow();
				mEditor.setTextColor(0xFFFF0000);
				break;
			case R.id.text_color_blue:
				dismissPopupWindow();
				mEditor.setTextColor(getResources().getColor(R.color.note_text_blue));
				break;
			case R.id.text_color_green:
				dismissPopupWindow();
				mEditor.setTextColor(getResources().getColor(R.color.note_text_green));
				break;

			case R.id.number_text_format:
				dismissPopupWindow();
				mEditor.setInsertOrderedList();
				break;
			case R.id.point_text_format:
				dismissPopupWindow();
				mEditor.setInsertUnorderedList();
				break;
			case R.id.left_text_format:
				dismissPopupWindow();
				mEditor.setAlignLeft();
				break;
			case R.id.middle_text_format:
				dismissPopupWindow();
				mEditor.setAlignCenter();
				break;
			case R.id.right_text_format:
				dismissPopupWindow();
				mEditor.setAlignRight();
				break;

			case R.id.large_text_size:
				dismissPopupWindow();
				mEditor.setFontSize(FONT_SIZE_LARGE);
				break;
			case R.id.middle_text_size:
				dismissPopupWindow();
				mEditor.setFontSize(FONT_SIZE_MIDDLE);
				break;
			case R.id.small_text_size:
				dismissPopupWindow();
				mEditor.setFontSize(FONT_SIZE_SMALL);
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both names are set before the request code is checked, because the folder and copy
		// callbacks that run later for a remote pick read them.
		currentFileName = getFileName(mCurrentFile.path);
		imageDirName = "/" + boxImagesName + currentFileName + " images";
		if (requestCode == IMAGE_SELECTION_REQUEST) {
			if (data != null) {
				String path = data.getStringExtra("path");
				// A result with no path, or an empty one, adds no placeholder and leaves the
				// picture button as it was.
				if (path == null || path.equals("")) {
					return;
				}
				mGetPicButton.setEnabled(false);
				// The placeholder takes the current suffix without advancing it; insertImage or
				// showInsertImageFailed later updates this same id and then advances.
				mEditor.insertImage("IMAGE_" + mEditor.getNextImageSuffix(), "./loading.gif", "", "lenovo box photo");
				mEditor.insertNewColumn();

				String name = getFileName(path);
				// The picked file is copied into the local mirror of the note's image folder, e.g.
				// "<download>/ent/docs/leboxnote images/a.html images/p.png", so the upload finds
				// it and insertImage can load it from local storage afterwards.
				String dest =
						Params.getInstance().getDownloadPosition(AppContext.userId) + "/" + mCurrentFile.pathType + getParentFilePath() + imageDirName + name;
				Utils.copyFile(path, dest);
				File file = new File(dest);
				mInsertingImageFileEntity = new FileEntity();
				mInsertingImageFileEntity.path = getParentFilePath() + imageDirName + name;
				mInsertingImageFileEntity.parent = getParentFilePath() + imageDirName;
				mInsertingImageFileEntity.pathType = mCurrentFile.pathType;
				mInsertingImageFileEntity.from = mCurrentFile.from;
				mInsertingImageFileEntity.prefix_neid = mCurrentFile.prefix_neid;
				// The hash of the copied file is put on the entity before upload.
				mInsertingImageFileEntity.hash = MD5.getFileMd5(file);

				// No local record of the image folder means the folder metadata is fetched once
				// the upload completes.
				FileEntity imageDir = FileEntity.select(mInsertingImageFileEntity.parent, mCurrentFile.pathType, mCurrentFile.from, mCurrentFile.prefix_neid);
				if (imageDir == null) {
					isNeedGetMetedata = true;
				}

				AppContext.getInstance().uploadFile(mInsertingImageFileEntity);
			}
		} else if (requestCode == ONLINE_IMAGE_SELECTION_REQUEST) {
			if (data != null) {
				destEntity = (FileEntity) data.getSerializableExtra(Constants.SELECT_IMAGE);
				// Chooses a starting point for the chain: with both folders known, copy at once;
				// with only the shared folder known, create the per-note folder; otherwise create
				// the shared folder first.
				FileEntity noteImages = FileEntity.select(getParentFilePath() + "/" + boxImagesName, mCurrentFile.pathType, mCurrentFile.from, mCurrentFile.prefix_neid);
				if (noteImages != null) {
					FileEntity imageDir = FileEntity.select(getParentFilePath() + imageDirName, mCurrentFile.pathType, mCurrentFile.from, mCurrentFile.prefix_neid);
					if (imageDir != null) {
						ArrayList<FileEntity> arrayList = new ArrayList<>();
						arrayList.add(destEntity);
						mFileOperationHelper.copyFiles(arrayList, imageDir, true);
					} else {
						mFileOperationHelper.createDir(noteImages, currentFileName + " images", false);
					}
				} else {
					mFileOperationHelper.createDir(mParentFile, boxImagesName, false);
				}
				// The placeholder is added while the folder and copy steps run asynchronously;
				// onCopyFilesSucceeded later resolves it.
				mGetPicButton.setEnabled(false);
				mEditor.insertImage("IMAGE_" + mEditor.getNextImageSuffix(), "./loading.gif", "", "lenovo box photo");
				mEditor.insertNewColumn();
			}
		}
	}

	private String getFileName(String uri) {
		// Keeps the leading slash: "/docs/a.html" gives "/a.html", which is why the callers
		// concatenate it without a separator.
		return uri.substring(uri.lastIndexOf("/"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mEditor != null) {
			mEditor.destroy();
		}
	}

	@Override
	public void onStateChanged(final TaskInfo task) {
		super.onStateChanged(task);

		if (task.is_oldversion_download != 1 && task.direction.equals(TaskInfo.Direction.U.toString())) {
			String nativeParentPath = Params.getInstance().getDownloadPosition(AppContext.userId);
			String insertingImageLocalPath = mInsertingImageFileEntity == null ? null :
					"/" + mInsertingImageFileEntity.pathType + mInsertingImageFileEntity.path;
			// Task ids are taken to start with the download position, which is cut off before
			// comparing; e.g. id "<download>/ent/docs/a.html" leaves "/ent/docs/a.html". With no
			// pending image the comparison is against null and fails.
			if (task.id.substring(nativeParentPath.length()).equals(insertingImageLocalPath)) {
				onInsertImageStateChanged(task);
			} else {
				String currentFileLocalPath = "/" + mCurrentFile.pathType + mCurrentFile.path;
				if (task.id.substring(nativeParentPath.length()).equals(currentFileLocalPath)) {
					onCurrentFileStateChanged(task);
				}
			}
		}
	}

	private void onCurrentFileStateChanged(final TaskInfo task) {
		// Upload of the note failed: allow saving again
		if (task.state == TaskInfo.State.STATE_FAILED) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mHasEdited = true;
					mSaveButton.setEnabled(true);
				}
			});
		}
	}

	/**
	 * Fills the pending placeholder with the uploaded or copied image and tags it with a
	 * query-style meta string of the entity's path, path type, neid, from, prefix_neid, hash and
	 * rev.
	 */
	private void insertImage(FileEntity fileEntity) {
		String downloadPath = Params.getInstance().getDownloadPosition(AppContext.userId);
		// With a null entity the path stays empty, no such file exists, and the remote branch is
		// taken.
		String filePath = "";
		if (fileEntity != null) {
			filePath = downloadPath + "/" + fileEntity.pathType + fileEntity.path;
		}
		File file = new File(filePath);
		// A local copy, as left by a device pick, is shown straight from its file URL without
		// loading anything.
		if (file.exists() && file.isFile()) {
			String url = "file://" + filePath;
			int suffix = mEditor.getNextImageSuffix();
			String meta = "type=pic&" + "root=databox&" + "path=" + fileEntity.path + "&" +
					"path_type=" + fileEntity.pathType +  "&" + "neid=" + fileEntity.neid + "&" + "from=" + fileEntity.from + "&"
					+ "prefix_neid=" + fileEntity.prefix_neid + "&" + "hash=" + fileEntity.hash + "&" + "rev=" + fileEntity.rev;
			mEditor.updateImage("IMAGE_" + suffix, url, meta);
			// The suffix advances only after the placeholder is updated, so the next insertion
			// gets a fresh id such as IMAGE_4 after IMAGE_3.
			mEditor.setNextImageSuffix(++suffix);
			mGetPicButton.setEnabled(true);
		} else {
			// With no local file the image is fetched through ImageLoader, and the placeholder
			// gets the loaded path on success or the failure image otherwise, keeping the same
			// meta.
			ImageLoader.loadImage(fileEntity, 4, new AsyncImageOperation.OnImageRetrievedListener() {
				@Override
				public void onImageRetrieved(int state, String imageLocalPath, BitmapDrawable bitmapDrawable) {
					// Reading the suffix, updating and advancing are kept together under the
					// editor's lock so two callbacks cannot fill the same placeholder.
					synchronized (mEditor){
						int suffix = mEditor.getNextImageSuffix();

						String meta = "type=pic&" + "root=databox&" + "path=" + fileEntity.path + "&" +
								"path_type=" + fileEntity.pathType + "&" + "neid=" + fileEntity.neid + "&" + "from=" + fileEntity.from + "&"
								+ "prefix_neid=" + fileEntity.prefix_neid + "&" + "hash=" + fileEntity.hash + "&" + "rev=" + fileEntity.rev;
						if (state == Constants.IMAGE_LOAD_STATE_SUCCESS) {
							mEditor.updateImage("IMAGE_" + suffix, imageLocalPath, meta);
						} else {
							mEditor.updateImage("IMAGE_" + suffix, "./loading_image_failed.png", meta);
						}
						mEditor.setNextImageSuffix(++suffix);
						mGetPicButton.setEnabled(true);
					}
				}
			});
		}
	}

	/**
	 * Puts the failure image in the pending placeholder, with empty meta, and advances the suffix
	 * so the next insertion gets a fresh id. Runs on the UI thread.
	 */
	private void showInsertImageFailed() {
		int suffix = mEditor.getNextImageSuffix();
		mEditor.updateImage("IMAGE_" + suffix, "./loading_image_failed.png", "");
		mEditor.setNextImageSuffix(++suffix);
		mGetPicButton.setEnabled(true);
	}

	private void onInsertImageStateChanged(final TaskInfo task) {
		if (task.state == TaskInfo.State.STATE_FAILED) {
			// The editor is touched only on the UI thread here.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showInsertImageFailed();
				}
			});
		} else if (task.state == TaskInfo.State.STATE_COMPLETED) {
			// A status of 200 is taken to carry at least one entry, since result.get(0) throws on
			// an empty list. Any other status puts the failure image in the placeholder and
			// re-enables the picture button.
			RetrieveMetadataAO retrieveMetadataAO =
					new RetrieveMetadataAO(mInsertingImageFileEntity, 0, 10, "", "", false, new RetrieveMetadataAO.OnRetrieveMetadataResult() {
						@Override
						public void onRetrieveMetadataResult(int statusCode, List<FileEntity> result) {
							if (statusCode == 200) {
								FileEntity fileEntity = result.get(0);
								insertImage(fileEntity);
							} else {
								showInsertImageFailed();
							}
						}
					});

			AsyncOperationEngine.submitOperation(retrieveMetadataAO);

			// Runs next to the image metadata request; only a 200 reply clears the flag, so
			// another completed upload asks again.
			if (isNeedGetMetedata) {
				FileEntity noteImages = new FileEntity();
				noteImages.path = getParentFilePath() + "/" + boxImagesName;
				noteImages.pathType = mCurrentFile.pathType;
				noteImages.from = mCurrentFile.from;
				noteImages.prefix_neid = mCurrentFile.prefix_neid;
				RetrieveMetadataAO getParentMetadataAO =
						new RetrieveMetadataAO(noteImages, -1, -1, "", "", false, new RetrieveMetadataAO.OnRetrieveMetadataResult() {
							@Override
							public void onRetrieveMetadataResult(int statusCode, List<FileEntity> result) {
								if (statusCode == 200) {
									isNeedGetMetedata = false;
								}
							}
						});
				AsyncOperationEngine.submitOperation(getParentMetadataAO);
			}
		}
	}

	private String getParentFilePath() {
		// The root parent "/" becomes "" so joined paths do not start with "//"; e.g. parent "/"
		// gives "/leboxnote images" and parent "/docs" gives "/docs/leboxnote images".
		return mCurrentFile.parent.equals("/") ? "" : mCurrentFile.parent;
	}

	@Override
	public void progressException(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressWidget.exception(message);
			}
		});
	}

	@Override
	protected void onUploadSuccess() {
		super.onUploadSuccess();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// After the toast and reset, the screen closes only when the save came from the
				// exit dialog; the save button keeps the editor open.
				AppContext.getInstance().showToast(R.string.save_file_upload_success, Toast.LENGTH_LONG);
				resetProgressWidget(true);
				if (isGoOut) {
					finish();
				}
			}
		});
	}

}
