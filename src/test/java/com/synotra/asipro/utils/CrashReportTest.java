/*
 * Tests the crash reporter that the app installs as the default uncaught-exception handler. A
 * recording handler is installed first, standing for the platform's handler. crash() starts the
 * app, feeds an exception to the handler now in place, and returns the single .bugreport file left
 * in the files directory. promptOnNextStart() starts the app again and returns the "Crash report"
 * dialog, whose buttons either mail or delete the report.
 */
package com.synotra.asipro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.synotra.asipro.ASIActivity;
import com.synotra.asipro.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	private Throwable handedOn;
	private File files;

	@Before
	public void setUp() throws Exception {
		TestSupport.proxyToNothing();
		// the platform's own handler, which the reporter hands the crash on to
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable exception) {
				handedOn = exception;
			}
		});
	}

	/** Starts the app and crashes it; returns the report it left. */
	private File crash() throws Exception {
		ASIActivity activity = TestSupport.startApp();
		files = activity.getFilesDir();
		IllegalStateException boom = new IllegalStateException("boom", new java.io.IOException("disk gone"));
		// Calls the installed handler directly on the test thread rather than throwing, so the
		// test keeps running after the "crash".
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
		assertSame(boom, handedOn);
		// Only names of the form bugreport-N.bugreport are counted, so other files in the
		// directory do not change the count of 1.
		File[] reports = files.listFiles(new BugReportFilter(null));
		assertEquals(1, reports.length);
		return reports[0];
	}

	private AlertDialog promptOnNextStart() {
		TestSupport.startApp();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		assertEquals("Crash report", shadowOf(prompt).getTitle());
		return prompt;
	}

	@Test
	public void aCrashLeavesAReportThatOkSendsByMail() throws Exception {
		File report = crash();
		// The number in the name has one to five digits.
		assertTrue(report.getName(), report.getName().matches("bugreport-\\d{1,5}\\.bugreport"));
		String text = new String(Files.readAllBytes(report.toPath()), "UTF-8");
		assertTrue(text, text.contains("Package : com.synotra.asipro"));
		// the main trace stands once; the cause's own trace follows under "Cause"
		assertEquals(text, 2, text.split("java.lang.IllegalStateException: boom", -1).length);
		assertTrue(text, text.substring(text.indexOf("Cause : ")).startsWith("Cause : \n======= \njava.io.IOException: disk gone"));

		AlertDialog prompt = promptOnNextStart();
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		// The chooser is started from the application, not from the activity, so its shadow is the
		// one queried.
		Intent chooser = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("java.lang.IllegalStateException: boom"));
		// Sending the report also deletes the file.
		assertFalse(report.exists());
	}

	@Test
	public void noDeletesTheReports() throws Exception {
		File report = crash();
		promptOnNextStart().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestSupport.idle();
		assertFalse(report.exists());
	}

	@Test
	public void onlyBugreportFilesCount() {
		BugReportFilter filter = new BugReportFilter(null);
		// Only the name decides: the directory argument can be null.
		assertTrue(filter.accept(null, "bugreport-42.bugreport"));
		assertFalse(filter.accept(null, "bugreport-42.bugreport.txt"));
		assertFalse(filter.accept(null, "notes.txt"));
	}
}
