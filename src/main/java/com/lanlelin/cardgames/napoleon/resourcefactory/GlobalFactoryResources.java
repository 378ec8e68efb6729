/*
 * Gives the engine app-wide settings. The app name, uid, interstitial uid and policy link are read
 * from this app's string resources through the stored Context, while orientation and camera size
 * are fixed. The object returns itself as the AppInfo.
 */
package com.lanlelin.cardgames.napoleon.resourcefactory;

import android.content.Context;

import com.lanlelin.cardgames.engine.itf.GlobalFactoryResourcesInterface;
import com.lanlelin.cardgames.engine.utils.AppInfo;
import com.lanlelin.cardgames.napoleon.R;

import org.anddev.andengine.engine.options.EngineOptions;

public class GlobalFactoryResources extends AppInfo implements GlobalFactoryResourcesInterface {
	private final Context ctx;
	/**
	 * A 480 by 720 camera is taller than it is wide, which matches the portrait orientation
	 * returned below.
	 */
	private final static int CAMERA_WIDTH = 480;
	private final static int CAMERA_HEIGHT = 720;
	
	public GlobalFactoryResources(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public String getAppName() {
		// Each string getter reads the resource anew on every call, using the Context held since
		// construction.
		return ctx.getResources().getString(R.string.app_fullname);
	}

	@Override
	public EngineOptions.ScreenOrientation getOrientation() {
		return EngineOptions.ScreenOrientation.PORTRAIT;
	}

	@Override
	public String getUid() {
		return ctx.getResources().getString(R.string.uid);
	}
	

	@Override
	public String getInterstialUid() {
		return ctx.getResources().getString(R.string.interstial_uid);
	}

	@Override
	public String getPolicyUrl() {
		return ctx.getResources().getString(R.string.policy_url);
	}

	@Override
	public AppInfo getAppInfo() {
		return this;
	}

	@Override
	public int getCameraHeight() {
		return CAMERA_HEIGHT;
	}

	@Override
	public int getCameraWidth() {
		return CAMERA_WIDTH;
	}

}
