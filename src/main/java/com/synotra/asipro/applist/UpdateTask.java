/*
 * Thread that runs an AppLoader built from the apps fragment, and carries a flag that another
 * thread can set to ask it to stop.
 */
package com.synotra.asipro.applist;

/**
 * Background work of the apps screen that can be told to stop through its flag. Built from the
 * fragment, it runs the loader that reads the installed apps.
 */
class UpdateTask extends Thread {
	/**
	 * Volatile, so a write from another thread is seen by the running thread without locking.
	 */
	volatile boolean stopped;

	UpdateTask(String name) {
		super(name);
	}

	UpdateTask(ApplicationManagerFragment fragment) {
		super(new AppLoader(fragment), "AppLoader");
	}
}
