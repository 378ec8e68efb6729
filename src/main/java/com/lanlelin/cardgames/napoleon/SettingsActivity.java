/*
 * Settings activity whose instance initializer installs the factories and names the extra
 * preference XML for the engine base.
 */
package com.lanlelin.cardgames.napoleon;

import com.lanlelin.cardgames.engine.GlobalSettingsActivity;
import com.lanlelin.cardgames.napoleon.resourcefactory.HolderUtils;

public class SettingsActivity extends GlobalSettingsActivity {

	{
		HolderUtils.setFactories(this);
		this.addResourceSettings = R.xml.addsettings;
	}

}
