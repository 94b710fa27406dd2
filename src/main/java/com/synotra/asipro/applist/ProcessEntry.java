/*
 * Plain holder that ToolsFragment.refresh fills once per process per sample. cpuTime and
 * previousCpuTime are in clock ticks.
 */
package com.synotra.asipro.applist;

import android.app.ActivityManager;
import android.graphics.drawable.Drawable;

/**
 * One running process of the tools screen, with the CPU time of this sample and of the previous
 * one.
 */
final class ProcessEntry {
	ActivityManager.RunningAppProcessInfo info;
	CharSequence label;
	Drawable icon;
	String memory;
	long cpuTime;
	long previousCpuTime;
}
