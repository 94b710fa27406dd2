/*
 * Market-search button listener. It takes the appname text of the row two levels above the clicked
 * view and opens a store search for that exact package.
 */
package com.synotra.asipro.applist;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synotra.asipro.R;

class MarketSearchClick implements android.view.View.OnClickListener {
	MarketSearchClick(ApplicationManagerFragment fragment) {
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
			Intent intent = new Intent("android.intent.action.VIEW");
			// Builds a market search for the exact package name, for example pname:com.example.
			// The chooser lets the user pick the store app. A failure to start is only printed.
			intent.setData(Uri.parse("market://search?q=pname:" + s));
			// A null chooser title leaves the chooser's default title.
			fragment.startActivity(Intent.createChooser(intent, null));
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	final ApplicationManagerFragment fragment;
}
