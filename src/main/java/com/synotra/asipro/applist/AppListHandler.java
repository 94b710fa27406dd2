/*
 * Applies the results of background app-list work on the thread whose looper this Handler was
 * created on, so the adapter and the progress dialog are touched only there. AppLoader posts
 * message 2 with a new list. The handler merges and sorts it into the fragment's cache, restarts
 * the size and resource threads on that cache, and sends itself 0. Message 0 copies the cache into
 * the adapter and finally sends 1 to dismiss the dialog. All state lives in the fragment; the
 * handler keeps only the reference.
 */
package com.synotra.asipro.applist;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * Handler message codes: 0 copies the cache into the adapter and then dismisses progress, 1
 * dismisses progress, 2 installs a fresh app list and restarts the background threads, 3
 * optionally recopies and redraws, 4 redraws, 5 installs a list without restarting the threads.
 */
class AppListHandler extends Handler {
	AppListHandler(ApplicationManagerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case 1:
				// The null check makes message 1 harmless when no dialog is showing, and clearing
				// the field keeps a later 1 from dismissing the same dialog twice.
				if (fragment.progressDialog != null) {
					fragment.progressDialog.dismiss();
					fragment.progressDialog = null;
				}
				break;

			case 0:
				fragment.listAdapter.apps.clear();
				// The copy runs under the cache lock because the size and resource threads are
				// given the same cache object.
				synchronized (fragment.cache) {
					for (int j = 0; j < fragment.cache.apps.size(); j++) {
						fragment.listAdapter.apps.add(fragment.cache.apps.get(j));
					}

				}
				fragment.listAdapter.notifyDataSetChanged();
				// The progress dialog is dismissed only after the adapter holds the new list.
				sendEmptyMessage(1);
				break;

			case 2:
				// The previous threads are flagged to stop before the cache they were given is
				// replaced.
				if(fragment.sizeTask != null) {
					fragment.sizeTask.stopped = true;
				}
				if(fragment.updateTask != null) {
					fragment.updateTask.stopped = true;
				}
				// sortMode and defaultSortMode are read when the message arrives, so a change made
				// between lists takes effect on the next one.
				fragment.cache.merge((ArrayList) message.obj);
				fragment.cache.sort(fragment.sortMode, fragment.defaultSortMode);
				fragment.sizeTask = new SizeUpdateThread(fragment.getActivity(), fragment.cache, fragment.listHandler);
				fragment.sizeTask.start();
				// Swapped under the fragment's lock, as startUpdater does, so neither overwrites a
				// task that the other has just started.
				synchronized (fragment) {
					fragment.updateTask = new ResourceUpdateThread(fragment.getActivity(), fragment.cache, fragment.listHandler);
					fragment.updateTask.start();
				}
				fragment.listHandler.sendEmptyMessage(0);
				break;

			case 3:
				// arg1 equal to 1 refreshes the adapter's copy from the cache before redrawing.
				// Any other value only redraws the rows the adapter already holds.
				if (message.arg1 == 1) {
					fragment.listAdapter.apps.clear();
					synchronized (fragment.cache) {
						for (int j = 0; j < fragment.cache.apps.size(); j++) {
							fragment.listAdapter.apps.add(fragment.cache.apps.get(j));
						}

					}
				}
				fragment.listAdapter.notifyDataSetChanged();
				break;

			case 4:
				fragment.listAdapter.notifyDataSetChanged();
				break;

			// Unlike case 2, the running size and resource threads are left alone.
			case 5:
				fragment.cache.merge((ArrayList) message.obj);
				fragment.cache.sort(fragment.sortMode, fragment.defaultSortMode);
				fragment.listHandler.sendEmptyMessage(0);
				break;
		}
	}

	final ApplicationManagerFragment fragment;
}
