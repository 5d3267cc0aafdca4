// Stand-in for AdMob's banner sizes (ad service, not rebuilt).
package com.google.ads;

public final class AdSize {
	/**
	 * Holds no dimensions, unlike AdMob's smart banner.
	 */
	public static final AdSize SMART_BANNER = new AdSize();
}
