/*
 * GlobalGameActivity calls setCallbacks first, then setGameFieldSize and setCardInitSize, then
 * newGame, or load followed by continueGame. After that it calls actionPerformed once per posted
 * step, save on each pause and closeGame on destroy; GameFieldView adds tryToMove and getHolders.
 */
package com.lanlelin.cardgames.engine.itf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * A game's rules, driven by the game screen.
 */
public interface GameControllerInterface {
	/**
	 * One step of the game's move chain.
	 */
	void actionPerformed();

	/**
	 * The view passes -1 as to when a drag ends outside every holder; false makes the card go
	 * back.
	 */
	boolean tryToMove(int from, int to);

	void setCallbacks(GameCallbacksInterface callbacks);

	void newGame(boolean random);

	void continueGame();

	/**
	 * "undo", "redo" or "help".
	 */
	void buttonClicked(String command);

	ByteBuffer save() throws IOException;

	void load(ByteBuffer buffer) throws IOException;

	void increaseTime();

	void setCardInitSize(int width, int height);

	void setGameFieldSize(int width, int height);

	float getCardCoef();

	ArrayList<HolderInterface> getHolders();

	void closeGame();
}
