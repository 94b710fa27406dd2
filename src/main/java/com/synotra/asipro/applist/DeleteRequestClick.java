/*
 * Uninstall-request listener bound to one package at construction. A click asks the system DELETE
 * activity to remove that package, whichever view was clicked.
 */
package com.synotra.asipro.applist;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.synotra.asipro.R;

class DeleteRequestClick implements View.OnClickListener
{
	DeleteRequestClick(ApplicationManagerFragment fragment, String packageName)
	{
		this.fragment = fragment;
		this.packageName = packageName;
	}

	@Override
	public void onClick(View view)
	{
		// Asks the system uninstaller to remove the package. If no activity handles DELETE, an
		// uninstall-failed toast is shown instead.
		Uri uri = Uri.parse("package:" + this.packageName);
		// The uri, for example package:com.example.app, is the data from which the DELETE action
		// picks the app.
		Intent intent = new Intent("android.intent.action.DELETE", uri);
		if(this.fragment.getActivity().getPackageManager().queryIntentActivities(intent, 0).size() > 0)
			this.fragment.startActivity(intent);
		else
			Toast.makeText(this.fragment.getActivity(), R.string.uninstall_failed, Toast.LENGTH_SHORT).show();
	}

	private final String packageName;
	final ApplicationManagerFragment fragment;
}
