/*
 * Draws a panel with a title, optional text lines and items laid out either as a bottom row of
 * buttons or as a column under the title. Touch down and move highlight the item under the finger;
 * touch up sends the id of the item under the release point to the listener. setButtons or setMenu
 * must run before setItemText or touches can act on items. Layout uses fixed pixel offsets from
 * the bounds.
 */
package com.lorrelia.game.base;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

public final class PopupDialog {
	private DialogLayer layer;
	private RectF bounds;
	private BitmapFont titleFont, textFont;
	private String title;
	/**
	 * Only stored and returned by getType.
	 */
	private int type;
	private String[] lines;
	private String[] labels;
	private int[] ids;
	private Rect[] rects;
	private int pressed = -1;
	private DialogListener listener;

	public PopupDialog(DialogLayer layer, int x, int y, int w, int h, BitmapFont titleFont, BitmapFont textFont,
			String title, int type) {
		this.layer = layer;
		bounds = new RectF(x, y, x + w, y + h);
		this.titleFont = titleFont;
		this.textFont = textFont;
		this.title = title;
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setListener(DialogListener listener) {
		this.listener = listener;
	}

	public void setLines(String[] lines) {
		this.lines = lines;
	}

	// a row of buttons at the bottom of the panel
	public void setButtons(String[] labels, int[] ids) {
		setItems(labels, ids);
		// Splits the width after 20-pixel margins and 20-pixel gaps: 400 wide with 2 buttons gives
		// (400 - 40 - 20) / 2 = 170, with lefts at left + 20 and left + 210.
		int w = ((int) bounds.width() - 40 - (ids.length - 1) * 20) / ids.length;
		for (int i = 0; i < ids.length; i++) {
			int left = (int) bounds.left + 20 + i * (w + 20);
			// Each button is 50 tall and ends 20 above the bottom edge.
			rects[i] = new Rect(left, (int) bounds.bottom - 70, left + w, (int) bounds.bottom - 20);
		}
	}

	// a column of items under the title
	public void setMenu(String[] labels, int[] ids) {
		setItems(labels, ids);
		for (int i = 0; i < ids.length; i++) {
			// Rows start 80 below the top, 70 apart, 56 tall, inset 40 on each side.
			int top = (int) bounds.top + 80 + i * 70;
			rects[i] = new Rect((int) bounds.left + 40, top, (int) bounds.right - 40, top + 56);
		}
	}

	private void setItems(String[] labels, int[] ids) {
		this.labels = labels;
		this.ids = ids;
		// Keeps the caller's label array, so setItemText writes into that same array.
		rects = new Rect[ids.length];
	}

	public void setItemText(int id, String text) {
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == id) {
				// Every item with this id is updated, not just the first.
				labels[i] = text;
			}
		}
	}

	public boolean contains(int x, int y) {
		return bounds.contains(x, y);
	}

	private int itemAt(int x, int y) {
		// The first matching rectangle wins; -1 when nothing is hit or no items are set.
		for (int i = 0; rects != null && i < rects.length; i++) {
			if (rects[i].contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	public void onTouchDown(int x, int y) {
		pressed = itemAt(x, y);
	}

	public void onTouchMove(int x, int y) {
		pressed = itemAt(x, y);
	}

	public void onTouchUp(int x, int y) {
		// Uses the item under the release, not the one pressed: down on A and up on B sends B's
		// id, and up outside every item sends nothing.
		int i = itemAt(x, y);
		pressed = -1;
		if (i >= 0 && listener != null) {
			listener.onCommand(ids[i]);
		}
	}

	private void drawCentered(Canvas canvas, BitmapFont font, String text, float centerX, int y) {
		// Centres by subtracting half the measured width from the centre x.
		font.drawText(canvas, text, (int) centerX - font.measureText(text, 0) / 2, y);
	}

	public void draw(Canvas canvas) {
		canvas.drawRoundRect(bounds, 16, 16, layer.panel);
		// Filled first, then stroked, so the frame sits on top of the panel.
		canvas.drawRoundRect(bounds, 16, 16, layer.frame);
		drawCentered(canvas, titleFont, title, bounds.centerX(), (int) bounds.top + 20);
		for (int i = 0; lines != null && i < lines.length; i++) {
			drawCentered(canvas, textFont, lines[i], bounds.centerX(), (int) bounds.top + 80 + i * 36);
		}
		for (int i = 0; rects != null && i < rects.length; i++) {
			canvas.drawRect(rects[i], i == pressed ? layer.pressedItem : layer.item);
			// Raises the label by half the digit height to centre it vertically.
			drawCentered(canvas, textFont, labels[i], rects[i].centerX(),
					rects[i].centerY() - textFont.getDigitHeight() / 2);
		}
	}
}
