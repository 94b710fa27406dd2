/*
 * Manifest button listener. It reads the package name from the row holding the clicked view,
 * renders that package's manifest to HTML with ManifestXmlRenderer, and shows it in a zoomable
 * WebView. The WebView sits inside a cancelable dialog titled with the package name. Any failure
 * along the way is printed, and no dialog appears.
 */
package com.synotra.asipro.applist;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synotra.asipro.R;
import com.synotra.asipro.utils.ManifestXmlRenderer;

class ManifestClick implements android.view.View.OnClickListener {
	ManifestClick(ApplicationManagerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		try {
			PackageManager packagemanager = fragment.getActivity()
					.getPackageManager();
			// Unlike the other row listeners, this goes up only one level and reads the
			// apppackagename field.
			LinearLayout parentView = (LinearLayout) view.getParent();
			TextView packageNameText = (TextView) parentView
					.findViewById(R.id.apppackagename);
			String s = packageNameText.getText().toString();
			// Throws NameNotFoundException for a package that is no longer installed, so the
			// dialog is never built.
			packagemanager.getApplicationInfo(s, 0);
			System.out.println("XXX " + s);
			// The renderer gets the package name and the activity as its context.
			StringBuffer stringbuffer = (new ManifestXmlRenderer())
					.renderManifest(s, fragment.getActivity());
			WebView webview = new WebView(fragment.getActivity());
			// The rendered manifest is loaded as HTML with a null base URL.
			webview.loadDataWithBaseURL(null, stringbuffer.toString(),
					"text/html", "utf-8", "about:blank");
			// Built-in zoom and a small default font size of 10 let a long manifest fit the dialog
			// and still be read.
			webview.getSettings().setBuiltInZoomControls(true);
			webview.getSettings().setDefaultFontSize(10);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					fragment.getActivity());
			builder.setView(webview);
			builder.setTitle(s);
			builder.setCancelable(true);
			builder.setIcon(R.drawable.icon);
			builder.show();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	final ApplicationManagerFragment fragment;
}
