/*
 * getValue, 1 to 4, is the number written for a suit in the saved-game bytes the tests build;
 * drawing uses ordinal instead.
 */
package com.lanlelin.cardgames.engine.view;

/**
 * A card's suit; hearts and diamonds are red.
 */
public enum Suit {
	HEARTS(1), DIAMONDS(2), CLUBS(3), SPADES(4);

	private final int value;

	Suit(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
