/*
 * Works in two coordinate systems: the controller's field units, fixed by setGame, and view
 * pixels, linked by scale, the largest factor that fits the whole field. Each touch event goes to
 * a GestureDetector for taps and double taps, then through onTouchEvent's own down, move and up
 * handling for drags. onDraw paints every holder's slots, then any highlight, then the dragged
 * slot last at the finger's offset.
 */
package com.lanlelin.cardgames.engine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.lanlelin.cardgames.engine.itf.CardSlotInterface;
import com.lanlelin.cardgames.engine.itf.GameControllerInterface;
import com.lanlelin.cardgames.engine.itf.HolderInterface;

/**
 * The game field: draws the controller's holders, scaled from its field size to the view, and
 * turns taps, double taps and drags on a holder's top slot into the controller's calls.
 */
public class GameFieldView extends View {
	/**
	 * Indexed by Value ordinal, so ACE at 0 gives "A".
	 */
	private static final String[] RANKS = { "A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q",
			"K" };
	/**
	 * One character per suit, indexed by Suit ordinal.
	 */
	private static final String SUITS = "\u2665\u2666\u2663\u2660";

	/**
	 * Shared by all drawing; outline switches it to STROKE, so every fill sets its style again
	 * first.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final GestureDetector gestures;
	private final int touchSlop;
	private GameControllerInterface controller;
	private float fieldWidth;
	private float fieldHeight;
	/**
	 * Run after each tap, double tap or drop that the controller took.
	 */
	private Runnable afterAction;
	/**
	 * The highlighted holders, -1 for none; package-private so tests in this package can read them.
	 */
	int backlightFrom = -1;
	int backlightTo = -1;
	private HolderInterface touched;
	/**
	 * True only after the finger moved past touchSlop and the top slot allowed the move.
	 */
	private boolean dragging;
	private float downX;
	private float downY;
	/**
	 * Finger offset from the down point, in view pixels.
	 */
	private float dragX;
	private float dragY;

	public GameFieldView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// In field units, since onDraw scales the canvas before drawing text.
		paint.setTextSize(22);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			// Fires only once the double-tap timeout passes without a second tap, so a double tap
			// never also gives a single click.
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				click(e, false);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				click(e, true);
				return true;
			}
		});
	}

	public void setGame(GameControllerInterface controller, int fieldWidth, int fieldHeight,
			Runnable afterAction) {
		this.controller = controller;
		this.fieldWidth = fieldWidth;
		this.fieldHeight = fieldHeight;
		this.afterAction = afterAction;
	}

	/**
	 * Highlights two holders, -1 for none.
	 */
	public void backlight(int from, int to) {
		backlightFrom = from;
		backlightTo = to;
		invalidate();
	}

	private float scale() {
		// For example, a 480 by 720 field in a 1080 by 1920 view gives min(2.25, 2.67) = 2.25, so
		// the field covers 1080 by 1620 and the rest stays background.
		return Math.min(getWidth() / fieldWidth, getHeight() / fieldHeight);
	}

	private HolderInterface holderAt(float viewX, float viewY) {
		// Converts view pixels back to field units; the first holder in list order whose half-open
		// rectangle holds the point wins.
		float x = viewX / scale();
		float y = viewY / scale();
		for (HolderInterface h : controller.getHolders()) {
			if (x >= h.getX() && x < h.getX() + h.getWidth() && y >= h.getY() && y < h.getY() + h.getHeight()) {
				return h;
			}
		}
		return null;
	}

	private void click(MotionEvent e, boolean twice) {
		HolderInterface holder = holderAt(e.getX(), e.getY());
		CardSlotInterface top = holder == null ? null : holder.getTop();
		// An empty holder or a slot that refuses clicks is ignored, and afterAction does not run.
		if (top == null || !top.isCanClick()) {
			return;
		}
		if (twice) {
			top.onDoubleClick();
		} else {
			top.onSingleClick();
		}
		afterAction.run();
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// The detector sees every event first, so a tap both passes through the cases below and
		// later fires its click.
		gestures.onTouchEvent(e);
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			backlight(-1, -1);
			touched = holderAt(e.getX(), e.getY());
			downX = e.getX();
			downY = e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			dragX = e.getX() - downX;
			dragY = e.getY() - downY;
			// Checked again on each move until a drag starts; for example, with a slop of 8 px, a
			// move of 6 px right and 6 px down (about 8.49) is enough.
			if (touched != null && !dragging && Math.hypot(dragX, dragY) > touchSlop) {
				CardSlotInterface top = touched.getTop();
				dragging = top.getSelectParams().IsCanSelected && top.isCanMove() && top.isCanMoveHolder();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				HolderInterface target = holderAt(e.getX(), e.getY());
				// A drop outside every holder asks for target -1; afterAction runs only when the
				// move was taken.
				if (controller.tryToMove(touched.getKey(), target == null ? -1 : target.getKey())) {
					afterAction.run();
				}
			}
			// Falls through: a refused drop puts the card back.
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			touched = null;
			break;
		}
		// Redrawn on every event so the dragged card follows the finger; returning true keeps the
		// rest of the gesture coming to this view.
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFF1B5E20);
		if (controller == null) {
			return;
		}
		float scale = scale();
		canvas.scale(scale, scale);
		// The dragged slot is left out of its pile here and drawn last so it lies above
		// everything.
		CardSlotInterface dragged = dragging ? touched.getTop() : null;
		for (HolderInterface h : controller.getHolders()) {
			for (CardSlotInterface slot : h.getCardSlots()) {
				// Every slot of a holder is drawn at the holder's own origin, so a later slot
				// covers an earlier one.
				if (slot.isDraw() && slot != dragged) {
					drawSlot(canvas, slot, h.getX(), h.getY());
				}
			}
			if (h.getKey() == backlightFrom || h.getKey() == backlightTo) {
				outline(0xFFFFEB3B, 5);
				canvas.drawRect(h.getX(), h.getY(), h.getX() + h.getWidth(), h.getY() + h.getHeight(), paint);
			}
		}
		if (dragged != null) {
			// The offset is divided by scale into field units; for example, 90 px at scale 2.25
			// moves the card 40 units.
			drawSlot(canvas, dragged, touched.getX() + dragX / scale, touched.getY() + dragY / scale);
		}
	}

	private void outline(int color, float width) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
		paint.setColor(color);
	}

	private void drawSlot(Canvas canvas, CardSlotInterface slot, float x, float y) {
		rect.set(x, y, x + slot.getWidth(), y + slot.getHeight());
		int border;
		switch (slot.getType()) {
		case SLOT_CARD:
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(slot.isHideCard() ? 0xFF1565C0 : Color.WHITE);
			canvas.drawRoundRect(rect, 6, 6, paint);
			if (!slot.isHideCard()) {
				Card card = slot.getCard();
				// Suits with ordinal below 2, HEARTS and DIAMONDS, are drawn red, the rest black.
				paint.setColor(card.mColor.ordinal() < 2 ? 0xFFD32F2F : Color.BLACK);
				canvas.drawText(RANKS[card.mValue.ordinal()] + SUITS.charAt(card.mColor.ordinal()), x + 6, y + 24,
						paint);
			}
			border = Color.DKGRAY;
			break;
		case SLOT_A_CARDS:
			border = Color.WHITE;
			break;
		case SLOT_DECK_EMPTY:
			border = 0xFF90CAF9;
			break;
		default:
			border = 0xFFA5D6A7;
		}
		// Every type ends with the outline, drawn over any fill.
		outline(border, 2);
		canvas.drawRoundRect(rect, 6, 6, paint);
	}
}
