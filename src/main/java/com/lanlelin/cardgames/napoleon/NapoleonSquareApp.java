/*
 * Application class that, in onCreate, registers a billing configuration object with ExFactory
 * under the IBillingConfiguration interface.
 */
package com.lanlelin.cardgames.napoleon;

import tiny.lib.billing.IBillingConfiguration;
import tiny.lib.misc.ExApplication;
import tiny.lib.misc.ExFactory;

public class NapoleonSquareApp extends ExApplication {
	/**
	 * Answers getSalt and getPublicKey with fixed values; getSalt returns the same SALT array
	 * instance on each call.
	 */
	private static class LicInfo implements IBillingConfiguration {
		private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

		@Override
		public byte[] getSalt()
		{
			return SALT;
		}

		@Override
		public String getPublicKey()
		{
			return "YOUR_LICENSE_PUBLIC_KEY";
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		ExFactory.putImplObject(IBillingConfiguration.class, new LicInfo());
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();
	}
}
