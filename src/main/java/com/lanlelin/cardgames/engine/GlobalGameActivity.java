/*
 * Binds the controller and resources from Holders to the field view, the buttons and the move and
 * time labels, and serializes the controller's work on the main-thread handler. A user action or a
 * moveCardEnd or undoredo callback calls nextStep, which posts the single step Runnable. step
 * calls actionPerformed, whose own moveCardEnd callback posts the next step, so the chain runs
 * until the controller stops asking. A second Runnable, tick, advances the game clock once a
 * second while the screen is resumed and the game is not finished. The game is written to saveFile
 * on every pause, deleted instead once won, and read back on create when EXTRA_CONTINUE is set.
 */
package com.lanlelin.cardgames.engine;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelin.cardgames.engine.holders.Holders;
import com.lanlelin.cardgames.engine.itf.CardSlotInterface;
import com.lanlelin.cardgames.engine.itf.GameCallbacksInterface;
import com.lanlelin.cardgames.engine.itf.GameControllerInterface;
import com.lanlelin.cardgames.engine.itf.GlobalFactoryResourcesInterface;
import com.lanlelin.cardgames.engine.view.GameFieldView;

import org.anddev.andengine.engine.options.EngineOptions;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;

import ads.AdPlaceholder;

/**
 * The game screen: shows Holders.GameController's field and drives its move chain, one
 * actionPerformed step at a time on the main thread.
 */
public class GlobalGameActivity extends Activity implements GameCallbacksInterface {
	/**
	 * Intent extra: start on the saved game instead of a new one.
	 */
	public static final String EXTRA_CONTINUE = "continue";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private GlobalFactoryResourcesInterface resources;
	private GameControllerInterface controller;
	private GameFieldView field;
	private View undo;
	private View redo;
	private TextView moves;
	private TextView time;
	/**
	 * True from the post in nextStep until step starts, so at most one step is ever queued.
	 */
	private boolean stepPending;
	/**
	 * True between onResume and onPause; startTimer checks it so the clock never runs while the
	 * screen is hidden.
	 */
	private boolean resumed;
	/**
	 * Set once per game by endGame; it keeps the timer off and stops the end message from showing
	 * twice.
	 */
	private boolean finished;
	/**
	 * Makes onPause delete the save instead of writing it.
	 */
	private boolean won;

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			// Cleared before actionPerformed because a moveCardEnd raised inside that call must be
			// able to post the next step. nextStep refuses while the flag is still set, so
			// clearing it afterwards would stall the chain.
			stepPending = false;
			controller.actionPerformed();
			field.invalidate();
		}
	};

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			controller.increaseTime();
			// Reposts itself, so the clock keeps counting until the tick is removed.
			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * One fixed file in the app's private files directory; GlobalLoadActivity checks the same
	 * file.
	 */
	public static File saveFile(Context ctx) {
		return new File(ctx.getFilesDir(), "saved_game");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = Holders.GlobalFactoryResourcesInstance;
		setRequestedOrientation(resources.getOrientation() == EngineOptions.ScreenOrientation.PORTRAIT
				? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_game);
		undo = findViewById(R.id.undo);
		redo = findViewById(R.id.redo);
		moves = findViewById(R.id.moves);
		time = findViewById(R.id.time);
		field = findViewById(R.id.field);

		// Callbacks are registered before the game is started or loaded below, so the calls those
		// make reach this screen.
		controller = Holders.GameController;
		controller.setCallbacks(this);
		controller.setGameFieldSize(resources.getCameraWidth(), resources.getCameraHeight());
		controller.setCardInitSize(70, 100);
		// A tap or drop that the controller took starts the move chain at once.
		field.setGame(controller, resources.getCameraWidth(), resources.getCameraHeight(), new Runnable() {
			@Override
			public void run() {
				nextStep(0);
			}
		});

		findViewById(R.id.new_game).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restart passes false and deals the same cards again; only New game draws a fresh
				// deal and shows the interstitial.
				startGame(true);
				AdPlaceholder.showInterstitial(GlobalGameActivity.this, resources.getInterstialUid());
			}
		});
		findViewById(R.id.restart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startGame(false);
			}
		});
		button(undo, "undo");
		button(redo, "redo");
		button(findViewById(R.id.hint), "help");

		// On success continueGame replaces startGame, and onResume, which follows onCreate, starts
		// the clock. An IOException while reading or loading shows a message and falls through to
		// a new game.
		if (getIntent().getBooleanExtra(EXTRA_CONTINUE, false)) {
			try {
				controller.load(ByteBuffer.wrap(Files.readAllBytes(saveFile(this).toPath())));
				controller.continueGame();
				return;
			} catch (IOException e) {
				Toast.makeText(this, R.string.load_failed, Toast.LENGTH_LONG).show();
			}
		}
		startGame(true);
	}

	private void button(View button, final String command) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.buttonClicked(command);
				field.invalidate();
			}
		});
	}

	/**
	 * A new deal, or the same deal again; a step of the old game still pending is dropped.
	 */
	private void startGame(boolean random) {
		handler.removeCallbacks(step);
		stepPending = false;
		// Reset before newGame, so a winGame or gameOver reported by the new deal still goes
		// through endGame.
		finished = false;
		won = false;
		controller.newGame(random);
		setTotalTime(0);
		// Runs only if the screen is resumed; otherwise onResume starts the clock.
		startTimer();
		field.invalidate();
	}

	/**
	 * Posts the next step of the move chain, unless one is pending already.
	 */
	private void nextStep(int delayMs) {
		// A request while a step is queued is dropped, not delayed: with a step due in 250 ms,
		// nextStep(0) leaves it at 250 ms.
		if (!stepPending) {
			stepPending = true;
			handler.postDelayed(step, delayMs);
		}
	}

	private void startTimer() {
		// Removing first keeps a second call from leaving two ticks running, which would count two
		// seconds per second.
		handler.removeCallbacks(tick);
		if (resumed && !finished) {
			handler.postDelayed(tick, 1000);
		}
	}

	private void endGame(int messageId) {
		// Only the first winGame or gameOver of a game shows its message and stops the clock.
		if (!finished) {
			finished = true;
			handler.removeCallbacks(tick);
			Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		startTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		handler.removeCallbacks(tick);
		// A won game leaves no save, so Continue then reports none.
		if (won) {
			saveFile(this).delete();
			return;
		}
		try {
			Files.write(saveFile(this).toPath(), controller.save().array());
		} catch (IOException e) {
			Log.w("GlobalGameActivity", "the game was not saved", e);
		}
	}

	@Override
	protected void onDestroy() {
		// Pending steps and ticks are removed first, so none of them calls the controller after
		// closeGame.
		handler.removeCallbacksAndMessages(null);
		controller.closeGame();
		super.onDestroy();
	}

	@Override
	public void moveCardBegin(int from, int to) {
		field.backlight(-1, -1);
	}

	@Override
	public void moveCardEnd(int from, int to) {
		moveCardEnd(from, to, false, 0);
	}

	/**
	 * animate is ignored; the field is redrawn and the next step is posted after delayMs, which
	 * keeps the chain going.
	 */
	@Override
	public void moveCardEnd(int from, int to, boolean animate, int delayMs) {
		field.invalidate();
		nextStep(delayMs);
	}

	/**
	 * The slot list here and the all flag below are ignored; every update redraws the whole field.
	 */
	@Override
	public void updateCards(List<CardSlotInterface> slots) {
		field.invalidate();
	}

	@Override
	public void updateTopCards(boolean all) {
		field.invalidate();
	}

	@Override
	public void updateButtonEnabled(String command, boolean enabled) {
		("undo".equals(command) ? undo : redo).setEnabled(enabled);
	}

	@Override
	public void setTotalMoves(int count) {
		moves.setText(getString(R.string.moves, count));
	}

	/**
	 * For example, 185 seconds passes 3 and 5 to the time string.
	 */
	@Override
	public void setTotalTime(int seconds) {
		time.setText(getString(R.string.time, seconds / 60, seconds % 60));
	}

	@Override
	public void winGame() {
		// Set before endGame so the next onPause deletes the save.
		won = true;
		endGame(R.string.win);
	}

	@Override
	public void gameOver() {
		endGame(R.string.game_over);
	}

	@Override
	public void initHolders() {
		field.invalidate();
	}

	/**
	 * After an undo or redo the controller gets its next step at once.
	 */
	@Override
	public void undoredo() {
		nextStep(0);
	}

	@Override
	public void backlightCards(int from, int to) {
		field.backlight(from, to);
	}
}
