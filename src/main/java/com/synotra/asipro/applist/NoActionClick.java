/*
 * onClick has an empty body, so a click on any view using this listener does nothing.
 */
package com.synotra.asipro.applist;

import android.view.View;

/**
 * Listener that keeps its fragment reference for the listener's lifetime.
 */
class NoActionClick implements View.OnClickListener {
	NoActionClick(ApplicationManagerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
	}

	final ApplicationManagerFragment fragment;
}
