/*
 * Settings button listener. It finds the row two levels above the clicked view, reads its appname
 * text as the package name, and opens that package's details screen in the system settings. Every
 * failure, from a layout mismatch to a missing activity, is printed and otherwise ignored.
 */
package com.synotra.asipro.applist;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synotra.asipro.R;

class AppSettingsClick implements android.view.View.OnClickListener {
	AppSettingsClick(ApplicationManagerFragment fragment) {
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
			// The app settings component named here is tried first. If nothing resolves it, the
			// standard details action with a package: uri is used. If neither resolves, nothing
			// happens.
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");
			// The package name is put under both extra names, so the target component finds it
			// under either key.
			intent.putExtra("com.android.settings.ApplicationPkgName", s);
			intent.putExtra("pkg", s);
			if (fragment.getActivity().getPackageManager()
					.queryIntentActivities(intent, 0).size() > 0) {
				fragment.startActivity(intent);
			} else {
				// fromParts takes the name as the scheme-specific part, for example
				// package:com.example.app.
				Uri uri = Uri.fromParts("package", s, null);
				intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
						uri);
				if (fragment.getActivity().getPackageManager()
						.queryIntentActivities(intent, 0).size() > 0) {
					fragment.startActivity(intent);
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	final ApplicationManagerFragment fragment;
}
