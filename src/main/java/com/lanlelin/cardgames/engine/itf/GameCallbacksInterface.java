/*
 * GlobalGameActivity implements these. The moveCardEnd calls and undoredo post the next
 * actionPerformed, winGame and gameOver end the game once, and the update calls only redraw the
 * field.
 */
package com.lanlelin.cardgames.engine.itf;

import java.util.List;

/**
 * What a game controller tells the game screen.
 */
public interface GameCallbacksInterface {
	void moveCardBegin(int from, int to);

	void moveCardEnd(int from, int to);

	/**
	 * The next step of the move chain comes after delayMs.
	 */
	void moveCardEnd(int from, int to, boolean animate, int delayMs);

	void updateCards(List<CardSlotInterface> slots);

	void updateTopCards(boolean all);

	/**
	 * command is "undo" or "redo".
	 */
	void updateButtonEnabled(String command, boolean enabled);

	void setTotalMoves(int moves);

	void setTotalTime(int seconds);

	void winGame();

	void gameOver();

	void initHolders();

	void undoredo();

	void backlightCards(int from, int to);
}
