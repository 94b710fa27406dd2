/*
 * A view that tells its HelpFragment to refresh whenever its size or the system UI visibility
 * changes. setFragment() must be called before either callback fires, because both callbacks use
 * the fragment field without a null check.
 */
package com.synotra.asipro.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.synotra.asipro.applist.HelpFragment;

public class MyView extends View implements View.OnSystemUiVisibilityChangeListener {
	
	HelpFragment fragment;

	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyView(Context context) {
		super(context);
	}

	@Override
	public void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
		fragment.update(null);
	}

	@Override
	public void onSystemUiVisibilityChange(int visibility) {
		fragment.onUiVisibilityChanged();
		fragment.update(null);
	}

	public void setFragment(HelpFragment fragment) {
		this.fragment = fragment;
	}

}
