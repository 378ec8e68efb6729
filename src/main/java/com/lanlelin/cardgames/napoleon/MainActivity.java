/*
 * Main menu activity that installs this app's factories when constructed, then gives the engine
 * base the uid read from the global resource factory.
 */
package com.lanlelin.cardgames.napoleon;

import android.os.Bundle;

import com.lanlelin.cardgames.engine.GlobalMainActivity;
import com.lanlelin.cardgames.engine.holders.Holders;
import com.lanlelin.cardgames.napoleon.resourcefactory.HolderUtils;

public class MainActivity extends GlobalMainActivity {
	public MainActivity() {
		HolderUtils.setFactories(this);
	}

	@Override
	protected String getUid() {
		// The factory reads this uid from the app's string resources.
		return Holders.GlobalFactoryResourcesInstance.getUid();
	}

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		if (isFirstRun)
		{
			
		}
	}
}
