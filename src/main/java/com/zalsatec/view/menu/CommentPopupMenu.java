/*
 * A long-press overlay menu for a text item that offers copy, reply, retry and delete, with a
 * shadow view whose tap counts as cancel. init inflates the layout and binds the views, then gives
 * each text view and the shadow a handler that forwards to the matching OnItemClickListener
 * method. Callers adapt the menu per item: enableDelete greys out and disables the delete entry,
 * while enableReply and enableRetry show or hide whole rows. No click handler here hides the
 * overlay; that is left to the listener.
 */
package com.zalsatec.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsatec.AppContext;
import com.torlazo.zalsatec.R;

public class CommentPopupMenu extends RelativeLayout {
    private Context mContext;

    /**
     * The reply and retry rows are the containers that enableReply and enableRetry show or hide,
     * so the whole row, not just its text, appears or disappears.
     */
    private RelativeLayout mRLDelete, mRLReply, mRLRetry;
    private TextView mTextViewDelete, mTextViewCopy, mTextViewReply, mTextViewRetry;
    private View mShadowView;

    private OnItemClickListener mOnItemClickListener;


    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Each action text view maps to one method, and onCancel is raised by a tap on the shadow view
     * around the menu.
     */
    public interface OnItemClickListener {
        void onDeleteClicked();

        void onCopyClicked();

        void onReplyClicked();

        void onRetryClicked();

        void onCancel();
    }

    public CommentPopupMenu(Context context) {
        super(context);
        init(context);

    }

    public CommentPopupMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommentPopupMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);

    }

    private void init(Context context) {
        mContext = context;
        inflate(mContext, R.layout.layout_text_long_pressed_menu, this);
        mTextViewCopy = (TextView) findViewById(R.id.tv_copy);

        mTextViewReply = (TextView) findViewById(R.id.tv_reply);

        mTextViewRetry = (TextView) findViewById(R.id.tv_retry);

        mTextViewDelete = (TextView) findViewById(R.id.tv_delete);
        mShadowView = findViewById(R.id.view_shadow);

        mRLDelete = (RelativeLayout) findViewById(R.id.rl_delete);
        mRLReply = (RelativeLayout) findViewById(R.id.rl_reply);
        mRLRetry = (RelativeLayout) findViewById(R.id.rl_retry);
        initOnClickListeners();
    }

    private void initOnClickListeners() {
        mTextViewCopy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every handler checks for a listener, so taps made before setOnItemClickListener
                // are silently ignored.
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onCopyClicked();
            }
        });

        mTextViewReply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onReplyClicked();
            }
        });

        mTextViewRetry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onRetryClicked();
            }
        });

        mTextViewDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onDeleteClicked();
            }
        });

        mShadowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onCancel();
            }
        });
    }

    /**
     * The delete entry stays visible but, once disabled, no longer delivers clicks. Its colour is
     * switched between enabled and disabled resource colours, loaded through the AppContext
     * singleton rather than mContext.
     */
    public void enableDelete(boolean enalbe) {
        mTextViewDelete.setEnabled(enalbe);
        if (enalbe) {
            mTextViewDelete.setTextColor(AppContext.getInstance().getResources().getColor(R.color.word_enable));
        } else {
            mTextViewDelete.setTextColor(AppContext.getInstance().getResources().getColor(R.color.word_disable));
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden row takes no space and the remaining rows close up.
     */
    public void enableReply(boolean enalbe) {
        if (enalbe) {
            mRLReply.setVisibility(VISIBLE);
        } else {
            mRLReply.setVisibility(GONE);
        }
    }

    public void enableRetry(boolean enalbe) {
        if (enalbe) {
            mRLRetry.setVisibility(VISIBLE);
        } else {
            mRLRetry.setVisibility(GONE);
        }
    }
}
