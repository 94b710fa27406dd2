/*
 * Static helpers that turn platform values and stored preferences into things the UI uses. They
 * map sensor type constants to readable names and describe how the app was installed. They also
 * read string entries from the default SharedPreferences to choose the activity theme and the
 * first fragment to show. Each preference reader parses the stored string as an int and falls back
 * to a default when the value is out of range or does not parse.
 */
package com.synotra.asipro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.synotra.asipro.R;
import com.synotra.asipro.applist.ApplicationManagerFragment;
import com.synotra.asipro.applist.DashboardFragment;
import com.synotra.asipro.applist.HelpFragment;
import com.synotra.asipro.applist.LogViewerFragment;
import com.synotra.asipro.applist.NfcTagFragment;
import com.synotra.asipro.applist.SystemInfoFragment;
import com.synotra.asipro.applist.ToolsFragment;

public class AppHelper {

	/**
	 * Known sensor types map to their constant names; any other type falls back to its decimal
	 * value, so type 99 gives "99".
	 */
	public static String getSensorName(int sensorType) {

		String sensorName;
		switch (sensorType) {
			case Sensor.TYPE_ACCELEROMETER:
				sensorName = "ACCELEROMETER";
				break;
			case Sensor.TYPE_GYROSCOPE:
				sensorName = "GYROSCOPE";
				break;
			case Sensor.TYPE_LIGHT:
				sensorName = "LIGHT";
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				sensorName = "MAGNETIC_FIELD";
				break;
			case Sensor.TYPE_ORIENTATION:
				sensorName = "ORIENTATION";
				break;
			case Sensor.TYPE_PRESSURE:
				sensorName = "PRESSURE";
				break;
			case Sensor.TYPE_PROXIMITY:
				sensorName = "PROXIMITY";
				break;
			case Sensor.TYPE_TEMPERATURE:
				sensorName = "TEMPERATURE";
				break;
			case Sensor.TYPE_GRAVITY:
				sensorName = "GRAVITY";
				break;
			case Sensor.TYPE_LINEAR_ACCELERATION:
				sensorName = "LINEAR_ACCELERATION";
				break;
			case Sensor.TYPE_ROTATION_VECTOR:
				sensorName = "ROTATION_VECTOR";
				break;
			case Sensor.TYPE_RELATIVE_HUMIDITY:
				sensorName = "RELATIVE_HUMIDITY";
				break;
			case Sensor.TYPE_AMBIENT_TEMPERATURE:
				sensorName = "AMBIENT_TEMPERATURE";
				break;
			case Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED:
				sensorName = "MAGNETIC_FIELD_UNCALIBRATED";
				break;
			case Sensor.TYPE_GAME_ROTATION_VECTOR:
				sensorName = "GAME_ROTATION_VECTOR";
				break;
			case Sensor.TYPE_GYROSCOPE_UNCALIBRATED:
				sensorName = "GYROSCOPE_UNCALIBRATED";
				break;
			case Sensor.TYPE_SIGNIFICANT_MOTION:
				sensorName = "SIGNIFICANT_MOTION";
				break;
			case Sensor.TYPE_STEP_DETECTOR:
				sensorName = "STEP_DETECTOR";
				break;
			case Sensor.TYPE_STEP_COUNTER:
				sensorName = "STEP_COUNTER";
				break;
			case Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR:
				sensorName = "GEOMAGNETIC_ROTATION_VECTOR";
				break;
			case Sensor.TYPE_HEART_RATE:
				sensorName = "HEART_RATE";
				break;
			default:
				sensorName = "" + sensorType;
				break;
		}
		return sensorName;
	}


	/**
	 * Returns "System" when the app's own ApplicationInfo has FLAG_SYSTEM set, otherwise the
	 * installer app's label, or "Side load" when the package manager records no installer.
	 */
	public static String getInstallerName(Context context) {
		String installerName = null;
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo packageInfo = context.getApplicationInfo();

		try {
			// FLAG_SYSTEM is the lowest bit, so the masked value is exactly 1 when the flag is
			// set.
			if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
				return "System";

			}

			// get the name of the package that installed our package (if any)
			installerName = packageManager.getInstallerPackageName(packageInfo.packageName);
			if (installerName != null) {
				// If the installer package is not installed here, getApplicationInfo throws and
				// the catch keeps the installer package name assigned just above as the result.
				String label = packageManager.getApplicationLabel(packageManager.getApplicationInfo(installerName, 0)).toString();
				// fall back to the installer's package name when there is no label
				if (label != null)
					installerName = label;

			}
			else {
				installerName = "Side load";

			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Stays null only if a call fails before an installer name is assigned.
		return installerName;
	}

	/**
	 * Activity.setTheme generally has to run before the activity inflates its views, so call this
	 * early in onCreate.
	 */
	public static void applyTheme(Activity activity) {

		activity.setTheme(getThemeResId(activity));
	}

	/**
	 * The preference is stored as a string: "1" selects Black and "2" selects White. "0", other
	 * numbers and text that does not parse all keep the base theme.
	 */
	public static int getThemeResId(Activity activity) {
		int themeResId = R.style.Theme_ASISherlock;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		try {
			int theme = Integer.parseInt(prefs.getString("theme_preference", "0"));
			switch (theme) {
				case 0:
					themeResId = R.style.Theme_ASISherlock;

					break;
				case 1:
					themeResId = R.style.Theme_ASISherlock_Black;
					break;
				case 2:
					themeResId = R.style.Theme_ASISherlock_White;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return themeResId;

	}

	/**
	 * Returns a new fragment on each call, chosen by the stored index 0 to 6. An index out of
	 * range or a value that does not parse gives a DashboardFragment.
	 */
	public static Fragment createStartFragment(Activity activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		Fragment frag;
		try {
			int startscreen = Integer.parseInt(prefs.getString("startscreen_preference", "0"));

			switch (startscreen) {
				case 0:
					frag = new DashboardFragment();
					break;
				case 1:
					frag = new SystemInfoFragment();
					break;
				case 2:
					frag = new ToolsFragment();
					break;
				case 3:
					frag = new ApplicationManagerFragment();
					break;
				case 4:
					frag = new LogViewerFragment();
					break;
				case 5:
					frag = new NfcTagFragment();
					break;
				case 6:
					frag = new HelpFragment();
					break;
				default:
					frag = new DashboardFragment();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			frag = new DashboardFragment();
		}
		return frag;

	}
}
