/*
 * Collects device and system details and renders each as an HTML fragment for one group of an
 * expandable list. onCreate loads the localized titles, fills every contents slot with an empty
 * string, shows a progress dialog and runs collectInfo on a new thread. collectInfo sends each
 * index to a builder method whose string goes into the shared contents array; battery arrives
 * later through a broadcast receiver, and camera and OpenGL are filled by click listeners and
 * onActivityResult. The options menu refreshes the data or exports titles and contents to an HTML
 * file.
 */
package com.synotra.asipro.applist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.synotra.asipro.ASIActivity;
import com.synotra.asipro.R;
import com.synotra.asipro.Refreshable;
import com.synotra.asipro.Tagged;
import com.synotra.asipro.utils.AndroidVersion;
import com.synotra.asipro.utils.CameraParamsUtils;
import com.synotra.asipro.utils.ConfigurationUtils;
import com.synotra.asipro.utils.ExternalStorageUtils;
import com.synotra.asipro.utils.GLActivity;
import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * All state lives in two parallel arrays, titles and contents, both 19 entries long. Their final
 * entry is an empty placeholder that no builder fills; the index constants below pick the other 18
 * positions.
 */
@SuppressLint("NewApi")
public class SystemInfoFragment extends ExpandableListFragment implements Tagged, Refreshable {

	/**
	 * Localized group headers built in onCreate. Its length bounds the loops in collectInfo and
	 * writeReport, so it must stay the same length as contents and sectionNames.
	 */
	String[] titles;
	/**
	 * HTML body per section, written by position using the index constants. It is written from the
	 * collection thread started in onCreate, from the battery receiver, from the camera listener
	 * and from onActivityResult. onCreate seeds every slot with an empty string.
	 */
	public String[] contents;
	/**
	 * Default WebView user agent, captured once in onCreate and printed by osInfo.
	 */
	String userAgent;
	/**
	 * A Handler built with the no-argument constructor posts to the looper of the thread that
	 * constructs the fragment. This is how collectInfo schedules its menu and dialog cleanup on
	 * that thread, whichever thread collectInfo itself ran on.
	 */
	private final Handler handler = new Handler();
	/**
	 * Shown in onCreate and dismissed by the delayed runnable in collectInfo. The runnable sets it
	 * back to null, so a later refresh does not dismiss it a second time.
	 */
	ProgressDialogFragment progressDialog;
    /**
     * Set in onCreateView. The listeners, collapseAll and onActivityResult all find the list
     * through this view, so they need the view to exist before they run.
     */
    View rootView;

	/**
	 * These are final fields with constant initializers, so Java treats them as constant
	 * expressions. That is what allows them to be case labels in collectInfo. Each value is a
	 * position in titles, contents and sectionNames.
	 */
	final int osIndex = 0;
	final int configIndex = 1;
	final int buildIndex = 2;
	final int batteryIndex = 3;
	final int memoryIndex = 4;
	final int lowMemoryIndex = 5;
	final int telephonyIndex = 6;
	final int networksIndex = 7;
	final int wifiIndex = 8;
	final int cpuIndex = 9;
	final int cameraIndex = 10;
	final int screenIndex = 11;
	final int openGlIndex = 12;
	final int sensorsIndex = 13;
	final int environmentIndex = 14;
	final int featuresIndex = 15;
	final int javaIndex = 16;
	final int mountsIndex = 17;
	/**
	 * Only the length of this array is read, in onCreate, to seed contents. The labels follow the
	 * same order as the index constants.
	 */
	final String[] sectionNames = new String[] { "OS", "Configuration", "Build", "Battery", "Memory", "LowMemoy", "Telephony", "Networks", "Wifi", "CPU", "Camera", "Screen",
			"OpenGL", "Sensors", "Environment", "Features", "Java", "Mounts", "" };
	/**
	 * Read once when the class loads, and used only by cameraInfo. The other version checks go
	 * through AndroidVersion.SDK_INT.
	 */
	private static int sdkInt = Build.VERSION.SDK_INT;
	/**
	 * Holds the last text returned from GLActivity, so that openGlInfo can restore it whenever
	 * collectInfo rebuilds every section.
	 */
	private String glResult;

	/**
	 * Re-runs the whole collection on the thread that delivers the click, with no menu item. The
	 * delayed cleanup in collectInfo then only has the progress dialog to handle.
	 */
	public View.OnClickListener refreshListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			collectInfo();
		}
	};

	/**
	 * Starts GLActivity with request code 0; its text comes back through onActivityResult. The
	 * group is collapsed here so that onActivityResult can expand it again with the new body. An
	 * ActivityNotFoundException is a RuntimeException, so a failed launch is caught and only
	 * printed.
	 */
	public View.OnClickListener openGlListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				startActivityForResult(new Intent(getActivity(), GLActivity.class), 0);
				final ExpandableListView eList = (ExpandableListView) rootView.findViewById(android.R.id.list);
				eList.collapseGroup(openGlIndex);
			} catch (final RuntimeException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * collectInfo has no case for cameraIndex, so camera details appear only after this click. The
	 * listener collapses the group, rebuilds the body through cameraInfo (which opens the camera)
	 * and expands the group again so the new text shows.
	 */
	public View.OnClickListener cameraListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final ExpandableListView exp = (ExpandableListView) rootView.findViewById(android.R.id.list);
			exp.collapseGroup(cameraIndex);
			contents[cameraIndex] = cameraInfo(getResources());
			exp.expandGroup(cameraIndex);
		}
	};

	/**
	 * Builds a timestamped path under a fixed directory and returns it. Along the way it creates
	 * that directory if it is missing, then opens and closes a FileOutputStream so an empty file
	 * exists. An IOException is swallowed, so the path is returned whether or not the file was
	 * created.
	 */
	private String createFileName() {
		// In the SimpleDateFormat pattern, kk is the hour of day from 1 to 24, so a time in the
		// midnight hour prints 24 rather than 00. The seconds field keeps names unique only for
		// exports made at least one second apart.
		final String fullPath = "/sdcard/AndroidSystemInfoPro/asi_system_infos-"
				+ new SimpleDateFormat("yyyyMMdd-kkmmss").format(new Date()) + ".html";
		FileOutputStream file = null;
		try {
			// File.mkdir creates only the final directory and returns false without throwing when
			// it already exists, so repeated exports reuse the folder.
			new File("/sdcard/AndroidSystemInfoPro/").mkdir();
			file = new FileOutputStream(fullPath);
		} catch (final IOException e) {
			if (file != null) {
				try {
					file.close();
				} catch (final IOException e1) {
				}
			}
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (final IOException e) {
				}
			}
		}
		return fullPath;
	}

	/**
	 * Concatenates every section as a bold title, its HTML body and a line break, then writes it
	 * all in one call. For a section with title T and body B the output is "<b>T</b><br>B<br>". An
	 * IOException from opening or writing the file reaches exportReport; a failure on close is
	 * ignored.
	 */
	private String writeReport() throws IOException {
		final String fileName = createFileName();
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(fileName), 2048);
			final StringBuffer buffer = new StringBuffer();
			// The loop is bounded by titles.length and also indexes contents, which relies on both
			// arrays being created with the same length in onCreate.
			for (int i = 0, size = titles.length; i < size; i++) {
				buffer.append("<b>" + titles[i] + "</b><br>");
				buffer.append(contents[i]);
				buffer.append("<br>");
			}
			writer.write(buffer.toString());
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (final IOException e) {
				}
			}
		}
		return fileName;
	}

	/**
	 * Fixed identifier 1 returned for the Tagged interface.
	 */
	@Override
	public int getTagId() {
		return 1;
	}

	/**
	 * Turns a TelephonyManager network type constant into its name. A value that matches no case
	 * keeps NETWORK_TYPE_UNKNOWN. telephonyInfo uses it both for the current network and for each
	 * neighboring cell.
	 */
	@SuppressLint("InlinedApi")
	String networkTypeName(final int type) {
		String name = "NETWORK_TYPE_UNKNOWN";
		switch (type) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			name = "NETWORK_TYPE_1xRTT";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			name = "NETWORK_TYPE_CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			name = "NETWORK_TYPE_EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			name = "NETWORK_TYPE_EVDO_0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			name = "NETWORK_TYPE_EVDO_A";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			name = "NETWORK_TYPE_GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			name = "NETWORK_TYPE_HSDPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			name = "NETWORK_TYPE_HSPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			name = "NETWORK_TYPE_HSUPA";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			name = "NETWORK_TYPE_UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			name = "NETWORK_TYPE_EHRPD";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			name = "NETWORK_TYPE_EVDO_B";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			name = "NETWORK_TYPE_HSPAP";
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			name = "NETWORK_TYPE_IDEN";
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			name = "NETWORK_TYPE_LTE";
			break;
		}
		return name;
	}

	/**
	 * Builds the OS section from the user agent captured in onCreate, the ANDROID_ID secure
	 * setting and two uptimes. SystemClock.elapsedRealtime counts time spent in deep sleep;
	 * uptimeMillis does not.
	 */
	String osInfo(final Resources res) {
		final StringBuffer buffer = new StringBuffer();
		buffer.append("<b><u>" + res.getString(R.string.browserualabel) + "</u> : </b>").append(userAgent).append("<br><br>");
		buffer.append("<b><u>" + res.getString(R.string.androididlabel) + "</u> : </b>").append(
				Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID)).append("<br><br>");

		// Splits milliseconds into days, hours, minutes and seconds by integer division and
		// remainder. For example, 90061000 ms gives 90061 s, 1 s remainder, 1501 min, 1 min
		// remainder, 25 h, 1 day and 1 h remainder: 1 day, 1 hour, 1 minute, 1 second.
		long uptimeMillis = SystemClock.elapsedRealtime();
		final long realtimeSeconds = uptimeMillis / 1000;
		final long realtimemod_seconds = realtimeSeconds % 60;
		final long realtimeMinutes = realtimeSeconds / 60;
		final long realtime_hours = realtimeMinutes / 60;
		final long realtimemod_minutes = realtimeMinutes % 60;
		final long realtime_days = realtime_hours / 24;
		final long realtimemod_hours = realtime_hours % 24;

		buffer.append("<b><u>" + res.getString(R.string.uptimelabel) + "</u> : </b>" + realtime_days + " " + res.getString(R.string.days) + ", " + realtimemod_hours + " "
				+ res.getString(R.string.hours) + ", " + realtimemod_minutes + " " + res.getString(R.string.minutes) + ", " + realtimemod_seconds + " " + res.getString(R.string.seconds))
				.append("<br><br>");

		// The same variable is reused for the uptime that excludes sleep, and it is broken down
		// with the same arithmetic.
		uptimeMillis = SystemClock.uptimeMillis();
		final long uptimeSeconds = uptimeMillis / 1000;
		final long uptimemod_seconds = uptimeSeconds % 60;
		final long uptimeMinutes = uptimeSeconds / 60;
		final long uptime_hours = uptimeMinutes / 60;
		final long uptimemod_minutes = uptimeMinutes % 60;
		final long uptime_days = uptime_hours / 24;
		final long uptimemod_hours = uptime_hours % 24;

		buffer.append("<b><u>" + res.getString(R.string.uptimenosleeplabel) + "</u> : </b>" + uptime_days + " " + res.getString(R.string.days) + ", " + uptimemod_hours + " "
				+ res.getString(R.string.hours) + ", " + uptimemod_minutes + " " + res.getString(R.string.minutes) + ", " + uptimemod_seconds + " " + res.getString(R.string.seconds))
				.append("<br><br>");

		return buffer.toString();
	}

	/**
	 * Rebuilds every section by walking the indices and sending each to its builder, which runs on
	 * the caller's thread. That is a background thread when called from onCreate and the UI thread
	 * when called from the menu or a listener. The battery case only registers a receiver, so that
	 * slot is filled later. The camera index and the trailing placeholder index have no case and
	 * keep their current text.
	 */
	public void collectInfo(final MenuItem itemMenu) {
		final int size = titles.length;
		final Resources res = getResources();
		for (int i = 0; i < size; i++) {
			switch (i) {
			case batteryIndex:
				registerBatteryReceiver();
				break;
			case buildIndex:
				contents[i] = buildInfo(res);
				break;
			case configIndex:
				contents[i] = configurationInfo(res);
				break;
			case cpuIndex:
				contents[i] = cpuInfo(res);
				break;
			case environmentIndex:
				contents[i] = environmentInfo(res);
				break;
			case featuresIndex:
				contents[i] = featuresInfo(res);
				break;
			case javaIndex:
				contents[i] = javaInfo(res);
				break;
			case lowMemoryIndex:
				contents[i] = lowMemoryInfo(res);
				break;
			case memoryIndex:
				contents[i] = storageInfo(res);
				break;
			case mountsIndex:
				contents[i] = mountsInfo(res);
				break;
			case networksIndex:
				contents[i] = networksInfo(res);
				break;
			case openGlIndex:
				contents[i] = openGlInfo(res);
				break;
			case osIndex:
				contents[i] = osInfo(res);
				break;
			case screenIndex:
				contents[i] = displayInfo(res);
				break;
			case sensorsIndex:
				contents[i] = sensorInfo(res);
				break;
			case telephonyIndex:
				contents[i] = telephonyInfo(res);
				break;
			case wifiIndex:
				contents[i] = wifiInfo(res);
				break;
			}
		}
		// Cleanup is posted 500 ms after the loop ends, on the handler's thread. The refresh
		// spinner set as an action view is removed only on API 11 or later, because
		// MenuItem.setActionView exists only from API 11.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (itemMenu != null) {
					if (AndroidVersion.SDK_INT >= 11) {
						itemMenu.setActionView(null);
					}
				}
				// This check covers a dialog that is already gone. Clearing the field afterwards
				// makes each later call skip the dismissal.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		}, 500l);
	}

	/**
	 * Turns camera image format constants into names for cameraInfo. A format not listed here
	 * prints as UNKNOWN.
	 */
	String pixelFormatName(final int type) {
		String name;
		switch (type) {
		case PixelFormat.RGB_565:
			name = "RGB_565";
			break;
		case ImageFormat.NV16:
			name = "NV16";
			break;
		case ImageFormat.NV21:
			name = "NV21";
			break;
		case ImageFormat.JPEG:
			name = "JPEG";
			break;
		case ImageFormat.YUY2:
			name = "YUY2";
			break;
		default:
			name = "UNKNOWN";
			break;
		}
		return name;
	}

	/**
	 * Reads the resources' current Configuration, not the resources argument. Each enum-like field
	 * goes through a switch whose default prints UNDEFINED, so values missing from these cases
	 * still produce a line.
	 */
	String configurationInfo(final Resources resources) {
		final StringBuffer buffer = new StringBuffer();
		final Configuration c = getResources().getConfiguration();
		buffer.append("<b><u>Font Scale</u> : </b>" + c.fontScale + "<br>");
		switch (c.hardKeyboardHidden) {
		case Configuration.HARDKEYBOARDHIDDEN_NO:
			buffer.append("<b><u>Hard Keyboard Hidden</u> : </b>NO<br>");
			break;
		case Configuration.HARDKEYBOARDHIDDEN_YES:
			buffer.append("<b><u>Hard Keyboard Hidden</u> : </b>YES<br>");
			break;
		case Configuration.HARDKEYBOARDHIDDEN_UNDEFINED:
		default:
			buffer.append("<b><u>Hard Keyboard Hidden</u> : </b>UNDEFINED<br>");
			break;
		}
		switch (c.keyboard) {
		case Configuration.KEYBOARD_12KEY:
			buffer.append("<b><u>Keyboard</u> : </b>12KEY<br>");
			break;
		case Configuration.KEYBOARD_NOKEYS:
			buffer.append("<b><u>Keyboard</u> : </b>NOKEYS<br>");
			break;
		case Configuration.KEYBOARD_QWERTY:
			buffer.append("<b><u>Keyboard</u> : </b>QWERTY<br>");
			break;
		case Configuration.KEYBOARD_UNDEFINED:
		default:
			buffer.append("<b><u>Keyboard</u> : </b>UNDEFINED<br>");
			break;
		}
		switch (c.keyboardHidden) {
		case Configuration.KEYBOARDHIDDEN_NO:
			buffer.append("<b><u>Keyboard Hidden</u> : </b>NO<br>");
			break;
		case Configuration.KEYBOARDHIDDEN_YES:
			buffer.append("<b><u>Keyboard Hidden</u> : </b>YES<br>");
			break;
		case Configuration.KEYBOARDHIDDEN_UNDEFINED:
		default:
			buffer.append("<b><u>Keyboard Hidden</u> : </b>UNDEFINED<br>");
			break;
		}
		buffer.append("<b><u>Locale</u> : </b>" + c.locale.toString() + "<br>");
		buffer.append("<b><u>MCC</u> : </b>" + c.mcc + "<br>");
		buffer.append("<b><u>MNC</u> : </b>" + c.mnc + "<br>");
		switch (c.navigation) {
		case Configuration.NAVIGATION_DPAD:
			buffer.append("<b><u>Navigation</u> : </b>DPAD<br>");
			break;
		case Configuration.NAVIGATION_NONAV:
			buffer.append("<b><u>Navigation</u> : </b>NONAV<br>");
			break;
		case Configuration.NAVIGATION_TRACKBALL:
			buffer.append("<b><u>Navigation</u> : </b>TRACKBALL<br>");
			break;
		case Configuration.NAVIGATION_WHEEL:
			buffer.append("<b><u>Navigation</u> : </b>WHEEL<br>");
			break;
		case Configuration.NAVIGATION_UNDEFINED:
		default:
			buffer.append("<b><u>Navigation</u> : </b>UNDEFINED<br>");
			break;
		}
		switch (c.navigationHidden) {
		case Configuration.NAVIGATIONHIDDEN_NO:
			buffer.append("<b><u>Navigation hidden</u> : </b>NO<br>");
			break;
		case Configuration.NAVIGATIONHIDDEN_YES:
			buffer.append("<b><u>Navigation hidden</u> : </b>YES<br>");
			break;
		case Configuration.NAVIGATIONHIDDEN_UNDEFINED:
		default:
			buffer.append("<b><u>Navigation hidden</u> : </b>UNDEFINED<br>");
			break;
		}
		switch (c.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			buffer.append("<b><u>Orientation</u> : </b>LANDSCAPE<br>");
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			buffer.append("<b><u>Orientation</u> : </b>PORTRAIT<br>");
			break;
		case Configuration.ORIENTATION_SQUARE:
			buffer.append("<b><u>Orientation</u> : </b>SQUARE<br>");
			break;
		case Configuration.ORIENTATION_UNDEFINED:
		default:
			buffer.append("<b><u>Orientation</u> : </b>UNDEFINED<br>");
			break;
		}
		buffer.append("<b><u>Screen Density Type:</u></b> " + getResources().getString(R.string.densitykind) + "<br>");
		// screenHeightDp, screenWidthDp and smallestScreenWidthDp exist only from API 13, so they
		// are read through ConfigurationUtils and only behind this check.
		if (AndroidVersion.SDK_INT >= 13) {
			buffer.append("<b><u>Screen Height DP</u> : </b>" + ConfigurationUtils.getScreenHeightDp(c) + "<br>");
			buffer.append("<b><u>Screen Width DP</u> : </b>" + ConfigurationUtils.getScreenWidthDp(c) + "<br>");
			buffer.append("<b><u>Smallest Screen Width DP</u> : </b>" + ConfigurationUtils.getSmallestScreenWidthDp(c) + "<br>");
		}
		buffer.append("<b><u>Screen Layout</u> : </b><br>");
		// screenLayout packs a size field and a long field, and each mask separates one of them.
		// For 0x12, masking with SCREENLAYOUT_LONG_MASK (0x30) gives 0x10, which is LONG_NO, and
		// masking with SCREENLAYOUT_SIZE_MASK (0x0f) gives 2, which is SIZE_NORMAL. A field value
		// that matches none of the tests adds no line.
		int layout = c.screenLayout;

		if ((layout & Configuration.SCREENLAYOUT_LONG_MASK) == Configuration.SCREENLAYOUT_LONG_NO) {
			buffer.append("LONG_NO<br>");
		}
		if ((layout & Configuration.SCREENLAYOUT_LONG_MASK) == Configuration.SCREENLAYOUT_LONG_YES) {
			buffer.append("LONG_YES<br>");
		}
		if ((layout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			buffer.append("SIZE_LARGE<br>");
		}
		if ((layout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			buffer.append("SIZE_NORMAL<br>");
		}
		if ((layout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			buffer.append("SIZE_SMALL<br>");
		}
		if ((layout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			buffer.append("SIZE_XLARGE<br>");
		}
		switch (c.touchscreen) {
		case Configuration.TOUCHSCREEN_FINGER:
			buffer.append("<b><u>Touchscreen</u> : </b>FINGER<br>");
			break;
		case Configuration.TOUCHSCREEN_NOTOUCH:
			buffer.append("<b><u>Touchscreen</u> : </b>NOTOUCH<br>");
			break;
		case Configuration.TOUCHSCREEN_STYLUS:
			buffer.append("<b><u>Touchscreen</u> : </b>STYLUS<br>");
			break;
		case Configuration.TOUCHSCREEN_UNDEFINED:
		default:
			buffer.append("<b><u>Touchscreen</u> : </b>UNDEFINED<br>");
			break;
		}
		buffer.append("<b><u>UI Mode</u> : </b><br>");
		// The layout variable is reused for uiMode, which packs a night field and a type field in
		// the same way. A night or type value not tested here adds no line under the UI Mode
		// heading.
		layout = c.uiMode;
		if ((layout & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
			buffer.append("NIGHT_NO<br>");
		}
		if ((layout & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
			buffer.append("NIGHT_YES<br>");
		}
		if ((layout & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_CAR) {
			buffer.append("TYPE_CAR<br>");
		}
		if ((layout & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_DESK) {
			buffer.append("TYPE_DESK<br>");
		}
		if ((layout & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_NORMAL) {
			buffer.append("TYPE_NORMAL<br>");
		}
		if ((layout & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION) {
			buffer.append("TYPE_TELEVISION<br>");
		}

		return buffer.toString();
	}

	/**
	 * Lists the static android.os.Build fields next to localized labels. It reads no device state
	 * beyond those constants.
	 */
	String buildInfo(final Resources res) {
		final StringBuffer buffer = new StringBuffer();
		buffer.append("<b><u>" + res.getString(R.string.androidversion) + "</u> : </b>" + Build.VERSION.RELEASE + "<br>");
		buffer.append("<b><u>" + res.getString(R.string.releasecodenam) + "</u> : </b>" + Build.VERSION.CODENAME + "<br>");
		buffer.append("<b><u>" + res.getString(R.string.apilevel) + "</u> : </b>" + Build.VERSION.SDK_INT + "<br>");
		buffer.append("<b><u>" + res.getString(R.string.cpuabi) + "</u> : </b>" + Build.CPU_ABI + "<br>");
		buffer.append("<b><u>" + res.getString(R.string.cpuabi2) + "</u> : </b>" + Build.CPU_ABI2 + "<br>");
		buffer.append("<b><u>" + res.getString(R.string.manufacturer) + "</u> : </b>" + Build.MANUFACTURER + "<br>");
		buffer.append("<b><u>" + res.getString(R.string.bootloader) + "</u> : </b>" + Build.BOOTLOADER + "<br>");
		buffer.append("<b><u>" + res.getString(R.string.hardware) + "</u> : </b>" + Build.HARDWARE + "<br>");
		buffer.append("<b><u>" + res.getString(R.string.radio) + "</u> : </b>" + Build.RADIO + "<br>");
		buffer.append("<b><u>" + res.getString(R.string.board) + "</u> : </b>" + Build.BOARD + "<br>");
		buffer.append("<b><u>" + res.getString(R.string.brand) + "</u> : </b>" + Build.BRAND + "<br>");
		buffer.append("<b><u>" + res.getString(R.string.device) + "</u> : </b>" + Build.DEVICE + "<br>");
		buffer.append("<b><u>" + res.getString(R.string.display) + "</u> : </b>" + Build.DISPLAY + "<br>");
		buffer.append("<b><u>" + res.getString(R.string.fingerprint) + "</u> : </b>" + Build.FINGERPRINT + "<br>");
		buffer.append("<b><u>" + res.getString(R.string.host) + "</u> : </b>" + Build.HOST + "<br>");
		buffer.append("<b><u>" + res.getString(R.string.id) + "</u> : </b>" + Build.ID + "<br>");
		buffer.append("<b><u>" + res.getString(R.string.model) + "</u> : </b>" + Build.MODEL + "<br>");
		buffer.append("<b><u>" + res.getString(R.string.product) + "</u> : </b>" + Build.PRODUCT + "<br>");
		buffer.append("<b><u>" + res.getString(R.string.tags) + "</u> : </b>" + Build.TAGS + "<br>");
		buffer.append("<b><u>" + res.getString(R.string.type) + "</u> : </b>" + Build.TYPE + "<br>");
		buffer.append("<b><u>" + res.getString(R.string.user) + "</u> : </b>" + Build.USER + "<br>");
		return buffer.toString();
	}

	/**
	 * Collapses each position up to the list's current item count. The refresh menu calls it
	 * before collecting, so groups do not stay open over content that is about to be replaced.
	 */
	public void collapseAll() {
		final ExpandableListView exp = (ExpandableListView) rootView.findViewById(android.R.id.list);
		for (int i = 0, count = exp.getCount(); i < count; i++) {
			exp.collapseGroup(i);
		}
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	String storageInfo(final Resources res) {
		final StringBuffer buffer = new StringBuffer();
		final Activity activity = getActivity();
		// Download Cache
		final File downloadPath = Environment.getDownloadCacheDirectory();
		final StatFs downloadStat = new StatFs(downloadPath.getPath());
		final long downloadBlockSize = downloadStat.getBlockSize();
		// getAvailableBlocks and getBlockCount return int, so the subtraction of 4 happens in int.
		// The result widens to long only when it is multiplied by the long block size.
		final long downloadAvail = (downloadStat.getAvailableBlocks() - 4) * downloadBlockSize;
		final long downloadTotal = (downloadStat.getBlockCount() - 4) * downloadBlockSize;
		buffer.append("<b><u>" + res.getString(R.string.downloadcache) + "</u> " + res.getString(R.string.max) + ": </b>" + Formatter.formatFileSize(activity, downloadTotal) + "/ <b>"
				+ res.getString(R.string.free) + ":</b> " + Formatter.formatFileSize(activity, downloadAvail) + "<br>");

		// Data
		final File dataPath = Environment.getDataDirectory();
		final StatFs dataStat = new StatFs(dataPath.getPath());
		final long dataBlockSize = dataStat.getBlockSize();
		final long dataAvail = (dataStat.getAvailableBlocks() - 4) * dataBlockSize;
		final long dataTotal = (dataStat.getBlockCount() - 4) * dataBlockSize;
		buffer.append("<b><u>" + res.getString(R.string.data) + "</u> " + res.getString(R.string.max) + ": </b>" + Formatter.formatFileSize(activity, dataTotal) + "/ <b>"
				+ res.getString(R.string.free) + ":</b> " + Formatter.formatFileSize(activity, dataAvail) + "<br>");

		// External Storage
		final File externalPath = Environment.getExternalStorageDirectory();
		buffer.append("<b><u>" + res.getString(R.string.externalstorage) + "</u>: " + Environment.getExternalStorageState() + "<br>");
		long externalTotal = 0;
		long externalAvail = 0;
		// The external path is wrapped in a try/catch because StatFs throws
		// IllegalArgumentException when the path cannot be stat'ed. In that case an n/a line
		// replaces the size line, while the state line above is still printed.
		try {
			final StatFs externalStat = new StatFs(externalPath.getPath());
			final long externalBlockSize = externalStat.getBlockSize();
			externalAvail = (externalStat.getAvailableBlocks() - 4) * externalBlockSize;
			externalTotal = (externalStat.getBlockCount() - 4) * externalBlockSize;
			buffer.append("<b><u>" + res.getString(R.string.externalstorage) + "</u> " + res.getString(R.string.max) + ": </b>" + Formatter.formatFileSize(activity, externalTotal) + "/ <b>"
					+ res.getString(R.string.free) + ":</b> " + Formatter.formatFileSize(activity, externalAvail) + "<br>");
		} catch (final Exception e) {
			e.printStackTrace();
			buffer.append("<b><u>" + res.getString(R.string.externalstorage) + "</u>: " + res.getString(R.string.na) + "</b><br>");
		}

		// Removable External Storage
		if (AndroidVersion.SDK_INT >= 9) {
			buffer.append("<b><u>" + res.getString(R.string.extstorageremovable) + "</u>: </b>" + ExternalStorageUtils.isExternalStorageRemovable() + "<br>");
		}

		// Emulated External Storage
		if (AndroidVersion.SDK_INT >= 11) {
			buffer.append("<b><u>" + res.getString(R.string.extstorageemulated) + "</u>: </b>" + ConfigurationUtils.isExternalStorageEmulated() + "<br>");
		}

		// External SDCARD
		String sdCardPath = null;
		// Scans /proc/mounts until a line contains any entry of AndroidVersion.SD_CARD_PATHS as a
		// substring. The first match stops the search. A read failure or no match leaves
		// sdCardPath null, and the SD card line is then left out.
		FileReader fr = null;
		BufferedReader br = null;
		try {
			fr = new FileReader("/proc/mounts");
			br = new BufferedReader(fr);
			String line = br.readLine();
			while ((line != null) && (sdCardPath == null)) {
				for (int i = 0; i < AndroidVersion.SD_CARD_PATHS.length; i++) {
					if (line.contains(AndroidVersion.SD_CARD_PATHS[i])) {
						sdCardPath = AndroidVersion.SD_CARD_PATHS[i];
						break;
					}
				}
				line = br.readLine();
			}
			br.close();
		} catch (final Exception ex) {
		}
		if (sdCardPath != null) {
			// A failing StatFs on the detected path is swallowed, so the SD card line is simply
			// absent.
			try {
				final StatFs removableStat = new StatFs(sdCardPath);
				final long removableinternalBlockSize = removableStat.getBlockSize();
				final long removableAvailable = (removableStat.getAvailableBlocks() - 4) * removableinternalBlockSize;
				final long removableTotal = (removableStat.getBlockCount() - 4) * removableinternalBlockSize;
				buffer.append("<b><u>" + res.getString(R.string.externalsdcardlabel) + "</u> " + res.getString(R.string.max) + ": </b>" + Formatter.formatFileSize(activity, removableTotal)
						+ "/ <b>" + res.getString(R.string.free) + ":</b> " + Formatter.formatFileSize(activity, removableAvailable) + "<br>");
			} catch (final Exception e) {
			}
		}

		// Walks /proc/meminfo. A line such as "MemTotal:  2048000 kB" is split at the colon,
		// trimmed, and its first token is multiplied by 1024, giving 2097152000 bytes. The MemFree
		// line only marks where to print: the free figure and the threshold come from
		// ActivityManager.MemoryInfo, not from that line.
		String meminfoPath = null;
		try {
			meminfoPath = "/proc/meminfo";
			fr = new FileReader(meminfoPath);
			br = new BufferedReader(fr);
			String line = br.readLine();
			while (line != null) {
				if (line.startsWith("MemTotal")) {
					buffer.append("<b><u>" + res.getString(R.string.totalram) + ":</u></b> ");
					final String[] valueline = line.split(":");
					if (valueline.length > 1) {
						final String ramKb = valueline[1].trim().split(" ")[0];
						final long totalRam = Long.parseLong(ramKb) * 1024;
						buffer.append(Formatter.formatFileSize(activity, totalRam) + "<br>");
					}
				} else if (line.startsWith("MemFree")) {
					final ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
					final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
					activityManager.getMemoryInfo(mi);
					buffer.append("<b><u>" + res.getString(R.string.freeram) + ":</u></b> " + Formatter.formatFileSize(activity, mi.availMem) + "<br>");
					buffer.append("<b><u>" + res.getString(R.string.thresoldram) + ":</u></b> " + Formatter.formatFileSize(activity, mi.threshold) + "<br>");
				}
				line = br.readLine();
			}
			br.close();
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return buffer.toString();
	}

	/**
	 * Convenience overload with no menu item, so the delayed cleanup only handles the progress
	 * dialog.
	 */
	public void collectInfo() {
		collectInfo(null);
	}

	/**
	 * Reads the first line of the kernel lowmemorykiller minfree parameter, a comma-separated list
	 * that is expected to hold six page counts. Each count is multiplied by 4 × 1024, which
	 * assumes 4 KiB pages. For example, 1536 gives 6291456 bytes. If the line has fewer than six
	 * values, the index exception is caught and only the lines already appended remain. A missing
	 * file yields an empty section.
	 */
	String lowMemoryInfo(final Resources res) {
		final StringBuffer buffer = new StringBuffer();
		final FragmentActivity activity = getActivity();
		FileReader fr = null;
		BufferedReader br = null;
		String line = null;
		try {
			fr = new FileReader("/sys/module/lowmemorykiller/parameters/minfree");
			br = new BufferedReader(fr);
			line = br.readLine();
			br.close();
			if (line != null) {

				final String[] values = line.trim().split(",");
				// The underscores pad the labels so the sizes line up in proportional HTML text.
				buffer.append("<b><u>FOREGROUND_APP:</u></b>__ " + Formatter.formatFileSize(activity, Long.parseLong(values[0]) * 4 * 1024) + "<br>");
				buffer.append("<b><u>VISIBLE_APP:</u></b>_________ " + Formatter.formatFileSize(activity, Long.parseLong(values[1]) * 4 * 1024) + "<br>");
				buffer.append("<b><u>SECONDARY_SERVER:</u></b> " + Formatter.formatFileSize(activity, Long.parseLong(values[2]) * 4 * 1024) + "<br>");
				buffer.append("<b><u>HIDDEN_APP:</u></b>________ " + Formatter.formatFileSize(activity, Long.parseLong(values[3]) * 4 * 1024) + "<br>");
				buffer.append("<b><u>CONTENT_PROVIDER:</u></b> " + Formatter.formatFileSize(activity, Long.parseLong(values[4]) * 4 * 1024) + "<br>");
				buffer.append("<b><u>EMPTY_APP:</u></b>__________ " + Formatter.formatFileSize(activity, Long.parseLong(values[5]) * 4 * 1024) + "<br>");
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}

	/**
	 * Registers a receiver for ACTION_BATTERY_CHANGED. Because that broadcast is sticky, the last
	 * battery state is delivered shortly after registering, which fills the battery slot
	 * asynchronously after collectInfo returns. The receiver unregisters itself on the first
	 * delivery it handles.
	 */
	void registerBatteryReceiver() {
		final BroadcastReceiver receiver = new BroadcastReceiver() {
			@SuppressWarnings("deprecation")
			@Override
			public void onReceive(final Context context, final Intent intent) {
				// These early returns happen before the receiver unregisters itself, so a receiver
				// that fires while the fragment is not attached stays registered for the next
				// broadcast.
				if (isDetached() || !isAdded()) {
					return;
				}
				Resources res = null;
				try {
					res = getResources();
				} catch (final Exception e) {
				}
				if (res == null) {
					return;
				}
				try {
					context.unregisterReceiver(this);
				} catch (final Exception e) {
				}

				final StringBuffer buffer = new StringBuffer();
				final int rawlevel = intent.getIntExtra("level", -1);
				final int scale = intent.getIntExtra("scale", -1);
				final int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
				final int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);

				int level = -1;
				// The level is computed as a percentage only when both extras are present and the
				// scale is positive. For example, raw 45 on a scale of 50 gives 4500 / 50 = 90.
				// Otherwise -1 is shown.
				if ((rawlevel >= 0) && (scale > 0)) {
					level = (rawlevel * 100) / scale;
				}
				// The temperature extra is in tenths of a degree Celsius, so 315 becomes 31.5 °C.
				// The Fahrenheit value shown below is then 31.5 × 1.8 + 32 = 88.7. A missing extra
				// gives -0.1 °C.
				final float temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1) / 10f;

				// An overheat warning replaces the charging-status line. When health is overheat,
				// no status line is written.
				if (BatteryManager.BATTERY_HEALTH_OVERHEAT == health) {
					buffer.append("<b><u>" + res.getString(R.string.warning) + "!</u> : </b>" + res.getString(R.string.batteryhot) + "<br>");
				} else {
					switch (status) {
					case BatteryManager.BATTERY_STATUS_CHARGING:
						buffer.append("<b><u>" + res.getString(R.string.charginginprogress) + "...</u></b><br>");
						break;
					case BatteryManager.BATTERY_STATUS_DISCHARGING:
						buffer.append("<b><u>" + res.getString(R.string.discharging) + "...</u></b><br>");
						break;
					case BatteryManager.BATTERY_STATUS_FULL:
						buffer.append("<b><u>" + res.getString(R.string.batteryfull) + "</u></b><br>");
						break;
					case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
						buffer.append("<b><u>" + res.getString(R.string.notcharging) + "...</u></b><br>");
						break;
					case BatteryManager.BATTERY_STATUS_UNKNOWN:
						buffer.append("<b><u>" + res.getString(R.string.nobattery) + "</u></b><br>");
						break;
					}
				}
				buffer.append("<b><u>" + res.getString(R.string.level) + "</u> : </b>" + level + " %<br>");
				buffer.append("<b><u>" + res.getString(R.string.technology) + "</u> : </b>" + intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY) + "<br>");
				buffer.append("<b><u>" + res.getString(R.string.temperature) + "</u> : </b>" + temperature + " \u00b0C ("
						+ ((temperature * 1.8f) + 32.0f) + "\u00b0F)<br>");
				buffer.append("<b><u>" + res.getString(R.string.voltage) + "</u> : </b>" + intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1) + " mV<br>");
				// The slot is written from the broadcast callback, and nothing here notifies the
				// list. The new text appears the next time the adapter reads contents.
				contents[batteryIndex] = buffer.toString();
			}
		};
		getActivity().registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	String telephonyInfo(final Resources res) {
		final StringBuffer buffer = new StringBuffer();
		String info = "";
		final android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) getActivity().getSystemService(android.content.Context.TELEPHONY_SERVICE);
		if (tm != null) {
			try {
				switch (tm.getDataActivity()) {
				case TelephonyManager.DATA_ACTIVITY_DORMANT:
					info = "DATA_ACTIVITY_DORMANT";
					break;
				case TelephonyManager.DATA_ACTIVITY_IN:
					info = "DATA_ACTIVITY_IN";
					break;
				case TelephonyManager.DATA_ACTIVITY_INOUT:
					info = "DATA_ACTIVITY_INOUT";
					break;
				case TelephonyManager.DATA_ACTIVITY_NONE:
					info = "DATA_ACTIVITY_NONE";
					break;
				case TelephonyManager.DATA_ACTIVITY_OUT:
					info = "DATA_ACTIVITY_OUT";
					break;
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		buffer.append("<b><u>" + res.getString(R.string.dataactivity) + "</u>:</b> " + info + "<br>");
		if (tm != null) {
			try {
				switch (tm.getDataState()) {
				case TelephonyManager.DATA_CONNECTED:
					info = "DATA_CONNECTED";
					break;
				case TelephonyManager.DATA_CONNECTING:
					info = "DATA_CONNECTING";
					break;
				case TelephonyManager.DATA_DISCONNECTED:
					info = "DATA_DISCONNECTED";
					break;
				case TelephonyManager.DATA_SUSPENDED:
					info = "DATA_SUSPENDED";
					break;
				}
			} catch (final Exception e) {
			}
		}
		buffer.append("<b><u>" + res.getString(R.string.datastate) + "</u>:</b> " + info + "<br>");

		try {
			buffer.append("<b><u>" + res.getString(R.string.imeiormeid) + "</u>:</b> " + tm.getDeviceId() + "<br>");
		} catch (final Exception e) {
		}
		try {
			buffer.append("<b><u>" + res.getString(R.string.imeisoftver) + "</u>:</b> " + tm.getDeviceSoftwareVersion() + "<br>");
		} catch (final Exception e) {
		}
		buffer.append("<b><u>" + res.getString(R.string.msisdn) + "</u>:</b> " + tm.getLine1Number() + "<br>");
		buffer.append("<b><u>" + res.getString(R.string.registeredmcc) + "</u>:</b> " + tm.getNetworkCountryIso() + "<br>");
		buffer.append("<b><u>" + res.getString(R.string.registeredmccmnc) + "</u>:</b> " + tm.getNetworkOperator() + "<br>");
		buffer.append("<b><u>" + res.getString(R.string.registeredoperatorname) + "</u>:</b> " + tm.getNetworkOperatorName() + "<br>");
		if (tm != null) {
			info = networkTypeName(tm.getNetworkType());
		}
		buffer.append("<b><u>" + res.getString(R.string.networktype) + "</u>:</b> " + info + "<br>");

		if (tm != null) {
			switch (tm.getPhoneType()) {
			case TelephonyManager.PHONE_TYPE_CDMA:
				info = "PHONE_TYPE_CDMA";
				break;
			case TelephonyManager.PHONE_TYPE_GSM:
				info = "PHONE_TYPE_GSM";
				break;
			case TelephonyManager.PHONE_TYPE_NONE:
				info = "PHONE_TYPE_NONE";
				break;
			case TelephonyManager.PHONE_TYPE_SIP:
				info = "PHONE_TYPE_SIP";
				break;
			}
		}
		buffer.append("<b><u>" + res.getString(R.string.phonetype) + "</u>:</b> " + info + "<br>");
		buffer.append("<b><u>" + res.getString(R.string.simcountrycode) + "</u>:</b> " + tm.getSimCountryIso() + "<br>");
		buffer.append("<b><u>" + res.getString(R.string.simmccmnc) + "</u>:</b> " + tm.getSimOperator() + "<br>");
		buffer.append("<b><u>" + res.getString(R.string.simoperatorname) + "</u>:</b> " + tm.getSimOperatorName() + "<br>");
		buffer.append("<b><u>" + res.getString(R.string.simserialnumber) + "</u>:</b> " + tm.getSimSerialNumber() + "<br>");

		if (tm != null) {
			switch (tm.getSimState()) {
			case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
				info = "SIM_STATE_NETWORK_LOCKED";
				break;
			case TelephonyManager.SIM_STATE_PIN_REQUIRED:
				info = "SIM_STATE_PIN_REQUIRED";
				break;
			case TelephonyManager.SIM_STATE_PUK_REQUIRED:
				info = "SIM_STATE_PUK_REQUIRED";
				break;
			case TelephonyManager.SIM_STATE_UNKNOWN:
				info = "SIM_STATE_UNKNOWN";
				break;
			case TelephonyManager.SIM_STATE_READY:
				info = "SIM_STATE_READY";
				break;
			case TelephonyManager.SIM_STATE_ABSENT:
				info = "SIM_STATE_ABSENT";
				break;
			}
		}
		buffer.append("<b><u>" + res.getString(R.string.simstate) + "</u>:</b> " + info + "<br>");
		buffer.append("<b><u>" + res.getString(R.string.subscriberid) + "</u>:</b> " + tm.getSubscriberId() + "<br>");
		buffer.append("<b><u>" + res.getString(R.string.voicemailnumber) + "</u>:</b> " + tm.getVoiceMailNumber() + "<br>");
		buffer.append("<b><u>" + res.getString(R.string.roaming) + "</u>:</b> " + (tm.isNetworkRoaming() ? "true" : "false") + "<br>");

		if (tm.hasIccCard()) {
			buffer.append("<b> ICC CARD</b><br>");
		} else {
			buffer.append("<b> No ICC CARD</b><br>");
		}
		final CellLocation cl = tm.getCellLocation();
		// The cell location is cast to GsmCellLocation only when the phone type is GSM and a
		// location exists. For a CDMA phone this block is skipped.
		if ((tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) && (cl != null)) {
			buffer.append("<b><u>CID</u>:</b> " + ((GsmCellLocation) cl).getCid() + "<br>");
			buffer.append("<b><u>LAC</u>:</b> " + ((GsmCellLocation) cl).getLac() + "<br>");
		}

		// The CDMA block sits in a try/catch, so a failing cast or call drops the base station
		// lines without affecting the neighbor list that follows.
		try {
			if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
				final CdmaCellLocation cdmaLocation = (CdmaCellLocation) tm.getCellLocation();
				if (cdmaLocation != null) {
					buffer.append("<b><u>" + res.getString(R.string.basestationid) + "</u>:</b> " + cdmaLocation.getBaseStationId() + "<br>");
					buffer.append("<b><u>" + res.getString(R.string.basestationlatitude) + "</u>:</b> " + cdmaLocation.getBaseStationLatitude() + "<br>");
					buffer.append("<b><u>" + res.getString(R.string.basestationlongitude) + "</u>:</b> " + cdmaLocation.getBaseStationLongitude() + "<br>");
					buffer.append("<b><u>" + res.getString(R.string.networkid) + "</u>:</b> " + cdmaLocation.getNetworkId() + "<br>");
					buffer.append("<b><u>" + res.getString(R.string.systemid) + "</u>:</b> " + cdmaLocation.getSystemId() + "<br>");
				}
			}
		} catch (final Exception e) {
		}

		// Each neighboring cell adds a numbered line, starting at 0, with its CID, RSSI, LAC and
		// network type name. A null or empty list prints the no-cell message instead.
		List<NeighboringCellInfo> cells = null;
		if (tm != null) {
			cells = tm.getNeighboringCellInfo();
		}
		if ((cells != null) && (cells.size() > 0)) {
			for (int i = 0; i < cells.size(); i++) {
				final NeighboringCellInfo cell = cells.get(i);
				final String info1 = "<b>CID:</b> " + cell.getCid() + " <b>RSSI:</b> " + cell.getRssi() + " <b>LAC:</b> " + cell.getLac() + " <b>TYPE: </b> "
						+ networkTypeName(cell.getNetworkType());
				buffer.append("<b><u>Cell</u></b> " + i + " " + info1 + "<br>");
			}
		} else {
			buffer.append("<b><u>" + res.getString(R.string.nocelldetected) + "</u></b><br> ");
		}

		return buffer.toString();
	}

	/**
	 * Writes the report and shows a long toast with either the saved path or the failure text. It
	 * runs on the thread that handles the menu selection.
	 */
	public void exportReport() {
		try {
			final String fileName = writeReport();
			Toast.makeText(getActivity(), getString(R.string.savelog) + ": " + fileName, Toast.LENGTH_LONG).show();
		} catch (final IOException e) {
			Toast.makeText(getActivity(), getString(R.string.failedlog) + e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Prints the background data setting, then parses each NetworkInfo.toString(). The text after
	 * "NetworkInfo:" is split on commas, and each piece is split on colons into a bold label and a
	 * value. For a piece like " state: CONNECTED/CONNECTED" the label is " state" and the value "
	 * CONNECTED/CONNECTED". A value containing a further colon is cut at that colon. A piece
	 * without a colon throws, which stops all remaining networks; output so far is kept.
	 */
	String networksInfo(final Resources res) {
		final StringBuffer buffer = new StringBuffer();
		final ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo[] ni = cm.getAllNetworkInfo();
		buffer.append("<b><u>" + res.getString(R.string.backgrounddatausage) + "</u>:</b> " + cm.getBackgroundDataSetting() + "<br><br>");
		try {
			for (int i = 0; i < ni.length; i++) {
				buffer.append("<br>");
				final String[] networkDetails = ni[i].toString().split("NetworkInfo:")[1].split(",");
				for (int j = 0; j < networkDetails.length; j++) {
					buffer.append("<b><u>" + networkDetails[j].split(":")[0] + "</u></b> " + networkDetails[j].split(":")[1] + "<br>");
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}

	/**
	 * Always prints the Wi-Fi state. Connection info, DHCP info, the last scan and the configured
	 * networks follow only when the state is WIFI_STATE_ENABLED. Scan results and configurations
	 * are numbered from 0 and printed via toString. An exception anywhere in that block silently
	 * ends the section after what was already appended.
	 */
	String wifiInfo(final Resources res) {
		final StringBuffer buffer = new StringBuffer();
		final WifiManager wm = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
		String info = "";
		switch (wm.getWifiState()) {
		case WifiManager.WIFI_STATE_DISABLED:
			info = "WIFI_STATE_DISABLED";
			break;
		case WifiManager.WIFI_STATE_ENABLED:
			info = "WIFI_STATE_ENABLED";
			break;
		case WifiManager.WIFI_STATE_DISABLING:
			info = "WIFI_STATE_DISABLING";
			break;
		case WifiManager.WIFI_STATE_ENABLING:
			info = "WIFI_STATE_ENABLING";
			break;
		case WifiManager.WIFI_STATE_UNKNOWN:
		default:
			info = "WIFI_STATE_UNKNOWN";
			break;

		}
		buffer.append("<b><u>" + res.getString(R.string.state) + "</u>:</b> " + info + "<br><br>");
		if (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			try {
				buffer.append("<b><u>" + res.getString(R.string.currentaccesspoint) + "</u>:</b> " + wm.getConnectionInfo().toString() + "<br><br>");
				buffer.append("<b><u>" + res.getString(R.string.dhcpinfo) + "</u>:</b> " + wm.getDhcpInfo().toString() + "<br><br>");
				final List<ScanResult> scans = wm.getScanResults();
				if (scans != null) {
					buffer.append("<b><u>" + res.getString(R.string.lastscan) + "</u>:</b><br>");
					for (int i = 0; i < scans.size(); i++) {
						buffer.append("<b>" + i + "</b> " + scans.get(i).toString() + "<br><br>");
					}
				}
				final List<WifiConfiguration> configs = wm.getConfiguredNetworks();
				buffer.append("<b><u>" + res.getString(R.string.configurednetwork) + "</u>:</b><br>");
				if (configs != null) {
					for (int i = 0; i < configs.size(); i++) {
						buffer.append("<b>" + i + "</b> " + configs.get(i).toString() + "<br><br>");
					}
				}
			} catch (final Exception e) {
			}
		}
		return buffer.toString();
	}

	/**
	 * Copies each "key : value" line of /proc/cpuinfo as a bold key and its value. Lines without a
	 * colon are skipped, and only the segment after the first colon is kept. It then reports
	 * frequency range, current frequency and time-in-state statistics for each CPU directory under
	 * sysfs that has a cpufreq subdirectory.
	 */
	@SuppressWarnings("deprecation")
	String cpuInfo(final Resources res) {
		final StringBuffer buffer = new StringBuffer();
		FileReader fr;
		try {
			fr = new FileReader("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(fr);
			String line = br.readLine();

			while (line != null) {
				final String[] valueline = line.split(":");
				if (valueline.length > 1) {
					buffer.append("<b><u>" + valueline[0].trim() + "</u></b> " + valueline[1].trim() + "<br>");
				}
				line = br.readLine();
			}
			br.close();
			fr.close();

			// Matching directories are joined with a leading semicolon, so splitting produces an
			// empty first element. That is why the CPU count is length minus 1 and the loop starts
			// at 1. For two matches, ";/a;/b" splits into "", "/a" and "/b": 2 CPUs, i = 1 and 2.
			// File.listFiles guarantees no order, so the 1-based cpu labels need not match the
			// kernel's directory numbers.
			String dirPaths = "";
			final File f = new File("/sys/devices/system/cpu");
			final File[] files = f.listFiles();
			// listFiles returns null if the directory cannot be listed; the resulting exception is
			// caught by the generic handler below and ends the section with the cpuinfo lines
			// already written.
			for (final File file : files) {
				Log.d("ASIPRO", file.getAbsolutePath());
				boolean isCpuN = false;
				if (file.isDirectory()) {
					final File removefile = new File(file.getAbsolutePath() + "/cpufreq");
					if (removefile.exists()) {
						isCpuN = true;
					}
				}
				if (isCpuN) {
					dirPaths += ";" + file.getAbsolutePath();
				}
			}

			String[] dirs = null;
			dirs = dirPaths.split(";");

			final int yaCPUs = dirs.length - 1;
			float minfreq = 0f;
			float maxfreq = 0f;
			float curfreq = 0f;
			// last frequency read, reused when a file yields no line
			String temp = null;
			buffer.append("<b>" + yaCPUs + " CPU(s)</b> <br> ");
			for (int i = 1; i < yaCPUs + 1; i++) {

				// MIN FREQ
				File f2 = new File(dirs[i] + "/cpufreq/cpuinfo_min_freq");
				if (f2.exists() && f2.canRead()) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f2)), 32);
					final String freqLine = reader.readLine();
					if (freqLine != null) {
						// sysfs reports kHz, so dividing by 1000 gives MHz: 1512000 becomes
						// 1512.0.
						minfreq = ((float) Long.parseLong(freqLine.trim()) / 1000);
						temp = String.valueOf(minfreq);
					}
					// This line is finished by the max-frequency block, which appends the upper
					// bound and "MHz<br>". If only one of the two files is readable, the range
					// line is incomplete.
					buffer.append("<b><u>cpu" + i + "-" + res.getString(R.string.frequencyrange) + "</u>:</b> " + temp + " -> ");
					reader.close();
				}

				// MAX FREQ
				f2 = new File(dirs[i] + "/cpufreq/cpuinfo_max_freq");
				if (f2.exists() && f2.canRead()) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f2)), 32);
					final String freqLine = reader.readLine();
					if (freqLine != null) {
						maxfreq = ((float) Long.parseLong(freqLine.trim()) / 1000);
						temp = String.valueOf(maxfreq);
					}
					buffer.append(temp + "MHz<br>");
					reader.close();
				}

				// CUR FREQ
				f2 = new File(dirs[i] + "/cpufreq/scaling_cur_freq");
				if (f2.exists() && f2.canRead()) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f2)), 32);
					final String freqLine = reader.readLine();
					if (freqLine != null) {
						curfreq = ((float) Long.parseLong(freqLine.trim()) / 1000);
						temp = String.valueOf(curfreq);
					}
					buffer.append("<b><u>cpu" + i + "-" + res.getString(R.string.currentfrequency) + "</u>:</b> " + temp + "MHz<br>");
					reader.close();
				}

				// FREQ STATS
				buffer.append("<b><u>cpu" + i + "-" + res.getString(R.string.frequencystats) + "</u>:</b><br>");
				// Each time_in_state line holds a frequency and a time. The first pass sums all
				// times; the second reopens the file and prints each frequency's share of that
				// total.
				f2 = new File(dirs[i] + "/cpufreq/stats/time_in_state");
				if (f2.exists() && f2.canRead()) {
					Float totalTime = 0f;
					BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f2)), 32);
					String statLine = reader.readLine();

					// first loop to calc total time
					while (statLine != null) {
						totalTime += Float.parseFloat(statLine.trim().split(" ")[1]);
						statLine = reader.readLine();
					}
					reader.close();

					// second loop to calc values
					reader = new BufferedReader(new InputStreamReader(new FileInputStream(f2)), 32);
					statLine = reader.readLine();
					String[] valueText;
					Float cpuUsage = 0f;
					while (statLine != null) {
						valueText = statLine.trim().split(" ");
						// The share is scaled by 10000, rounded and divided by 100 to keep two
						// decimals. For example, 250 of a total of 1000 gives 2500, which becomes
						// 25.0%. If every time is zero the division is 0/0, which is NaN, and
						// Math.round(NaN) returns 0, so 0.0% is printed. The frequency column
						// divides kHz by 1000f, so 384000 prints as 384.0 MHz.
						cpuUsage = (Float.parseFloat(valueText[1]) * 100 * 100) / totalTime;
						cpuUsage = Math.round(cpuUsage) / 100f;
						buffer.append("<b>  - " + (Long.parseLong(valueText[0]) / 1000f) + " MHz</b>     " + cpuUsage + "% (" + valueText[1] + ")<br>");
						statLine = reader.readLine();
					}
					reader.close();
				}
			}
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}

	/**
	 * Opens the default camera with Camera.open(), which picks the first back-facing camera. It
	 * dumps current and supported parameters and releases the camera at the end of the try block.
	 * Any exception, such as no camera or the camera already being in use, appends the no-camera
	 * message after whatever lines were already written. Sizes are printed as height x width.
	 */
	String cameraInfo(final Resources res) {
		final StringBuffer buffer = new StringBuffer();
		try {
			final Camera c = Camera.open();
			final Camera.Parameters param = c.getParameters();
			buffer.append("<b><u>" + res.getString(R.string.antibanding) + "</u>:</b> " + param.getAntibanding() + "<br>");
			buffer.append("<b><u>" + res.getString(R.string.coloreffect) + "</u>:</b> " + param.getColorEffect() + "<br>");
			buffer.append("<b><u>" + res.getString(R.string.exposurecompensation) + "</u>:</b> " + param.getExposureCompensation() + "<br>");
			buffer.append("<b><u>" + res.getString(R.string.exposurecompensationstep) + "</u>:</b> " + param.getExposureCompensationStep() + "<br>");
			buffer.append("<b><u>" + res.getString(R.string.flashmode) + "</u>:</b> " + param.getFlashMode() + "<br>");
			buffer.append("<b><u>" + res.getString(R.string.focusmode) + "</u>:</b> " + param.getFocusMode() + "<br>");
			buffer.append("<b><u>" + res.getString(R.string.focallength) + "</u>:</b> " + param.getFocalLength() + "<br>");
			buffer.append("<b><u>" + res.getString(R.string.horizontalviewangle) + "</u>:</b> " + param.getHorizontalViewAngle() + "<br>");
			buffer.append("<b><u>" + res.getString(R.string.jpegquality) + "</u>:</b> " + param.getJpegQuality() + "<br>");
			buffer.append("<b><u>" + res.getString(R.string.jpegthumbnailquality) + "</u>:</b> " + param.getJpegThumbnailQuality() + "<br>");
			buffer.append("<b><u>" + res.getString(R.string.jpegthumbnailsize) + "</u>:</b> " + param.getJpegThumbnailSize() + "<br>");
			buffer.append("<b><u>" + res.getString(R.string.maxexposurecompensation) + "</u>:</b> " + param.getMaxExposureCompensation() + "<br>");
			buffer.append("<b><u>" + res.getString(R.string.maxzoom) + "</u>:</b> " + param.getMaxZoom() + "<br>");
			buffer.append("<b><u>" + res.getString(R.string.minexposurecompensation) + "</u>:</b> " + param.getMinExposureCompensation() + "<br>");
			// Picture and preview formats are integers, so they go through pixelFormatName.
			// Formats that method doesn't list show as UNKNOWN.
			final String pictureFormat = pixelFormatName((param.getPictureFormat()));
			buffer.append("<b><u>" + res.getString(R.string.pictureformat) + "</u>:</b> " + pictureFormat + "<br>");
			final Camera.Size pictureSize = param.getPictureSize();
			buffer.append("<b><u>" + res.getString(R.string.picturesize) + "</u>:</b> " + pictureSize.height + "x" + pictureSize.width + "<br>");
			final String previewFormat = pixelFormatName((param.getPreviewFormat()));
			buffer.append("<b><u>" + res.getString(R.string.previewformat) + "</u>:</b> " + previewFormat + "<br>");
			buffer.append("<b><u>" + res.getString(R.string.previewframerate) + "</u>:</b> " + param.getPreviewFrameRate() + "<br>");
			final Camera.Size previewSize = param.getPreviewSize();
			buffer.append("<b><u>" + res.getString(R.string.previewsize) + "</u>:</b> " + previewSize.height + "x" + previewSize.width + "<br>");
			buffer.append("<b><u>" + res.getString(R.string.supportedantibanding) + "</u>:</b> " + "<br>");
			List<String> supportedItemList = param.getSupportedAntibanding();
			if (supportedItemList != null) {
				for (int i = 0; i < supportedItemList.size(); i++) {
					buffer.append("- " + supportedItemList.get(i) + "<br>");
				}
			}
			buffer.append("<b><u>" + res.getString(R.string.supportedcoloreffects) + "</u>:</b> " + "<br>");
			supportedItemList = param.getSupportedColorEffects();
			if (supportedItemList != null) {

				for (int i = 0; i < supportedItemList.size(); i++) {
					buffer.append("- " + supportedItemList.get(i) + "<br>");
				}
			}
			buffer.append("<b><u>" + res.getString(R.string.supportedflashmodes) + "</u>:</b> " + "<br>");
			supportedItemList = param.getSupportedFlashModes();
			if (supportedItemList != null) {
				for (int i = 0; i < supportedItemList.size(); i++) {
					buffer.append("- " + supportedItemList.get(i) + "<br>");
				}
			}
			buffer.append("<b><u>" + res.getString(R.string.supportedfocusmodes) + "</u>:</b> " + "<br>");
			supportedItemList = param.getSupportedFocusModes();
			if (supportedItemList != null) {
				for (int i = 0; i < supportedItemList.size(); i++) {
					buffer.append("- " + supportedItemList.get(i) + "<br>");
				}
			}
			buffer.append("<b><u>" + res.getString(R.string.supportedjpegthumbnailsizes) + "</u>:</b>" + "<br>");
			final List<Camera.Size> supportedSizeList = param.getSupportedJpegThumbnailSizes();
			if (supportedSizeList != null) {
				for (int i = 0; i < supportedSizeList.size(); i++) {
					buffer.append("- " + supportedSizeList.get(i).height + "x" + supportedSizeList.get(i).width + "<br>");
				}
			}
			buffer.append("<b><u>" + res.getString(R.string.supportedpicturesformats) + "</u>:</b> " + "<br>");
			List<Integer> supportedIntList = param.getSupportedPictureFormats();
			if (supportedIntList != null) {
				for (int i = 0; i < supportedIntList.size(); i++) {
					buffer.append("- " + pixelFormatName(supportedIntList.get(i)) + "<br>");
				}
			}
			buffer.append("<b><u>" + res.getString(R.string.supportedpicturesizes) + "</u>:</b> " + "<br>");
			final List<Camera.Size> supportedSizeList2 = param.getSupportedPictureSizes();
			if (supportedSizeList2 != null) {
				for (int i = 0; i < supportedSizeList2.size(); i++) {
					buffer.append("- " + supportedSizeList2.get(i).height + "x" + supportedSizeList2.get(i).width + "<br>");
				}
			}

			buffer.append("<b><u>" + res.getString(R.string.supportedpreviewformats) + "</u>:</b> " + "<br>");
			supportedIntList = param.getSupportedPreviewFormats();
			if (supportedIntList != null) {
				for (int i = 0; i < supportedIntList.size(); i++) {
					buffer.append("- " + pixelFormatName(supportedIntList.get(i)) + "<br>");
				}
			}
			buffer.append("<b><u>" + res.getString(R.string.supportedpreviewframerates) + "</u>:</b> " + "<br>");
			supportedIntList = param.getSupportedPreviewFrameRates();
			// Only the frame-rate list prints "- None" when null; the other supported lists print
			// just their heading when null.
			if (supportedIntList == null) {
				buffer.append("- None<br>");
			} else {

				for (int i = 0; i < supportedIntList.size(); i++) {
					buffer.append("- " + supportedIntList.get(i) + "<br>");
				}
			}
			buffer.append("<b><u>" + res.getString(R.string.supportedpreviewsizes) + "</u>:</b> " + "<br>");
			final List<Camera.Size> supportedSizeList3 = param.getSupportedPreviewSizes();
			if (supportedSizeList3 != null) {

				for (int i = 0; i < supportedSizeList3.size(); i++) {
					buffer.append("- " + supportedSizeList3.get(i).height + "x" + supportedSizeList3.get(i).width + "<br>");
				}
			}
			buffer.append("<b><u>" + res.getString(R.string.supportedscenemodes) + "</u>:</b> " + "<br>");
			supportedItemList = param.getSupportedSceneModes();
			if (supportedItemList != null) {
				for (int i = 0; i < supportedItemList.size(); i++) {
					buffer.append("- " + supportedItemList.get(i) + "<br>");
				}
			}
			buffer.append("<b><u>" + res.getString(R.string.supportedwhitebalance) + "</u>:</b> " + "<br>");
			supportedItemList = param.getSupportedWhiteBalance();
			if (supportedItemList != null) {
				for (int i = 0; i < supportedItemList.size(); i++) {
					buffer.append("- " + supportedItemList.get(i) + "<br>");
				}
			}
			buffer.append("<b><u>" + res.getString(R.string.whitebalance) + "</u>:</b> " + param.getWhiteBalance() + "<br>");
			buffer.append("<b><u>" + res.getString(R.string.verticalviewangle) + "</u>:</b> " + param.getVerticalViewAngle() + "<br>");
			buffer.append("<b><u>" + res.getString(R.string.zoom) + "</u>:</b> " + param.getZoom() + "<br>");
			buffer.append("<b><u>" + res.getString(R.string.zoomratios) + "</u>:</b> " + "<br>");

			final List<Integer> supportedIntList2 = param.getZoomRatios();
			if (supportedIntList2 != null) {
				for (int i = 0; i < supportedIntList2.size(); i++) {
					buffer.append("- " + supportedIntList2.get(i) + "<br>");
				}
			}

			buffer.append("<b><u>" + res.getString(R.string.smoothzoomsupported) + "</u>:</b> " + param.isSmoothZoomSupported() + "<br>");
			buffer.append("<b><u>" + res.getString(R.string.zoomsupported) + "</u>:</b> " + param.isZoomSupported() + "<br>");

			// Face-detection, focus and metering area counts, and the lock and snapshot flags,
			// need API 14. They are read through CameraParamsUtils and only behind this check.
			if (sdkInt >= 14) {
				buffer.append("<b><u>" + res.getString(R.string.MaxNumDetectedFaces) + "</u>:</b> " + CameraParamsUtils.getMaxNumDetectedFaces(param) + "<br>");
				buffer.append("<b><u>" + res.getString(R.string.MaxNumFocusAreas) + "</u>:</b> " + CameraParamsUtils.getMaxNumFocusAreas(param) + "<br>");
				buffer.append("<b><u>" + res.getString(R.string.MaxNumMeteringAreas) + "</u>:</b> " + CameraParamsUtils.getMaxNumMeteringAreas(param) + "<br>");
				buffer.append("<b><u>" + res.getString(R.string.isAutoExposureLockSupported) + "</u>:</b> " + CameraParamsUtils.isAutoExposureLockSupported(param) + "<br>");
				buffer.append("<b><u>" + res.getString(R.string.isAutoWhiteBalanceLockSupported) + "</u>:</b> " + CameraParamsUtils.isAutoWhiteBalanceLockSupported(param) + "<br>");
				buffer.append("<b><u>" + res.getString(R.string.isVideoSnapshotSupported) + "</u>:</b> " + CameraParamsUtils.isVideoSnapshotSupported(param) + "<br>");
			}
			c.release();
		} catch (final Exception e) {
			e.printStackTrace();
			buffer.append("<b><u>" + res.getString(R.string.nocamera) + "</u></b><br> ");
		}
		return buffer.toString();
	}

	/**
	 * Reads the default display's metrics. It prints pixel resolution, refresh rate, the density
	 * scale factor, the density bucket in dpi and the exact horizontal and vertical pixels per
	 * inch.
	 */
	String displayInfo(final Resources res) {
		final StringBuffer buffer = new StringBuffer();
		@SuppressWarnings("deprecation")
		final Display display = getActivity().getWindowManager().getDefaultDisplay();
		final DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		buffer.append("<b><u>" + res.getString(R.string.resolution) + "</u>:</b> " + outMetrics.widthPixels + " x " + outMetrics.heightPixels + "<br>");
		buffer.append("<b><u>" + res.getString(R.string.refreshrate) + "</u>:</b> " + display.getRefreshRate() + "<br>");
		buffer.append("<b><u>" + res.getString(R.string.xfactor) + "</u>:</b> " + outMetrics.density + "<br>");
		buffer.append("<b><u>" + res.getString(R.string.density) + "</u>:</b> " + outMetrics.densityDpi + " dpi<br>");
		buffer.append("<b><u>" + res.getString(R.string.pixelperinch) + "</u></b> X: " + outMetrics.xdpi + " dpi Y: " + outMetrics.ydpi + " dpi<br>");
		return buffer.toString();
	}

	// OpenGL Elements
	String openGlInfo(final Resources res) {
		if (glResult != null) {
			return glResult;
		}
		return "";
	}

	/**
	 * Prints one line per sensor with its name, its power draw in mA and its vendor. An empty
	 * sensor list yields an empty section.
	 */
	String sensorInfo(final Resources res) {
		final StringBuffer buffer = new StringBuffer();
		final SensorManager sensormgr = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		final List<Sensor> sensorList = sensormgr.getSensorList(Sensor.TYPE_ALL);
		int size = 0;
		size = sensorList.size();
		for (int j = 0; j < size; j++) {
			buffer.append("<b><u>" + sensorList.get(j).getName() + "</u>:</b> " + sensorList.get(j).getPower() + " mA by " + sensorList.get(j).getVendor() + "<br>");
		}
		return buffer.toString();
	}

	/**
	 * Root, data and download-cache directories and the external storage state are always printed.
	 * The external, app-specific and public media directories are added only when the state equals
	 * MEDIA_MOUNTED, compared ignoring case.
	 */
	String environmentInfo(final Resources res) {
		final StringBuffer buffer = new StringBuffer();
		buffer.append("<b><u>" + res.getString(R.string.rootdirectory) + "</u>:</b> " + Environment.getRootDirectory() + "<br>");
		buffer.append("<b><u>" + res.getString(R.string.datadirectory) + "</u>:</b> " + Environment.getDataDirectory() + "<br>");
		buffer.append("<b><u>" + res.getString(R.string.downloadcachedirectory) + "</u>:</b> " + Environment.getDownloadCacheDirectory() + "<br>");
		buffer.append("<b><u>" + res.getString(R.string.externalstoragestate) + "</u>:</b> " + Environment.getExternalStorageState() + "<br>");
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED) || Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			buffer.append("<b><u>" + res.getString(R.string.externalstoragedirectory) + "</u>:</b> " + Environment.getExternalStorageDirectory() + "<br>");
			buffer.append("<b><u>" + res.getString(R.string.externalfiledirectory) + "</u>:</b> " + getActivity().getExternalFilesDir(null).getAbsolutePath() + "<br>");
			buffer.append("<b><u>" + res.getString(R.string.externalcachedirectory) + "</u>:</b> " + getActivity().getExternalCacheDir().getAbsolutePath() + "<br>");
			buffer.append("<br><b><u>" + res.getString(R.string.mediasdirectories) + "</u></b><br>");
			buffer.append("<b>" + res.getString(R.string.alarms) + ":</b> " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS).getPath() + "<br>");
			buffer.append("<b>" + res.getString(R.string.dcim) + ":</b> " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "<br>");
			buffer.append("<b>" + res.getString(R.string.downloads) + ":</b> " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "<br>");
			buffer.append("<b>" + res.getString(R.string.movies) + ":</b> " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath() + "<br>");
			buffer.append("<b>" + res.getString(R.string.music) + ":</b> " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath() + "<br>");
			buffer.append("<b>" + res.getString(R.string.notifications) + ":</b> " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS).getPath() + "<br>");
			buffer.append("<b>" + res.getString(R.string.pictures) + ":</b> " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "<br>");
			buffer.append("<b>" + res.getString(R.string.podcasts) + ":</b> " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS).getPath() + "<br>");
			buffer.append("<b>" + res.getString(R.string.ringtones) + ":</b> " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).getPath() + "<br>");
		}
		return buffer.toString();
	}

	/**
	 * Takes the second space-separated token of each FeatureInfo.toString(), so a string shaped
	 * like "FeatureInfo{id name flags}" yields its name part. An exception stops the listing and
	 * keeps the names already appended.
	 */
	String featuresInfo(final Resources res) {
		final StringBuffer sb = new StringBuffer();
		try {
			final PackageManager PM = getActivity().getPackageManager();
			final FeatureInfo[] features = PM.getSystemAvailableFeatures();
			for (int i = 0; i < features.length; i++) {
				final String[] split = features[i].toString().split(" ");
				sb.append("<b>" + split[1] + "</b><br>");
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Both the request code and the result code are ignored; only the "result" extra is read. A
	 * null intent throws, and the catch stores "?". In both cases the slot's value is copied into
	 * glResult, so the next collectInfo keeps it.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		try {
			contents[openGlIndex] = data.getStringExtra("result");
			final ExpandableListView exp = (ExpandableListView) rootView.findViewById(android.R.id.list);
			exp.expandGroup(openGlIndex);
		} catch (final Exception e) {
			contents[openGlIndex] = "?";
		}
		glResult = contents[openGlIndex];
	}

	/**
	 * The order matters. Titles and contents are created, seeded with empty strings, and the user
	 * agent is captured before the background collection starts, because collectInfo and osInfo
	 * read all three. The adapter is installed last, after the thread is already running.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final int size = sectionNames.length;
		final Resources res = getResources();
		titles = new String[] { res.getString(R.string.oslabel), res.getString(R.string.conflabel), res.getString(R.string.buildlabel), res.getString(R.string.batterylabel),
				res.getString(R.string.memorylabel), res.getString(R.string.lowmemorylabel), res.getString(R.string.telephonylabel), res.getString(R.string.networkslabel),
				res.getString(R.string.wifilabel), res.getString(R.string.cpulabel), res.getString(R.string.cameralabel), res.getString(R.string.screenlabel),
				res.getString(R.string.opengllabel), res.getString(R.string.sensorlabel), res.getString(R.string.environmentlabel), res.getString(R.string.featurelabel),
				res.getString(R.string.javalabel), res.getString(R.string.mountlabel), "" };
		contents = new String[titles.length];
		final Context context = getActivity().getApplicationContext();

		// A WebView is built on the application context only to read its default user-agent
		// string. The view itself is not kept.
		final WebView view = new WebView(context);
		final WebSettings settings = view.getSettings();
		userAgent = settings.getUserAgentString();

		// The loop is bounded by sectionNames.length, which equals titles.length, so every
		// contents slot starts as an empty string.
		for (int i = 0; i < size; i++) {
			contents[i] = "";
		}
		if (progressDialog == null) {
			progressDialog = new ProgressDialogFragment();
		}
		// The dialog is shown before the collection thread starts, so the delayed runnable in
		// collectInfo has a dialog to dismiss.
		progressDialog.show(getFragmentManager(), "progress");
		new Thread(new Runnable() {
			@Override
			public void run() {
				collectInfo();
			}
		}).start();
		setListAdapter(new SystemInfoAdapter(this));
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
		menuInflater.inflate(R.menu.systemmenu, menu);
	}

	/**
	 * Enables the options menu and inflates the layout, keeping it in rootView. The group
	 * indicator is replaced by a drawable resource.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		rootView = inflater.inflate(R.layout.systinfos, container, false);
		final ExpandableListView eList = (ExpandableListView) rootView.findViewById(android.R.id.list);
		eList.setGroupIndicator(getResources().getDrawable(R.drawable.expandable_group));
		return rootView;
	}

	/**
	 * Refresh shows a spinner as the item's action view on API 11 or later, collapses every group,
	 * shows a toast and collects on the UI thread. It passes the item so the delayed runnable can
	 * remove the spinner. Export writes the HTML report. Other items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		boolean result = false;
		switch (menuItem.getItemId()) {
		case R.id.refreshmenu:
			if (AndroidVersion.SDK_INT >= 11) {
				menuItem.setActionView(R.layout.indeterminate_progress_action);
			}
			collapseAll();
			Toast.makeText(getActivity(), R.string.refresh, Toast.LENGTH_LONG).show();
			collectInfo(menuItem);
			result = true;
			break;
		case R.id.exportsysteminfosmenu:
			exportReport();
			result = true;
			break;
		default:
			// If we got here, the user's action was not recognized. Invoke the superclass to handle it.
			result = super.onOptionsItemSelected(menuItem);
		}
		return result;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// The host activity is cast to ASIActivity to set the title, so hosting this fragment in
		// any other activity type throws ClassCastException.
		super.onResume();
		((ASIActivity) getActivity()).getTitleBar().setTitle(R.string.system);
	}

	/**
	 * Opens an analytics session with FlurryAgent and logs a "SystemInfos" event. onStop ends the
	 * session, so the two calls stay paired across the fragment's start and stop.
	 */
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("SystemInfos");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}

	/**
	 * Prints selected Java system properties. A property that isn't set appears as the text "null"
	 * through string concatenation.
	 */
	String javaInfo(final Resources res) {
		final StringBuffer buffer = new StringBuffer();
		buffer.append("<b><u>java.vendor.url</u>:</b> " + System.getProperty("java.vendor.url") + "<br>");
		buffer.append("<b><u>java.class.path</u>:</b> " + System.getProperty("java.class.path") + "<br>");
		buffer.append("<b><u>java.class.version</u>:</b> " + System.getProperty("java.class.version") + "<br>");
		buffer.append("<b><u>os.version</u>:</b> " + System.getProperty("os.version") + "<br>");
		buffer.append("<b><u>java.vendor</u>:</b> " + System.getProperty("java.vendor") + "<br>");
		buffer.append("<b><u>user.dir</u>:</b> " + System.getProperty("user.dir") + "<br>");
		buffer.append("<b><u>user.timezone</u>:</b> " + System.getProperty("user.timezone") + "<br>");
		buffer.append("<b><u>path.separator</u>:</b> " + System.getProperty("path.separator") + "<br>");
		buffer.append("<b><u>os.name</u>:</b> " + System.getProperty("os.name") + "<br>");
		buffer.append("<b><u>os.arch</u>:</b> " + System.getProperty("os.arch") + "<br>");
		buffer.append("<b><u>line.separator</u>:</b> " + System.getProperty("line.separator") + "<br>");
		buffer.append("<b><u>file.separator</u>:</b> " + System.getProperty("file.separator") + "<br>");
		buffer.append("<b><u>user.name</u>:</b> " + System.getProperty("user.name") + "<br>");
		buffer.append("<b><u>java.version</u>:</b> " + System.getProperty("java.version") + "<br>");
		buffer.append("<b><u>java.home</u>:</b> " + System.getProperty("java.home") + "<br>");
		return buffer.toString();
	}

	/**
	 * Splits each /proc/mounts line on single spaces into device, mount point, type and options.
	 * The mount point goes in bold, and the other three follow in italics. For example,
	 * "/dev/block/x /system ext4 ro 0 0" shows "- /system" and then "/dev/block/x ext4 ro". A line
	 * with fewer than four fields throws, which silently ends the listing with the lines already
	 * appended.
	 */
	String mountsInfo(final Resources res) {
		final StringBuffer buffer = new StringBuffer();
		FileReader fr;
		BufferedReader br;
		try {
			fr = new FileReader("/proc/mounts");
			br = new BufferedReader(fr);
			String line = br.readLine();

			buffer.append("<b><u>" + res.getString(R.string.mountpoint) + "</b></u><br>" + "  <u><b>" + res.getString(R.string.name) + "</b></u>" + "  <u><b>"
					+ res.getString(R.string.type) + "</b></u>" + "  <b><u>" + res.getString(R.string.options) + "</u></b> <br><br>");

			while (line != null) {
				final String[] valueline = line.split(" ");
				buffer.append("<b>- " + valueline[1] + "</b><br>" + "  <i>" + valueline[0] + " " + valueline[2] + " " + valueline[3] + "</i><br><br>");
				line = br.readLine();
			}
			br.close();
		} catch (final Exception e) {
		}
		return buffer.toString();
	}
}
