package com.jeremyfeinstein.slidingmenu.lib.a;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Stand-in for the sliding-menu library's activity base, which is not part of this build: the
 * window holds a SlidingMenu, setContentView fills its content pane and b(int) its menu pane.
 */
public class b extends FragmentActivity {

	private SlidingMenu slidingMenu;
	private final Bar bar = new Bar();

	/** The SlidingMenu, made the window's content on first use. */
	public SlidingMenu e() {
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
		inflateInto(e().getContent(), layoutResId);
	}

	/** Puts the layout in the menu pane. */
	public void b(int layoutResId) {
		inflateInto(e().getMenu(), layoutResId);
	}

	/** Opens or closes the menu. */
	public void f() {
		e().toggle();
	}

	/** Kept only: the action bar stays in place while the menu opens. */
	public void a(boolean slidingActionBarEnabled) {
	}

	/** The action bar, as the calls of the library's own action bar. */
	public Bar a() {
		return bar;
	}

	/** Hands the action bar calls on to the window's ActionBar. */
	public class Bar {

		/** Shows home as up. */
		public void a(boolean showHomeAsUp) {
			getActionBar().setDisplayHomeAsUpEnabled(showHomeAsUp);
		}

		/** Sets the icon. */
		public void a(int resId) {
			getActionBar().setIcon(resId);
		}

		/** Sets the background. */
		public void a(Drawable background) {
			getActionBar().setBackgroundDrawable(background);
		}

		/** Sets the stacked background. */
		public void b(Drawable background) {
			getActionBar().setStackedBackgroundDrawable(background);
		}

		/** Sets the title. */
		public void b(int resId) {
			getActionBar().setTitle(resId);
		}
	}
}
