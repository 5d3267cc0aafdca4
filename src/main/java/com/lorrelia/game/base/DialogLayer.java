/*
 * Paints shared by a screen's dialogs: a translucent panel fill, a 4-pixel amber outline, and item
 * fills for normal and pressed state, read directly by PopupDialog through package access.
 */
package com.lorrelia.game.base;

import android.graphics.Paint;

// the look that all dialogs of a screen share
public final class DialogLayer {
	Paint panel = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint item = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint pressedItem = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DialogLayer() {
		panel.setColor(0xee3e2723);
		frame.setColor(0xffffc107);
		frame.setStyle(Paint.Style.STROKE);
		frame.setStrokeWidth(4);
		item.setColor(0xff6d4c41);
		pressedItem.setColor(0xffa1887f);
	}
}
