/*
 * Uninstall button listener. It reads the appname text from the row two levels above the clicked
 * view and passes it to the fragment's showWarning.
 */
package com.synotra.asipro.applist;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synotra.asipro.R;

class UninstallClick implements android.view.View.OnClickListener {
	UninstallClick(ApplicationManagerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		try {
			LinearLayout parentView = (LinearLayout) view.getParent()
					.getParent();
			TextView nameText = (TextView) parentView
					.findViewById(R.id.appname);
			String s = nameText.getText().toString();
			// Passes the row's appname text to showWarning. A layout mismatch is only printed.
			fragment.showWarning(s);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	final ApplicationManagerFragment fragment;
}
