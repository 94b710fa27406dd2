/*
 * Launch check run under Robolectric with native graphics, so drawing the decor view yields real
 * pixels for the PNG. The echo server is switched on before the activity is built, and it is
 * stopped in the finally whatever happens. The test waits on the public-IP text rather than a
 * fixed delay, because the lookups finish on their own schedule. Only then are the title, the
 * visible texts and the screenshot captured.
 */
package com.synotra.asipro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import ipecho.IpEchoServer;

/**
 * Starts the app the way its host does: the IP echo stand-in answers for the public IP service,
 * ASIActivity is built and shown, and the main looper runs until the dashboard has settled. Prints
 * the title and the texts on screen, and saves a screenshot to target/launch.png.
 * Run it with: mvn -B -ntp test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Port 0 lets the system pick a free port.
		IpEchoServer echo = new IpEchoServer(0);
		echo.useAsProxy();
		try {
			ASIActivity activity = TestSupport.startApp();
			final TextView publicIp = (TextView) activity.findViewById(R.id.publicipaddresstext);
			TestSupport.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// One line per address family; split drops trailing empty strings, so "a
					// (IPv4)\nb (IPv6)\n" gives 2 only once both lines are in.
					return publicIp.getText().toString().split("\n").length == 2;
				}
			});
			View window = activity.getWindow().getDecorView();
			System.out.println("Title: " + activity.getTitleBar().getTitle());
			for (String text : TestSupport.shownTexts(window)) {
				System.out.println(text);
			}
			// Sized to the decor view so that drawing covers the whole window.
			Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream("target/launch.png");
			try {
				// The quality value is ignored for PNG, which is lossless.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			System.out.println("Screenshot: target/launch.png");
		} finally {
			// Stops the server even when the wait times out or the file write fails.
			echo.stop();
		}
	}
}
