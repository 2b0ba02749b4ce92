/*
 * Slides a bottom action menu for file-list entries up over a shadow and down again, and reports
 * the chosen action to an OnFileItemButtonOnclickListener only once the slide-down animation has
 * finished. A tap records the action as a string resource id in currentItem, the end-of-animation
 * callback hides the views and dispatches on that id, then clears it. ShowAndDismiss makes every
 * row visible again before sliding up, so the rows that either setCurrentFile overload hides stay
 * hidden only when it runs after the menu has been shown. Actions that take one file always use
 * the first entry of the list last stored by the List overload.
 */
package com.zalsatec.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsatec.AppContext;
import com.zalsatec.Constants;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.interfaces.OnFileItemButtonOnclickListener;
import com.zalsatec.util.tools.PermissionUtil;
import com.torlazo.zalsatec.R;

import java.util.List;

/**
 * 文件列表页面底部按钮菜单
 */
public class FileItemMoreButtonMenu extends RelativeLayout {

    Context mContext;
    /**
     * Called without a null check when the menu opens and at the end of every slide-down, so it
     * must be set before the menu is shown or dismissed.
     */
    public OnFileItemButtonOnclickListener listener;

    private View shadow;
    private LinearLayout menu;
    /**
     * The text views receive the taps. tvProperty and tvCancel have no row container here, so
     * property is greyed out rather than hidden.
     */
    private TextView tvMove, tvCopy, tvDelete, tvRename, tvCancel, tvProperty,tvOldVersion, tvComment, tvCancelLink;
    /**
     * Row containers whose visibility decides which actions are offered; resetButtons shows them
     * and setCurrentFile hides them.
     */
    private RelativeLayout relComment, relMove, relCopy, relDelete, relRename, relOldVersion, relCancelLink;
    /**
     * Both animations are built once and reused for every open and close.
     */
    private TranslateAnimation dowmTranslateHeader;
    private TranslateAnimation upTranslateHeader;

    /**
     * String resource id of the action picked before the slide-down started; 0 means none, which
     * matches no dispatch branch.
     */
    private int currentItem = 0;
    /**
     * Set only by setCurrentFile(List); the single-file overload does not change it.
     */
    private List<FileEntity> currentFileLists;

    /**
     * Each constructor runs the same init, so the menu works whether it is created in code or
     * inflated from XML.
     */
    public FileItemMoreButtonMenu(Context context) {
        super(context);
        init(context);
    }

    public FileItemMoreButtonMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FileItemMoreButtonMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;

        // Attaches the layout as children of this view, so the findViewById calls below search
        // inside it.
        inflate(context, R.layout.layout_fileitem_menu, this);

        shadow = findViewById(R.id.view_shadow);
        menu = (LinearLayout) findViewById(R.id.changespace_pulldowm_menu);
        tvCancelLink = (TextView) findViewById(R.id.tv_menu_cancellink);
        tvComment = (TextView) findViewById(R.id.tv_menu_comment);
        tvMove = (TextView) findViewById(R.id.tv_menu_move);
        tvCopy = (TextView) findViewById(R.id.tv_menu_copy);
        tvDelete = (TextView) findViewById(R.id.tv_menu_delete);
        tvRename = (TextView) findViewById(R.id.tv_menu_rename);
        tvOldVersion = (TextView)findViewById(R.id.tv_menu_oldversion);
        tvProperty = (TextView) findViewById(R.id.tv_menu_property);
        tvCancel = (TextView) findViewById(R.id.tv_menu_cancel);

        relCancelLink = (RelativeLayout) findViewById(R.id.rel_more_menu_cancellink);
        relComment = (RelativeLayout) findViewById(R.id.rel_more_menu_comment);
        relMove = (RelativeLayout) findViewById(R.id.rel_more_menu_move);
        relCopy = (RelativeLayout) findViewById(R.id.rel_more_menu_copy);
        relDelete = (RelativeLayout) findViewById(R.id.rel_more_menu_delete);
        relRename = (RelativeLayout) findViewById(R.id.rel_more_menu_rename);
        relOldVersion = (RelativeLayout) findViewById(R.id.rel_more_menu_oldversion);
        initAnimation();
        setOnclickListener();
    }

    private void initAnimation() {
        // Moves the menu from its resting place down by 1.0 of its own height over 200 ms, which
        // puts it fully below where it sat.
        dowmTranslateHeader = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        dowmTranslateHeader.setDuration(200);
        // Keeps the menu at the end position until the end callback sets it to GONE, so it does
        // not snap back into view first.
        dowmTranslateHeader.setFillAfter(true);

        // The reverse path: starts one full menu height below and ends at the resting position.
        upTranslateHeader = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        upTranslateHeader.setDuration(200);
        upTranslateHeader.setFillAfter(true);

        dowmTranslateHeader.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The menu, the shadow and this container are all hidden, so nothing stays on
                // screen to catch touches.
                menu.setVisibility(View.GONE);
                shadow.setVisibility(View.GONE);
                setVisibility(View.GONE);

                // Runs on every close, including shadow taps and dismiss(), before any action
                // callback.
                listener.finishBottomButtonDisplaying();

                // List actions receive the whole stored list; rename, old version, property and
                // comment receive only its first entry. A close with currentItem 0 matches no
                // branch.
                if (currentItem == R.string.file_cancel_link) {
                    listener.cancelLinkItems(currentFileLists);
                } else if (currentItem == R.string.file_delete) {
                    listener.deleteFileItems(currentFileLists);
                } else if (currentItem == R.string.move) {
                    listener.moveFileItems(currentFileLists);
                } else if (currentItem == R.string.copy) {
                    listener.copyFileItems(currentFileLists);
                } else if (currentItem == R.string.rename) {
                    listener.renameFileItem(currentFileLists.get(0));
                } else if (currentItem == R.string.oldversion) {
                    listener.showOldVersionItem(currentFileLists.get(0));
                } else if (currentItem == R.string.property) {
                    listener.propertyFileItem(currentFileLists.get(0));
                } else if (currentItem == R.string.cancel) {
                    listener.cancelFileItem();
                }else if (currentItem == R.string.comment) {
                    listener.onCommentFileClicked(currentFileLists.get(0));
                }

                // Cleared so a later close without a button tap does not repeat the previous
                // action.
                currentItem = 0;
            }
        });
    }

    private void setOnclickListener() {
        // A tap on the shadow closes the menu while currentItem is still 0, so only
        // finishBottomButtonDisplaying is reported.
        shadow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                menu.startAnimation(dowmTranslateHeader);
            }
        });
        // Each button stores its action and starts the slide-down; the action itself runs from
        // onAnimationEnd.
        tvCancelLink.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                currentItem = R.string.file_cancel_link;
                menu.startAnimation(dowmTranslateHeader);
            }
        });
        tvDelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                currentItem = R.string.file_delete;
                menu.startAnimation(dowmTranslateHeader);
            }
        });

        tvMove.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                currentItem = R.string.move;
                menu.startAnimation(dowmTranslateHeader);
            }
        });

        tvCopy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                currentItem = R.string.copy;
                menu.startAnimation(dowmTranslateHeader);
            }
        });

        tvRename.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                currentItem = R.string.rename;
                menu.startAnimation(dowmTranslateHeader);
            }
        });

        tvOldVersion.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                currentItem = R.string.oldversion;
                menu.startAnimation(dowmTranslateHeader);
            }
        });

        tvProperty.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                currentItem = R.string.property;
                menu.startAnimation(dowmTranslateHeader);
            }
        });

        tvCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                currentItem = R.string.cancel;
                menu.startAnimation(dowmTranslateHeader);

            }
        });

        tvComment.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                currentItem = R.string.comment;
                menu.startAnimation(dowmTranslateHeader);

            }
        });

    }

    /**
     * Closes the menu; whatever action is pending in currentItem is dispatched when the animation
     * ends.
     */
    public void dismiss() {
        menu.startAnimation(dowmTranslateHeader);
    }

    /**
     * Opens the menu when it is GONE and otherwise closes it. During a slide-down the menu is
     * still VISIBLE, so a call at that moment restarts the slide-down.
     */
    public void ShowAndDismiss() {
        if (menu.getVisibility() == View.GONE) {
            // Undoes the hiding from the previous selection; after this every row is visible and
            // property is enabled.
            resetButtons();
            setVisibility(View.VISIBLE);
            shadow.setVisibility(View.VISIBLE);
            menu.setVisibility(View.VISIBLE);
            menu.startAnimation(upTranslateHeader);

            // Reported right after the slide-up starts, not after it ends.
            listener.startBottomButtonToDisplay();
        } else {
            menu.startAnimation(dowmTranslateHeader);
        }
    }

    private void resetButtons() {
        relCancelLink.setVisibility(View.VISIBLE);
        // The comment row is shown only when FILE_COMMENT is on; otherwise it keeps the visibility
        // it already had.
        if (Constants.FILE_COMMENT)
            relComment.setVisibility(View.VISIBLE);
        relMove.setVisibility(View.VISIBLE);
        relCopy.setVisibility(View.VISIBLE);
        relDelete.setVisibility(View.VISIBLE);
        relRename.setVisibility(View.VISIBLE);
        relOldVersion.setVisibility(View.VISIBLE);
        setButtonEnable(tvProperty);
    }

    /**
     * True from opening until the slide-down ends, so it stays true while the menu is animating
     * closed.
     */
    public boolean isShowing() {
        return menu.getVisibility() == View.VISIBLE;
    }

    public void setOnFileItemButtonOnclickListener(OnFileItemButtonOnclickListener listener) {
        this.listener = listener;
    }

    /**
     * 根据点击的文件或文件夹前置显示点击， 仅点击单文件时使用
     *
     * @param currentFile
     */
    public void setCurrentFile(FileEntity currentFile) {
        // Only hides rows or greys out property; nothing here shows a row, so it relies on
        // resetButtons for that.
        if (!currentFile.canPreview()) {
            setButtonDisable(tvProperty);
        }
        if (!currentFile.canDelete()) {
            relDelete.setVisibility(View.GONE);
        }
        if (!currentFile.canMove()) {
            relMove.setVisibility(View.GONE);
        }
        if (!currentFile.canCopy()) {
            relCopy.setVisibility(View.GONE);
        }
        if (!currentFile.canRename()) {
            relRename.setVisibility(View.GONE);
        }

        // Folders never offer old versions or comments. Here parent must be non-null, since equals
        // is called on it.
        if (currentFile.isDir) {
            relOldVersion.setVisibility(View.GONE);
            if (Constants.FILE_COMMENT)
                relComment.setVisibility(View.GONE);
            // A cloud file sitting at the root cannot be moved or copied.
            if (currentFile.parent.equals("/") && currentFile.isYunFile()) {
                relMove.setVisibility(View.GONE);
                relCopy.setVisibility(View.GONE);
            }
        } else {
            if (Constants.FILE_COMMENT && !currentFile.canComment())
                relComment.setVisibility(View.GONE);
        }
        // Cancel link needs both an existing link and permission for an upload or a download link.
        // Example: a file with a link but neither permission loses the row.
        if (!currentFile.hasLink() || (!PermissionUtil.canUploadLink(currentFile.accessMode) && !PermissionUtil.canDownloadLink(currentFile.accessMode))) {
            relCancelLink.setVisibility(View.GONE);
        }
        // Entries at the root whose pathType is share_in or share_out, or that belong to a team,
        // cannot be deleted, moved or renamed.
        if ("/".equals(currentFile.parent)
                && ("share_in".equals(currentFile.pathType) || "share_out".equals(currentFile.pathType) || currentFile.isTeam)) {
            relDelete.setVisibility(View.GONE);
            relMove.setVisibility(View.GONE);
            relRename.setVisibility(View.GONE);
        }
    }

    public void setButtonEnable(TextView btn) {
        btn.setEnabled(true);
        // The colour comes from the application-wide resources, not from this view's context.
        btn.setTextColor(AppContext.getInstance().getResources().getColor(R.color.word_enable));
    }

    public void setButtonDisable(TextView btn) {
        // A disabled button ignores taps, so its click handler never sets currentItem.
        btn.setEnabled(false);
        btn.setTextColor(AppContext.getInstance().getResources().getColor(R.color.word_disable));
    }

    /**
     * 根据点击的文件或文件夹的共有永兴显示 仅在多选是使用
     *
     * @param currentFiles
     */
    public void setCurrentFile(List<FileEntity> currentFiles) {
        // A null list is ignored: the stored list and the rows stay as they were.
        if (currentFiles != null) {
            currentFileLists = currentFiles;
        } else {
            return;
        }
        // One entry reuses the single-file rules. An empty list is stored but hides nothing, so
        // every row stays as resetButtons left it.
        if (currentFiles.size() == 1) {
            setCurrentFile(currentFiles.get(0));

        } else if (currentFiles.size() > 1) {
            // Rename, old version and comment are hidden for any multi-selection, and property is
            // greyed out.
            relComment.setVisibility(View.GONE);
            relRename.setVisibility(View.GONE);
            relOldVersion.setVisibility(View.GONE);
            setButtonDisable(tvProperty);
            // Starts with the low 16 bits set, so ANDing each accessMode keeps only the bits every
            // file has. Example: 0b0110 and 0b0011 leave 0b0010.
            int commonPermission = 0xffff;
            boolean allhaslink = true;
            boolean isCancelLine = true;
            for (FileEntity f : currentFiles) {
                commonPermission &= f.accessMode;
                allhaslink = allhaslink && f.hasLink();
                // True only if every file has an upload or a download link permission.
                isCancelLine = isCancelLine && (PermissionUtil.canUploadLink(f.accessMode) || PermissionUtil.canDownloadLink(f.accessMode));
                // Root-level rules apply per file: a single matching entry hides the row for the
                // whole selection.
                if ("/".equals(f.parent)) {
                    if ("share_in".equals(f.pathType) || "share_out".equals(f.pathType) || f.isTeam) {
                        relDelete.setVisibility(View.GONE);
                        relMove.setVisibility(View.GONE);
                    }
                    if (f.isYunFile()) {
                        relMove.setVisibility(View.GONE);
                        relCopy.setVisibility(View.GONE);
                    }
                }
            }
            // Copy, move and delete are checked against the shared permission bits, so one file
            // lacking a right hides that action for all.
            if (!PermissionUtil.canCopy(commonPermission)) {
                relCopy.setVisibility(View.GONE);
            }
            if (!PermissionUtil.canMove(commonPermission)) {
                relMove.setVisibility(View.GONE);
            }
            if (!PermissionUtil.canDelete(commonPermission)) {
                relDelete.setVisibility(View.GONE);
            }
            // Cancel link is offered only when every file has a link and every file has a link
            // permission.
            if (!allhaslink || !isCancelLine) {
                relCancelLink.setVisibility(View.GONE);
            }
        }
    }
}
