/*
 * Shows the HTML help string in a TextView and keeps the activity's title bar set to the help
 * title. onCreateView binds the text view before handing the fragment to MyView, which later calls
 * back into this fragment. onResume sets the title again because the title bar belongs to the
 * activity and other screens, such as ToolsFragment, set their own.
 */
package com.synotra.asipro.applist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synotra.asipro.ASIActivity;
import com.synotra.asipro.R;
import com.synotra.asipro.Tagged;
import com.synotra.asipro.utils.MyView;

/**
 * The help text, over a MyView that renders it again when the screen's size or system UI changes.
 */
public class HelpFragment extends Fragment implements Tagged {

	private TextView helpText;

	@Override
	public int getTagId() {
		return 6;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.help, container, false);
		helpText = (TextView) rootView.findViewById(R.id.helptext);
		// The text view is set first: MyView calls update on its first layout.
		MyView myView = (MyView) rootView.findViewById(R.id.helpview);
		myView.setFragment(this);
		myView.setOnSystemUiVisibilityChangeListener(myView);
		update(null);
		return rootView;
	}

	/**
	 * Renders the help text. item is the menu item that asked for it, null when none did.
	 */
	public void update(MenuItem item) {
		// The item argument is not used, so every call renders the same string again. The HTML
		// markup in R.string.help_text becomes styled text.
		helpText.setText(Html.fromHtml(getString(R.string.help_text)));
	}

	public void onUiVisibilityChanged() {
		((ASIActivity) getActivity()).getTitleBar().setTitle(R.string.help);
	}

	@Override
	public void onResume() {
		super.onResume();
		onUiVisibilityChanged();
	}
}
