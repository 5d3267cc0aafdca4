/*
 * Static helpers: asset streams and bitmaps through the activity's assets, bitmap scaling, a
 * closeness test, and random numbers from one shared Random. activity must be set before any asset
 * call.
 */
package com.lorrelia.game.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public final class GameUtil {
	public static Activity activity;
	public static float density;
	public static final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);

	private static final Random rand = new Random();

	public static InputStream openAsset(String name) throws IOException {
		return activity.getAssets().open(name);
	}

	/**
	 * Returns null when the asset cannot be opened; decodeStream may also return null for data it
	 * cannot decode.
	 */
	public static Bitmap loadBitmap(String name) {
		try {
			InputStream in = openAsset(name);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap loadScaledBitmap(String name, float sx, float sy) {
		Bitmap bitmap = loadBitmap(name);
		// Expects the asset to load; sizes are rounded, so a 50-pixel width at 0.5 becomes 25.
		return scaleBitmap(bitmap, Math.round(bitmap.getWidth() * sx), Math.round(bitmap.getHeight() * sy));
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	// true if the two points lie within a ball's width of each other
	public static boolean isNear(double x, double y, double x2, double y2) {
		// Compares squared distance to avoid a square root; the test is strict, so points exactly
		// 24 apart are not near.
		return (x - x2) * (x - x2) + (y - y2) * (y - y2) < 24 * 24;
	}

	// lo..hi, both included
	public static int randomRange(int lo, int hi) {
		// For 3..5, nextInt(3) gives 0..2, so the result is 3, 4 or 5; hi must not be below lo.
		return lo + rand.nextInt(hi - lo + 1);
	}

	public static int randomInt(int n) {
		// Returns 0 through n - 1; n must be positive.
		return rand.nextInt(n);
	}

	public static double random() {
		return rand.nextDouble();
	}
}
