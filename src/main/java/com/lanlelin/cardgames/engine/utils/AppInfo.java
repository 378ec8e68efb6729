/*
 * GlobalMainActivity shows getAppName as its title and opens getPolicyUrl when the privacy button
 * is clicked.
 */
package com.lanlelin.cardgames.engine.utils;

/**
 * The app's identity, as the engine's screens show it.
 */
public abstract class AppInfo {
	public abstract String getAppName();

	public abstract String getPolicyUrl();
}
