/*
 * Runs a two-copy patience game on 22 holders: holder 0 is the face-down stock, 1 the face-up
 * waste, 2–13 twelve columns and 14–21 eight foundations, each holder keeping a base slot at index
 * 0 beneath its cards. newGame lays out the holders and shuffles or replays the recorded deal. The
 * first stock click then starts dealing, and each actionPerformed call deals one card until every
 * column holds four. Player moves come in through tryToMove and slot clicks, are validated by
 * check and logged as {from, to, auto} triples on undoStack. actionPerformed makes at most one
 * automatic move per call, cardsRest counts the copies of each card not yet on a foundation, and
 * updateStates recomputes buttons, win and game over after every change.
 */
package com.lanlelin.cardgames.napoleon.game;

import android.content.Context;

import com.lanlelin.cardgames.engine.itf.CardSlotInterface;
import com.lanlelin.cardgames.engine.itf.GameCallbacksInterface;
import com.lanlelin.cardgames.engine.itf.GameControllerInterface;
import com.lanlelin.cardgames.engine.itf.HolderInterface;
import com.lanlelin.cardgames.engine.utils.Config;
import com.lanlelin.cardgames.engine.utils.Random;
import com.lanlelin.cardgames.engine.view.Card;
import com.lanlelin.cardgames.engine.view.CardSlotSelectParams;
import com.lanlelin.cardgames.engine.view.CardSlotType;
import com.lanlelin.cardgames.engine.view.Cards;
import com.lanlelin.cardgames.engine.view.HolderOrientationType;
import com.lanlelin.cardgames.engine.view.Value;
import com.lanlelin.cardgames.napoleon.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Sizes and callbacks must reach this controller first, through setCardInitSize, setGameFieldSize
 * and setCallbacks, because newGame and load lay out holders and call back at once.
 */
public class Game implements GameControllerInterface
{
	/**
	 * Static, so one value is shared by every Game instance and every slot class. setCardInitSize
	 * writes it and allocate reads it for layout, so it must be set before newGame or load.
	 */
	private static float cardWidth;
	private static float cardHeight;
	private final Context ctx;
	
	/**
	 * One pile of slots, kept in stack order with index 0 as the base slot added in allocate.
	 * Sizes here count that base, so a column with four cards has getSize() 5.
	 */
	class innerholder implements HolderInterface
	{
		private Stack<CardSlotInterface> stack = new Stack<CardSlotInterface>();
		final int key;
		private int x;
		private int y;
		private float width;
		private float height;
		private boolean canMove;
		private int[] offsets;
		private HolderOrientationType orientation = HolderOrientationType.NONE;
		private boolean isDrawAllStack;
		private final Game game;

		public innerholder(Game game, int key)
		{
			this.key = key;
			this.game = game;
			offsets = new int[2];
			offsets[0] = 18;
			offsets[1] = 25;
		}

		/**
		 * Each slot learns its holder and its stack position; getSelectParams compares that index
		 * with getSize() - 1 to tell whether the slot is on top.
		 */
		public void addSlot(CardSlotInterface csi)
		{
			csi.setParent(this);
			csi.setIndex(stack.size());
			stack.push(csi);
		}

		private void setRect(int x, int y, float width, float height)
		{
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}

		private void setCanMove(boolean canMove)
		{
			this.canMove = canMove;
		}

		public int getY()
		{
			return y;
		}

		public int getX()
		{
			return x;
		}

		public float getWidth()
		{
			return width;
		}

		public float getHeight()
		{
			return height;
		}

		public CardSlotInterface getTop()
		{
			return stack.peek();
		}

		public int getKey()
		{
			return key;
		}

		public boolean isCanMove()
		{
			return canMove;
		}

		/**
		 * Returns the live stack rather than a copy, so callers see later pushes and pops.
		 */
		public List<CardSlotInterface> getCardSlots()
		{
			return stack;
		}

		private Game getGame()
		{
			return game;
		}

		/**
		 * Pops without checking; callers must leave the base slot in place, since getTop and the
		 * slot-type tests rely on it.
		 */
		private CardSlotInterface removeTop()
		{
			return stack.pop();
		}

		private int getSize()
		{
			return stack.size();
		}

		public void setOrientation(HolderOrientationType type)
		{
			orientation = type;
		}

		public HolderOrientationType getOrientation()
		{
			return orientation;
		}

		@Override
		public int[] getOffsetOrientation()
		{
			return offsets;
		}
	}

	/**
	 * A real card. isHide marks it face down, and the Game reference lets the click handlers reach
	 * the holders, undoStack and cardsRest.
	 */
	private static class cardslot implements CardSlotInterface
	{
		private boolean isHide = false;
		HolderInterface parent;
		final Card card;
		private final Game game;
		private int index;
		private final CardSlotSelectParams cssp;

		public cardslot(Card card, Game game)
		{
			this.card = card;
			this.game = game;
			cssp = new CardSlotSelectParams();
		}

		public boolean isHideCard()
		{
			return isHide;
		}

		public CardSlotType getType()
		{
			return CardSlotType.SLOT_CARD;
		}

		public int getParentHolder()
		{
			return parent.getKey();
		}

		private void setVisible(boolean val)
		{
			isHide = !val;
		}

		public Card getCard()
		{
			return card;
		}

		public void setParent(HolderInterface h)
		{
			parent = h;
		}

		public float getWidth()
		{
			return cardWidth;
		}

		public float getHeight()
		{
			return cardHeight;
		}

		public boolean isCanMoveHolder()
		{
			return parent.isCanMove();
		}

		/**
		 * Only the stock's top card reacts. The first click after newGame starts the deal instead
		 * of drawing, and clicks during the deal are ignored. After that, a click turns the top
		 * card face up, moves it to the waste and records {0, 1, 0}, which buttonClicked treats as
		 * a single draw.
		 */
		public void onSingleClick()
		{
			if (parent.getKey() != 0)
			{
				return;
			}

			if (game.isNeedNewGame)
			{
				// lastHolderIndex is the next column to receive a dealt card; actionPerformed
				// advances it through 2..13 and wraps back to 2.
				game.newGameStarted = true;
				game.lastHolderIndex = 2;
				game.isNeedNewGame = false;
				game.actionPerformed();
				return;
			}
			if (game.newGameStarted)
			{
				return;
			}
			innerholder holder0 = game.holders.get(0);
			innerholder holder1 = game.holders.get(1);
			CardSlotInterface slot = holder0.getTop();
			if (slot instanceof cardslot)
			{
				((cardslot) slot).setVisible(true);
				game.callbacks.moveCardBegin(holder0.getKey(), holder1.getKey());
				holder1.addSlot(holder0.removeTop());
				game.callbacks.moveCardEnd(holder0.getKey(), holder1.getKey());
				game.undoStack.push(new int[] { 0, 1, 0 });
				game.updateStates();
			}
		}

		/**
		 * Acts on the top card of the clicked card's holder, whichever card was clicked, for the
		 * waste and columns (keys 1–13). The card goes to the first foundation, scanning 14 to 21,
		 * whose top card has the same mColor and a value one lower, e.g. a 7 onto a 6. Empty
		 * foundations show a specslotcard, so aces are not placed this way; cardsRest drops by one
		 * as the copy leaves play.
		 */
		public void onDoubleClick()
		{
			int key = parent.getKey();
			innerholder parent = (innerholder) this.parent;
			if (key <= 0 || key >= 14)
			{
				return;
			}

			CardSlotInterface slot = this.parent.getTop();
			if (!(slot instanceof cardslot))
			{
				return;
			}
			Card card = slot.getCard();

			for (int i = 14; i < 22; i++)
			{
				innerholder holder = game.holders.get(i);
				CardSlotInterface top = holder.getTop();
				if (top instanceof cardslot)
				{
					Card mc = top.getCard();
					if (mc.mColor == card.mColor && mc.mValue.getValue() - card.mValue.getValue() == -1)
					{
						game.callbacks.moveCardBegin(key, i);
						holder.addSlot(parent.removeTop());
						int[] move = { key, i, 0 };
						game.undoStack.push(move);
						Integer hash = card.getHash();
						int rest = game.cardsRest.get(hash) - 1;
						game.cardsRest.put(hash, rest);
						game.callbacks.moveCardEnd(key, i);
						game.updateStates();
						return;
					}
				}
			}
		}

		public HolderInterface getParentHolderInstance()
		{
			return parent;
		}

		public void setIndex(int index)
		{
			this.index = index;
		}

		public int getIndex()
		{
			return index;
		}

		/**
		 * Only the top card of its holder is selectable. Once a slot has been on top, IsCanClicked
		 * stays true, because the else branch clears only IsCanSelected.
		 */
		@Override
		public CardSlotSelectParams getSelectParams()
		{
			innerholder parent = (innerholder) this.parent;
			if (index == parent.getSize() - 1)
			{
				cssp.IsCanClicked = true;
				cssp.IsCanSelected = true;
			} else
			{
				cssp.IsCanSelected = false;
			}
			return cssp;
		}

		@Override
		public boolean isCanClick()
		{
			return true;
		}

		@Override
		public boolean isCanMove()
		{
			return true;
		}

		@Override
		public boolean isDraw()
		{
			return true;
		}

	}

	/**
	 * Base slot of columns 2–13; check lets any card move onto it, so an emptied column accepts
	 * any card.
	 */
	private static class emptyslot implements CardSlotInterface
	{
		HolderInterface parent;
		private int index;
		private final CardSlotSelectParams cssp;

		public emptyslot()
		{
			cssp = new CardSlotSelectParams();
			cssp.IsCanClicked = false;
			cssp.IsCanSelected = false;
		}

		public CardSlotType getType()
		{
			return CardSlotType.SLOT_EMPTY;
		}

		public int getParentHolder()
		{
			return parent.getKey();
		}

		public void setParent(HolderInterface arg0)
		{
			parent = arg0;
		}

		public void onSingleClick()
		{

		}

		public void onDoubleClick()
		{

		}

		public float getWidth()
		{
			return cardWidth;
		}

		public float getHeight()
		{
			return cardHeight;
		}

		public boolean isCanMoveHolder()
		{
			return parent.isCanMove();
		}

		public HolderInterface getParentHolderInstance()
		{
			return parent;
		}

		public void setIndex(int index)
		{
			this.index = index;
		}

		public int getIndex()
		{
			return index;
		}

		@Override
		public CardSlotSelectParams getSelectParams()
		{
			return cssp;
		}

		@Override
		public Card getCard()
		{
			return null;
		}

		@Override
		public boolean isCanClick()
		{
			return false;
		}

		@Override
		public boolean isCanMove()
		{
			return false;
		}

		@Override
		public boolean isDraw()
		{
			return true;
		}

		@Override
		public boolean isHideCard()
		{
			return false;
		}
	}

	/**
	 * Base slot of the stock; it stays clickable so that tapping the empty stock recycles the
	 * waste.
	 */
	private static class deckempty implements CardSlotInterface
	{
		HolderInterface parent;
		private int index;
		private final CardSlotSelectParams cssp;

		public deckempty()
		{
			cssp = new CardSlotSelectParams();
			cssp.IsCanClicked = true;
			cssp.IsCanSelected = false; // Card's border while selection
		}

		public CardSlotType getType()
		{
			return CardSlotType.SLOT_DECK_EMPTY;
		}

		public int getParentHolder()
		{
			return parent.getKey();
		}

		public void setParent(HolderInterface arg0)
		{
			parent = arg0;
		}

		/**
		 * Unless max complexity is set, pops every waste card and pushes it face down onto the
		 * stock. Popping reverses the order, so the card drawn first comes back on top and later
		 * draws repeat the same sequence. The recycle is logged as {1, 0, 0}, and the engine is
		 * told to redraw the stock.
		 */
		public void onSingleClick()
		{
			Game game = ((innerholder) parent).getGame();
			if (game.isMaxComplexity)return;
			innerholder holder0 = game.holders.get(0);
			innerholder holder1 = game.holders.get(1);
			while (holder1.getSize() > 1)
			{
				CardSlotInterface csi = holder1.removeTop();
				if (csi instanceof cardslot)
				{
					((cardslot) csi).setVisible(false);
					holder0.addSlot(csi);
				}
			}
			game.undoStack.push(new int[] { 1, 0, 0 });
			game.updateStates();
			game.callbacks.updateCards(holder0.stack);
			game.callbacks.updateTopCards(true);
		}

		public void onDoubleClick()
		{

		}

		public float getWidth()
		{
			return cardWidth;
		}

		public float getHeight()
		{
			return cardHeight;
		}

		public boolean isCanMoveHolder()
		{
			return parent.isCanMove();
		}

		public HolderInterface getParentHolderInstance()
		{
			return parent;
		}

		public void setIndex(int index)
		{
			this.index = index;
		}

		public int getIndex()
		{
			return index;
		}

		@Override
		public CardSlotSelectParams getSelectParams()
		{
			return cssp;
		}

		@Override
		public Card getCard()
		{
			return null;
		}

		@Override
		public boolean isCanClick()
		{
			return true;
		}

		@Override
		public boolean isCanMove()
		{
			return false;
		}

		@Override
		public boolean isDraw()
		{
			return true;
		}

		@Override
		public boolean isHideCard()
		{
			return false;
		}
	}

	/**
	 * Base slot of the waste: it is not drawn and not clickable, and check refuses moves onto it
	 * because it is neither an emptyslot nor a cardslot.
	 */
	private static class noneslot implements CardSlotInterface
	{
		HolderInterface parent;
		private int index;
		private final CardSlotSelectParams cssp;

		public noneslot()
		{
			cssp = new CardSlotSelectParams();
			cssp.IsCanClicked = false;
			cssp.IsCanSelected = false;
		}

		public CardSlotType getType()
		{
			return CardSlotType.SLOT_NONE;
		}

		public int getParentHolder()
		{
			return parent.getKey();
		}

		public void setParent(HolderInterface arg0)
		{
			parent = arg0;
		}

		public void onSingleClick()
		{

		}

		public void onDoubleClick()
		{

		}

		public float getWidth()
		{
			return cardWidth;
		}

		public float getHeight()
		{
			return cardHeight;
		}

		public boolean isCanMoveHolder()
		{
			return false;
		}

		public HolderInterface getParentHolderInstance()
		{
			return parent;
		}

		public void setIndex(int index)
		{
			this.index = index;
		}

		public int getIndex()
		{
			return index;
		}

		@Override
		public CardSlotSelectParams getSelectParams()
		{
			return cssp;
		}

		@Override
		public Card getCard()
		{
			return null;
		}

		@Override
		public boolean isCanClick()
		{
			return false;
		}

		@Override
		public boolean isCanMove()
		{
			return false;
		}

		@Override
		public boolean isDraw()
		{
			return false;
		}

		@Override
		public boolean isHideCard()
		{
			return false;
		}
	}

	/**
	 * Base slot of each foundation, typed SLOT_A_CARDS. check accepts only an ace onto it, and
	 * actionPerformed looks for it to find an empty foundation.
	 */
	private static class specslotcard implements CardSlotInterface
	{
		HolderInterface parent;
		private final Game game;
		private boolean canMoveHolder;
		private final CardSlotType cst;
		private int index;
		private final CardSlotSelectParams cssp;

		public specslotcard(Game game, CardSlotType cst)
		{
			this.game = game;
			this.cst = cst;
			cssp = new CardSlotSelectParams();
			cssp.IsCanClicked = true;
			cssp.IsCanSelected = false;
		}

		public CardSlotType getType()
		{
			return cst;
		}

		public int getParentHolder()
		{
			return parent.getKey();
		}

		public void setParent(HolderInterface arg0)
		{
			parent = arg0;
		}

		public void onSingleClick()
		{
			// Do nothing
		}

		public void onDoubleClick()
		{

		}

		public float getWidth()
		{
			return cardWidth;
		}

		public float getHeight()
		{
			return cardHeight;
		}

		public boolean isCanMoveHolder()
		{
			return parent.isCanMove();
		}

		public HolderInterface getParentHolderInstance()
		{
			return parent;
		}

		public void setIndex(int index)
		{
			this.index = index;
		}

		public int getIndex()
		{
			return index;
		}

		@Override
		public CardSlotSelectParams getSelectParams()
		{
			return cssp;
		}

		@Override
		public Card getCard()
		{
			return null;
		}

		@Override
		public boolean isCanClick()
		{
			return true;
		}

		@Override
		public boolean isCanMove()
		{
			return false;
		}

		@Override
		public boolean isDraw()
		{
			return true;
		}

		@Override
		public boolean isHideCard()
		{
			return false;
		}
	}

	/**
	 * Used without null checks almost everywhere, so setCallbacks must run before newGame,
	 * continueGame or any click.
	 */
	private GameCallbacksInterface callbacks;
	/**
	 * True from the end of the deal until actionPerformed finds no automatic move. While it is
	 * set, the automatic draws and ace moves are not recorded for undo.
	 */
	private boolean enteredNewGame;

	private ArrayList<innerholder> holders = null;
	/**
	 * Entries are {from, to, auto}, with from and to as holder keys. {0, 1} means one draw and {1,
	 * 0} a waste recycle, and auto = 1 marks a move made by actionPerformed, which makes undo and
	 * redo continue to the next entry.
	 */
	private Stack<int[]> undoStack = new Stack<int[]>();
	private Stack<int[]> redoStack = new Stack<int[]>();
	/**
	 * Set when the last undone (or redone) entry was automatic; the next actionPerformed then
	 * repeats the command, so one user undo rolls back a whole chain of automatic moves.
	 */
	private boolean enterUndo = false;
	private boolean enterRedo = false;
	/**
	 * Tell actionPerformed that the change came from undo or redo, so it keeps redoStack instead
	 * of clearing it.
	 */
	private boolean undoClicked = false;
	private boolean redoClicked = false;
	private boolean newGameStarted = false;
	private int lastHolderIndex;
	/**
	 * For each Card hash, how many of its two copies are not yet on a foundation. It is 2 after a
	 * deal, lowered by every move onto a foundation and raised by an undo off one.
	 */
	private HashMap<Integer, Integer> cardsRest = new HashMap<Integer, Integer>();

	// Deal the cards on the first click on the deck
	private boolean isNeedNewGame = false;
	/**
	 * Set while actionPerformed is making automatic moves and cleared when it finds none, so
	 * buttonClicked ignores undo, redo and help in between.
	 */
	private boolean disableButtonClick = false;

	/**
	 * When set, the waste cannot be recycled, and a non-empty waste no longer keeps updateStates
	 * from declaring game over.
	 */
	private boolean isMaxComplexity;

	private int total_moves;
	/**
	 * The deal recorded by randomGame; newGame(false) replays it to restart the same shuffle, and
	 * save stores it.
	 */
	private ByteBuffer initBuffer;
	private int total_times;

	private int field_width;
	private int field_height;
	private ArrayList<HolderInterface> holders_itfs;
	/**
	 * {source, target} pairs that pass check, rebuilt by each updateStates; help highlights one of
	 * them at random.
	 */
	private ArrayList<int[]> available_moves;
	private boolean isGameClosed = false;

	/**
	 * Format tag written first by save; load refuses any buffer carrying another value.
	 */
	private final static int version = 1;

	/**
	 * Builds all 22 holders afresh, each with its base slot, and clears the histories and
	 * counters. The layout reads field_width, cardWidth and cardHeight, so setGameFieldSize and
	 * setCardInitSize must already have been called.
	 */
	private void allocate()
	{
		total_moves = 0;
		total_times = 0;
		undoStack.clear();
		redoStack.clear();
		cardsRest.clear();
		holders = new ArrayList<Game.innerholder>();
		holders_itfs = new ArrayList<HolderInterface>();
		available_moves = new ArrayList<int[]>();
		for (int i = 0; i < 22; i++)
		{
			innerholder ih = new innerholder(this, i);
			holders.add(ih);
			holders_itfs.add(ih);
		}

		int margin = 35;
		// Columns 5–10 form the top row. Its five gaps of cardWidth + 7 add up to exactly the
		// 35-pixel margin, so with field_width 600 and cardWidth 80, x starts at (600 - 480 - 35)
		// / 2 = 42 and the row ends at 557.
		int x = (field_width - 6 * (int) cardWidth - margin) / 2;
		for (int i = 5; i < 11; i++)
		{
			int y = 3 * 25 + ((int) cardHeight + 8) * 0;
			innerholder holder = holders.get(i);
			holder.setCanMove(true);
			holder.addSlot(new emptyslot());
			holder.setRect(x, y, cardWidth, cardHeight);
			x += (int) cardWidth + 7;
		}

		// The outer ends of the top row; the side columns below take their x.
		innerholder p = holders.get(5);
		innerholder k = holders.get(10);
		// Columns ( Cards Holders )
		for (int i = 4, a = 1, b = 7; i > 1; i--, b += 2, a++)
		{
			// Pairs i with i + b: (4, 11), (3, 12), (2, 13) for rows a = 1, 2, 3. Columns 4, 3 and
			// 2 stack downward under column 5, and columns 11, 12 and 13 under column 10.
			innerholder h1 = holders.get(i);
			h1.setCanMove(true);
			h1.addSlot(new emptyslot());
			innerholder h2 = holders.get(i + b);
			h2.setCanMove(true);
			h2.addSlot(new emptyslot());
			int y = 3 * 25 + ((int) cardHeight + 8) * a;
			int x1 = p.getX();
			int x2 = k.getX();
			h1.setRect(x1, y, cardWidth, cardHeight);
			h2.setRect(x2, y, cardWidth, cardHeight);
		}
		// Foundation piles, built up from A

		int padding = 4;
		int y = 3 * 25 + (int) (cardHeight * 1.5f) + padding;
		int xpadding = 4;
		int ww = (int) cardWidth * 4 + 3 * xpadding;
		x = (field_width - ww) / 2;
		int aa = 0, bb = 0;
		// Eight foundations in two centred rows of four. aa counts the position in the row, and
		// after the fourth (aa == 3) bb moves down a row and x returns to the left. aa is set to
		// -1 so that the loop increment brings it to 0.
		for (int i = 14; i < 22; i++, aa++)
		{
			innerholder holder = holders.get(i);
			holder.setCanMove(false);
			holder.addSlot(new specslotcard(this, CardSlotType.SLOT_A_CARDS));
			holder.setRect(x, y + (int) cardHeight * bb + padding * bb, cardWidth, cardHeight);
			x += (int) cardWidth + xpadding;
			if (aa == 3)
			{
				bb++;
				x = (field_width - ww) / 2;
				aa = -1;
			}
		}

		// Stock and waste sit side by side, 10 pixels apart, centred below the foundations.
		x = (field_width - (int) cardWidth * 2 - 10) / 2;
		y = 3 * 25 + (int) (cardHeight * 1.5f) + 12 + (int) (cardHeight * 2.5);

		innerholder deckstart = holders.get(0);
		deckstart.setRect(x, y, cardWidth, cardHeight);
		deckstart.addSlot(new deckempty());
		deckstart.setCanMove(false);
		innerholder deck = holders.get(1);
		deck.setCanMove(true);
		deck.setRect(x + 10 + (int) cardWidth, y, cardWidth, cardHeight);
		deck.addSlot(new noneslot());
	}

	public Game(Context ctx)
	{
		this.ctx = ctx;

		String val = Config.get().getString(R.string.pref_complexity_key, R.string.pref_complexity_def);
		isMaxComplexity = false;
		// Only the preference value "1" selects max complexity; any other value leaves it off.
		if (val.equals("1"))
		{
			isMaxComplexity = true;
		}
	}

	/**
	 * Fills the stock with two copies of every Card value, shuffled and face down, and sets every
	 * cardsRest entry to 2. It then records the deal as initBuffer in the per-holder layout save
	 * also uses: holder key, card count without the base, then mColor and mValue for each card
	 * from bottom to top. Every other holder is written with count 0, as only the stock has cards
	 * yet.
	 */
	private void randomGame()
	{
		LinkedList<Card> llCard = new LinkedList<Card>();
		for (Card card : Card.values())
		{
			cardsRest.put(card.getHash(), 2);
		}
		llCard.addAll(Arrays.asList(Card.values()));
		llCard.addAll(Arrays.asList(Card.values()));

		Collections.shuffle(llCard);
		Collections.shuffle(llCard);
		Collections.shuffle(llCard);
		Collections.shuffle(llCard);
		Collections.shuffle(llCard);

		innerholder holder = holders.get(0);

		for (Card mc : llCard)
		{
			cardslot csi = new cardslot(mc, this);
			csi.setVisible(false);
			holder.addSlot(csi);
		}
		ByteArrayOutputStream baos;
		try
		{
			baos = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(baos);
			for (int i = 0; i < holders.size(); i++)
			{
				innerholder in = holders.get(i);
				dataOut.writeInt(i);
				dataOut.writeInt(in.getSize() - 1);
				for (int j = 1; j < in.getSize(); j++)
				{
					CardSlotInterface c = in.stack.get(j);
					dataOut.writeInt(c.getCard().mColor.getValue());
					dataOut.writeInt(c.getCard().mValue.getValue());
				}
			}
			baos.close();
			byte ba[] = baos.toByteArray();
			initBuffer = ByteBuffer.wrap(ba);
		} catch (IOException e)
		{
			// An empty initBuffer makes newGame(false) shuffle anew instead of replaying.
			initBuffer = ByteBuffer.wrap(new byte[0]);
		}
	}

	/**
	 * Decides whether the top of source may go onto target. Nothing may move during the deal, and
	 * foundations 14–21 are never a source.
	 */
	private boolean check(int source, int target)
	{
		if (newGameStarted)
		{
			return false;
		}
		if (source > 13 && source < 22)
		{
			return false;
		}
		innerholder sInner = holders.get(source);
		innerholder tInner = holders.get(target);
		CardSlotInterface sTop = sInner.getTop();
		CardSlotInterface tTop = tInner.getTop();
		// On a foundation, an empty one (specslotcard on top) takes only an ace, and an occupied
		// one takes the same mColor exactly one higher.
		if (target > 13 && target < 22)
		{
			if (tTop instanceof specslotcard)
			{
				Card scard = sTop.getCard();
				if (scard != null)
				{
					if (scard.mValue == Value.ACE)
					{
						return true;
					}
				}
				return false;
			} else
			{// Move card onto a card in A column
				Card scard = sTop.getCard();
				Card tcard = tTop.getCard();
				if (scard != null && tcard != null)
				{
					if (scard.mColor == tcard.mColor)
					{
						if ((tcard.mValue.getValue() - scard.mValue.getValue()) == -1)
						{// 6 - 7 == -1
							return true;
						}
						return false;
					}
				}
				return false;
			}
		} else
		{// Move on simple stacks
			// On any other holder, an emptyslot top accepts any source, and a card accepts the
			// same mColor exactly one lower, e.g. a 6 onto a 7. Anything else, such as the waste's
			// noneslot, is refused.
			if (tTop instanceof emptyslot)
			{
				return true;
			}
			if (tTop instanceof cardslot)
			{
				Card scard = sTop.getCard();
				Card tcard = tTop.getCard();
				if (scard != null && tcard != null)
				{
					if (scard.mColor == tcard.mColor)
					{
						if ((tcard.mValue.getValue() - scard.mValue.getValue()) == 1)
						{
							return true;
						}
						return false;
					}
				}
				return false;
			}
			return false;
		}
	}

	/**
	 * Moves the game forward by one step per call. While dealing it deals a card. Otherwise it
	 * follows a pending undo/redo chain, clears redoStack after a user move, refills an empty
	 * waste from the stock, or tries one automatic foundation move. Every branch that acts returns
	 * at once; only when nothing applies are enteredNewGame and disableButtonClick reset.
	 */
	@Override
	public void actionPerformed()
	{
		if (isGameClosed)
		{
			return;
		}
		if (newGameStarted)
		{
			boolean finish = true;
			// The deal ends when columns 2–13 each hold five slots, the base plus four cards.
			// Until then the stock's top card goes face up to column lastHolderIndex, which cycles
			// 2..13 so the cards go round the columns one at a time.
			for (int i = 2; i < 14; i++)
			{
				innerholder inner = holders.get(i);
				if (inner.getSize() != 5)
				{
					finish = false;
					break;
				}
			}
			if (!finish)
			{
				innerholder holder0 = holders.get(0);
				innerholder holderLast = holders.get(lastHolderIndex);
				((cardslot) holder0.getTop()).setVisible(true);
				callbacks.moveCardBegin(holder0.getKey(), holderLast.getKey());
				holderLast.addSlot(holder0.removeTop());
				callbacks.moveCardEnd(holder0.getKey(), holderLast.getKey(), true, 250);
				lastHolderIndex++;
				if (lastHolderIndex > 13)
				{
					lastHolderIndex = 2;
				}
				return;
			} else
			{// Going to play
				newGameStarted = false;
				enteredNewGame = true;
			}
		}

		// Undo/Redo click ------------------------------

		if (enterUndo)
		{
			// An automatic entry was just undone or redone, so the same command runs again until
			// the chain reaches a user move.
			buttonClicked("undo");
			return;
		}
		if (enterRedo)
		{
			buttonClicked("redo");
			return;
		}

		// A move that did not come from undo or redo makes the redo history stale, so it is
		// dropped; after undo or redo, only the flags are reset.
		if (undoClicked || redoClicked)
		{
			undoClicked = false;
			redoClicked = false;
		} else
		{
			redoStack.clear();
			callbacks.updateButtonEnabled("redo", false);
		}

		// End Undo/Redo click ----------------------------------------------

		innerholder deck = holders.get(1);
		innerholder deckStart = holders.get(0);
		// The waste holds only its base slot while the stock still has cards, so one card is drawn
		// by reusing the stock top's click handler. The {0, 1, 0} entry that handler pushed is
		// then marked automatic (entry[2] = 1). Right after the deal the entry is dropped instead,
		// so that first draw cannot be undone.
		if (deck.getSize() == 1 && deckStart.getSize() != 1)
		{
			deckStart.getTop().onSingleClick();
			if (undoStack.size() > 0)
			{
				int[] entry = undoStack.pop();
				entry[2] = 1;

				if (!enteredNewGame)
				{
					undoStack.push(entry);
				} else
				{
					updateStates();
				}
			}
			return;
		}

		// Try to push Aces--------------------------------

		for (int i = 1; i < 14; i++)
		{
			// An ace on top of the waste or a column goes to the first empty foundation, scanning
			// sources 1–13 and foundations 14–21 in order. One such move ends the call.
			innerholder inner = holders.get(i);
			CardSlotInterface top = inner.getTop();
			if (top instanceof cardslot)
			{
				Card card = top.getCard();
				if (card.mValue == Value.ACE)
				{// Move ACE onto an empty pile
					for (int j = 14; j < 22; j++)
					{
						innerholder foundation = holders.get(j);
						CardSlotInterface specslot = foundation.getTop();
						if (specslot instanceof specslotcard)
						{
							disableButtonClick = true;
							callbacks.moveCardBegin(i, j);
							foundation.addSlot(inner.removeTop());
							int key = card.getHash();
							Integer card_rest = cardsRest.get(key);
							if (card_rest != null)
							{
								card_rest -= 1;
								cardsRest.put(key, card_rest);
							}
							callbacks.moveCardEnd(i, j);
							if (!enteredNewGame)
							{
								int[] entry = { i, j, 1 };
								undoStack.push(entry);
								updateStates();
							}
							return;
						}
					}
				}
			}
		}

		// -----------------------------------------------

		// Try to move card over other card if has continue ------------------------------

		for (int i = 1; i < 14; i++)
		{// From
			// A top card that extends a foundation by one in the same mColor goes up, but only
			// when cardsRest for the foundation's top card is 0, meaning both copies of that card
			// already lie on foundations. For example, a 7 joins a 6 only once both 6s are placed.
			// Unlike ace moves, this one is always logged as automatic.
			innerholder inner = holders.get(i);
			CardSlotInterface top = inner.getTop();
			if (top instanceof cardslot)
			{
				Card card = top.getCard();
				for (int j = 14; j < 22; j++)
				{// To
					innerholder foundation = holders.get(j);
					CardSlotInterface posslot = foundation.getTop();
					if (posslot instanceof cardslot)
					{
						boolean move;
						Card pos_card = posslot.getCard();
						if (pos_card.mColor == card.mColor
								&& pos_card.mValue.getValue() - card.mValue.getValue() == -1)
						{
							// Only when no other copy of the pile's top card is left to play

							int key = pos_card.getHash();
							int count = cardsRest.get(key);
							if (count == 0)
							{// Card is available
								move = true;
							} else
							{
								move = false;
							}
							if (move)
							{
								disableButtonClick = true;
								int[] entry = { i, j, 1 };
								undoStack.push(entry);
								callbacks.moveCardBegin(i, j);
								foundation.addSlot(inner.removeTop());
								Integer rest_key = card.getHash();
								int rest_cards = cardsRest.get(rest_key) - 1;
								cardsRest.put(rest_key, rest_cards);
								callbacks.moveCardEnd(i, j);
								updateStates();
								return;
							}
						}
					}
				}
			}
		}

		// ----------------------------------------------
		enteredNewGame = false;
		// No automatic move was possible, so the chain is over and the user buttons work again.
		disableButtonClick = false;
	}

	/**
	 * Entry point for a user drag. A drop on the same holder counts as accepted without a move,
	 * and holders 0 and 1 and key -1 are never targets. Otherwise check decides, and a legal move
	 * is applied and the state refreshed.
	 */
	@Override
	public boolean tryToMove(int from, int to)
	{
		if (from == to)
		{
			return true;
		}
		if (to == 0 || to == 1 || to == -1)
		{
			return false;
		}
		if (!check(from, to))
		{
			return false;
		}
		move(from, to);
		updateStates();
		return true;
	}

	/**
	 * Applies a move without validating it. It logs {from, to, 0} as a user move, lowers cardsRest
	 * when the target is a foundation, and counts the move in total_moves.
	 */
	public void move(int from, int to)
	{
		innerholder source = holders.get(from);
		innerholder target = holders.get(to);
		int[] undo_params = { from, to, 0 };
		undoStack.push(undo_params);
		CardSlotInterface csi = source.removeTop();
		if (to > 13 && to < 22)
		{
			Integer hash = csi.getCard().getHash();
			int rest = cardsRest.get(hash) - 1;
			cardsRest.put(hash, rest);
		}
		target.addSlot(csi);
		total_moves++;
	}

	@Override
	public void setCallbacks(GameCallbacksInterface c)
	{
		callbacks = c;
	}

	/**
	 * Rebuilds the holders, then either shuffles or replays initBuffer so that the same deal comes
	 * back. The replay reads the records randomGame wrote, hides the stock cards and resets each
	 * card's cardsRest to 2; a read failure falls back to a fresh shuffle. isNeedNewGame makes the
	 * next stock click start the deal.
	 */
	@Override
	public void newGame(boolean random)
	{
		
		allocate();
		if (random)
		{
			randomGame();
		} else
		{
			if (initBuffer.array().length == 0)
			{
				randomGame();
			} else
			{
				ByteArrayInputStream bais;
				try
				{
					bais = new ByteArrayInputStream(initBuffer.array());
					DataInputStream dataIn = new DataInputStream(bais);
					for (int i = 0; i < holders.size(); i++)
					{
						int hkey = dataIn.readInt();
						innerholder holder = holders.get(hkey);
						int size = dataIn.readInt();
						for (int j = 0; j < size; j++)
						{
							int color = dataIn.readInt();
							int value = dataIn.readInt();
							int hash = Cards.getHash(color, value);
							// As in randomGame, both copies of each card are left to play.
							cardsRest.put(hash, 2);
							Card card = Cards.cardsMap.get(hash);
							cardslot csi = new cardslot(card, this);
							if (hkey == 0)
							{
								csi.setVisible(false);
							}
							holder.addSlot(csi);
						}
					}
					bais.close();
					
				} catch (IOException e)
				{
					randomGame();
				}
			}
		}
		callbacks.initHolders();
		updateStates();
		isNeedNewGame = true;
	}

	@Override
	public void continueGame()
	{
		// Redraws the current holders and button states without resetting or dealing anything.
		callbacks.initHolders();
		updateStates();
	}

	/**
	 * Handles "undo", "redo" and "help", and does nothing while automatic moves run. Undo and redo
	 * each count as a move in total_moves and notify callbacks.undoredo, and every command ends
	 * with a state refresh.
	 */
	@Override
	public void buttonClicked(String command)
	{
		if (disableButtonClick)
		{
			return;
		}
		if (command.equals("undo"))
		{
			if (undoStack.size() > 0)
			{// Undo the last move
				total_moves++;
				int[] entry = undoStack.pop();
				if (entry[0] == 0 && entry[1] == 1)
				{// Move from Deck to Deck Start
					// Undoing a draw puts the waste's top card face down back on the stock.
					innerholder deck = holders.get(1);
					CardSlotInterface top = deck.getTop();
					innerholder deckStart = holders.get(0);
					if (top instanceof cardslot)
					{
						((cardslot) top).setVisible(false);
						callbacks.moveCardBegin(deck.getKey(), deckStart.getKey());
						deckStart.addSlot(deck.removeTop());
						callbacks.moveCardEnd(deck.getKey(), deckStart.getKey());

						redoStack.push(entry);
					}
				} else if (entry[0] == 1 && entry[1] == 0)
				{// Return all cards from deckStart to deck
					// Undoing a recycle returns the stock cards face up to the waste. Popping
					// reverses their order again, which restores the waste as it was.
					innerholder deck = holders.get(1);
					innerholder deckStart = holders.get(0);
					while (deckStart.getSize() > 1)
					{
						CardSlotInterface csi = deckStart.removeTop();
						if (csi instanceof cardslot)
						{
							((cardslot) csi).setVisible(true);
							deck.addSlot(csi);
						}
					}
					callbacks.updateCards(deck.stack);
					callbacks.updateTopCards(true);
					redoStack.push(entry);
				} else
				{
					// For a general move, the top of entry[1] returns to entry[0]. A card leaving
					// a foundation gets its copy back in cardsRest and one returning to a
					// foundation loses it, so the count keeps matching the copies not on
					// foundations.
					innerholder inner1 = holders.get(entry[0]);
					innerholder inner2 = holders.get(entry[1]);

					callbacks.moveCardBegin(entry[1], entry[0]);
					
					CardSlotInterface csi = inner2.removeTop();
					inner1.addSlot(csi);
					if (entry[1] > 13 && entry[1] < 22)
					{
						Integer hash = csi.getCard().getHash();
						int value = cardsRest.get(hash) + 1;
						cardsRest.put(hash, value);
					}
					if (entry[0] > 13 && entry[0] < 22)
					{
						Integer hash = csi.getCard().getHash();
						int value = cardsRest.get(hash) - 1;
						cardsRest.put(hash, value);
					}
					callbacks.moveCardEnd(entry[1], entry[0]);
					redoStack.push(entry);
				}

				// An automatic entry sets enterUndo, so the next actionPerformed also undoes the
				// entry beneath it.
				if (entry[2] == 1)
				{
					enterUndo = true;
				} else
				{
					enterUndo = false;
				}
				undoClicked = true;
				callbacks.undoredo();
			} else
			{
				enterUndo = false;
			}
		} else if (command.equals("redo"))
		{
			if (redoStack.size() > 0)
			{// Redo the last undone move
				total_moves++;
				int[] entry = redoStack.pop();
				if (entry[0] == 0 && entry[1] == 1)
				{// Move from Deck Start to Deck
					innerholder deck = holders.get(1);
					innerholder deckStart = holders.get(0);
					CardSlotInterface top = deckStart.getTop();
					if (top instanceof cardslot)
					{
						((cardslot) top).setVisible(true);
						callbacks.moveCardBegin(deckStart.getKey(), deck.getKey());
						deck.addSlot(deckStart.removeTop());
						callbacks.moveCardEnd(deckStart.getKey(), deck.getKey());
						undoStack.push(entry);
					}
				} else if (entry[0] == 1 && entry[1] == 0)
				{// Return all cards from deck to deckStart
					innerholder deck = holders.get(1);
					innerholder deckStart = holders.get(0);
					while (deck.getSize() > 1)
					{
						CardSlotInterface csi = deck.removeTop();
						if (csi instanceof cardslot)
						{
							((cardslot) csi).setVisible(false);
							deckStart.addSlot(csi);
						}
					}
					callbacks.updateCards(deckStart.stack);
					callbacks.updateTopCards(true);
					undoStack.push(entry);
				} else
				{
					// Replays the move forward, changing cardsRest the opposite way to undo.
					innerholder inner1 = holders.get(entry[0]);
					innerholder inner2 = holders.get(entry[1]);

					callbacks.moveCardBegin(entry[0], entry[1]);
					
					CardSlotInterface csi = inner1.removeTop();
					inner2.addSlot(csi);
					if (entry[1] > 13 && entry[1] < 22)
					{
						Integer hash = csi.getCard().getHash();
						int value = cardsRest.get(hash) - 1;
						cardsRest.put(hash, value);
					}
					if (entry[0] > 13 && entry[0] < 22)
					{
						Integer hash = csi.getCard().getHash();
						int value = cardsRest.get(hash) + 1;
						cardsRest.put(hash, value);
					}
					callbacks.moveCardEnd(entry[0], entry[1]);

					undoStack.push(entry);
				}
				// As with undo, redoing an automatic entry makes the next actionPerformed redo
				// once more.
				if (entry[2] == 1)
				{
					enterRedo = true;
				} else
				{
					enterRedo = false;
				}
				redoClicked = true;
				callbacks.undoredo();
			} else
			{
				enterRedo = false;
			}
		} else if (command.equals("help"))
		{
			// Highlights one legal move, picked at random from the list built by the last
			// updateStates.
			if (available_moves.size() > 0)
			{
				int index = Random.random(available_moves.size());
				int[] values = available_moves.get(index);
				callbacks.backlightCards(values[0], values[1]);
			}
		}
		updateStates();
	}

	/**
	 * Writes the version, then the initBuffer length and bytes. Next comes each holder's key, card
	 * count and (mColor, mValue) pairs without the base slot, followed by undoStack and redoStack
	 * as a count plus triples from bottom to top. Last are cardsRest as a count plus key/value
	 * pairs, then total_moves and total_times. load reads the same sequence, so the two must
	 * change together.
	 */
	@Override
	public ByteBuffer save() throws IOException
	{
		byte[] array;
		ByteArrayOutputStream baos;
		baos = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(baos);
		dataOut.writeInt(version);
		array = initBuffer.array();
		dataOut.writeInt(array.length);
		dataOut.write(array);
		for (int i = 0; i < holders.size(); i++)
		{
			innerholder in = holders.get(i);
			dataOut.writeInt(i);
			dataOut.writeInt(in.getSize() - 1);
			for (int j = 1; j < in.getSize(); j++)
			{// Without init stacks
				CardSlotInterface c = in.stack.get(j);
				dataOut.writeInt(c.getCard().mColor.getValue());
				dataOut.writeInt(c.getCard().mValue.getValue());
			}
		}
		dataOut.writeInt(undoStack.size());
		for (int[] task : undoStack)
		{
			dataOut.writeInt(task[0]);
			dataOut.writeInt(task[1]);
			dataOut.writeInt(task[2]);
		}
		dataOut.writeInt(redoStack.size());
		for (int[] task : redoStack)
		{
			dataOut.writeInt(task[0]);
			dataOut.writeInt(task[1]);
			dataOut.writeInt(task[2]);
		}
		dataOut.writeInt(cardsRest.size());
		Set<Map.Entry<Integer, Integer>> set = cardsRest.entrySet();
		for (Map.Entry<Integer, Integer> entry : set)
		{
			dataOut.writeInt(entry.getKey());
			dataOut.writeInt(entry.getValue());
		}
		dataOut.writeInt(total_moves);
		dataOut.writeInt(total_times);
		array = baos.toByteArray();
		baos.close();
		return ByteBuffer.wrap(array);
	}

	@Override
	public void load(ByteBuffer buffer) throws IOException
	{
		// Holders are built only if none exist; cards are pushed onto whatever the holders already
		// hold, so it expects freshly allocated, empty holders.
		if(holders == null)allocate();
		ByteArrayInputStream bais = new ByteArrayInputStream(buffer.array());
		DataInputStream dataIn = new DataInputStream(bais);
		int vers = dataIn.readInt();
		if (version != vers)
		{
			throw new IOException("Different Versions");
		}
		int s = dataIn.readInt();
		byte[] ibf = new byte[s];
		dataIn.read(ibf);
		initBuffer = ByteBuffer.wrap(ibf);
		// Stock cards come back face down and all others face up; pushing the undo and redo
		// triples in file order restores each stack bottom to top.
		for (int i = 0; i < holders.size(); i++)
		{
			int hkey = dataIn.readInt();
			innerholder holder = holders.get(hkey);
			int size = dataIn.readInt();
			for (int j = 0; j < size; j++)
			{
				int color = dataIn.readInt();
				int value = dataIn.readInt();
				int hash = Cards.getHash(color, value);
				Card card = Cards.cardsMap.get(hash);
				cardslot csi = new cardslot(card, this);
				if (hkey == 0)
				{
					csi.setVisible(false);
				}
				holder.addSlot(csi);
			}
		}
		int size = dataIn.readInt();

		for (int i = 0; i < size; i++)
		{
			int undo[] = { dataIn.readInt(), dataIn.readInt(), dataIn.readInt() };
			undoStack.push(undo);
		}

		size = dataIn.readInt();

		for (int i = 0; i < size; i++)
		{
			int redo[] = { dataIn.readInt(), dataIn.readInt(), dataIn.readInt() };
			redoStack.push(redo);
		}

		size = dataIn.readInt();
		for (int i = 0; i < size; i++)
		{
			int key = dataIn.readInt();
			int val = dataIn.readInt();
			cardsRest.put(key, val);
		}
		total_moves = dataIn.readInt();
		total_times = dataIn.readInt();
	}

	/**
	 * Refreshes the undo and redo buttons and the move count, then checks for win and loss. A win
	 * needs every foundation at 14 slots, its base plus 13 cards. Otherwise it rebuilds
	 * available_moves from sources 1–13 to every foundation and every other column. Game over is
	 * reported only when the stock is empty, the waste is empty or cannot be recycled, and no move
	 * passes check.
	 */
	private void updateStates()
	{
		if (isGameClosed)
		{
			return;
		}
		callbacks.updateButtonEnabled("undo", undoStack.size() > 0);
		callbacks.updateButtonEnabled("redo", redoStack.size() > 0);
		callbacks.setTotalMoves(total_moves);

		// Game Win ?
		boolean wonFlag = true;
		for (int i = 14; i < 22; i++)
		{
			innerholder inner = holders.get(i);
			if (inner.getSize() != 14)
			{
				wonFlag = false;
			}
		}
		if (wonFlag)
		{
			callbacks.winGame();
			return;
		}

		// Game Over ?
		innerholder deckStart = holders.get(0);
		boolean end = false;
		if (deckStart.getSize() > 1)
		{
			end = false;
		} else
		{
			end = true;
		}
		innerholder deck = holders.get(1);
		if (!isMaxComplexity && deck.getSize() > 1)
		{
			end = false;
		}
		available_moves.clear();
		// Sources are holders 1 to 13: the deck and the columns
		for (int i = 1; i < 14; i++)
		{
			// A
			for (int j = 14; j < 22; j++)
			{
				if (check(i, j))
				{
					available_moves.add(new int[] { i, j });
				}
			}
			// Crowns
			for (int j = 2; j < 14; j++)
			{
				if (j != i)
				{
					if (check(i, j))
					{
						available_moves.add(new int[] { i, j });
					}
				}
			}
		}
		if (end && available_moves.size() > 0)
		{
			end = false;
		}
		if (end)
		{
			callbacks.gameOver();
		}
	}

	@Override
	public void increaseTime()
	{
		// Counts elapsed ticks for display; the count is written by save and restored by load.
		total_times++;
		callbacks.setTotalTime(total_times);
	}

	@Override
	public void setCardInitSize(int x, int y)
	{
		// Scales the engine's card size by getCardCoef, e.g. 80 × 1.025 = 82 pixels wide, into the
		// static fields every slot reads.
		cardWidth = x*getCardCoef();
		cardHeight = y*getCardCoef();
	}

	@Override
	public void setGameFieldSize(int field_width, int field_height)
	{
		// Only stored; allocate centres its rows on field_width, so this must be called before
		// newGame or load.
		this.field_width = field_width;
		this.field_height = field_height;
	}
	
	@Override
	public float getCardCoef()
	{
		return 1.025f;
	}

	@Override
	public ArrayList<HolderInterface> getHolders()
	{
		// The list allocate fills, where each holder's key equals its index. It is null before the
		// first allocate and replaced on each one.
		return holders_itfs;
	}

	@Override
	public void closeGame()
	{
		// After this, actionPerformed and updateStates return at once, so no further callbacks
		// come from them.
		isGameClosed = true;
	}
}
