/*
 * Runs under Robolectric, which creates the application before each test, so the billing
 * configuration must already be registered in ExFactory when the first test reads it, before any
 * activity is built.
 */
package com.lanlelin.cardgames.napoleon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.lanlelin.cardgames.engine.HelpActivity;
import com.lanlelin.cardgames.engine.MoreAppsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tiny.lib.billing.IBillingConfiguration;
import tiny.lib.misc.ExFactory;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	@Test
	public void appStartRegistersBillingConfiguration() {
		// If nothing is registered, getImplObject gives null, and this call throws instead of
		// failing the assertion.
		assertEquals("YOUR_LICENSE_PUBLIC_KEY", ExFactory.getImplObject(IBillingConfiguration.class).getPublicKey());
	}

	@Test
	public void menuShowsAppNameAndOpensEachScreen() {
		// setup() runs create, start and resume, so any click listeners set in those callbacks are
		// in place.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Napoleon Square", ((TextView) main.findViewById(R.id.title)).getText().toString());
		// buttons and screens are parallel arrays: index i pairs a menu button with the activity
		// it must start.
		int[] buttons = { R.id.new_game, R.id.continue_game, R.id.settings, R.id.help, R.id.other_games };
		Class<?>[] screens = { GameActivity.class, LoadActivity.class, SettingsActivity.class, HelpActivity.class,
				MoreAppsActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			// getNextStartedActivity removes the oldest recorded intent, so each click must start
			// exactly one activity or later checks read the wrong one.
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		main.findViewById(R.id.privacy_policy).performClick();
		// The policy link is an implicit view intent, so it is checked by action and data rather
		// than by component class.
		Intent policy = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, policy.getAction());
		assertEquals(Uri.parse("https://example.com/privacy"), policy.getData());

		// No click follows, so MoreAppsActivity must start the store search itself while it is set
		// up.
		MoreAppsActivity more = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
		assertEquals("market://search?q=pub:lanlelin", shadowOf(more).getNextStartedActivity().getDataString());
	}
}
