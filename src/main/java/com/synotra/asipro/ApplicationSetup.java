/*
 * When overrideLocale is set, every configuration change is rewritten to that locale, so a device
 * language change cannot replace the app's chosen language.
 */
package com.synotra.asipro;

import android.app.Application;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * This class handles Android-specific setup and configuration
 */
public class ApplicationSetup extends Application {

	private Locale overrideLocale = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Application#onConfigurationChanged(android.content.res.
	 * Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// With no override, the system configuration passes through unchanged.
		if (overrideLocale != null) {
			newConfig.locale = overrideLocale;
			Locale.setDefault(overrideLocale);
			getBaseContext().getResources().updateConfiguration(newConfig,
					getBaseContext().getResources().getDisplayMetrics());
		}
	}

}
