/*
 * Holds one pointer's state for MultiTouchView: its last position, pressed flag, velocity tracker
 * and parallel history lists.
 */
package com.synotra.asipro.utils;

import android.view.VelocityTracker;

import java.util.ArrayList;

public class TouchPoint {
	int touchX;
	int touchY;
	boolean pressed;
	VelocityTracker velocityTracker;
	final ArrayList historyX = new ArrayList();
	final ArrayList historyY = new ArrayList();

}
