/*
 * Per-app values the engine reads through Holders: the camera width and height fix the field
 * coordinate space that GameFieldView scales to its view, and getOrientation picks the game
 * screen's fixed orientation.
 */
package com.lanlelin.cardgames.engine.itf;

import com.lanlelin.cardgames.engine.utils.AppInfo;

import org.anddev.andengine.engine.options.EngineOptions;

public interface GlobalFactoryResourcesInterface {
	String getAppName();

	EngineOptions.ScreenOrientation getOrientation();

	String getUid();

	String getInterstialUid();

	String getPolicyUrl();

	AppInfo getAppInfo();

	int getCameraHeight();

	int getCameraWidth();
}
