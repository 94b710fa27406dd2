/*
 * Shows the preferences from R.xml.preferences, styled with the theme id held in ASIActivity. A
 * Flurry session with a Settings event runs from onStart to onStop.
 */
package com.synotra.asipro.utils;

import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.synotra.asipro.ASIActivity;
import com.synotra.asipro.R;
import com.flurry.android.FlurryAgent;

public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
		// The resid passed in is ignored and ASIActivity.themeResId is applied instead, so this
		// screen follows whatever theme ASIActivity currently holds.
		theme.applyStyle(ASIActivity.themeResId, true);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar home button closes this screen and returns to the activity beneath it.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("Settings");
		Toast.makeText(this, getResources().getString(R.string.backtoexit),
				Toast.LENGTH_SHORT).show();

	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
