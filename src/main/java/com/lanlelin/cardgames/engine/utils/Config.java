/*
 * Reads string settings whose keys and defaults are given as string resource ids; the private
 * constructor leaves get as the only way to build one.
 */
package com.lanlelin.cardgames.engine.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import tiny.lib.misc.ExApplication;

/**
 * The app's settings, as the settings screen saves them in the default preferences.
 */
public class Config {
	private final Context ctx;

	private Config(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * Works before any activity is created: it reads through the running application.
	 */
	public static Config get() {
		return new Config(ExApplication.getInstance());
	}

	/**
	 * Looks the default preferences up on every call, so a change saved by the settings screen is
	 * seen at once; before any save, the defResId string is returned.
	 */
	public String getString(int keyResId, int defResId) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getString(ctx.getString(keyResId),
				ctx.getString(defResId));
	}
}
