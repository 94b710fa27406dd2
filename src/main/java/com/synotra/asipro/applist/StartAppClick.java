/*
 * Start button listener. It reads the package name from the row, looks for that package among all
 * launcher activities on the device, and starts the match in a new task. It also collapses a group
 * of the list. A click on this app's own package is ignored. A layout mismatch or a missing
 * launcher activity shows the error_start_app toast.
 */
package com.synotra.asipro.applist;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synotra.asipro.R;

import java.util.Iterator;
import java.util.List;

/**
 * Starts the app whose name is shown in the row's appname text, through a launcher activity of
 * that package.
 */
class StartAppClick implements android.view.View.OnClickListener {
	StartAppClick(ApplicationManagerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {

		try {
			// The clicked view must sit two levels below the row LinearLayout. Any other layout
			// throws, and the catch below shows the error toast.
			LinearLayout parentView = (LinearLayout) view.getParent()
					.getParent();
			TextView nameText = (TextView) parentView
					.findViewById(R.id.appname);
			String s = nameText.getText().toString();
			// Clicking this app's own package does nothing.
			if (!s.equals(view.getContext().getPackageName())) {
				// The query lists every launcher activity on the device, not only this package's.
				// The loop below picks the match.
				Intent intent = new Intent("android.intent.action.MAIN");
				intent.addCategory("android.intent.category.LAUNCHER");
				List list = fragment
						.getActivity()
						.getPackageManager()
						.queryIntentActivities(intent, 0);
				boolean launched = false;
				if (list != null) {
					Iterator iterator = list.iterator();
					while (iterator.hasNext()) {
						ResolveInfo resolveinfo = (ResolveInfo) iterator.next();
						// The first launcher activity whose package matches is started. Any later
						// matches are ignored.
						if (s.equals(resolveinfo.activityInfo.packageName)) {
							intent.setClassName(
									resolveinfo.activityInfo.packageName,
									resolveinfo.activityInfo.name);
							// NEW_TASK starts the other app's activity in its own task. CLEAR_TOP
							// drops any activities above an existing instance of it.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							launched = true;
							// getPositionForView gives the clicked view's flat position in the
							// list, and the group one below it is collapsed. For example, position
							// 4 collapses group 3, and position 0 collapses nothing.
							int i = ((ExpandableListView) fragment
									.getActivity()
									.findViewById(android.R.id.list))
									.getPositionForView(view);
							if (i > 0) {
								((ExpandableListView) fragment
										.getActivity()
										.findViewById(android.R.id.list))
										.collapseGroup(i - 1);
							}
							fragment.startActivity(intent);
							break;
						}
					}
					// When the package has no launcher activity, the error toast is shown. A null
					// query result returns silently.
					if (!launched) {
						Toast.makeText(view.getContext(),
								R.string.error_start_app, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			Toast.makeText(view.getContext(), R.string.error_start_app,
					Toast.LENGTH_SHORT).show();
		}
	}

	final ApplicationManagerFragment fragment;
}
