/*
 * Shared helpers for the Robolectric tests: building the app's activity, running the paused main
 * looper, and reading what is on screen. The main looper only runs when asked, so a test calls
 * idle after a click or waitFor when results come from background threads. waitFor mixes fake and
 * real time: it advances the looper clock in 50 ms steps and sleeps for real between turns so
 * worker threads can post. proxyToNothing and withFileInPlaceOf change JVM-wide or on-disk state,
 * and only the latter puts things back.
 */
package com.synotra.asipro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Starts the app as its host does and runs the main looper for the tests. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Builds ASIActivity through create, start, resume and visible, and runs what it posted. */
	public static ASIActivity startApp() {
		ASIActivity activity = Robolectric.buildActivity(ASIActivity.class).setup().get();
		// Runs work posted during startup, such as fragment transactions, so the first screen is
		// in place on return.
		idle();
		return activity;
	}

	public static void idle() {
		// Runs everything already due without moving the looper clock, so delayed messages stay
		// queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper, its clock moving on 50 ms a turn, until the condition holds; fails
	 * after ten seconds.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Bounded in real time, because background threads run on the real clock, not the
		// looper's.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Moving the fake clock lets delayed posts fire, e.g. a timer message set 200 ms ahead
			// runs on the fourth turn.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			// Lets background threads run in real time before the next turn.
			Thread.sleep(20);
		}
	}

	/** Points Java's HTTP proxy at a loopback port where nothing answers. */
	public static void proxyToNothing() throws IOException {
		// Port 0 gets a free port; once it is closed nothing listens there, so connections through
		// the proxy are refused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		// JVM-wide properties that stay set after the test; each test class calls this again in
		// its setUp.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/**
	 * Runs the action with a plain file standing where the folder under /sdcard should be, so that
	 * writing into the folder fails; the folder is put back afterwards.
	 */
	public static void withFileInPlaceOf(String folderPath, Runnable action) throws IOException {
		File folder = new File(folderPath);
		// The nanoTime suffix keeps the aside name from clashing with an existing file.
		File aside = new File(folderPath + ".aside-" + System.nanoTime());
		// Made so createNewFile has a parent to create the file in.
		folder.getParentFile().mkdirs();
		// Renames only an existing folder; moved records whether there is something to restore.
		boolean moved = folder.exists() && folder.renameTo(aside);
		try {
			if (!folder.createNewFile()) {
				throw new AssertionError("cannot put a file at " + folder);
			}
			action.run();
		} finally {
			// The placeholder file is removed first so the rename back does not find the name
			// taken.
			folder.delete();
			if (moved) {
				aside.renameTo(folder);
			}
		}
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The texts of the TextViews that are shown under root, in layout order. */
	public static List<String> shownTexts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// isShown is false if this view or any ancestor is hidden, so a hidden subtree is skipped
		// whole.
		if (!view.isShown()) {
			return;
		}
		// Empty texts are left out, so blank labels do not add lines.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are visited in index order, which gives the layout order of the result.
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
