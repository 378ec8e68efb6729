/*
 * GameFieldView hit-tests touches against the rectangle from getX, getY, getWidth and getHeight in
 * field units. It sends taps and drags to getTop, draws getCardSlots in list order and compares
 * getKey with the highlighted keys.
 */
package com.lanlelin.cardgames.engine.itf;

import com.lanlelin.cardgames.engine.view.HolderOrientationType;

import java.util.List;

/**
 * A pile of slots at a place of the game field.
 */
public interface HolderInterface {
	int getKey();

	boolean isCanMove();

	CardSlotInterface getTop();

	int getX();

	int getY();

	float getWidth();

	float getHeight();

	List<CardSlotInterface> getCardSlots();

	HolderOrientationType getOrientation();

	int[] getOffsetOrientation();
}
