/*
 * Fills the screen with a MultiTouchView. onStart opens a Flurry session, logs a ScreenTest event
 * and shows the backtoexit string as a toast; onStop ends the session.
 */
package com.synotra.asipro.utils;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.synotra.asipro.R;
import com.flurry.android.FlurryAgent;

public class ScreenTest extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new com.synotra.asipro.utils.MultiTouchView(this,
				this));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("ScreenTest");
		Toast.makeText(this, getResources().getString(R.string.backtoexit), Toast.LENGTH_SHORT).show();

	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
