/*
 * A drop-down panel for switching between four spaces: company disk, personal files, personal
 * share and received share. ShowAndDismiss toggles the panel. When hidden, it makes this view, the
 * shadow and the menu visible and slides the menu down; when shown, it slides the menu up. A
 * tapped item is remembered in currentItem as a string resource id. Only when the slide-up
 * animation ends are the views hidden and the listener told which space was chosen. The
 * OnButtonOnclickListener must be set before the panel is shown or tapped, since every path calls
 * it without a null check.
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

import com.zalsatec.model.interfaces.OnButtonOnclickListener;
import com.zalsatec.util.tools.Params;
import com.torlazo.zalsatec.R;

public class ChangeSpacePullDownMenu extends RelativeLayout {

    private LinearLayout menu;
    private View shadow;
    private TextView tvDisk;
    private TextView tvSelf;
    private TextView tvPersonalShare;
    private TextView tvReceiverShare;
    private TranslateAnimation dowmTranslateHeader;
    private TranslateAnimation upTranslateHeader;
    public OnButtonOnclickListener listener;

    /**
     * Holds 0 for "no choice" or one of four string resource ids set by the item taps. The end of
     * the slide-up reads it and resets it to 0, so closing through the shadow or dismiss()
     * switches nothing.
     */
    private int currentItem = 0;

    public ChangeSpacePullDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChangeSpacePullDownMenu(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ChangeSpacePullDownMenu(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.layout_changespace_menu, this);
        shadow = findViewById(R.id.view_shadow);
        menu = (LinearLayout) findViewById(R.id.changespace_pulldowm_menu);
        tvDisk = (TextView) findViewById(R.id.tv_menu_disk);
        // The two space names are read from the Params singleton once, at inflation, and are not
        // refreshed afterwards.
        tvDisk.setText(Params.getInstance().getCompanySpaceName());
        tvSelf = (TextView) findViewById(R.id.tv_menu_self);
        tvSelf.setText(Params.getInstance().getSelfSpaceName());
        tvPersonalShare = (TextView) findViewById(R.id.tv_menu_personalshare);
        tvReceiverShare = (TextView) findViewById(R.id.tv_menu_receivedshare);
        initAnimation();
        setOnclickListener();
    }

    private void initAnimation() {
        // The Y offset runs from -1.0 to 0.0 of the menu's own height, so the menu starts one full
        // height above its place and slides into it over 200 ms; fillAfter keeps it at the end
        // position.
        dowmTranslateHeader = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        dowmTranslateHeader.setDuration(200);
        dowmTranslateHeader.setFillAfter(true);

        // The mirror of the slide-down: the menu moves from its place to one full height above.
        // Its end listener is what actually hides the panel and reports the choice.
        upTranslateHeader = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -1.0f);
        upTranslateHeader.setDuration(200);
        upTranslateHeader.setFillAfter(true);
        upTranslateHeader.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Hiding waits until the animation ends so the slide-up stays visible.
                // finishDisplaying is called before the space-change callback.
                menu.setVisibility(GONE);
                shadow.setVisibility(GONE);
                setVisibility(GONE);
                listener.finishDisplaying();
                if (currentItem == R.string.menu_disk) {
                    listener.changeToDisk();
                } else if (currentItem == R.string.menu_personalfile) {
                    listener.changeToSelf();
                } else if (currentItem == R.string.menu_personalshare) {
                    listener.changeToPersonalShare();
                } else if (currentItem == R.string.menu_receivedshare) {
                    listener.changeToReceivedShare();
                }
                // Cleared so that the next close without an item tap does not repeat the last
                // switch.
                currentItem = 0;
            }
        });
    }

    private void setOnclickListener() {
        // The shadow tap leaves currentItem unchanged, so this path only closes the panel.
        shadow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.setDismissIcon();
                menu.startAnimation(upTranslateHeader);
            }
        });
        tvDisk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentItem = R.string.menu_disk;
                listener.setDismissIcon();
                menu.startAnimation(upTranslateHeader);
            }
        });
        tvSelf.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentItem = R.string.menu_personalfile;
                listener.setDismissIcon();
                menu.startAnimation(upTranslateHeader);
            }
        });
        tvPersonalShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentItem = R.string.menu_personalshare;
                listener.setDismissIcon();
                menu.startAnimation(upTranslateHeader);
            }
        });
        tvReceiverShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentItem = R.string.menu_receivedshare;
                listener.setDismissIcon();
                menu.startAnimation(upTranslateHeader);
            }
        });
    }

    /**
     * Unlike the tap handlers and ShowAndDismiss, this does not call setDismissIcon; it only
     * starts the slide-up, which still ends in finishDisplaying.
     */
    public void dismiss() {
        menu.startAnimation(upTranslateHeader);
    }

    public void ShowAndDismiss() {
        // The test reads the inner menu's visibility, not this view's. The menu turns GONE only
        // when the slide-up ends, so a call during the slide-up starts another slide-up rather
        // than reopening.
        if (menu.getVisibility() == GONE) {
            listener.setShowIcon();
            setVisibility(VISIBLE);
            shadow.setVisibility(VISIBLE);
            menu.setVisibility(VISIBLE);
            menu.startAnimation(dowmTranslateHeader);
            listener.startToDisplay();
        } else {
            listener.setDismissIcon();
            menu.startAnimation(upTranslateHeader);
        }
    }

    /**
     * Becomes true as soon as ShowAndDismiss opens the panel and stays true throughout the
     * slide-up, until its end listener sets the menu to GONE.
     */
    public boolean isShowing() {
        return menu.getVisibility() == VISIBLE;
    }

    public void setOnButtonClickListener(OnButtonOnclickListener onButtonClickListener) {
        listener = onButtonClickListener;
    }

}
