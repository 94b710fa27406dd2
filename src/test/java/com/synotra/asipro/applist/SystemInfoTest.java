/*
 * Checks the system info screen: setUp posts a sticky battery intent, opens the screen and waits
 * until its progress dialog is cleared, by which time each section's HTML sits in the fragment's
 * contents array at an index field such as batteryIndex. Tests read those strings directly, press
 * the refresh and export menu items, and press the retrieve buttons of the camera and OpenGL
 * sections, which the first collection leaves empty. The OpenGL path runs GLActivity for a result
 * and feeds that result back to the activity.
 */
package com.synotra.asipro.applist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ExpandableListView;

import com.synotra.asipro.ASIActivity;
import com.synotra.asipro.R;
import com.synotra.asipro.TestSupport;
import com.synotra.asipro.utils.GLActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoTest {

	private ASIActivity activity;
	private SystemInfoFragment fragment;

	@Before
	public void setUp() throws Exception {
		TestSupport.proxyToNothing();
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		// Level 45 of scale 50 shows as 90 %, the level taken as a share of the scale.
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 45);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 50);
		battery.putExtra(BatteryManager.EXTRA_TEMPERATURE, 305);
		battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
		battery.putExtra(BatteryManager.EXTRA_VOLTAGE, 4100);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
		activity = TestSupport.startApp();
		fragment = new SystemInfoFragment();
		activity.showFragment(fragment);
		activity.getSupportFragmentManager().executePendingTransactions();
		// The dialog is still there right after the transaction, so collection is not done when
		// showFragment returns.
		assertNotNull("progress dialog while collecting", fragment.progressDialog);
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return fragment.progressDialog == null;
			}
		});
	}

	private ExpandableListView list() {
		return (ExpandableListView) fragment.rootView.findViewById(android.R.id.list);
	}

	/** The retrieve button of a group's details, as the list shows them. */
	private View retrieveButton(int group) {
		return fragment.getExpandableListView().getExpandableListAdapter()
				.getChildView(group, 0, true, null, list()).findViewById(R.id.retrieveinfosbutton);
	}

	@Test
	public void showsEverySectionOnceCollected() {
		assertEquals("System", activity.getTitleBar().getTitle());
		// The list has 19 groups, one per section, camera and OpenGL included.
		assertEquals(19, list().getExpandableListAdapter().getGroupCount());
		assertEquals("Battery", list().getExpandableListAdapter().getGroup(fragment.batteryIndex));
		assertTrue(fragment.contents[fragment.osIndex].contains("Android ID"));
		assertTrue(fragment.contents[fragment.osIndex].contains("Uptime without sleep"));
		assertTrue(fragment.contents[fragment.configIndex].contains("Locale"));
		assertTrue(fragment.contents[fragment.buildIndex].contains("API level</u> : </b>35"));
		assertTrue(fragment.contents[fragment.batteryIndex].contains("Level</u> : </b>90 %"));
		assertTrue(fragment.contents[fragment.memoryIndex].contains("Total RAM"));
		assertTrue(fragment.contents[fragment.telephonyIndex].contains("Network type"));
		assertTrue(fragment.contents[fragment.networksIndex].contains("Background data"));
		assertTrue(fragment.contents[fragment.wifiIndex].contains("WIFI_STATE"));
		assertTrue(fragment.contents[fragment.cpuIndex].contains("CPU(s)"));
		assertTrue(fragment.contents[fragment.screenIndex].contains("Resolution"));
		assertTrue(fragment.contents[fragment.environmentIndex].contains("Root directory"));
		assertTrue(fragment.contents[fragment.javaIndex].contains("java.version"));
		assertTrue(fragment.contents[fragment.mountsIndex].contains("<b>- /</b>"));
		// the camera and OpenGL sections wait for their retrieve buttons
		assertEquals("", fragment.contents[fragment.cameraIndex]);
		assertEquals(View.VISIBLE, retrieveButton(fragment.cameraIndex).getVisibility());
		// Sections filled at collection time hide their retrieve button.
		assertEquals(View.GONE, retrieveButton(fragment.osIndex).getVisibility());
	}

	@Test
	public void refreshCollapsesTheGroupsAndCollectsAgain() {
		list().expandGroup(fragment.buildIndex);
		// Clearing the build section first means the check below can only pass on a fresh
		// collection, which is done by the time the menu call returns.
		fragment.contents[fragment.buildIndex] = "";
		assertTrue(fragment.onOptionsItemSelected(new RoboMenuItem(R.id.refreshmenu)));
		// Refresh collapses the expanded group as well.
		assertFalse(list().isGroupExpanded(fragment.buildIndex));
		assertEquals("Refresh", ShadowToast.getTextOfLatestToast());
		assertTrue(fragment.contents[fragment.buildIndex].contains("API level"));
	}

	@Test
	public void exportWritesTheSectionsAsHtmlUnderSdcard() throws Exception {
		new File("/sdcard").mkdirs();
		assertTrue(fragment.onOptionsItemSelected(new RoboMenuItem(R.id.exportsysteminfosmenu)));
		String toast = ShadowToast.getTextOfLatestToast();
		// The export folder is AndroidSystemInfoPro, not the AndroidSystemInfo folder the log
		// viewer saves to.
		assertTrue(toast, toast.matches("Saved: /sdcard/AndroidSystemInfoPro/asi_system_infos-\\d{8}-\\d{6}\\.html"));
		File report = new File(toast.substring("Saved: ".length()));
		String html = new String(Files.readAllBytes(report.toPath()), "UTF-8");
		report.delete();
		// The sections are written one after another, each as its bold title and a line break
		// followed by its contents, starting with OS.
		assertTrue(html.startsWith("<b>OS</b><br><b><u>Browser user agent</u>"));
		assertTrue(html.contains("<b>Mounts</b><br>"));
	}

	@Test
	public void exportFailureIsToasted() throws Exception {
		// exportReport is called straight, with a plain file where the folder should be, so
		// opening the output fails and the exception shows in the toast.
		TestSupport.withFileInPlaceOf("/sdcard/AndroidSystemInfoPro", new Runnable() {
			@Override
			public void run() {
				fragment.exportReport();
				assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Saving failed: java.io.FileNotFoundException"));
			}
		});
	}

	@Test
	public void cameraButtonReadsTheCameraParameters() {
		retrieveButton(fragment.cameraIndex).performClick();
		// Pressing retrieve also expands the camera group.
		assertTrue(list().isGroupExpanded(fragment.cameraIndex));
		String camera = fragment.contents[fragment.cameraIndex];
		assertTrue(camera, camera.startsWith("<b><u>Antibanding</u>"));
		assertTrue(camera, camera.contains("Flash mode</u>:</b> auto<br><b><u>Focus mode</u>:</b> auto<br>"));
		// Robolectric's camera has no focal length, so the reading ends there with the no-camera line
		assertTrue(camera, camera.endsWith("<b><u>No camera</u></b><br> "));
	}

	@Test
	public void openGlButtonShowsWhatGlActivityReturnsAndKeepsIt() {
		retrieveButton(fragment.openGlIndex).performClick();
		// The OpenGL button starts GLActivity for a result instead of reading anything itself.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(GLActivity.class.getName(), request.intent.getComponent().getClassName());

		GLActivity gl = Robolectric.buildActivity(GLActivity.class, request.intent).create().get();
		// The surface callback is what reads the GL strings; the activity then finishes with
		// RESULT_OK and the HTML under the result extra.
		gl.onSurfaceCreated(fakeGl(), null);
		assertTrue(gl.isFinishing());
		ShadowActivity shadowGl = shadowOf(gl);
		assertEquals(Activity.RESULT_OK, shadowGl.getResultCode());
		String result = shadowGl.getResultIntent().getStringExtra("result");
		assertTrue(result, result.contains("OpenGL version</u> : </b>OpenGL ES 2.0 fake<br>"));
		assertTrue(result, result.contains("Renderer</u> : </b>Fake renderer<br>"));

		// Handing the result back to the activity fills the OpenGL section and expands its group.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowGl.getResultIntent());
		assertEquals(result, fragment.contents[fragment.openGlIndex]);
		assertTrue(list().isGroupExpanded(fragment.openGlIndex));
		// A later collection keeps the OpenGL result instead of clearing it.
		fragment.collectInfo();
		assertEquals(result, fragment.contents[fragment.openGlIndex]);
	}

	/** A GL10 whose strings name a fake driver. */
	private static GL10 fakeGl() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL10.class }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				// Only glGetString is answered; every other call returns null.
				if (!method.getName().equals("glGetString")) {
					return null;
				}
				// The first argument is the boxed name constant; any name but version, vendor and
				// renderer gets the extension string.
				switch ((Integer) args[0]) {
				case GL10.GL_VERSION:
					return "OpenGL ES 2.0 fake";
				case GL10.GL_VENDOR:
					return "Fake vendor";
				case GL10.GL_RENDERER:
					return "Fake renderer";
				default:
					return "GL_OES_fake";
				}
			}
		});
	}

	@Test
	public void batteryTemperatureAndStatusComeFromTheBatteryIntent() {
		String battery = fragment.contents[fragment.batteryIndex];
		// Temperature 305 from setUp shows as 30.5 °C, so the extra is read in tenths of a degree.
		assertTrue(battery, battery.contains("Charging...</u>"));
		assertTrue(battery, battery.contains("Temperature</u> : </b>30.5 \u00b0C (86.8"));
		assertTrue(battery, battery.contains("Voltage</u> : </b>4100 mV"));

		Intent hot = new Intent(Intent.ACTION_BATTERY_CHANGED);
		// This intent carries only a health extra; as a sticky broadcast it replaces the setUp
		// one, and registering the receiver again delivers it.
		hot.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(hot);
		fragment.registerBatteryReceiver();
		TestSupport.idle();
		battery = fragment.contents[fragment.batteryIndex];
		// no level or scale: -1; the warning replaces the status line
		assertTrue(battery, battery.contains("Level</u> : </b>-1 %"));
		assertTrue(battery, battery.contains("Warning!</u> : </b>The battery is overheating"));
		assertFalse(battery, battery.contains("Charging"));
	}

	@Test
	public void procParsersSkipLinesWithoutValues() {
		// These parsers read the proc files of the machine running the test, so only the shape of
		// the output is checked.
		String cpu = fragment.cpuInfo(activity.getResources());
		// /proc/cpuinfo separates processors with blank lines, which give no entry
		assertTrue(cpu, cpu.startsWith("<b><u>processor</u></b> 0<br>"));
		assertFalse(cpu, cpu.contains("<b><u></u></b>"));
		String mounts = fragment.mountsInfo(activity.getResources());
		assertTrue(mounts, mounts.startsWith("<b><u>Mount point</b></u><br>"));
		// Each mount shows its point in bold after a dash, then its other fields in italics.
		assertTrue(mounts, mounts.contains("<b>- /proc</b><br>  <i>proc proc "));
		// no low memory killer on this machine
		assertEquals("", fragment.lowMemoryInfo(activity.getResources()));
	}

	@Test
	public void unknownNetworkTypesAndPixelFormatsGetTheirDefaults() {
		// A type the mapping does not know, such as NETWORK_TYPE_NR, falls back to
		// NETWORK_TYPE_UNKNOWN, and an unknown pixel format such as YV12 falls back to UNKNOWN.
		assertEquals("NETWORK_TYPE_LTE", fragment.networkTypeName(TelephonyManager.NETWORK_TYPE_LTE));
		assertEquals("NETWORK_TYPE_UNKNOWN", fragment.networkTypeName(TelephonyManager.NETWORK_TYPE_NR));
		assertEquals("NV21", fragment.pixelFormatName(ImageFormat.NV21));
		assertEquals("RGB_565", fragment.pixelFormatName(PixelFormat.RGB_565));
		assertEquals("UNKNOWN", fragment.pixelFormatName(ImageFormat.YV12));
	}
}
