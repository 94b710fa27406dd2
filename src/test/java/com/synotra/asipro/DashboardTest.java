/*
 * Robolectric tests of the dashboard screen. Each test sets the fake device state it needs
 * (battery broadcast, file-system stats, memory info, connectivity) before TestSupport.startApp
 * builds the activity, because the rows are filled during startup. HTTP is sent to a dead proxy by
 * default, so public-IP lookups fail quickly, and a test that needs answers starts an echo server,
 * which tearDown stops. The later tests drive the battery dialog and the sliding menu through the
 * same activity, checking which fragment or activity each choice opens.
 */
package com.synotra.asipro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.synotra.asipro.applist.DashboardFragment;
import com.synotra.asipro.applist.SystemInfoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import ipecho.IpEchoServer;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	private IpEchoServer echo;

	@Before
	public void setUp() throws Exception {
		// Every test starts with the public-IP lookups refused locally instead of going out to the
		// network.
		TestSupport.proxyToNothing();
	}

	@After
	public void tearDown() {
		// Only the refresh test starts a server, so the field may still be null here.
		if (echo != null) {
			echo.stop();
		}
	}

	/**
	 * Sent as a sticky broadcast, so a receiver registered later at startup still gets it; with a
	 * null level the intent carries no extras at all.
	 */
	private static void sendBattery(Integer level, Integer scale) {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		if (level != null) {
			battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
			battery.putExtra(BatteryManager.EXTRA_SCALE, scale);
		}
		RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
	}

	private static void waitForPublicIp(final View root, final String expected) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Exact match, trailing newline included, so a half-filled text keeps the wait
				// going.
				return TestSupport.text(root, R.id.publicipaddresstext).equals(expected);
			}
		});
	}

	@Test
	public void opensOnTheDashboardWithItsRowsFilled() throws Exception {
		// 45 of a scale of 50 shows as 90% on the battery row.
		sendBattery(45, 50);
		// 1024 MB of 4096-byte blocks, 390.625 MB of them free
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 100000, 100000);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 512 MB of free RAM, which the RAM row shows as "Free: 512 MB".
		memory.availMem = 512L * 1024 * 1024;
		ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(activityManager).setMemoryInfo(memory);
		// the total is the machine's own MemTotal, in kB
		long totalKb = 0;
		// The host's own file, so the expected values are computed here rather than fixed.
		for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
			if (line.startsWith("MemTotal")) {
				// Strips all but the digits, e.g. "MemTotal:  16318748 kB" becomes 16318748.
				totalKb = Long.parseLong(line.replaceAll("[^0-9]", ""));
			}
		}
		ASIActivity activity = TestSupport.startApp();

		// With no start-screen preference stored, the dashboard is the first screen.
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DashboardFragment);
		assertEquals("Dashboard", activity.getTitleBar().getTitle());
		View root = activity.getWindow().getDecorView();
		// 100000 blocks of 4096 bytes is 390.625 MB, shown with two decimals as 390.62.
		assertEquals("Max: 1024.0 MB Free: 390.62 MB", TestSupport.text(root, R.id.storagetext));
		// The percentage is the free share: 100000 of 262144 blocks is about 38.1%, shown as 38%.
		assertEquals("38%", TestSupport.text(root, R.id.storagepercent));
		// Integer division of the kB total by 1024 gives whole MB.
		assertEquals("Max: " + totalKb / 1024 + " MB Free: 512 MB", TestSupport.text(root, R.id.ramtext));
		// Free share of RAM: 512 MB is 524288 kB, so with a total of 16777216 kB it is 52428800 /
		// 16777216 = 3%, the fraction dropped.
		assertEquals(100 * 512 * 1024 / totalKb + "%", TestSupport.text(root, R.id.rampercent));
		// Only the format is checked, since the uptime depends on the host's clock.
		assertTrue(TestSupport.text(activity.getWindow().getDecorView(), R.id.uptimetext).matches("\\d+ days, \\d+ hours, \\d+ minutes, \\d+ seconds"));
		assertEquals("90%", TestSupport.text(activity.getWindow().getDecorView(), R.id.batterypercent));
		// no removable card in this machine's /proc/mounts
		assertEquals(View.GONE, activity.findViewById(R.id.externalsdcardlabel).getVisibility());
	}

	@Test
	public void rowsShowWhatTheDeviceLacks() {
		// A battery intent without level and scale, which the row shows as 0%.
		sendBattery(null, null);
		ShadowEnvironment.setIsExternalStorageEmulated(true);
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network at all, shown as "n/a".
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ASIActivity activity = TestSupport.startApp();
		assertEquals("0%", TestSupport.text(activity.getWindow().getDecorView(), R.id.batterypercent));
		assertEquals("n/a", TestSupport.text(activity.getWindow().getDecorView(), R.id.networktext));
		// an emulated external storage is the internal one: no SD card row
		assertEquals(View.GONE, activity.findViewById(R.id.sdcardlabel).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.sdcardlayout).getVisibility());
	}

	@Test
	public void publicIpComesFromTheEchoServiceAndRefreshRedoesIt() throws Exception {
		ASIActivity activity = TestSupport.startApp();
		View root = activity.getWindow().getDecorView();
		// Through the dead proxy both lookups fail, so each family reads "unavailable".
		waitForPublicIp(root, "unavailable (IPv4)\nunavailable (IPv6)\n");

		echo = new IpEchoServer(0);
		echo.useAsProxy();
		RoboMenuItem refresh = new RoboMenuItem(R.id.refreshmenu);
		// The refresh item is handled by the shown fragment, not by the activity.
		activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).onOptionsItemSelected(refresh);
		assertEquals("Refresh", ShadowToast.getTextOfLatestToast());
		waitForPublicIp(root, "127.0.0.1 (IPv4)\n127.0.0.1 (IPv6)\n");
	}

	@Test
	public void batteryRowOpensTheBatteryScreensOrSaysNotAvailable() {
		ASIActivity activity = TestSupport.startApp();
		activity.findViewById(R.id.batterylayout).performClick();
		TestSupport.idle();
		// The row's choices appear in a DialogFragment tagged "dialog".
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		ListView items = ((AlertDialog) dialog.getDialog()).getListView();
		assertEquals(2, items.getCount());
		assertEquals("Battery usage", items.getItemAtPosition(0));

		// A click with a null view still reaches the list's item listener.
		items.performItemClick(null, 0, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		// The first choice starts the settings battery-usage screen by class name.
		assertEquals("com.android.settings.fuelgauge.PowerUsageSummary", started.getComponent().getClassName());

		// a device without that screen
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With checkActivities on, starting an intent that nothing resolves throws instead of
		// being recorded.
		activity.findViewById(R.id.batterylayout).performClick();
		TestSupport.idle();
		// Looked up again, because the second click shows a new dialog fragment.
		dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		((AlertDialog) dialog.getDialog()).getListView().performItemClick(null, 1, 1);
		// The second choice cannot start, and the app reports it with this toast.
		assertEquals("Not available", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void homeButtonTogglesTheMenuAndEachEntryOpensItsScreen() {
		ASIActivity activity = TestSupport.startApp();
		// The home item toggles the sliding menu: once opens it, twice closes it.
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(activity.getSlidingMenu().isMenuShowing());
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertFalse(activity.getSlidingMenu().isMenuShowing());

		ListView menu = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
		// Menu order; index i of this array is the menu position clicked in the loop below.
		String[] screens = { "Dashboard", "System", "Tools", "Apps", "Logs", "Sensors", "Android versions", "Settings", "Help" };
		// no NFC on this device: the tag reader is not listed
		assertEquals(screens.length + 1, menu.getCount());
		for (int i = 0; i < screens.length; i++) {
			// Opens the menu first, so the check below proves that choosing a screen closes it.
			activity.toggle();
			assertEquals(screens[i], menu.getItemAtPosition(i));
			menu.performItemClick(null, i, i);
			TestSupport.idle();
			Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
			assertNotNull(screens[i], shown);
			// The new screen has run through to resumed, not merely been added.
			assertTrue(shown.isResumed());
			assertFalse(activity.getSlidingMenu().isMenuShowing());
		}

		// The entry after the nine screens starts the ScreenTest activity instead of swapping the
		// content fragment.
		menu.performItemClick(null, screens.length, screens.length);
		assertEquals("com.synotra.asipro.utils.ScreenTest", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Going back to System after an activity start still replaces the content.
		menu.performItemClick(null, 1, 1);
		TestSupport.idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SystemInfoFragment);
	}
}
