/*
 * Shows a bottom menu with three choices for where a note picture comes from, sliding it up over a
 * shadow, and reports the choice to an ImportPictureItemOnclickListener once the slide-down
 * animation has ended. Each button tap stores a string resource id in currentItem as the pending
 * choice and starts the slide-down. The end callback hides all views, dispatches on that id and
 * clears it. A tap on the shadow or a call to dismiss closes the menu without any callback, and
 * every callback is skipped while no listener is set.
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

import com.zalsatec.model.interfaces.ImportPictureItemOnclickListener;
import com.torlazo.zalsatec.R;

/**
 * 新建笔记选择导入图片来源底部菜单
 */
public class NoteImportPictureMenu extends RelativeLayout {

    /**
     * Optional: each dispatch checks it for null, so the menu still opens and closes without it.
     */
    public ImportPictureItemOnclickListener mListener;

    private View shadow;
    private LinearLayout menu;
    private TextView tvFromBox;
    private TextView tvFromLibrary;
    private TextView tvCancel;
    private TranslateAnimation dowmTranslateHeader;
    private TranslateAnimation upTranslateHeader;

    /**
     * String resource id of the tapped option, or 0 when the menu closes without a choice.
     */
    private int currentItem = 0;

    /**
     * Each constructor runs the same init, whether the view is created in code or inflated from
     * XML.
     */
    public NoteImportPictureMenu(Context context) {
        super(context);
        init(context);
    }

    public NoteImportPictureMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NoteImportPictureMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Inflates the layout as children of this view, so the findViewById calls below find its
        // buttons.
        View.inflate(context, R.layout.layout_importpicture_menu, this);

        shadow = findViewById(R.id.view_shadow);
        menu = (LinearLayout) findViewById(R.id.note_import_picture_menu);
        tvFromBox = (TextView) findViewById(R.id.tv_chose_picture_from_box);
        tvFromLibrary = (TextView) findViewById(R.id.tv_chose_picture_from_library);
        tvCancel = (TextView) findViewById(R.id.tv_menu_cancel);

        initAnimation();
        setOnclickListener();
    }

    private void initAnimation() {
        // Moves the menu from rest down by its own full height over 200 ms; fillAfter holds it
        // there until the end callback hides it.
        dowmTranslateHeader = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        dowmTranslateHeader.setDuration(200);
        dowmTranslateHeader.setFillAfter(true);

        // Brings the menu up from one full height below to its resting position.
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
                // Hides the menu, the shadow and this container before the listener runs, so the
                // next screen the listener opens is not covered.
                menu.setVisibility(View.GONE);
                shadow.setVisibility(View.GONE);
                setVisibility(View.GONE);

                // Ids that match no branch, such as 0 after a shadow tap, produce no callback.
                if (currentItem == R.string.note_chose_picture_from_box) {
                    if (mListener != null)
                        mListener.getPictureFromBox();
                } else if (currentItem == R.string.note_chose_picture_from_library) {
                    if (mListener != null)
                        mListener.getPictureFromLibrary();
                } else if (currentItem == R.string.cancel) {
                    if (mListener != null)
                        mListener.cancel();
                }
                // Cleared so a later shadow tap or dismiss does not repeat the last choice.
                currentItem = 0;
            }
        });
    }

    private void setOnclickListener() {
        // Closes without setting currentItem, so no callback follows.
        shadow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                menu.startAnimation(dowmTranslateHeader);
            }
        });
        // Each option records its id and starts the slide-down; the listener is called from
        // onAnimationEnd, not here.
        tvFromBox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                currentItem = R.string.note_chose_picture_from_box;
                menu.startAnimation(dowmTranslateHeader);
            }
        });

        tvFromLibrary.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                currentItem = R.string.note_chose_picture_from_library;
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

    }

    /**
     * Slides the menu down; a choice already stored in currentItem would still be dispatched at
     * the end.
     */
    public void dismiss() {
        menu.startAnimation(dowmTranslateHeader);
    }

    /**
     * Opens the menu when it is GONE, otherwise starts the slide-down. The menu stays VISIBLE
     * until that animation ends, so a second call during it restarts the slide-down.
     */
    public void ShowAndDismiss() {
        if (menu.getVisibility() == View.GONE) {
            setVisibility(View.VISIBLE);
            shadow.setVisibility(View.VISIBLE);
            menu.setVisibility(View.VISIBLE);
            menu.startAnimation(upTranslateHeader);
        } else {
            menu.startAnimation(dowmTranslateHeader);
        }
    }

    /**
     * Stays true during the slide-down, since visibility changes only in the end callback.
     */
    public boolean isShowing() {
        return menu.getVisibility() == View.VISIBLE;
    }

    public void setOnImportPictureItemClickListener(ImportPictureItemOnclickListener importPictureItemOnclickListener) {
        this.mListener = importPictureItemOnclickListener;
    }
}
