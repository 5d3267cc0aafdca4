// Stand-in for an AdMob ad request (ad service, not rebuilt): it asks for nothing.
package com.google.ads;

/**
 * Has no targeting setters, unlike AdMob's.
 */
public final class AdRequest {
}
