package com.zalsatec.view.dialog;

import android.content.Context;

/**
 * DiskCustomDialog for the share settings, expiry date and network error: the positive button
 * leaves dismissing to its listener, which closes the dialog only when the input is valid.
 */
public class ShareAdvancesSettingDialog extends DiskCustomDialog {

    protected ShareAdvancesSettingDialog(Context context) {
        super(context);
    }

    public static class Builder extends DiskCustomDialog.Builder {

        public Builder(Context context) {
            super(context);
            mAutoDismiss[0] = false;
        }

        /** View.GONE hides the title bar. */
        public Builder setHasTitle(int visibility) {
            mTitleVisibility = visibility;
            return this;
        }

        @Override
        public ShareAdvancesSettingDialog create() {
            return create(new ShareAdvancesSettingDialog(context));
        }
    }
}
