/*
 * GameFieldView fills and labels only SLOT_CARD; the others get just an outline, with SLOT_EMPTY
 * and SLOT_NONE sharing the default colour.
 */
package com.lanlelin.cardgames.engine.view;

public enum CardSlotType {
	SLOT_CARD, SLOT_EMPTY, SLOT_DECK_EMPTY, SLOT_NONE, SLOT_A_CARDS
}
