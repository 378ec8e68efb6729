/*
 * Inflates the preferences xml a subclass names in addResourceSettings; the framework writes each
 * change to the default preferences itself, so there is no save code.
 */
package com.lanlelin.cardgames.engine;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen; its preferences are saved in the default preferences, where
 * utils.Config reads them.
 */
public class GlobalSettingsActivity extends PreferenceActivity {
	/**
	 * The app's preferences xml, set before onCreate.
	 */
	protected int addResourceSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(addResourceSettings);
	}
}
