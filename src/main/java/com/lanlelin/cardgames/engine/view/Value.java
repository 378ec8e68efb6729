/*
 * getValue comes from ordinal, so the constant order fixes each rank's number: KING, ordinal 12,
 * gives 13.
 */
package com.lanlelin.cardgames.engine.view;

/**
 * A card's rank, 1 for the Ace to 13 for the King.
 */
public enum Value {
	ACE, TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE, TEN, JACK, QUEEN, KING;

	public int getValue() {
		return ordinal() + 1;
	}
}
