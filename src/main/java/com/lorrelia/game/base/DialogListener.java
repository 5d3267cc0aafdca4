/*
 * Callback that PopupDialog calls with the id of the item a touch is released on.
 */
package com.lorrelia.game.base;

public interface DialogListener {
	void onCommand(int id);
}
