/*
 * Drives the real screens under Robolectric, opening games either directly or through the menu's
 * Continue button after writing a save file in the layout the controller reads. Touches are built
 * at a holder's centre in view pixels and sent to the field view. The main looper is advanced by
 * hand, so the timing of chained steps and clock ticks is under the test's control. Each test then
 * checks piles by holder key, the labels, the buttons' enabled state and the toasts shown.
 */
package com.lanlelin.cardgames.engine.view;

import static com.lanlelin.cardgames.engine.view.Card.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.widget.TextView;

import com.lanlelin.cardgames.engine.GlobalGameActivity;
import com.lanlelin.cardgames.engine.holders.Holders;
import com.lanlelin.cardgames.engine.itf.CardSlotInterface;
import com.lanlelin.cardgames.engine.itf.GameControllerInterface;
import com.lanlelin.cardgames.engine.itf.HolderInterface;
import com.lanlelin.cardgames.napoleon.GameActivity;
import com.lanlelin.cardgames.napoleon.LoadActivity;
import com.lanlelin.cardgames.napoleon.MainActivity;
import com.lanlelin.cardgames.napoleon.R;
import com.lanlelin.cardgames.napoleon.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays through GameActivity's screen: touches on the field view and button clicks.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
	private ActivityController<GameActivity> screen;
	private GameActivity activity;
	private GameFieldView field;
	private GameControllerInterface game;

	private void open(Intent intent) {
		screen = Robolectric.buildActivity(GameActivity.class, intent).setup();
		activity = screen.get();
		field = activity.findViewById(R.id.field);
		game = Holders.GameController;
	}

	/**
	 * Continues, from the menu's Continue screen, a saved game holding these cards: table[i] is
	 * holder i's pile, bottom first (0 stock, 1 waste, 2 to 13 columns, 14 to 21 foundations).
	 * Restart deals stock again, bottom first.
	 */
	private void openSaved(Card[][] table, Card... stock) throws Exception {
		ByteArrayOutputStream deal = new ByteArrayOutputStream();
		DataOutputStream dealOut = new DataOutputStream(deal);
		// The deal block holds an int 0 and the stock cards as suit and rank values, then holders
		// 1 to 21, each with a count of 0.
		dealOut.writeInt(0);
		dealOut.writeInt(stock.length);
		for (Card card : stock) {
			dealOut.writeInt(card.mColor.getValue());
			dealOut.writeInt(card.mValue.getValue());
		}
		for (int i = 1; i < 22; i++) {
			dealOut.writeInt(i);
			dealOut.writeInt(0);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The save holds an int 1, the deal block with its length, and each holder's key, count
		// and cards. It ends with every Card's hash and 2 minus how many of it lie on foundations,
		// for example 0 for an Ace on two foundations.
		out.writeInt(1);
		out.writeInt(deal.size());
		out.write(deal.toByteArray());
		// Indexed by hash, so every hash must be below 500; holders above 13 are the foundations.
		int[] onFoundations = new int[500];
		for (int i = 0; i < 22; i++) {
			Card[] pile = table[i] == null ? new Card[0] : table[i];
			out.writeInt(i);
			out.writeInt(pile.length);
			for (Card card : pile) {
				out.writeInt(card.mColor.getValue());
				out.writeInt(card.mValue.getValue());
				onFoundations[card.getHash()] += i > 13 ? 1 : 0;
			}
		}
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(Card.values().length);
		for (Card card : Card.values()) {
			out.writeInt(card.getHash());
			out.writeInt(2 - onFoundations[card.getHash()]);
		}
		out.writeInt(0);
		out.writeInt(0);
		Files.write(GlobalGameActivity.saveFile(RuntimeEnvironment.getApplication()).toPath(), bytes.toByteArray());
		continueFromMenu();
	}

	/**
	 * A table with one card in the stock and one on the waste, so no card is turned up by itself.
	 */
	private static Card[][] table() {
		Card[][] table = new Card[22][];
		table[0] = pile(CLUBS_NINE);
		table[1] = pile(DIAMONDS_FIVE);
		return table;
	}

	/**
	 * Ace to Queen of the King's suit, and the King too when withKing.
	 */
	private static Card[] suit(Card king, boolean withKing) {
		// Relies on Card.values() holding each suit's Ace to King in a row, so the King's ordinal
		// minus 12 is that suit's Ace.
		return java.util.Arrays.copyOfRange(Card.values(), king.ordinal() - 12, king.ordinal() + (withKing ? 1 : 0));
	}

	private void continueFromMenu() {
		// Goes through the real path: the menu's Continue click, then the load screen built from
		// the intent it started, then the game screen if the load screen started one.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.continue_game).performClick();
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		// The load screen finishes in either case; with no save no game opens and activity stays
		// null.
		assertTrue(load.isFinishing());
		Intent next = shadowOf(load).getNextStartedActivity();
		if (next != null) {
			open(next);
		}
	}

	private static Card[] pile(Card... cards) {
		return cards;
	}

	private List<Card> cards(int key) {
		List<Card> cards = new ArrayList<Card>();
		for (CardSlotInterface slot : game.getHolders().get(key).getCardSlots()) {
			if (slot.getCard() != null) {
				cards.add(slot.getCard());
			}
		}
		return cards;
	}

	private Card top(int key) {
		return game.getHolders().get(key).getTop().getCard();
	}

	private void idle(long ms) {
		// Moves the main looper's clock forward, running every step and tick due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void touch(int action, int key) {
		HolderInterface h = game.getHolders().get(key);
		// The same fit scale the view uses, for the 480 by 720 field the first test checks.
		float scale = Math.min(field.getWidth() / 480f, field.getHeight() / 720f);
		long now = SystemClock.uptimeMillis();
		field.dispatchTouchEvent(MotionEvent.obtain(now, now, action, (h.getX() + h.getWidth() / 2) * scale,
				(h.getY() + h.getHeight() / 2) * scale, 0));
	}

	private void tap(int key) {
		touch(MotionEvent.ACTION_DOWN, key);
		touch(MotionEvent.ACTION_UP, key);
		// Waits out the double-tap timeout so the detector fires a single tap.
		idle(400);
	}

	private void doubleTap(int key) {
		touch(MotionEvent.ACTION_DOWN, key);
		touch(MotionEvent.ACTION_UP, key);
		// The second tap follows within 50 ms, so the detector sees a double tap.
		idle(50);
		tap(key);
	}

	private void drag(int from, int to) {
		touch(MotionEvent.ACTION_DOWN, from);
		// The move to the target's centre lies beyond the touch slop, which starts the drag.
		touch(MotionEvent.ACTION_MOVE, to);
		touch(MotionEvent.ACTION_UP, to);
	}

	private void click(int buttonId) {
		activity.findViewById(buttonId).performClick();
		idle(100);
	}

	private String text(int viewId) {
		return ((TextView) activity.findViewById(viewId)).getText().toString();
	}

	@Test
	public void newGameShowsHoldersAndFullFaceDownStock() {
		open(null);
		assertEquals(22, game.getHolders().size());
		for (HolderInterface h : game.getHolders()) {
			assertTrue(h.getX() >= 0 && h.getX() + h.getWidth() <= 480 && h.getY() + h.getHeight() <= 720);
		}
		// Two decks, 2 × 4 suits × 13 ranks; index 0 is the base slot, so slots 1 to 104 are the
		// cards.
		assertEquals(104, cards(0).size());
		for (CardSlotInterface slot : game.getHolders().get(0).getCardSlots().subList(1, 105)) {
			assertTrue(slot.isHideCard());
		}
		assertTrue(field.getWidth() > 0);
	}

	@Test
	public void stockTapDealsFourToEachColumnThenTurnsUpAndSendsAces() {
		open(null);
		tap(0);
		// One tap deals only part of the cards at once; the rest come in later steps.
		int dealt = 104 - cards(0).size();
		assertTrue(dealt > 0 && dealt < 48);
		// Long enough for 48 steps posted 250 ms apart, plus a second.
		idle(48 * 250 + 1000);
		int aces = 0;
		for (int i = 14; i < 22; i++) {
			for (Card card : cards(i)) {
				assertEquals(Value.ACE, card.mValue);
				aces++;
			}
		}
		int inColumns = 0;
		for (int i = 1; i < 14; i++) {
			inColumns += i > 1 ? cards(i).size() : 0;
			assertNotEquals(Value.ACE, top(i) == null ? null : top(i).mValue);
		}
		assertFalse(cards(1).isEmpty());
		// No card is lost or duplicated: stock, waste, columns and foundations add up to 104.
		assertEquals(104, cards(0).size() + cards(1).size() + inColumns + aces);
		assertTrue(inColumns + aces >= 48);
		assertFalse(activity.findViewById(R.id.undo).isEnabled());
	}

	@Test
	public void stockTapTurnsACardAndEmptyStockTapPutsWasteBackUnlessMaximum() throws Exception {
		openSaved(table());
		tap(0);
		assertEquals(0, cards(0).size());
		assertEquals(CLUBS_NINE, top(1));
		tap(0);
		// The waste goes back face down, the card turned first on top, and is turned up again.
		assertEquals(List.of(CLUBS_NINE), cards(0));
		assertEquals(DIAMONDS_FIVE, top(1));

		// Sets complexity through the real settings screen, entry 1 being Maximum, before the next
		// game is opened.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListPreference complexity = (ListPreference) settings
				.findPreference(settings.getString(R.string.pref_complexity_key));
		assertEquals("Maximum", complexity.getEntries()[1]);
		complexity.setValue("1");
		Card[][] table = table();
		table[0] = null;
		table[1] = pile(DIAMONDS_FIVE, CLUBS_NINE);
		openSaved(table);
		// With that setting, tapping the empty stock leaves both waste cards where they are.
		tap(0);
		assertEquals(0, cards(0).size());
		assertEquals(2, cards(1).size());
	}

	@Test
	public void dragMovesATopCardOrPutsItBackAndHintShowsALegalMove() throws Exception {
		Card[][] table = table();
		table[2] = pile(HEARTS_SEVEN);
		table[3] = pile(HEARTS_EIGHT);
		table[4] = pile(SPADES_FIVE);
		openSaved(table);
		// A Five cannot start a foundation, so the drop is refused and the card returns.
		drag(4, 14);
		assertEquals(SPADES_FIVE, top(4));
		assertNull(top(14));
		drag(2, 3);
		// Three ticks pass, shown as 0:03 next to one counted move.
		idle(3000);
		assertEquals(List.of(HEARTS_EIGHT, HEARTS_SEVEN), cards(3));
		assertNull(top(2));
		assertEquals("Moves: 1", text(R.id.moves));
		assertEquals("Time: 0:03", text(R.id.time));

		// The hint highlights a legal pair; dragging along it moves the first holder's top card
		// onto the second.
		click(R.id.hint);
		int from = field.backlightFrom;
		int to = field.backlightTo;
		Card moved = top(from);
		drag(from, to);
		assertEquals(moved, top(to));
	}

	@Test
	public void doubleTapSendsATopCardToAFoundation() throws Exception {
		Card[][] table = table();
		table[2] = pile(HEARTS_TWO);
		table[14] = pile(HEARTS_ACE);
		openSaved(table);
		doubleTap(2);
		assertEquals(HEARTS_TWO, top(14));
		assertNull(top(2));
	}

	@Test
	public void automaticMovesRunToTheirEndAndUndoRedoTakeThemWithTheUserMove() throws Exception {
		Card[][] table = table();
		table[2] = pile(HEARTS_TWO, SPADES_ACE, SPADES_SEVEN);
		table[3] = pile(SPADES_EIGHT);
		table[14] = pile(HEARTS_ACE);
		table[15] = pile(HEARTS_ACE);
		openSaved(table);
		drag(2, 3);
		// Runs tasks one at a time, so the undo click below lands right after the Spade Ace
		// reaches holder 16.
		while (top(16) == null) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// The buttons wait for the automatic moves.
		click(R.id.undo);
		assertEquals(SPADES_SEVEN, top(3));
		assertEquals(SPADES_ACE, top(16));
		// After the Ace, the Two of hearts, whose Aces are both up.
		assertEquals(HEARTS_TWO, top(14));
		assertNull(top(2));

		// One undo takes back the user move together with every automatic move that followed it.
		click(R.id.undo);
		assertEquals(List.of(HEARTS_TWO, SPADES_ACE, SPADES_SEVEN), cards(2));
		assertEquals(List.of(HEARTS_ACE), cards(14));
		assertNull(top(16));
		assertTrue(activity.findViewById(R.id.redo).isEnabled());

		// Redo repeats all of them and leaves nothing further to redo.
		click(R.id.redo);
		assertEquals(SPADES_SEVEN, top(3));
		assertEquals(HEARTS_TWO, top(14));
		assertEquals(SPADES_ACE, top(16));
		assertFalse(activity.findViewById(R.id.redo).isEnabled());
		assertTrue(activity.findViewById(R.id.undo).isEnabled());
	}

	@Test
	public void winShowsItsMessageOnceAndDropsTheSave() throws Exception {
		Card[][] table = new Card[22][];
		table[2] = pile(HEARTS_KING);
		// Holder 14 holds Ace to Queen of Hearts and the seven other foundations hold full suits,
		// so the Hearts King on holder 2 is the last card.
		table[14] = suit(HEARTS_KING, false);
		Card[] kings = { HEARTS_KING, DIAMONDS_KING, DIAMONDS_KING, CLUBS_KING, CLUBS_KING, SPADES_KING, SPADES_KING };
		for (int i = 0; i < kings.length; i++) {
			table[15 + i] = suit(kings[i], true);
		}
		openSaved(table);
		doubleTap(2);
		assertEquals("You won!", ShadowToast.getTextOfLatestToast());
		// The hint after a win shows no second message.
		click(R.id.hint);
		assertEquals(1, ShadowToast.shownToastCount());
		// Pausing a won game deletes the save instead of writing it.
		screen.pause();
		assertFalse(GlobalGameActivity.saveFile(activity).exists());
	}

	@Test
	public void gameOverShowsItsMessageOnceAndStopsTheClock() throws Exception {
		Card[][] table = new Card[22][];
		// Twelve columns of one card each, with no stock or waste cards; the game reports no move
		// left as soon as it is loaded.
		Card[] tops = { HEARTS_THREE, HEARTS_FIVE, HEARTS_SEVEN, HEARTS_NINE, HEARTS_JACK, HEARTS_KING, SPADES_THREE,
				SPADES_FIVE, SPADES_SEVEN, SPADES_NINE, SPADES_JACK, SPADES_KING };
		for (int i = 0; i < tops.length; i++) {
			table[2 + i] = pile(tops[i]);
		}
		openSaved(table);
		assertEquals("Game over: no move is left.", ShadowToast.getTextOfLatestToast());
		click(R.id.hint);
		// Three more seconds pass, yet the time view stays empty and no second message appears.
		idle(3000);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("", text(R.id.time));
	}

	@Test
	public void newGameRestartAndLeavingTheScreen() {
		open(null);
		List<Card> deal = cards(0);
		tap(0);
		idle(20 * 250);
		// Restart deals the same stock again; New game then deals a different one and shows an
		// alert naming the interstitial id.
		click(R.id.restart);
		assertEquals(deal, cards(0));
		click(R.id.new_game);
		assertNotEquals(deal, cards(0));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.contains("YOUR_INTERSTITIAL_AD_UNIT_ID"));

		tap(0);
		// After destroy the controller is still called directly, and the stock then holds 103
		// cards.
		screen.pause().stop().destroy();
		game.actionPerformed();
		assertEquals(103, cards(0).size());
	}

	@Test
	public void restartedDealPlaysOnToTheFoundations() throws Exception {
		// Dealt from the top: the columns end with the Diamonds Three, Two and Ace, then Hearts.
		openSaved(table(), Card.values());
		// Restart replaces the saved table with a deal of that stock.
		click(R.id.restart);
		tap(0);
		idle(48 * 250 + 1000);
		// Holder 14 gets the Diamonds Ace by itself; the Two is then dragged from holder 3's top.
		assertEquals(DIAMONDS_ACE, top(14));
		drag(3, 14);
		assertEquals(DIAMONDS_TWO, top(14));
	}

	@Test
	public void continueRestoresThePlayedGame() {
		open(null);
		List<Card> deal = cards(0);
		tap(0);
		idle(48 * 250 + 1000);
		tap(0);
		tap(0);
		List<List<Card>> before = new ArrayList<List<Card>>();
		for (int i = 0; i < 22; i++) {
			before.add(cards(i));
		}
		String moves = text(R.id.moves);
		// Destroying goes through onPause, which writes the save read back below.
		screen.pause().stop().destroy();

		continueFromMenu();
		for (int i = 0; i < 22; i++) {
			assertEquals(before.get(i), cards(i));
		}
		assertEquals(moves, text(R.id.moves));
		int stock = cards(0).size();
		// The undo history survives the save: an undo puts cards back on the stock.
		click(R.id.undo);
		assertTrue(cards(0).size() > stock);
		// Restart after Continue still deals the first game's cards.
		click(R.id.restart);
		assertEquals(deal, cards(0));
	}

	@Test
	public void continueWithoutASaveOrWithABadOne() throws Exception {
		continueFromMenu();
		assertNull(activity);
		assertEquals("No saved game.", ShadowToast.getTextOfLatestToast());

		// Four bytes the controller cannot load: the screen shows the failure and starts a full
		// new game.
		Files.write(GlobalGameActivity.saveFile(RuntimeEnvironment.getApplication()).toPath(), new byte[] { 0, 0, 0, 2 });
		continueFromMenu();
		assertEquals("The saved game could not be read; a new game starts.", ShadowToast.getTextOfLatestToast());
		assertEquals(104, cards(0).size());
	}
}
