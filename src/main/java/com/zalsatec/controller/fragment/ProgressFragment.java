/*
 * Provides a loading dialog the user cannot dismiss, with cancelable turned off both on the Dialog
 * itself and on the DialogFragment.
 */
package com.zalsatec.controller.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.torlazo.zalsatec.R;

public class ProgressFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Create a non-cancelable loading dialog and return it
		Dialog progress = new Dialog(getActivity(), R.style.noback_dialog) {
			{
				setContentView(R.layout.loading_dialog_content_view);
				setCancelable(false);
			}
		};
		setCancelable(false);
		return progress;
	}
}
