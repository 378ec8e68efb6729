/*
 * Loading screen activity whose constructor points the engine's shared holders at this app's
 * factories.
 */
package com.lanlelin.cardgames.napoleon;

import com.lanlelin.cardgames.engine.GlobalLoadActivity;
import com.lanlelin.cardgames.napoleon.resourcefactory.HolderUtils;

public class LoadActivity extends GlobalLoadActivity {
	public LoadActivity() {
		HolderUtils.setFactories(this);
	}

}
