package com.synotra.asipro.applist;

import android.view.View;

/**
 * Listener that keeps its fragment reference for the listener's lifetime.
 */
class ApplicationManagerFragment$2 implements View.OnClickListener {
	ApplicationManagerFragment$2(ApplicationManagerFragment applicationmanagerfragment) {
		fragment = applicationmanagerfragment;
	}

	@Override
	public void onClick(View v) {
	}

	final ApplicationManagerFragment fragment;
}
