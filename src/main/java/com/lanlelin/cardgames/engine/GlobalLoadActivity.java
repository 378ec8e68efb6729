/*
 * Checks only that the save file exists; a file that cannot be read is left to the game screen,
 * which then starts a new game. It finishes in every case, so it never stays on the back stack.
 */
package com.lanlelin.cardgames.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lanlelin.cardgames.engine.holders.Holders;

/**
 * Continue: opens the game screen on the saved game, if there is one.
 */
public class GlobalLoadActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (GlobalGameActivity.saveFile(this).exists()) {
			startActivity(new Intent(this, Holders.ActivityFactoryResourcesInstance.getNewActivityClass())
					.putExtra(GlobalGameActivity.EXTRA_CONTINUE, true));
		} else {
			Toast.makeText(this, R.string.no_saved_game, Toast.LENGTH_LONG).show();
		}
		finish();
	}
}
