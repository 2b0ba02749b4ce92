/*
 * Builds a DiskCustomDialog whose positive and negative buttons both skip the automatic dismiss on
 * click, so the rename listeners decide when the dialog closes.
 */
package com.zalsatec.view.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * DiskCustomDialog for renaming: neither button dismisses it, the listeners do that themselves.
 */
public class RenameFileOrFolderDialog extends DiskCustomDialog {

    protected RenameFileOrFolderDialog(Context context) {
        super(context);
    }

    public static class Builder extends DiskCustomDialog.Builder {

        public Builder(Context context) {
            super(context);
            // Set in the constructor, before any setter runs, so every dialog this builder creates
            // carries it; index 0 is the positive button, as in ShareAdvancesSettingDialog.
            mAutoDismiss[0] = mAutoDismiss[1] = false;
        }

        @Override
        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            // Overridden only to narrow the return type, so a chained call keeps this Builder and
            // its create().
            super.setPositiveButton(text, listener);
            return this;
        }

        @Override
        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            super.setNegativeButton(text, listener);
            return this;
        }

        @Override
        public RenameFileOrFolderDialog create() {
            return create(new RenameFileOrFolderDialog(context));
        }
    }
}
