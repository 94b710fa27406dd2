/*
 * Hosts the app's screens in one content frame beside a sliding side menu. Screens are support
 * fragments that must implement Tagged: showFragment and showFragmentWithBackStack swap them in
 * under their tag id and record them in currentFragment. refreshCurrentFragment, onNewIntent and
 * onSaveInstanceState then act on that fragment through Refreshable, IntentHandler and Tagged.
 * onCreate sets up the crash reporter, theme, start screen, menu and action bar. An analytics
 * session runs from onStart to onStop.
 */
package com.synotra.asipro;

import android.app.ActionBar;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.synotra.asipro.utils.AppHelper;
import com.synotra.asipro.utils.CrashReporter;
import com.flurry.android.FlurryAgent;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Main Activity
 */
public class ASIActivity extends SlidingFragmentActivity {

	/**
	 * Built at the end of onCreate, so it is null until the activity has been created once.
	 */
	public static PendingIntent restartIntent;
    public static int themeResId = R.style.Theme_ASISherlock;
	public static int sectionId = 99;
	/**
	 * Set in onCreate from the package manager, and left false if that query throws.
	 */
	public static Boolean nfcSupported = false;

	/**
	 * The fragment last placed in the content frame. Its casts throw if it lacks the interface
	 * needed, except in onNewIntent, which catches the failure.
	 */
	private Fragment currentFragment;

	/**
	 * The options menu, kept by onCreateOptionsMenu so the screens can reach its items.
	 */
	public Menu mMenu;

	/**
	 * The window's action bar, whose title the screens set.
	 */
	public ActionBar getTitleBar() {
		return getActionBar();
	}

	/**
	 * Switch to the specified fragment, without back stack.
	 */
	public void showFragment(Fragment fragment) {
		currentFragment = fragment;
		// Pops the top back-stack entry (asynchronously) before replacing, so a screen pushed with
		// showFragmentWithBackStack is dropped rather than returned to.
		getSupportFragmentManager().popBackStack();
		// The tag is the tag id as text, for example id 6 gives "6", which onCreate looks up after
		// a restore.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content_frame, fragment,
						"" + ((Tagged) fragment).getTagId()).commit();
		// Closes the side menu so the new screen is visible.
		getSlidingMenu().showContent();
	}

	/**
	 * Switch to the specified fragment, with back stack.
	 */
	public void showFragmentWithBackStack(Fragment fragment) {
		currentFragment = fragment;
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content_frame, fragment,
						"" + ((Tagged) fragment).getTagId()).addToBackStack("tag").commit();
		getSlidingMenu().showContent();
	}

	public void refreshCurrentFragment() {
		if (currentFragment != null) {
			((Refreshable) currentFragment).refresh();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// hasSystemFeature reports whether the device declares NFC hardware.
			nfcSupported = getPackageManager().hasSystemFeature("android.hardware.nfc");
		} catch (Exception ex) {
			// ignore
		}

		// Install crash reporter
		CrashReporter reporter = CrashReporter.getInstance();
		reporter.install(this);
		reporter.checkAndPrompt(this);

		// Cached in the static themeResId before the theme is applied.
		themeResId = AppHelper.getThemeResId(this);
		// Apply theme
		AppHelper.applyTheme(this);

		setContentView(R.layout.asi_main);

		// Set the start fragment
		currentFragment = AppHelper.createStartFragment(this);
		setContentView(R.layout.content_frame);

		// Set the main view.
		if (savedInstanceState != null) {
			// On a restore the fragment manager re-creates the fragments itself, so the current
			// one is read from the container instead of using the newly built start fragment.
			currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
			// The fragment tagged "6", if restored, is reattached; commitAllowingStateLoss lets
			// this commit run without throwing over saved state.
			Fragment page = getSupportFragmentManager()
					.findFragmentByTag("6");
			if (page != null) {
				getSupportFragmentManager().beginTransaction().attach(page)
						.commitAllowingStateLoss();
			}
		} else {
			// Normal start
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.content_frame, currentFragment,
							"" + ((Tagged) currentFragment).getTagId()).commit();
		}

		// Create sliding menu

		// Set the behind view.
		setBehindContentView(R.layout.menu_frame);
		// The menu fragment fills the view behind the content.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new MenuFragment()).commit();

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// This pixel offset replaces the one set from slidingmenu_offset above, because the last
		// call wins.
		sm.setBehindOffset(getResources().getDimensionPixelSize(
				R.dimen.slidingmenu_behid_offset));

		getTitleBar().setDisplayHomeAsUpEnabled(true);
		getTitleBar().setIcon(R.drawable.ic_launcher);

		getTitleBar().setStackedBackgroundDrawable(getResources().getDrawable(R.drawable.actionbarbackground));
		getTitleBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbarbackground));

		setSlidingActionBarEnabled(true);

		getSlidingMenu().setTouchModeAbove(1);

		// FLAG_ACTIVITY_SINGLE_TOP makes an instance already on top receive the intent in
		// onNewIntent instead of a new one being started.
		restartIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Forwards the intent to the current screen. A null or non-IntentHandler fragment throws
		// here, the exception is swallowed and the intent is dropped.
		try {
			((IntentHandler) currentFragment).handleIntent(intent);
		} catch (Exception ex) {
			// ignore
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept so screens can reach the menu's items after creation.
		mMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
			// The home icon, enabled in onCreate, opens or closes the side menu.
			case android.R.id.home:
				this.toggle();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the current screen's tag id under the key "fragment".
		outState.putInt("fragment", ((Tagged) currentFragment).getTagId());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts an analytics session over HTTPS and logs one event with the package name and
		// installer.
		FlurryAgent.setUseHttps(true);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		Map<String, String> params = new HashMap<String, String>();
		params.put("PackageName", getPackageName());
		params.put("Installer", AppHelper.getInstallerName(this));
		FlurryAgent.logEvent("ASIActivity", params);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the session opened in onStart, keeping each start and stop paired.
		FlurryAgent.onEndSession(this);
	}

}
