// Stand-in for the Chartboost ad calls (ad service, not rebuilt): it shows no ad.
package com.lorrelia.game.base;

import android.app.Activity;

public final class ChartBoostCalls {

	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void onBackPressed(Activity activity) {
	}
}
