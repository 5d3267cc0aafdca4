/*
 * Base for game screens driven by GameView: it keeps the view's context and resources, its size
 * taken once at construction, and an optional list of Buttons. checkTouch hit-tests the buttons
 * and records which one is pressed, drawItems draws them with that pressed state, and the empty
 * hooks are left for subclasses to override.
 */
package com.lorrelia.game.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.ArrayList;

public abstract class Screen {
	protected float scaleX, scaleY;

	/**
	 * Id of the button under the current touch, or -1 for none.
	 */
	int pressedId = -1;

	protected GameView game;
	protected Context context;
	protected Resources resources;
	protected Matrix matrix;

	protected int screenWidth, screenHeight;

	protected ArrayList<Button> items;

	protected int designHeight;
	protected int designWidth;
	protected boolean visible;

	public Screen(GameView game) {
		this.game = game;
		context = game.getContext();
		resources = game.getResources();
		screenWidth = game.width;
		screenHeight = game.height;
	}

	public void onShow() {
	}

	public final void showScreen(int screenId) {
		game.showScreen(screenId);
	}

	public void onDrag(int x, int y) {
	}

	public abstract void draw(Canvas canvas);

	public final void addItem(Button button) {
		// The list is made on the first addItem, so a screen with no buttons keeps items null.
		if (items == null)
			items = new ArrayList<Button>();
		items.add(button);
	}

	/**
	 * Enabled buttons are tested in the order they were added, so the first match wins where
	 * buttons overlap; with isSend the click is delivered and the highlight cleared, otherwise
	 * only the highlight is set.
	 */
	public final boolean checkTouch(int px, int py, boolean isSend) {
		if (items == null) {
			pressedId = -1;
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			Button item = items.get(i);
			if (item.isEnabled() && item.contains(px, py)) {
				pressedId = item.getId();
				if (isSend) {
					onItemClicked(item.getId());
					pressedId = -1;
				}
				return true;
			}
		}
		pressedId = -1;
		return false;
	}

	public void onHide() {
	}

	public void onItemClicked(int id) {
	}

	public void onTouchDown(int x, int y) {
	}

	public final void drawItems(Canvas canvas) {
		if (items == null)
			return;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isEnabled()) {
				items.get(i).draw(canvas, pressedId);
			}
		}
	}

	public void onBack() {
	}

	public void update() {
	}

	public void pause() {
	}

	public void onTouchUp(int x, int y) {
	}
}
