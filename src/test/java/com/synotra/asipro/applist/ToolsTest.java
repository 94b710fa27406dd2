/*
 * Robolectric tests for ToolsFragment's process list. A shadowed ActivityManager supplies two
 * running processes and made-up memory figures, and setUp shows the fragment inside the started
 * app. Each test then drives the ProcessListAdapter's group and child views, the timed CPU
 * resampling on the main looper, ending a task, or the static /proc/stat parsers. The alpha
 * process gets the test JVM's own pid, so its CPU time can be read from a real /proc entry.
 * Sampling repeats on the main looper until onPause, which is why a test that sets CPU values by
 * hand pauses first.
 */
package com.synotra.asipro.applist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.synotra.asipro.ASIActivity;
import com.synotra.asipro.R;
import com.synotra.asipro.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToolsTest.MemoryReportingActivityManager.class)
public class ToolsTest {

	/** The device's memory report: each process uses as many kB of PSS as its pid. */
	@Implements(ActivityManager.class)
	public static class MemoryReportingActivityManager extends ShadowActivityManager {
		/**
		 * Replaces the platform call, which the fragment uses for its memory column. Each pid is
		 * returned as its own Dalvik PSS in kB, so pid 2048 reports 2048 kB and the own pid
		 * reports ownPid kB.
		 */
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
			for (int i = 0; i < pids.length; i++) {
				infos[i] = new Debug.MemoryInfo();
				infos[i].dalvikPss = pids[i];
			}
			return infos;
		}
	}

	private ASIActivity activity;
	private ToolsFragment fragment;
	private int ownPid;

	/**
	 * The uid is derived from the pid so the details text can be checked: pid 2048 gives 10000 +
	 * 48 = 10048. Foreground importance is what the details show as "FOREGROUND".
	 */
	private static ActivityManager.RunningAppProcessInfo process(String name, int pid, String packageName) {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, pid, new String[] { packageName });
		info.uid = 10000 + pid % 1000;
		info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		return info;
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.proxyToNothing();
		// Only alpha is installed, with the label "Alpha", so only alpha's row can show a label
		// and an icon.
		AppsTest.install("com.example.alpha", "Alpha", 0, 1000);
		// The canonical path of /proc/self ends in this JVM's pid, which is the one pid certain to
		// have stat and memory data while the test runs.
		ownPid = Integer.parseInt(new File("/proc/self").getCanonicalFile().getName());
		ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		// Alpha is listed first, so it is group 0 and beta is group 1 in the adapter.
		shadowOf(activityManager).setProcesses(Arrays.asList(process("com.example.alpha", ownPid, "com.example.alpha"),
				process("com.example.beta:remote", 2048, "com.example.beta")));
		activity = TestSupport.startApp();
		fragment = new ToolsFragment();
		activity.showFragment(fragment);
		// Runs the main-looper work that was posted when the fragment was shown, including the
		// first sample, before any assertion reads the list.
		TestSupport.idle();
	}

	private ProcessListAdapter adapter() {
		return (ProcessListAdapter) fragment.getExpandableListView().getExpandableListAdapter();
	}

	private ProcessEntry entry(int position) {
		return (ProcessEntry) adapter().items.get(position);
	}

	@Test
	public void listsTheRunningProcessesAndSamplesAgain() {
		assertEquals("Tools", activity.getTitleBar().getTitle());
		assertEquals(2, adapter().getGroupCount());
		ExpandableListView list = fragment.getExpandableListView();
		View alpha = adapter().getGroupView(0, false, null, list);
		assertEquals("Alpha", TestSupport.text(alpha, R.id.txt_proc_name));
		assertNotNull(((ImageView) alpha.findViewById(R.id.img_proc_icon)).getDrawable());
		// The memory column is the PSS in kB times 1024, formatted as bytes by the platform
		// formatter.
		assertEquals(android.text.format.Formatter.formatFileSize(activity, ownPid * 1024L), TestSupport.text(alpha, R.id.txt_mem));
		// On the first sample previousCpuTime is 0, so no share can be computed yet and the column
		// shows 0.
		assertEquals("0", TestSupport.text(alpha, R.id.txt_cpu));
		// not installed: the process name stands in for the label
		assertEquals("com.example.beta:remote", TestSupport.text(adapter().getGroupView(1, false, null, list), R.id.txt_proc_name));
		assertTrue(entry(0).cpuTime > 0);
		assertEquals(0, entry(0).previousCpuTime);

		long first = entry(0).cpuTime;
		// Advancing the clock by one delay runs the next scheduled sample, which moves the last
		// cpuTime into previousCpuTime.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ToolsFragment.SAMPLE_DELAY_MS));
		assertEquals(first, entry(0).previousCpuTime);
		assertTrue(fragment.totalCpuDelta > 0);
		assertEquals(fragment.cpuLoad + "%", TestSupport.text(fragment.rootView, R.id.cpuload));

		// no more samples once paused
		fragment.onPause();
		// A sample replaces the entry objects, so if the same object is still in place after two
		// delays, no sample ran.
		ProcessEntry kept = entry(0);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ToolsFragment.SAMPLE_DELAY_MS));
		assertTrue(kept == entry(0));
	}

	@Test
	public void expandingAProcessShowsItsDetails() {
		View details = adapter().getChildView(1, 0, true, null, fragment.getExpandableListView());
		assertEquals("com.example.beta:remote", TestSupport.text(details, R.id.processname));
		assertEquals("com.example.beta", TestSupport.text(details, R.id.packagename));
		String text = TestSupport.text(details, R.id.procDetails);
		assertTrue(text, text.contains("Process ID:\t\t2048"));
		assertTrue(text, text.contains("User ID:\t\t10048"));
		assertTrue(text, text.contains("Status:\t\tFOREGROUND"));
		assertTrue(text, text.contains("Package:\t\tcom.example.beta"));
	}

	@Test
	public void switchToStartsTheAppOrSaysItCannot() {
		ComponentName main = new ComponentName("com.example.alpha", "com.example.alpha.Main");
		PackageManager packageManager = activity.getPackageManager();
		shadowOf(packageManager).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(packageManager).addIntentFilterForActivity(main, launcher);

		adapter().getChildView(0, 0, true, null, fragment.getExpandableListView()).findViewById(R.id.switchTo).performClick();
		assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());

		adapter().getChildView(1, 0, true, null, fragment.getExpandableListView()).findViewById(R.id.switchTo).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("This app can't be started", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void endTaskKillsThePackageAndSamplesAgain() {
		ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(activityManager).setProcesses(Arrays.asList(process("com.example.beta:remote", 2048, "com.example.beta"),
				process("com.example.alpha", ownPid, "com.example.alpha")));
		// Re-reads the process list in the new order, so beta is now group 0 and is the one whose
		// details are clicked.
		fragment.refresh();
		ExpandableListView list = fragment.getExpandableListView();
		list.expandGroup(0);
		View details = adapter().getChildView(0, 0, true, null, list);
		// the device ends the process
		shadowOf(activityManager).setProcesses(Arrays.asList(process("com.example.alpha", ownPid, "com.example.alpha")));
		details.findViewById(R.id.endTask).performClick();
		// Ending the task passes beta's package name to killBackgroundProcesses, which the shadow
		// records.
		assertEquals("com.example.beta", shadowOf(activityManager).getBackgroundPackage());
		assertEquals(1, adapter().getGroupCount());
		// the next process does not stand expanded in the ended one's place
		assertFalse(list.isGroupExpanded(0));
		// Alpha already had a cpuTime from earlier samples, so the refresh after the kill carries
		// it over as a nonzero previousCpuTime.
		assertTrue(entry(0).previousCpuTime > 0);
	}

	@Test
	public void cpuShareAndLoadCompareTwoSamples() {
		// Stops the shown fragment's timed sampling so it cannot overwrite the values set by hand
		// below; the second fragment is never shown, so it is sampled only by these direct calls.
		fragment.onPause();
		ToolsFragment tools = new ToolsFragment();
		// The fields sum to 1000 ticks. With no earlier sample there is no delta, so both the
		// delta and the load stay 0.
		tools.sampleCpu("cpu  100 0 100 800 0 0 0 0 0 0");
		assertEquals(0, tools.totalCpuDelta);
		assertEquals(0, tools.cpuLoad);
		// 200 ticks more, of which 50 idle and 50 waiting for I/O
		tools.sampleCpu("cpu  150 0 150 850 50 0 0 0 0 0");
		assertEquals(200, tools.totalCpuDelta);
		// The sum is now 1200, so the delta is 200. Idle plus I/O wait grew by 100, so busy time
		// is 200 − 100 = 100, and 100 of 200 is 50%.
		assertEquals(50, tools.cpuLoad);

		fragment.totalCpuDelta = 200;
		ExpandableListView list = fragment.getExpandableListView();
		entry(0).previousCpuTime = 100;
		entry(0).cpuTime = 130;
		// The share is the entry's delta over the total delta: (130 − 100) / 200 = 15%.
		assertEquals("15", TestSupport.text(adapter().getGroupView(0, false, null, list), R.id.txt_cpu));
		entry(0).cpuTime = 1000;
		// (1000 − 100) / 200 would be 450%, so the value is capped at 100.
		assertEquals("100", TestSupport.text(adapter().getGroupView(0, false, null, list), R.id.txt_cpu));
		// first sample of a process
		entry(0).previousCpuTime = 0;
		assertEquals("0", TestSupport.text(adapter().getGroupView(0, false, null, list), R.id.txt_cpu));
	}

	@Test
	public void procStatLinesAreParsed() {
		// Index 0 is the sum of all fields: 1000 + 10 + 500 + 300 + 200 = 2010. Index 1 is idle
		// plus I/O wait: 300 + 200 = 500.
		assertEquals(2010, ToolsFragment.parseCpuLine("cpu  1000 10 500 300 200 0 0 0 0 0")[0]);
		assertEquals(500, ToolsFragment.parseCpuLine("cpu  1000 10 500 300 200 0 0 0 0 0")[1]);
		// a command name with spaces and parentheses
		assertEquals(35, ToolsFragment.parseProcessCpuTime("42 (my (odd) app) S 1 42 42 0 -1 4194560 100 0 0 0 30 5 0 0 20 0 1 0 100 0 0"));
	}
}
