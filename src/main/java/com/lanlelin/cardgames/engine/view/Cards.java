/*
 * Lookup from a card's hash back to its Card constant, filled once when the class loads.
 */
package com.lanlelin.cardgames.engine.view;

import java.util.HashMap;
import java.util.Map;

public class Cards {
	/**
	 * Every Card by its hash.
	 */
	public static final Map<Integer, Card> cardsMap = new HashMap<Integer, Card>();

	static {
		for (Card card : Card.values()) {
			cardsMap.put(card.getHash(), card);
		}
	}

	/**
	 * One number per card, from its suit's value and its rank's value.
	 */
	public static int getHash(int color, int value) {
		// For example, color 3 and value 12 give 312; results stay distinct while value is below
		// 100.
		return color * 100 + value;
	}
}
