/*
 * Robolectric tests of the theme and start-screen preferences and of AppHelper's lookup methods.
 * The first test picks values through the Settings screen's dialogs, checks what was stored, and
 * starts the app again to see them take effect. The other tests write preference strings directly
 * and call AppHelper, covering the fallbacks for bad values and the names given to sensors and
 * installers. The preferences are the app's default shared preferences, read in setUp from the
 * same application the activities use.
 */
package com.synotra.asipro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import com.synotra.asipro.applist.ApplicationManagerFragment;
import com.synotra.asipro.applist.DashboardFragment;
import com.synotra.asipro.applist.HelpFragment;
import com.synotra.asipro.applist.SettingsFragment;
import com.synotra.asipro.utils.AppHelper;
import com.synotra.asipro.utils.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private SharedPreferences preferences;

	@Before
	public void setUp() throws Exception {
		TestSupport.proxyToNothing();
		preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Taps a preference of the list, then the entry of its dialog. */
	private static void choose(ListView preferences, int preference, int entry) {
		// Opening a list preference shows its choice dialog once the looper has run.
		preferences.performItemClick(null, preference, preference);
		TestSupport.idle();
		// The choice dialog is a plain AlertDialog, so the latest one shown is it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getListView().performItemClick(null, entry, entry);
		// Runs the click's follow-up work so the value is stored before the next step reads it.
		TestSupport.idle();
	}

	@Test
	public void theChosenThemeAndStartScreenApplyOnTheNextStart() throws Exception {
		final ASIActivity activity = TestSupport.startApp();
		ListView menu = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
		// Position 7 is Settings in the menu order Dashboard, System, Tools, Apps, Logs, Sensors,
		// Android versions, Settings.
		menu.performItemClick(null, 7, 7);
		TestSupport.idle();
		assertEquals("Settings", activity.getTitleBar().getTitle());
		SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		ListView list = settings.getListView();
		assertEquals(2, list.getCount());
		assertEquals("Theme", ((Preference) list.getItemAtPosition(0)).getTitle());

		// Theme entry 2 and start-screen entry 3 are stored as "2" and "3", as asserted below.
		choose(list, 0, 2);
		choose(list, 1, 3);
		assertEquals("2", preferences.getString("theme_preference", null));
		assertEquals("3", preferences.getString("startscreen_preference", null));
		// The running activity keeps the default theme; the choice has not applied yet.
		assertEquals(R.style.Theme_ASISherlock, ASIActivity.themeResId);

		final ASIActivity next = TestSupport.startApp();
		// The new start reads theme "2" as the white theme and start screen "3" as the apps
		// screen.
		assertEquals(R.style.Theme_ASISherlock_White, ASIActivity.themeResId);
		assertTrue(next.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ApplicationManagerFragment);
		// The apps screen shows a "progress" dialog while it loads; the title is checked only
		// after it has gone.
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return next.getSupportFragmentManager().findFragmentByTag("progress") == null;
			}
		});
		assertEquals("Apps", next.getTitleBar().getTitle());
	}

	@Test
	public void settingsActivityShowsTheSamePreferences() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView list = activity.getListView();
		assertEquals(2, list.getCount());
		// The activity lists the same two preferences, start screen second.
		assertEquals("Start screen", ((Preference) list.getItemAtPosition(1)).getTitle());
	}

	@Test
	public void badThemeAndStartScreenValuesKeepTheDefaults() {
		android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).get();
		// Only "1" is valid here and means black; a non-number, an out-of-range number and a
		// negative number all keep the default.
		String[][] themes = { { "1", "black" }, { "abc", "default" }, { "7", "default" }, { "-1", "default" } };
		for (String[] theme : themes) {
			preferences.edit().putString("theme_preference", theme[0]).commit();
			int expected = theme[1].equals("black") ? R.style.Theme_ASISherlock_Black : R.style.Theme_ASISherlock;
			// The stored value is the assertion message, so a failing case names itself.
			assertEquals(theme[0], expected, AppHelper.getThemeResId(activity));
		}
		preferences.edit().putString("startscreen_preference", "6").commit();
		// "6" is a valid start screen and maps to the help screen.
		assertTrue(AppHelper.createStartFragment(activity) instanceof HelpFragment);
		preferences.edit().putString("startscreen_preference", "9").commit();
		// "9" is out of range and "Apps" is not a number; both fall back to the dashboard.
		assertTrue(AppHelper.createStartFragment(activity) instanceof DashboardFragment);
		preferences.edit().putString("startscreen_preference", "Apps").commit();
		assertTrue(AppHelper.createStartFragment(activity) instanceof DashboardFragment);
	}

	@Test
	public void sensorNamesAndInstallerNames() {
		// Type 21 has a name; an unknown type such as 99 comes back as its number.
		assertEquals("HEART_RATE", AppHelper.getSensorName(21));
		assertEquals("99", AppHelper.getSensorName(99));

		android.content.Context context = RuntimeEnvironment.getApplication();
		// With no installer package recorded, the app counts as side-loaded.
		assertEquals("Side load", AppHelper.getInstallerName(context));

		PackageInfo store = new PackageInfo();
		store.packageName = "com.example.store";
		store.applicationInfo = new ApplicationInfo();
		store.applicationInfo.packageName = "com.example.store";
		store.applicationInfo.nonLocalizedLabel = "Example Store";
		store.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
		// The installer must be an installed package, because its label is what gets shown.
		shadowOf(context.getPackageManager()).installPackage(store);
		context.getPackageManager().setInstallerPackageName(context.getPackageName(), "com.example.store");
		assertEquals("Example Store", AppHelper.getInstallerName(context));

		// The system flag outranks a recorded installer.
		context.getApplicationInfo().flags |= ApplicationInfo.FLAG_SYSTEM;
		assertEquals("System", AppHelper.getInstallerName(context));
	}
}
