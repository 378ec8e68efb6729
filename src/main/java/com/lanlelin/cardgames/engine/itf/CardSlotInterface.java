/*
 * GameFieldView reads a slot through these methods: type, hidden flag and card to draw it, and
 * isDraw to skip it. It checks isCanClick before forwarding a tap to onSingleClick or
 * onDoubleClick, and requires IsCanSelected, isCanMove and isCanMoveHolder together before a drag
 * may start.
 */
package com.lanlelin.cardgames.engine.itf;

import com.lanlelin.cardgames.engine.view.Card;
import com.lanlelin.cardgames.engine.view.CardSlotSelectParams;
import com.lanlelin.cardgames.engine.view.CardSlotType;

/**
 * One place in a holder: a card, or the holder's base slot.
 */
public interface CardSlotInterface {
	CardSlotType getType();

	boolean isHideCard();

	Card getCard();

	int getParentHolder();

	HolderInterface getParentHolderInstance();

	void setParent(HolderInterface holder);

	void setIndex(int index);

	int getIndex();

	float getWidth();

	float getHeight();

	boolean isCanMoveHolder();

	void onSingleClick();

	void onDoubleClick();

	CardSlotSelectParams getSelectParams();

	boolean isCanClick();

	boolean isCanMove();

	boolean isDraw();
}
