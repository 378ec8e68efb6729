/*
 * Plain static fields with no setters or checks. The app assigns them before an engine screen
 * starts and every screen reads them directly, so there is one controller and one set of factories
 * per process, null until assigned.
 */
package com.lanlelin.cardgames.engine.holders;

import com.lanlelin.cardgames.engine.itf.ActivityFactoryResourcesInterface;
import com.lanlelin.cardgames.engine.itf.GameControllerInterface;
import com.lanlelin.cardgames.engine.itf.GlobalFactoryResourcesInterface;

/**
 * What the app hands to the engine's screens: its factories and its game controller.
 */
public class Holders {
	public static GameControllerInterface GameController;
	public static GlobalFactoryResourcesInterface GlobalFactoryResourcesInstance;
	public static ActivityFactoryResourcesInterface ActivityFactoryResourcesInstance;
}
