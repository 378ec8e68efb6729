/*
 * Only NONE exists, and GameFieldView draws every holder's slots at its origin without reading
 * this.
 */
package com.lanlelin.cardgames.engine.view;

/**
 * How a holder fans its cards out; NONE piles them on its place.
 */
public enum HolderOrientationType {
	NONE
}
