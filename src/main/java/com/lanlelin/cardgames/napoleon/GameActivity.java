/*
 * Game screen activity that fills the engine's shared holders with this app's factories and a new
 * Game controller.
 */
package com.lanlelin.cardgames.napoleon;

import android.os.Bundle;

import com.lanlelin.cardgames.engine.GlobalGameActivity;
import com.lanlelin.cardgames.engine.holders.Holders;
import com.lanlelin.cardgames.napoleon.game.Game;
import com.lanlelin.cardgames.napoleon.resourcefactory.HolderUtils;

public class GameActivity extends GlobalGameActivity {

	public GameActivity() {
		// Runs in the constructor, so the holders are filled before the base onCreate executes.
		HolderUtils.setFactories(this);
		Holders.GameController = new Game(this);
	}

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);

	}

}
