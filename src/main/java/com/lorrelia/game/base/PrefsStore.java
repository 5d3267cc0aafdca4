/*
 * Reads and writes integers in a private preferences file, fetched from GameUtil.activity on each
 * call.
 */
package com.lorrelia.game.base;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsStore {

	private static SharedPreferences prefs() {
		return GameUtil.activity.getSharedPreferences("dragonpearl", Context.MODE_PRIVATE);
	}

	public static int getInt(String key, int value) {
		return prefs().getInt(key, value);
	}

	public static void putInt(String key, int value) {
		// commit writes synchronously and waits until the value is stored.
		prefs().edit().putInt(key, value).commit();
	}
}
