/*
 * Menu screen that needs Holders filled before it starts. It reads and clears a first-run flag,
 * shows the app name, and wires each button to the activity class the factory returns for it. It
 * also adds a privacy-policy link and an ad banner with the subclass's ad unit id.
 */
package com.lanlelin.cardgames.engine;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlelin.cardgames.engine.holders.Holders;
import com.lanlelin.cardgames.engine.itf.ActivityFactoryResourcesInterface;
import com.lanlelin.cardgames.engine.utils.AppInfo;

import ads.AdPlaceholder;

/**
 * The main menu. Each button opens the screen that the app's activity factory names.
 */
public abstract class GlobalMainActivity extends Activity {
	/**
	 * True only on the app's first start; set before the subclass's onCreate code runs.
	 */
	protected boolean isFirstRun;

	/**
	 * The banner's ad unit id.
	 */
	protected abstract String getUid();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag is read and cleared at once, so every later create sees false; apply writes it
		// in the background.
		SharedPreferences prefs = getSharedPreferences("engine", MODE_PRIVATE);
		isFirstRun = prefs.getBoolean("first_run", true);
		prefs.edit().putBoolean("first_run", false).apply();

		setContentView(R.layout.activity_main);
		// Captured by the policy button, which reads the address only when clicked.
		final AppInfo info = Holders.GlobalFactoryResourcesInstance.getAppInfo();
		((TextView) findViewById(R.id.title)).setText(info.getAppName());
		final ActivityFactoryResourcesInterface factory = Holders.ActivityFactoryResourcesInstance;
		opens(R.id.new_game, factory.getNewActivityClass());
		opens(R.id.continue_game, factory.getLoadActivityClass());
		opens(R.id.settings, factory.getSettingsActivityClass());
		opens(R.id.help, factory.getHelpGameActivityClass());
		opens(R.id.other_games, factory.getOtherGamesActivityClass());
		findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getPolicyUrl())));
			}
		});
		((ViewGroup) findViewById(R.id.banner)).addView(AdPlaceholder.banner(this, getUid()));
	}

	/**
	 * The class is fixed when the listener is set; each click starts it with an explicit intent.
	 */
	private void opens(int buttonId, final Class<?> activityClass) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GlobalMainActivity.this, activityClass));
			}
		});
	}
}
