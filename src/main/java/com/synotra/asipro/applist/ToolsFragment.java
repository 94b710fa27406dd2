/*
 * Samples the running processes and the machine's CPU load every SAMPLE_DELAY_MS while the screen
 * is resumed. sampler calls refresh and reposts itself on handler; onResume starts it and onPause
 * removes it. Each refresh reads /proc/stat for the whole CPU and /proc/<pid>/stat for each
 * process, and fills the adapter's items with a new ProcessEntry per process. It keeps this
 * sample's ticks so the next refresh can pair them with the new ones. The details-row buttons use
 * switchToListener and endTaskListener, which find their package through packageNameOf.
 */
package com.synotra.asipro.applist;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synotra.asipro.ASIActivity;
import com.synotra.asipro.R;
import com.synotra.asipro.Refreshable;
import com.synotra.asipro.Tagged;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.List;

/**
 * Running processes with their memory and CPU share, sampled every few seconds while the screen is
 * resumed. CPU shares compare each sample with the one before it.
 */
public class ToolsFragment extends ExpandableListFragment implements Tagged, Refreshable {

	static final long SAMPLE_DELAY_MS = 3000;

	View rootView;
	/** CPU ticks of the whole machine between the last two samples; 0 after the first. */
	long totalCpuDelta;
	/** Load of the whole CPU between the last two samples, in percent. */
	long cpuLoad;

	/**
	 * Machine-wide ticks of the previous sample. A total of 0 before the first sample tells
	 * sampleCpu there is no baseline yet.
	 */
	private long previousCpuTotal;
	private long previousCpuIdle;
	/**
	 * Per-pid CPU ticks of the previous sample. The map is replaced wholesale on each refresh, so
	 * pids that have ended drop out.
	 */
	private HashMap<Integer, Long> previousCpuTimes = new HashMap<Integer, Long>();
	private final ProcessListAdapter adapter = new ProcessListAdapter(this);
	private final Handler handler = new Handler();

	/**
	 * Each run samples first and then schedules the next run, so samples come SAMPLE_DELAY_MS
	 * apart plus the time refresh takes.
	 */
	private final Runnable sampler = new Runnable() {
		@Override
		public void run() {
			refresh();
			handler.postDelayed(this, SAMPLE_DELAY_MS);
		}
	};

	public View.OnClickListener switchToListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// getLaunchIntentForPackage returns null for a package with no launcher entry, and
			// that case shows the error toast.
			Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(packageNameOf(view));
			if (intent == null) {
				Toast.makeText(getActivity(), R.string.error_start_app, Toast.LENGTH_SHORT).show();
				return;
			}
			startActivity(intent);
		}
	};

	public View.OnClickListener endTaskListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			((ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE))
					.killBackgroundProcesses(packageNameOf(view));
			// groups are kept by position: an ended process's details would stand under the next one
			for (int i = 0; i < adapter.getGroupCount(); i++) getExpandableListView().collapseGroup(i);
			// Sampled at once instead of at the next tick, so the list is rebuilt right after the
			// kill request.
			refresh();
		}
	};

	/** The package shown in the details row that holds the clicked button. */
	private static String packageNameOf(View button) {
		// The clicked button must sit two levels below the details row that holds the packagename
		// text.
		View row = (View) button.getParent().getParent();
		return ((TextView) row.findViewById(R.id.packagename)).getText().toString();
	}

	@Override
	public int getTagId() {
		return 2;
	}

	/**
	 * Parses the "cpu" line of /proc/stat ("cpu  user nice system idle iowait irq softirq ...")
	 * into its total ticks and its idle ticks (idle and iowait).
	 */
	static long[] parseCpuLine(String line) {
		// For example, "cpu  10 2 5 80 3 0 0" splits into the label and seven numbers. The label
		// at index 0 is skipped, the total is 100, and idle is 80 + 3 = 83.
		String[] fields = line.trim().split("\\s+");
		long total = 0;
		for (int i = 1; i < fields.length; i++) {
			total += Long.parseLong(fields[i]);
		}
		long idle = Long.parseLong(fields[4]) + (fields.length > 5 ? Long.parseLong(fields[5]) : 0);
		return new long[] { total, idle };
	}

	/**
	 * The CPU ticks (utime + stime) of a /proc/<pid>/stat line. The fields are counted after the
	 * last ')', since the command name in parentheses may hold spaces.
	 */
	static long parseProcessCpuTime(String stat) {
		// The +2 skips ')' and the space after it, so fields[0] is the state field. fields[11] and
		// fields[12] are utime and stime, fields 14 and 15 of the full line.
		String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
		return Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
	}

	/**
	 * Any failure to open or read yields null, such as a process that ended between being listed
	 * and being read.
	 */
	private static String readFirstLine(String path) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(path));
			try {
				return reader.readLine();
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/** Takes the CPU ticks of the machine from /proc/stat and sets totalCpuDelta and cpuLoad. */
	void sampleCpu(String cpuLine) {
		if (cpuLine == null) {
			return;
		}
		long[] ticks = parseCpuLine(cpuLine);
		// For example, with a previous total of 1000 and idle of 800, a sample of 1100 and 860
		// gives a delta of 100, an idle delta of 60 and a load of 40 percent. On the first sample
		// the delta is forced to 0, so cpuLoad is 0.
		totalCpuDelta = previousCpuTotal == 0 ? 0 : ticks[0] - previousCpuTotal;
		long idleDelta = ticks[1] - previousCpuIdle;
		cpuLoad = totalCpuDelta <= 0 ? 0 : 100 * (totalCpuDelta - idleDelta) / totalCpuDelta;
		// Stored after the subtraction, so the next sample is compared with this one.
		previousCpuTotal = ticks[0];
		previousCpuIdle = ticks[1];
	}

	/** Takes a sample of the running processes and shows it. */
	@Override
	public void refresh() {
		Context context = getActivity();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager packageManager = context.getPackageManager();
		// The machine sample is taken before the per-process loop, so the cpuLoad shown below
		// belongs to this refresh.
		sampleCpu(readFirstLine("/proc/stat"));

		HashMap<Integer, Long> cpuTimes = new HashMap<Integer, Long>();
		adapter.items.clear();
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				ProcessEntry entry = new ProcessEntry();
				entry.info = info;
				// Label and icon come from the first package of the process. When the lookup
				// fails, both stay null.
				if (info.pkgList != null && info.pkgList.length > 0) {
					try {
						ApplicationInfo applicationInfo = packageManager.getApplicationInfo(info.pkgList[0], 0);
						entry.label = packageManager.getApplicationLabel(applicationInfo);
						entry.icon = packageManager.getApplicationIcon(applicationInfo);
					} catch (PackageManager.NameNotFoundException e) {
						// not installed: the process name is shown instead
					}
				}
				Debug.MemoryInfo[] memory = activityManager.getProcessMemoryInfo(new int[] { info.pid });
				if (memory != null && memory.length > 0) {
					// getTotalPss is in kilobytes, so multiplying by 1024 gives the bytes
					// formatFileSize expects.
					entry.memory = Formatter.formatFileSize(context, memory[0].getTotalPss() * 1024L);
				}
				String stat = readFirstLine("/proc/" + info.pid + "/stat");
				// An unreadable stat line counts as 0 ticks.
				entry.cpuTime = stat == null ? 0 : parseProcessCpuTime(stat);
				Long previous = previousCpuTimes.get(info.pid);
				// A pid missing from the previous sample gets a previousCpuTime of 0.
				entry.previousCpuTime = previous == null ? 0 : previous;
				cpuTimes.put(info.pid, entry.cpuTime);
				adapter.items.add(entry);
			}
		}
		previousCpuTimes = cpuTimes;
		((TextView) rootView.findViewById(R.id.cpuload)).setText(cpuLoad + "%");
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is set in onCreate, before any view exists, and it is the same object that
		// refresh fills.
		setListAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.tools, container, false);
		((ExpandableListView) rootView.findViewById(android.R.id.list)).setGroupIndicator(getResources().getDrawable(R.drawable.expandable_group));
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		((ASIActivity) getActivity()).getTitleBar().setTitle(R.string.tools);
		// Takes the first sample at once on resume, and that run also posts the next one.
		sampler.run();
	}

	@Override
	public void onPause() {
		// Removed before super.onPause so that no queued sample runs against a paused screen.
		handler.removeCallbacks(sampler);
		super.onPause();
	}
}
