/*
 * Wraps an indeterminate ProgressDialog in a DialogFragment so it is shown through the fragment
 * manager. The dialog shows the R.string.loading text and no progress value.
 */
package com.synotra.asipro.applist;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.synotra.asipro.R;

/**
 * Indeterminate progress dialog shown while a screen loads its content.
 */
public class ProgressDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(true);
		dialog.setMessage(getString(R.string.loading));
		return dialog;
	}
}
