/*
 * Opens the help screen and checks its title and text, then empties the text and shows that a
 * relayout at a new width and a system UI visibility change each write it again, the latter also
 * restoring the title.
 */
package com.synotra.asipro.applist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.synotra.asipro.ASIActivity;
import com.synotra.asipro.R;
import com.synotra.asipro.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	@Test
	public void showsTheHelpTextAndRendersItAgainOnSizeAndUiChanges() throws Exception {
		TestSupport.proxyToNothing();
		ASIActivity activity = TestSupport.startApp();
		activity.showFragment(new HelpFragment());
		TestSupport.idle();
		assertEquals("Help", activity.getTitleBar().getTitle());
		TextView help = (TextView) activity.findViewById(R.id.helptext);
		assertTrue(help.getText().toString().startsWith("Dashboard\nFree internal storage"));
		assertTrue(help.getText().toString().contains("Screen test\nTouch the screen"));

		View myView = activity.findViewById(R.id.helpview);
		// Emptying the text first means the next assertion can only pass if the text was written
		// again.
		help.setText("");
		myView.layout(0, 0, myView.getWidth() + 10, myView.getHeight());
		assertTrue(help.getText().toString().startsWith("Dashboard"));

		help.setText("");
		// Moving the title away shows that the visibility change puts it back too.
		activity.getTitleBar().setTitle("elsewhere");
		myView.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		assertEquals("Help", activity.getTitleBar().getTitle());
		assertTrue(help.getText().toString().startsWith("Dashboard"));
	}
}
