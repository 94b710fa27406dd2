/*
 * Creates the SlidingMenu on first use, then clears and inflates a pane per call; unlike the
 * library, setSlidingActionBarEnabled does nothing.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Stand-in for the sliding-menu library's activity base, which is not part of this build: the
 * window holds a SlidingMenu, setContentView fills its content pane and setBehindContentView its
 * menu pane.
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	/** The SlidingMenu, made the window's content on first use. */
	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(this);
			super.setContentView(slidingMenu);
		}
		return slidingMenu;
	}

	private void inflateInto(ViewGroup pane, int layoutResId) {
		pane.removeAllViews();
		getLayoutInflater().inflate(layoutResId, pane, true);
	}

	/** Puts the layout in the content pane. */
	@Override
	public void setContentView(int layoutResId) {
		inflateInto(getSlidingMenu().getContent(), layoutResId);
	}

	/** Puts the layout in the menu pane. */
	public void setBehindContentView(int layoutResId) {
		inflateInto(getSlidingMenu().getMenu(), layoutResId);
	}

	/** Opens or closes the menu. */
	public void toggle() {
		getSlidingMenu().toggle();
	}

	/** Kept only: the action bar stays in place while the menu opens. */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
	}
}
