/*
 * Drives the log viewer against log files written per buffer before each test: opening it, reading
 * entries out of its list adapter, and picking buffer, level, pid and tag options from its menu
 * dialogs. Reading runs behind a progress dialog, so every action that reloads is followed by a
 * wait until the fragment clears that dialog. The viewer keeps its command and filters in static
 * fields, which setUp resets because they outlive a test.
 */
package com.synotra.asipro.applist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.synotra.asipro.ASIActivity;
import com.synotra.asipro.R;
import com.synotra.asipro.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LogsTest {

	/**
	 * Seven lines that become five entries: the opening banner gives none, and the two
	 * ActivityManager lines, which share time, level, tag and pid, merge into one. The V, D, I, W
	 * and E lines give one header colour each.
	 */
	static final String MAIN = "--------- beginning of main\n"
			+ "12-15 10:00:00.000 V/Verbose(  100): verbose line\n"
			+ "12-15 10:00:01.000 D/Net(   42): up\n"
			+ "12-15 10:00:02.000 I/ActivityManager(  200): Start proc\n"
			+ "12-15 10:00:02.000 I/ActivityManager(  200): second line\n"
			+ "12-15 10:00:03.000 W/Net(Wifi)(   42): weak signal\n"
			+ "12-15 10:00:04.000 E/Crash(  300): boom\n";

	private ASIActivity activity;
	private LogViewerFragment fragment;

	/** Writes the device's log of one buffer, for the logcat stand-in. */
	static void writeLog(String buffer, String log) throws Exception {
		// LOGCAT_DIR must be set in the environment, since new File(null) throws
		// NullPointerException; each buffer is a file of its own name in that folder.
		File folder = new File(System.getenv("LOGCAT_DIR"));
		folder.mkdirs();
		Files.write(new File(folder, buffer).toPath(), log.getBytes("UTF-8"));
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.proxyToNothing();
		LogViewerFragment.logcatCommand = "logcat -d -v time *:";
		LogViewerFragment.levelIndex = 0;
		LogViewerFragment.pidFilter = 0;
		LogViewerFragment.tagFilter = null;
		writeLog("main", MAIN);
		writeLog("radio", "12-15 10:00:05.000 D/RILJ(  500): radio on\n");
		writeLog("events", "12-15 10:00:06.000 I/am_proc_start(  200): [0,200,com.example]\n");
		activity = TestSupport.startApp();
	}

	private void open() throws Exception {
		fragment = new LogViewerFragment();
		activity.showFragment(fragment);
		activity.getSupportFragmentManager().executePendingTransactions();
		// The dialog exists right after the transaction, so the read has not finished yet;
		// waitForLoad then polls until the field is null.
		assertNotNull("progress dialog while reading", fragment.progressDialog);
		waitForLoad();
	}

	private void waitForLoad() throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return fragment.progressDialog == null;
			}
		});
	}

	private List<String> messages() {
		ListAdapter adapter = fragment.getListView().getAdapter();
		List<String> messages = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			messages.add(((LogEntry) adapter.getItem(i)).getMessage());
		}
		return messages;
	}

	private TextView header(int position) {
		ListView list = fragment.getListView();
		// A null convertView makes the adapter build a new row, so headers of rows off screen can
		// be read too.
		return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txt_head);
	}

	/** Opens the options dialog of a menu item and returns it. */
	private AlertDialog options(int itemId) {
		fragment.onOptionsItemSelected(new RoboMenuItem(itemId));
		TestSupport.idle();
		// The menu shows its options as a DialogFragment under the tag dialog.
		return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
	}

	private void enterFilter(int itemId, String text) throws Exception {
		AlertDialog dialog = options(itemId);
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		waitForLoad();
	}

	private void choose(int itemId, int position) throws Exception {
		// A list choice takes effect without a confirm button, so the wait follows straight away.
		options(itemId).getListView().performItemClick(null, position, position);
		waitForLoad();
	}

	@Test
	public void showsTheLogWithColouredHeadersAndMergedLinesScrolledToTheEnd() throws Exception {
		open();
		assertEquals("Logs", activity.getTitleBar().getTitle());
		assertEquals(5, messages().size());
		assertEquals("Start proc\nsecond line", messages().get(2));
		// The pid padding is gone, and the bracketed part of the tag Net(Wifi) stays in the tag.
		assertEquals("12-15 10:00:03.000 W/Net(Wifi)(42)", header(3).getText().toString());
		assertEquals(Color.GRAY, header(0).getCurrentTextColor());
		assertEquals(Color.CYAN, header(1).getCurrentTextColor());
		assertEquals(Color.GREEN, header(2).getCurrentTextColor());
		assertEquals(Color.YELLOW, header(3).getCurrentTextColor());
		assertEquals(Color.RED, header(4).getCurrentTextColor());
		// Position 4 is the last of the five entries.
		assertEquals(4, fragment.getListView().getSelectedItemPosition());
	}

	@Test
	public void anEmptyLogSaysSoAndRefreshReadsItAgain() throws Exception {
		writeLog("main", "");
		open();
		assertEquals(0, messages().size());
		assertEquals("No log information", ShadowToast.getTextOfLatestToast());

		writeLog("main", MAIN);
		fragment.onOptionsItemSelected(new RoboMenuItem(R.id.refreshmenu));
		waitForLoad();
		assertEquals(5, messages().size());
	}

	@Test
	public void savesTheLogUnderSdcardOrSaysWhyNot() throws Exception {
		open();
		new File("/sdcard").mkdirs();
		fragment.onOptionsItemSelected(new RoboMenuItem(R.id.savelogsmenu));
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.matches("Saved: /sdcard/AndroidSystemInfo/asi_logs-\\d{8}-\\d{6}\\.log"));
		File saved = new File(toast.substring("Saved: ".length()));
		List<String> lines = Files.readAllLines(saved.toPath());
		saved.delete();
		// Six lines for five entries: the merged entry is written as two lines, each with the full
		// header and the pid without padding, so index 3 is its second half.
		assertEquals(6, lines.size());
		assertEquals("12-15 10:00:02.000 I/ActivityManager(200): second line", lines.get(3));

		// With a plain file where the folder should be, the save cannot open its output and toasts
		// the exception instead.
		TestSupport.withFileInPlaceOf("/sdcard/AndroidSystemInfo", new Runnable() {
			@Override
			public void run() {
				fragment.onOptionsItemSelected(new RoboMenuItem(R.id.savelogsmenu));
				assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Saving failed: java.io.FileNotFoundException"));
			}
		});
	}

	@Test
	public void bufferAndLevelChoicesReadTheLogAgainAtOnce() throws Exception {
		open();
		// Buffer positions 0, 1 and 2 read the main, radio and events files; level positions 3 and
		// 4 keep W and E, and E only.
		choose(R.id.buffermenu, 1);
		assertEquals("[radio on]", messages().toString());
		choose(R.id.buffermenu, 2);
		assertEquals("[[0,200,com.example]]", messages().toString());
		choose(R.id.buffermenu, 0);
		choose(R.id.logslevelmenu, 3);
		assertEquals("[weak signal, boom]", messages().toString());
		choose(R.id.logslevelmenu, 4);
		assertEquals("[boom]", messages().toString());
	}

	@Test
	public void pidAndTagFiltersNarrowTheLogAndBlankClearsThem() throws Exception {
		open();
		enterFilter(R.id.filterpidmenu, "42");
		assertEquals("[up, weak signal]", messages().toString());
		// A blank pid clears the filter, and text that is not a number is rejected with a toast,
		// leaving the filter at 0.
		enterFilter(R.id.filterpidmenu, " ");
		assertEquals(5, messages().size());
		enterFilter(R.id.filterpidmenu, "forty");
		assertEquals("Invalid pid", ShadowToast.getTextOfLatestToast());
		assertEquals(0, LogViewerFragment.pidFilter);
		assertEquals(5, messages().size());

		// Upper-case NET still keeps both the Net and the Net(Wifi) entries.
		enterFilter(R.id.filtertagmenu, "NET");
		assertEquals("[up, weak signal]", messages().toString());
		enterFilter(R.id.filtertagmenu, "");
		// An empty tag resets the filter to null rather than to an empty string.
		assertNull(LogViewerFragment.tagFilter);
		assertEquals(5, messages().size());
	}

	@Test
	public void oddLinesKeepTheirTagAndLoseOnlyThePid() throws Exception {
		// Four lines: ? is no pid, the tag holds spaces and brackets, and the last two differ only
		// by pid, so only lines two and three merge, giving three entries.
		writeLog("main", "12-15 10:00:00.000 I/Odd(  ?  ): no pid\n"
				+ "12-15 10:00:01.000 W/a (b) c(  7): tag with spaces\n"
				+ "12-15 10:00:01.000 W/a (b) c(  7): and more\n"
				+ "12-15 10:00:01.000 W/a (b) c(  8): another pid\n");
		ArrayList logs = LogViewerFragment.loadLogs();
		assertEquals(3, logs.size());
		LogEntry odd = (LogEntry) logs.get(0);
		assertEquals(-1, odd.pid);
		// An unknown pid is kept as -1 and printed as such.
		assertEquals("12-15 10:00:00.000 I/Odd(-1)", LogViewerFragment.formatHeader(odd));
		LogEntry merged = (LogEntry) logs.get(1);
		assertEquals("a (b) c", merged.tag);
		assertEquals("tag with spaces\nand more", merged.getMessage());
		assertEquals("another pid", ((LogEntry) logs.get(2)).getMessage());

		// a pid filter drops the lines whose pid is unknown
		LogViewerFragment.pidFilter = 7;
		// With the filter at 7, only the merged entry stays; the -1 and 8 entries go.
		assertEquals(1, LogViewerFragment.loadLogs().size());
	}
}
