/*
 * Robolectric tests of the apps screen against packages registered with the fake package manager.
 * setUp installs three packages with sizes, permissions, a shared user id, a service, a signature
 * and an installer, then starts the app; the test app itself is listed as a fourth entry. openApps
 * shows the fragment and waits until its background loading has filled every label and size and
 * the progress dialog has gone. Detail views are built directly through the adapter's
 * getChildView, without expanding the list, and their buttons are clicked to check the intents
 * that get started.
 */
package com.synotra.asipro.applist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.synotra.asipro.ASIActivity;
import com.synotra.asipro.R;
import com.synotra.asipro.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AppsTest {

	/**
	 * Base64 X.509 certificate that becomes alpha's signature; the details test checks the subject
	 * and issuer lines made from it.
	 */
	static final String CERTIFICATE = "MIIBZzCCAQ2gAwIBAgIIXo1e/IFULVAwCgYIKoZIzj0EAwIwKDEQMA4GA1UEChMHRXhhbXBsZTEUMBIGA1UEAxMLRXhhbXBsZSBEZXYwHhcNMjAwMTAxMTYwOTA1WhcNMjkxMjI5MTYwOTA1WjAoMRAwDgYDVQQKEwdFeGFtcGxlMRQwEgYDVQQDEwtFeGFtcGxlIERldjBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABLwbrmzDkRGeZLXTDwc2hh7QPFju5AwTWdfvXdLiBbuGrRoc+LBLKEWXsVQDDbWL6jhi6VXBCbMoMQ4dZ+A/NnyjITAfMB0GA1UdDgQWBBQx984WdUpSXIDk5viGdvjitJ/10jAKBggqhkjOPQQDAgNIADBFAiB0x+a4QuCC1bRb5RMWcxCJ64WhDLX1DttMWRPvDLALOgIhAIdJmMlyBZq3Pl7MWYnw40PyM40sp2MG5oZHaW5YJArT";

	private PackageManager packageManager;
	private ASIActivity activity;
	private ApplicationManagerFragment fragment;

	static PackageInfo install(String packageName, String label, int flags, long codeSize) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// Version from the label length: "Alpha" gives version name 1.5 and code 5.
		info.versionName = "1." + label.length();
		info.versionCode = label.length();
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.processName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		// FLAG_INSTALLED is always added, so every package counts as installed.
		info.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
		info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
		info.applicationInfo.targetSdkVersion = 19;
		PackageStats stats = new PackageStats(packageName);
		stats.codeSize = codeSize;
		stats.dataSize = 1024;
		stats.cacheSize = 0;
		// Stats are registered with the package, so a size query returns this code size and 1024
		// bytes of data.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
		return info;
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.proxyToNothing();
		packageManager = RuntimeEnvironment.getApplication().getPackageManager();
		// 3000000 bytes of code, shown as "3.00 MB" in the row and the details.
		PackageInfo alpha = install("com.example.alpha", "Alpha", 0, 3000000);
		// a process named apart from its package
		alpha.applicationInfo.processName = "com.example.alpha:ui";
		alpha.requestedPermissions = new String[] { "android.permission.INTERNET" };
		// alpha and beta share a user id, so alpha's details also list beta's CAMERA permission.
		alpha.sharedUserId = "com.example.shared";
		alpha.signatures = new Signature[] { new Signature(Base64.decode(CERTIFICATE, Base64.DEFAULT)) };
		PackageInfo beta = install("com.example.beta", "Beta", 0, 9000000);
		beta.requestedPermissions = new String[] { "android.permission.CAMERA" };
		beta.sharedUserId = "com.example.shared";
		ServiceInfo sync = new ServiceInfo();
		sync.packageName = "com.example.beta";
		sync.name = "com.example.beta.SyncService";
		sync.applicationInfo = beta.applicationInfo;
		beta.services = new ServiceInfo[] { sync };
		install("com.example.system", "Gamma", ApplicationInfo.FLAG_SYSTEM, 1000);
		// Beta's installer is the system package, whose label Gamma is shown as the installer
		// name.
		packageManager.setInstallerPackageName("com.example.beta", "com.example.system");
		// Started after the packages exist, so the first load sees them.
		activity = TestSupport.startApp();
	}

	private void openApps() throws Exception {
		fragment = new ApplicationManagerFragment();
		activity.showFragment(fragment);
		// Runs the transaction now, so the fragment is created and its progress dialog set before
		// loading can finish.
		activity.getSupportFragmentManager().executePendingTransactions();
		assertNotNull("progress dialog while loading", fragment.progressDialog);
		waitForLoad();
	}

	/** Waits until the list is shown with every size known and the progress dialog gone. */
	private void waitForLoad() throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				if (fragment.progressDialog != null || fragment.listAdapter.apps.isEmpty()) {
					return false;
				}
				for (Object app : fragment.listAdapter.apps) {
					// Labels and sizes are filled in after the list first appears, so both are
					// checked for every entry.
					if (((AppInfo) app).sizeText == null || ((AppInfo) app).label == null) {
						return false;
					}
				}
				return true;
			}
		});
	}

	private ArrayList<String> labels() {
		ArrayList<String> labels = new ArrayList<String>();
		for (Object app : fragment.listAdapter.apps) {
			// String.valueOf turns a missing label into "null" instead of throwing.
			labels.add(String.valueOf(((AppInfo) app).label));
		}
		return labels;
	}

	/** Lets the device resolve the intent to the given activity. */
	private void resolve(Intent intent, String packageName, String activityName) {
		ResolveInfo resolveInfo = new ResolveInfo();
		resolveInfo.activityInfo = new ActivityInfo();
		resolveInfo.activityInfo.packageName = packageName;
		resolveInfo.activityInfo.name = activityName;
		shadowOf(packageManager).addResolveInfoForIntent(intent, resolveInfo);
	}

	private int position(String packageName) {
		for (int i = 0; i < fragment.listAdapter.apps.size(); i++) {
			if (((AppInfo) fragment.listAdapter.apps.get(i)).applicationInfo.packageName.equals(packageName)) {
				return i;
			}
		}
		throw new AssertionError(packageName + " is not listed");
	}

	private View details(String packageName) {
		ExpandableListView list = fragment.getExpandableListView();
		// Builds the detail view for the app's row directly, without expanding the list.
		return fragment.listAdapter.getChildView(position(packageName), 0, true, null, list);
	}

	/** Selects the menu item, then waits until the list shows the labels in this order. */
	private void select(int itemId, final String... expected) throws Exception {
		fragment.onOptionsItemSelected(new RoboMenuItem(itemId));
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Also waits for the progress dialog, so a list still in the old order cannot
				// pass.
				return fragment.progressDialog == null && Arrays.asList(expected).equals(labels());
			}
		});
	}

	@Test
	public void listsTheInstalledAppsWithLabelVersionSizeAndIcon() throws Exception {
		openApps();
		assertEquals("Apps", activity.getTitleBar().getTitle());
		// Sorted by label, with the test app itself listed as "Device info".
		assertEquals(Arrays.asList("Alpha", "Beta", "Device info", "Gamma"), labels());
		assertEquals(View.VISIBLE, fragment.getExpandableListView().getVisibility());

		ExpandableListView list = fragment.getExpandableListView();
		int alpha = position("com.example.alpha");
		View row = fragment.listAdapter.getGroupView(alpha, false, null, list);
		assertEquals("Alpha", TestSupport.text(row, R.id.app_name));
		assertEquals("Version: 1.5", TestSupport.text(row, R.id.app_version));
		assertEquals("Size: 3.00 MB", TestSupport.text(row, R.id.app_size));
		assertNotNull(((android.widget.ImageView) row.findViewById(R.id.img_app_icon)).getDrawable());
		// rows alternate in colour
		int first = ((ColorDrawable) fragment.listAdapter.getGroupView(0, false, null, list).getBackground()).getColor();
		int second = ((ColorDrawable) fragment.listAdapter.getGroupView(1, false, null, list).getBackground()).getColor();
		assertEquals(Color.BLACK, first);
		assertEquals(Color.DKGRAY, second);

		// a size not yet known
		((AppInfo) fragment.listAdapter.apps.get(alpha)).sizeText = null;
		row = fragment.listAdapter.getGroupView(alpha, false, null, list);
		// A null size text shows a placeholder instead of a size.
		assertEquals("Computing…", TestSupport.text(row, R.id.app_size));
	}

	@Test
	public void expandingAnAppShowsItsDetails() throws Exception {
		openApps();
		String alpha = TestSupport.text(details("com.example.alpha"), R.id.appDetails);
		assertTrue(alpha, alpha.contains("Package name: com.example.alpha"));
		assertTrue(alpha, alpha.contains("Version name: 1.5"));
		assertTrue(alpha, alpha.contains("Version Code: 5"));
		// The code size line of the details, with the same 3.00 MB as the row.
		assertTrue(alpha, alpha.contains("- Application = 3.00 MB"));
		// No installer was set for alpha.
		assertTrue(alpha, alpha.contains("Installer: Side load"));
		assertTrue(alpha, alpha.contains("Target SDK: 19"));
		assertTrue(alpha, alpha.contains("Source: /data/app/com.example.alpha.apk"));
		assertTrue(alpha, alpha.contains("Permissions: \n- android.permission.INTERNET"));
		// the shared user id's other permission
		assertTrue(alpha, alpha.contains("Permissions of the shared user ID: \n\u00a0\u00a0\u00a0- android.permission.CAMERA"));
		assertTrue(alpha, alpha.contains("No required features"));
		assertTrue(alpha, alpha.contains("No services"));
		assertTrue(alpha, alpha.contains("0 - Certificate for CN=Example Dev,O=Example"));
		assertTrue(alpha, alpha.contains("0 - Certificate issued by CN=Example Dev, O=Example"));

		String beta = TestSupport.text(details("com.example.beta"), R.id.appDetails);
		// Installer shown by the label of com.example.system.
		assertTrue(beta, beta.contains("Installer: Gamma"));
		assertTrue(beta, beta.contains("Services: \n\u00a0\u00a0\u00a0- com.example.beta.SyncService"));
		String gamma = TestSupport.text(details("com.example.system"), R.id.appDetails);
		// A system package shows "System" as installer and lists its flags by name.
		assertTrue(gamma, gamma.contains("Installer: System"));
		assertTrue(gamma, gamma.contains("System app!"));
		assertTrue(gamma, gamma.contains("No permissions"));
		assertTrue(gamma, gamma.contains("FLAG_SYSTEM"));
	}

	@Test
	public void sortsAndFiltersAndKeepsTheChoiceForTheNextStart() throws Exception {
		openApps();
		// largest first; this app's own size is unknown (0)
		select(R.id.sortsize, "Beta", "Alpha", "Gamma", "Device info");
		assertEquals("Size", ShadowToast.getTextOfLatestToast());
		// Only Gamma has the system flag.
		select(R.id.filtersystem, "Gamma");
		// User apps keep the size order from before.
		select(R.id.filteruser, "Beta", "Alpha", "Device info");
		select(R.id.sortname, "Alpha", "Beta", "Device info");
		// No app is on the SD card, so the list is empty.
		select(R.id.filterappsd);
		select(R.id.filterall, "Alpha", "Beta", "Device info", "Gamma");
		// Ends on size sort and SD filter, the choices checked on the next screen.
		select(R.id.sortsize, "Beta", "Alpha", "Gamma", "Device info");
		select(R.id.filterappsd);

		ApplicationManagerFragment next = new ApplicationManagerFragment();
		activity.showFragment(next);
		activity.getSupportFragmentManager().executePendingTransactions();
		// Sort mode 1 is by size and filter mode 3 is SD card, read back when the screen is shown
		// again.
		assertEquals(1, next.sortMode);
		assertEquals(3, next.filterMode);
	}

	@Test
	public void refreshReloadsTheList() throws Exception {
		openApps();
		// Installed after the first load, so Delta appears only once refresh reloads.
		install("com.example.delta", "Delta", 0, 5000);
		select(R.id.refreshmenu, "Alpha", "Beta", "Delta", "Device info", "Gamma");
	}

	@Test
	public void startButtonLaunchesTheAppOrSaysItCannot() throws Exception {
		openApps();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// Only alpha resolves a launcher activity.
		resolve(launcher, "com.example.alpha", "com.example.alpha.Main");

		details("com.example.alpha").findViewById(R.id.startApp).performClick();
		assertEquals("com.example.alpha.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		details("com.example.beta").findViewById(R.id.startApp).performClick();
		// Beta has none, so nothing starts and a toast says so.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("This app can't be started", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsAndMarketButtonsOpenTheirScreens() throws Exception {
		openApps();
		Intent settings = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", "com.example.alpha", null));
		// Registered so the details-settings intent resolves on this device.
		resolve(settings, "com.android.settings", "com.android.settings.AppDetails");

		details("com.example.alpha").findViewById(R.id.manageApp).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.getAction());
		assertEquals("package:com.example.alpha", started.getDataString());

		details("com.example.alpha").findViewById(R.id.market).performClick();
		started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, started.getAction());
		// The market button wraps a search for the package in a chooser.
		Intent search = started.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("market://search?q=pname:com.example.alpha", search.getDataString());
	}

	@Test
	public void manifestButtonShowsTheManifestReadable() throws Exception {
		openApps();
		// Uses the test app's own package for the manifest dialog.
		View own = details(activity.getPackageName());
		own.findViewById(R.id.androidmanifest).performClick();
		TestSupport.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getPackageName(), shadowOf(dialog).getTitle());
		android.webkit.WebView webView = (android.webkit.WebView) shadowOf(dialog).getView();
		String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
		// Tag names are bold, each opened with the "&lsaquo;" entity, and attribute values are
		// blue italics.
		assertTrue(html, html.contains("&lsaquo;<b>activity</b>"));
		assertTrue(html, html.contains("android:launchMode</font>=\"<i><font color =\"blue\">singleTop"));
		assertTrue(html, html.contains("android:label</font>=\"<i><font color =\"blue\">@string/app_name"));
	}

	@Test
	public void theSizeThreadEndsWhenTheSizeQueryIsMissing() throws Exception {
		// A static field shared by every test, so it is restored in finally.
		Method sizeQuery = ApplicationManagerFragment.getPackageSizeInfoMethod;
		ApplicationManagerFragment.getPackageSizeInfoMethod = null;
		try {
			fragment = new ApplicationManagerFragment();
			activity.showFragment(fragment);
			TestSupport.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// The size thread ends without the query, and the list still shows every app.
					return fragment.sizeTask != null && !fragment.sizeTask.isAlive() && fragment.progressDialog == null;
				}
			});
			assertEquals(Arrays.asList("Alpha", "Beta", "Device info", "Gamma"), labels());
		} finally {
			ApplicationManagerFragment.getPackageSizeInfoMethod = sizeQuery;
		}
	}

	@Test
	public void uninstallAsksThenSendsDeleteOrSaysItFailed() throws Exception {
		openApps();
		details("com.example.alpha").findViewById(R.id.uninstall).performClick();
		TestSupport.idle();
		DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		// Nothing resolves the DELETE intent yet, so confirming reports a failure.
		assertEquals("Uninstall failed", ShadowToast.getTextOfLatestToast());

		Intent delete = new Intent("android.intent.action.DELETE", Uri.parse("package:com.example.alpha"));
		// From here the DELETE intent for alpha resolves.
		resolve(delete, "com.android.packageinstaller", "com.android.packageinstaller.UninstallerActivity");
		details("com.example.alpha").findViewById(R.id.uninstall).performClick();
		TestSupport.idle();
		// Keeps alpha's confirm dialog before Beta's dialog takes the "dialog" tag.
		confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		// a second dialog, for Beta, before the first is answered
		details("com.example.beta").findViewById(R.id.uninstall).performClick();
		TestSupport.idle();
		((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		// Confirming the older dialog still deletes alpha, not beta.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("android.intent.action.DELETE", started.getAction());
		assertEquals("package:com.example.alpha", started.getDataString());
	}
}
