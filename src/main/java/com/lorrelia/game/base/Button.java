/*
 * A bitmap button with an optional label centred on it, hit-tested against the image's rectangle
 * and drawn at half alpha when draw is given its own id as the pressed id. With a null image it is
 * neither drawn nor hit.
 */
package com.lorrelia.game.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public final class Button {
	/**
	 * Shared by all buttons; alpha 128 dims the pressed button.
	 */
	private static Paint pressedPaint = new Paint();

	static {
		pressedPaint.setAlpha(128);
	}

	private int id;
	private Bitmap image;
	private String label;
	private int x, y;
	private BitmapFont font;
	/**
	 * Only stored and returned here; drawing does not read it.
	 */
	private byte state;
	private boolean enabled = true;

	public Button(int id, Bitmap image, String label, int x, int y, BitmapFont font) {
		this.id = id;
		this.image = image;
		this.label = label;
		this.x = x;
		this.y = y;
		this.font = font;
	}

	public int getId() {
		return id;
	}

	public byte getState() {
		return state;
	}

	public void setState(byte state) {
		this.state = state;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	/**
	 * Sets the enabled flag; neither contains nor draw checks it, so callers go by isEnabled.
	 */
	public void setVisible(boolean visible) {
		enabled = visible;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean contains(int px, int py) {
		// Right and bottom edges are exclusive: at x = 10 with width 50, px 10 through 59 hit.
		return image != null && px >= x && py >= y && px < x + image.getWidth() && py < y + image.getHeight();
	}

	public void draw(Canvas canvas, int pressedId) {
		if (image == null) {
			return;
		}
		canvas.drawBitmap(image, x, y, pressedId == id ? pressedPaint : null);
		if (label != null && font != null) {
			// Centres the label: a 100-wide image with 40-wide text starts the text at x + 30.
			font.drawText(canvas, label, x + (image.getWidth() - font.measureText(label, 0)) / 2,
					y + (image.getHeight() - font.getDigitHeight()) / 2);
		}
	}
}
