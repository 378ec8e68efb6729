/*
 * GlobalMainActivity wires its menu buttons to these classes, and GlobalLoadActivity opens
 * getNewActivityClass with the continue extra.
 */
package com.lanlelin.cardgames.engine.itf;

/**
 * The activity class the engine opens for each screen.
 */
public interface ActivityFactoryResourcesInterface {
	Class<?> getNewActivityClass();

	Class<?> getSettingsActivityClass();

	Class<?> getOtherGamesActivityClass();

	Class<?> getHelpGameActivityClass();

	Class<?> getLoadActivityClass();
}
