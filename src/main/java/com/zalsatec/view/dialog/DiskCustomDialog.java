package com.zalsatec.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlazo.zalsatec.R;

/**
 * The app's alert dialog (layout res_dialog): a title, a message or a content view, and up to two
 * buttons. A button that was not set is hidden, and with neither set the button bar is hidden.
 */
public class DiskCustomDialog extends Dialog {

    protected DiskCustomDialog(Context context) {
        super(context, R.style.dialog);
    }

    public static class Builder {
        protected Context context;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private View mContentView;
        /** Index 0 is the positive button, 1 the negative one. */
        private CharSequence[] mButtonText = new CharSequence[2];
        private DialogInterface.OnClickListener[] mListener = new DialogInterface.OnClickListener[2];
        /** Whether a click on that button dismisses the dialog after its listener has run. */
        protected boolean[] mAutoDismiss = {true, true};
        protected int mTitleVisibility = View.VISIBLE;
        private boolean mIsDismiss = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int title) {
            return setTitle(context.getString(title));
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(int message) {
            return setMessage(context.getString(message));
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        /** The view takes the place of the message. */
        public Builder setContentView(View view) {
            mContentView = view;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            mButtonText[0] = context.getText(text);
            mListener[0] = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            mButtonText[1] = context.getText(text);
            mListener[1] = listener;
            return this;
        }

        /**
         * false keeps the dialog open after the click being handled, so a listener calls it to
         * keep the dialog up when its input is refused. It holds for that one click only.
         */
        public Builder setIsDismiss(boolean isDismiss) {
            mIsDismiss = isDismiss;
            return this;
        }

        public DiskCustomDialog create() {
            return create(new DiskCustomDialog(context));
        }

        protected <D extends DiskCustomDialog> D create(final D dialog) {
            View view = View.inflate(context, R.layout.res_dialog, null);
            view.findViewById(R.id.rl_title).setVisibility(mTitleVisibility);
            ((TextView) view.findViewById(R.id.dialog_title)).setText(mTitle);
            if (mContentView != null) {
                ViewGroup content = (ViewGroup) view.findViewById(R.id.dialog_content);
                content.removeAllViews();
                content.addView(mContentView);
            } else {
                ((TextView) view.findViewById(R.id.dialog_message)).setText(mMessage);
            }
            int[] ids = {R.id.positiveButton, R.id.negativeButton};
            for (int i = 0; i < 2; i++) {
                final int index = i;
                TextView button = (TextView) view.findViewById(ids[i]);
                if (mButtonText[i] == null) {
                    button.setVisibility(View.GONE);
                    continue;
                }
                button.setText(mButtonText[i]);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener[index] != null) {
                            mListener[index].onClick(dialog, index == 0 ? BUTTON_POSITIVE : BUTTON_NEGATIVE);
                        }
                        if (mAutoDismiss[index] && mIsDismiss) {
                            dialog.dismiss();
                        }
                        mIsDismiss = true;
                    }
                });
            }
            if (mButtonText[0] == null && mButtonText[1] == null) {
                view.findViewById(R.id.positive_negative_Button_LinearLayout).setVisibility(View.GONE);
            }
            dialog.setContentView(view);
            return dialog;
        }
    }
}
