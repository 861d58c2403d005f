/*
 * Stand-in for the ad library's listener of the end interstitial (an ad service, not rebuilt).
 */
package com.camocode.android.ads;

public interface EndAdListener {
	void onClick();
}
