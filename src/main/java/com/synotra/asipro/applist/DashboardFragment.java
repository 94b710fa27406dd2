/*
 * Fills a dashboard view with device stats: free space on internal data storage, the primary
 * external storage and a card found in /proc/mounts, RAM use, uptime, network type, local IP
 * addresses, and public IPv4/IPv6 addresses fetched by PublicIpTask. refreshStats does this work;
 * it runs when the view is created and from the refresh menu item. Battery level comes separately,
 * from a receiver registered in onResume and removed either in onPause or by itself after its
 * first broadcast. PublicIpTask writes into publicIpText and calls readStream, so both stay
 * reachable from that class.
 */
package com.synotra.asipro.applist;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.synotra.asipro.ASIActivity;
import com.synotra.asipro.R;
import com.synotra.asipro.Refreshable;
import com.synotra.asipro.Tagged;
import com.synotra.asipro.utils.AndroidVersion;
import com.synotra.asipro.utils.ConfigurationUtils;
import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DashboardFragment extends Fragment implements Tagged, Refreshable {

	/**
	 * Captured in onCreate; the methods shown here call getActivity() directly instead.
	 */
	Activity activity;
	View rootView;
	/**
	 * Shared with PublicIpTask, which appends each fetched address to it; refreshStats clears it
	 * before starting the tasks.
	 */
	TextView publicIpText;
	/**
	 * Used only to clear the refresh spinner on the menu item after a delay.
	 */
	private final Handler handler = new Handler();
	/**
	 * Fills the battery bar and percentage from an ACTION_BATTERY_CHANGED intent; it reads
	 * rootView, so it must not fire before onCreateView has run.
	 */
	BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// at this point we want to update the battery progress bar.
			ProgressBar batteryBar = (ProgressBar) rootView
					.findViewById(R.id.batterylevel);
			TextView textView = (TextView) rootView
					.findViewById(R.id.batterypercent);

			// The receiver removes itself after the first update, so the bar shows one reading per
			// onResume and does not track later changes; the catch covers the case where it was
			// already removed.
			try {
				context.unregisterReceiver(this);
			} catch (Exception e) {

			}
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			int batteryLevel = 0;
			// Missing or invalid extras leave the level at 0. For example, level 45 and scale 50
			// give 45*100/50 = 90, and integer division drops any fraction.
			if (level >= 0 && scale > 0) {
				batteryLevel = level * 100 / scale;
			}
			batteryBar.setProgress(batteryLevel);
			textView.setText(batteryLevel + "%");
		}
	};

	@Override
	public int getTagId() {
		return 0;
	}

	/**
	 * Decodes the stream as UTF-8 with one read call into a buffer of maxLength chars. The
	 * returned string always has maxLength characters; slots the read does not fill stay as the
	 * zero character, which PublicIpTask removes with trim. The caller owns and closes the stream.
	 */
	public String readStream(InputStream stream, int maxLength)
			throws IOException {
		String result = null;
		// Read InputStream using the UTF-8 charset.
		InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
		// Create temporary buffer to hold Stream data with specified max
		// length.
		char[] buffer = new char[maxLength];
		// Populate temporary buffer with Stream data.
		reader.read(buffer);
		// Return result from buffer.
		result = new String(buffer);
		return result;
	}

	/**
	 * item is null for the call from onCreateView; when it is non-null, its action view (the
	 * spinner) is cleared 500 ms after the stats are written.
	 */
	public void refreshStats(final MenuItem item) {

		// if applicable, re-do system (storage) stats
		// if applicable, re-do memory stats
		// if applicable, re-do uptme stats

		Resources resources = getResources();
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Sizes are in MB, computed as floats. For example, block size 4096 with 262144 blocks
		// gives 4096*262144/1048576 = 1024 MB, 65536 available blocks give 256 MB, and
		// 100*256/1024 = 25 percent free.
		float totalMemory = (float) blockSize
				* (float) stat.getBlockCount() / (1024 * 1024);
		float freeSpace = (float) blockSize * (float) availableBlocks
				/ (1024 * 1024);
		int percentSpace = (int) (100 * freeSpace / totalMemory);
		ProgressBar storageProgressBar = (ProgressBar) rootView
				.findViewById(R.id.storagelevel);
		storageProgressBar.setProgress(percentSpace);
		TextView storageTextView = (TextView) rootView
				.findViewById(R.id.storagepercent);
		storageTextView.setText(percentSpace + "%");
		TextView storageInfoTextView = (TextView) rootView
				.findViewById(R.id.storagetext);
		// (int)(100*x)/100.0f cuts the value to two decimals, so 1234.567 MB becomes 123456 and
		// then 1234.56.
		storageInfoTextView
				.setText(getResources().getString(R.string.max)
						+ ": "
						+ (int) (100 * totalMemory) / 100.0f
						+ getResources().getString(R.string.mb)
						+ " "
						+ getResources().getString(R.string.free)
						+ ": "
						+ (int) (100 * freeSpace)
						/ 100.0f
						+ resources.getString(R.string.mb));
		// ----- sd card
		// check if we are post an sdcard emulated (Honeycomb or Ice Cream
		// Sandwich tablets with sdcards)
		if (AndroidVersion.SDK_INT < 11
				|| !ConfigurationUtils.isExternalStorageEmulated()) {

			// The primary external storage row is filled only before API 11 or when that storage
			// is not emulated; otherwise its rows are hidden. Any exception here leaves the row as
			// it was.
			try {
				// sd card
				path = Environment.getExternalStorageDirectory();
				stat = new StatFs(path.getPath());
				blockSize = stat.getBlockSize();
				availableBlocks = stat.getAvailableBlocks();
				totalMemory = (float) blockSize * (float) stat.getBlockCount()
						/ (1024 * 1024);
				freeSpace = (float) blockSize * (float) availableBlocks
						/ (1024 * 1024);
				percentSpace = (int) (100 * freeSpace / totalMemory);
				ProgressBar sdCardProgressBar = (ProgressBar) rootView
						.findViewById(R.id.sdcardlevel);
				sdCardProgressBar.setProgress(percentSpace);
				TextView sdCardTextView = (TextView) rootView
						.findViewById(R.id.sdcardpercent);
				sdCardTextView.setText(percentSpace + "%");
				TextView sdCardInfoTextView = (TextView) rootView
						.findViewById(R.id.sdcardtext);
				sdCardInfoTextView
						.setText(getResources().getString(R.string.max)
								+ ": "
								+ (int) (100 * totalMemory)
								/ 100.0f
								+ getResources().getString(R.string.mb)
								+ " "
								+ getResources().getString(R.string.free)
								+ ": "
								+ (int) (100 * freeSpace)
								/ 100.0f
								+ resources.getString(R.string.mb));
			} catch (Exception e) {
			}
		} else {
			// hide the labels for SD Card
			rootView.findViewById(R.id.sdcardlabel).setVisibility(View.GONE);
			rootView.findViewById(R.id.sdcardlayout).setVisibility(View.GONE);
			rootView.findViewById(R.id.sdcardtext).setVisibility(View.GONE);
		}

		// check if external sd card exists
		// check mounts
		String externalStoragePath = null;

		// Takes the first /proc/mounts line that contains any of the known paths. Within one line,
		// earlier entries in SD_CARD_PATHS win.
		try {
			BufferedReader bufReader = new BufferedReader(new FileReader(
					"/proc/mounts"));
			String line = null;
			line = bufReader.readLine();

			// The loop stops at the first matching line. externalStoragePath holds the matched
			// SD_CARD_PATHS constant, not text taken from the mount line. If the file cannot be
			// read, the path stays null.
			while ((line != null) && (externalStoragePath == null)) {

				for (int s = 0; s < AndroidVersion.SD_CARD_PATHS.length; s++) {
					if (line.contains(AndroidVersion.SD_CARD_PATHS[s])) {
						externalStoragePath = AndroidVersion.SD_CARD_PATHS[s];
						break;
					}
				}

				line = bufReader.readLine();
			}
			bufReader.close();
		} catch (Exception e1) {
		}

		try {
			// With no match, the external card rows are hidden. If StatFs throws on the matched
			// path, the catch below skips everything, including making the rows visible.
			if (externalStoragePath != null) {
				stat = new StatFs(externalStoragePath);
				blockSize = stat.getBlockSize();
				rootView.findViewById(R.id.externalsdcardlabel)
						.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.externalsdcardlayout)
						.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.externalsdcardtext).setVisibility(
						View.VISIBLE);
				availableBlocks = stat.getAvailableBlocks();
				totalMemory = (float) blockSize * (float) stat.getBlockCount()
						/ (1024 * 1024);
				freeSpace = (float) blockSize * (float) availableBlocks
						/ (1024 * 1024);
				percentSpace = (int) (100 * freeSpace / totalMemory);
				ProgressBar sdCardProgressBar = (ProgressBar) rootView
						.findViewById(R.id.externalsdcardlevel);
				sdCardProgressBar.setProgress(percentSpace);
				TextView sdCardTextView = (TextView) rootView
						.findViewById(R.id.externalsdcardpercent);
				sdCardTextView.setText(percentSpace + "%");
				TextView sdCardInfoTextView = (TextView) rootView
						.findViewById(R.id.externalsdcardtext);
				sdCardInfoTextView
						.setText(getResources().getString(R.string.max)
								+ ": "
								+ (int) (100 * totalMemory)
								/ 100.0f
								+ getResources().getString(R.string.mb)
								+ " "
								+ getResources().getString(R.string.free)
								+ ": "
								+ (int) (100 * freeSpace)
								/ 100.0f
								+ getResources().getString(R.string.mb));
			} else {
				// hide the labels for External SD Card
				rootView.findViewById(R.id.externalsdcardlabel).setVisibility(
						View.GONE);
				rootView.findViewById(R.id.externalsdcardlayout)
						.setVisibility(View.GONE);
				rootView.findViewById(R.id.externalsdcardtext).setVisibility(
						View.GONE);

			}
		} catch (Exception e1) {
		}

		// ----- ram
		try {
			BufferedReader bufReader = new BufferedReader(new FileReader(
					"/proc/meminfo"));
			String line = null;
			line = bufReader.readLine();
			int totalMem = 0;
			while (line != null) {
				// A line such as "MemTotal:   2048000 kB", split on single spaces, has empty
				// tokens in the middle, but its second-to-last token is the number and its last is
				// "kB", so totalMem is in kB.
				if (line.startsWith("MemTotal")) {
					String[] meminfo = line.split(" ");
					if (meminfo.length > 2) {
						totalMem = Integer.parseInt(meminfo[meminfo.length - 2]);
					}
				}
				line = bufReader.readLine();
			}
			bufReader.close();

			ActivityManager activityManager = (ActivityManager) getActivity()
					.getSystemService(Activity.ACTIVITY_SERVICE);

			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(mi);
			// availMem is in bytes, so dividing by 1024 gives kB to match totalMem. For example,
			// 524288000 bytes gives 512000 kB, and 100*512000/2048000 = 25 percent.
			int freeMem = Math.round(mi.availMem / 1024);
			// If no MemTotal line was found, totalMem stays 0 and this integer division throws
			// ArithmeticException; the catch then leaves the RAM row unchanged.
			int percentLimit = 100 * freeMem / totalMem;
			ProgressBar storageProgressLimit = (ProgressBar) rootView
					.findViewById(R.id.ramlevel);
			storageProgressLimit.setProgress(percentLimit);
			TextView storageTextLimit = (TextView) rootView
					.findViewById(R.id.rampercent);
			storageTextLimit.setText(percentLimit + "%");

			TextView ramInfoTextView = (TextView) rootView
					.findViewById(R.id.ramtext);
			// Dividing by 1024 turns kB into whole MB, dropping the remainder.
			ramInfoTextView.setText(getResources().getString(R.string.max)
					+ ": " + totalMem / 1024
					+ getResources().getString(R.string.mb) + " "
					+ getResources().getString(R.string.free) + ": "
					+ freeMem / 1024 + getResources().getString(R.string.mb));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// ----- uptime
		long realtime = SystemClock.elapsedRealtime() / 1000;
		// elapsedRealtime counts from boot, including time asleep. For example, 90061 s splits
		// into 1 day, 1 hour, 1 minute and 1 second.
		long seconds = realtime % 60;
		long minutes = (realtime / 60) % 60;
		long hours = (realtime / 3600) % 24;
		long days = (realtime / (3600 * 24));

		TextView uptimeInfoTextView = (TextView) rootView
				.findViewById(R.id.uptimetext);
		uptimeInfoTextView.setText(days + " "
				+ resources.getString(R.string.days) + ", " + hours + " "
				+ resources.getString(R.string.hours) + ", " + minutes + " "
				+ resources.getString(R.string.minutes) + ", " + seconds + " "
				+ resources.getString(R.string.seconds));

		// ----- network
		TextView networkTextView = (TextView) rootView
				.findViewById(R.id.networktext);
		try {
			ConnectivityManager cm = (ConnectivityManager) getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when no network is active; the
			// NullPointerException from the next line then lands in the catch, which shows the n/a
			// text.
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			networkTextView.setText(networkInfo.getTypeName());
		} catch (Exception e) {
			e.printStackTrace();
			networkTextView.setText(R.string.na);
		}

		// ip
		try {

			Enumeration<NetworkInterface> interfaces = NetworkInterface
					.getNetworkInterfaces();
			String ips = "";
			// Loopback addresses are skipped. IPv4 addresses are put in front and IPv6 ones
			// appended, so every IPv4 line comes first (newest found on top), followed by the IPv6
			// lines in the order found.
			while (interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = interfaces.nextElement();
				Enumeration<InetAddress> addresses = networkInterface
						.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress()) {
						if (address instanceof Inet4Address) {
							ips = address.getHostAddress() + " (IPv4) \n" + ips;
						} else if (address instanceof Inet6Address) {
							ips += address.getHostAddress() + " (IPv6) \n";
						}
					}
				}
			}
			TextView ipAddressTextView = (TextView) rootView
					.findViewById(R.id.ipaddresstext);
			ipAddressTextView.setText(ips);
		} catch (SocketException e) {
			e.printStackTrace();
		}
		
		
		try
		{
			publicIpText = (TextView) rootView.findViewById(R.id.publicipaddresstext);
			// Cleared first because each task appends its own line; the two lines show up in
			// whichever order the requests finish.
			publicIpText.setText("");
			new PublicIpTask(this).execute("http://ip4.telize.com/", " (IPv4)");
			new PublicIpTask(this).execute("http://ip6.telize.com/", " (IPv6)");
		}
		catch (Exception e){
			e.printStackTrace();
		}
		// Runs 500 ms after this call whether or not the public IP tasks have finished; the
		// spinner it clears is set in onOptionsItemSelected on API 11 and up.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (item != null && AndroidVersion.SDK_INT >= 11) {
					item.setActionView(null);
				}
			}
		}, 500);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.dashmenu, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Without this, onCreateOptionsMenu is not called and the dashmenu refresh item would not
		// appear.
		setHasOptionsMenu(true);
		rootView = inflater.inflate(R.layout.dash, container, false);
		// Must come after inflation because refreshStats looks up every view through rootView.
		refreshStats(null);

		rootView.findViewById(R.id.batterylayout)
				.setOnClickListener(batteryListener);
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.refreshmenu: {
			if (AndroidVersion.SDK_INT >= 11) {
				// The spinner is shown before the work starts; refreshStats removes it 500 ms
				// after writing the stats.
				item.setActionView(R.layout.indeterminate_progress_action);
			}
			Toast.makeText(getActivity(), R.string.refresh, Toast.LENGTH_LONG)
					.show();
			refreshStats(item);
			break;
		}

		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	public View.OnClickListener refreshListener = new View.OnClickListener() {
		public void onClick(View v) {

			refreshStats(null);
		}
	};

	/**
	 * Tapping the battery row opens the battery statistics dialog.
	 */
	public View.OnClickListener batteryListener = new View.OnClickListener() {
		public void onClick(View v) {
			DialogFragment newFragment = BatteryStatsDialog
					.newInstance(R.string.batterystats);
			newFragment.show(getFragmentManager(), "dialog");
		}
	};

	@Override
	public void onPause() {
		try {
			// The receiver may already have removed itself after its first broadcast, so a second
			// unregister throws, and that exception is ignored.
			getActivity().unregisterReceiver(batteryReceiver);
		} catch (Exception e) {

		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
		// battery state at once and each resume shows a fresh reading. The cast assumes the host
		// activity is an ASIActivity.
		getActivity().registerReceiver(batteryReceiver,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		((ASIActivity) getActivity()).getTitleBar().setTitle(R.string.dashboard);

	}

	@Override
	public void onStart() {
		super.onStart();
		// The analytics session opened here is closed in onStop, so it spans the time the fragment
		// is started.
		FlurryAgent.onStartSession(getActivity(),
				"YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("DashBoard");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}

	@Override
	public void refresh() {

	}

}
