/*
 * One shared generator behind a static helper.
 */
package com.lanlelin.cardgames.engine.utils;

public class Random {
	private static final java.util.Random random = new java.util.Random();

	/**
	 * A number from 0 to n - 1.
	 */
	public static int random(int n) {
		// n must be positive; nextInt throws IllegalArgumentException for zero or less.
		return random.nextInt(n);
	}
}
