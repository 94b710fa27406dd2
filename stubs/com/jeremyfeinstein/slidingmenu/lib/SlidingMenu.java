/*
 * Lays out a menu pane that is the view's width less the behind offset and a full-width content
 * pane over it. Opening only flips the menu's visibility and moves the content right by the menu
 * width in one step; unlike the library, there is no sliding animation, swipe or fade.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the sliding-menu library's view, which is not part of this build: a menu pane
 * behind a content pane. The menu pane is the view's width less the behind offset; while the menu
 * shows, the content pane is moved aside by that width and casts the shadow on its left edge.
 */
public class SlidingMenu extends ViewGroup {

	private final FrameLayout menuPane;
	private final FrameLayout contentPane;
	private Drawable shadow;
	private int shadowWidth;
	private int behindOffset;
	private float fadeDegree;
	private int touchModeAbove;
	private boolean menuShowing;

	public SlidingMenu(Context context) {
		super(context);
		menuPane = new FrameLayout(context);
		contentPane = new FrameLayout(context);
		menuPane.setVisibility(View.GONE);
		// The content comes first, so a lookup by id finds the screen's views before the menu's.
		addView(contentPane);
		addView(menuPane);
	}

	/** The pane that the activity's content view is put in. */
	public ViewGroup getContent() {
		return contentPane;
	}

	/** The pane behind the content that holds the menu. */
	public ViewGroup getMenu() {
		return menuPane;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	/** Shows the content: closes the menu. */
	public void showContent() {
		showMenu(false);
	}

	/** Opens the menu when it is closed, and closes it when it is open. */
	public void toggle() {
		showMenu(!menuShowing);
	}

	private void showMenu(boolean show) {
		menuShowing = show;
		menuPane.setVisibility(show ? View.VISIBLE : View.GONE);
		requestLayout();
		invalidate();
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	public void setBehindOffset(int offset) {
		behindOffset = offset;
		requestLayout();
	}

	/** Kept only: the menu here opens at once, without a fade. */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	/** Kept only: the menu here opens through the activity, not by a swipe. */
	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	private int menuWidth(int width) {
		// Clamped at zero: a width of 480 with an offset of 600 gives a menu 0 pixels wide.
		return Math.max(0, width - behindOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		menuPane.measure(MeasureSpec.makeMeasureSpec(menuWidth(width), MeasureSpec.EXACTLY), heightSpec);
		contentPane.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int menuWidth = menuWidth(width);
		menuPane.layout(0, 0, menuWidth, height);
		int left = menuShowing ? menuWidth : 0;
		contentPane.layout(left, 0, left + width, height);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (menuShowing && shadow != null) {
			int left = contentPane.getLeft();
			shadow.setBounds(left - shadowWidth, 0, left, getHeight());
			shadow.draw(canvas);
		}
	}
}
