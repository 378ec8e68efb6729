/*
 * Public mutable flags; GameFieldView starts a drag only when IsCanSelected is true.
 */
package com.lanlelin.cardgames.engine.view;

public class CardSlotSelectParams {
	public boolean IsCanClicked;
	public boolean IsCanSelected;
}
