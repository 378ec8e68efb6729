/*
 * Maps each engine screen role to the activity class this app uses. The game, settings and load
 * roles return this package's own activities, while help and more-apps reuse the engine's shared
 * activities.
 */
package com.lanlelin.cardgames.napoleon.resourcefactory;

import android.content.Context;

import com.lanlelin.cardgames.engine.HelpActivity;
import com.lanlelin.cardgames.engine.MoreAppsActivity;
import com.lanlelin.cardgames.engine.itf.ActivityFactoryResourcesInterface;
import com.lanlelin.cardgames.napoleon.GameActivity;
import com.lanlelin.cardgames.napoleon.LoadActivity;
import com.lanlelin.cardgames.napoleon.SettingsActivity;

public class ActivityFactoryResources implements ActivityFactoryResourcesInterface {
	private final Context ctx;

	/**
	 * The constructor is package-private, so only code in this package, such as HolderUtils, can
	 * create instances.
	 */
	ActivityFactoryResources(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public Class<?> getNewActivityClass() {
		return GameActivity.class;
	}

	@Override
	public Class<?> getSettingsActivityClass() {
		return SettingsActivity.class;
	}

	@Override
	public Class<?> getOtherGamesActivityClass() {
		return MoreAppsActivity.class;
	}

	@Override
	public Class<?> getHelpGameActivityClass() {
		return HelpActivity.class;
	}

	@Override
	public Class<?> getLoadActivityClass() {
		return LoadActivity.class;
	}
}
