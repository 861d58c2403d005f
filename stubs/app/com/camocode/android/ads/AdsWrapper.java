/*
 * Stand-in for the ad library's wrapper (an ad service, not rebuilt): it shows no ad. As no end
 * interstitial is shown, loadInterstitialEnd reports its click at once, so Back still closes the
 * screen.
 */
package com.camocode.android.ads;

import android.app.Activity;

public class AdsWrapper {
	public static void init(Activity activity) {
	}

	public static void loadInterstitial(Activity activity) {
	}

	public static void loadInterstitialEnd(Activity activity, EndAdListener listener) {
		listener.onClick();
	}

	public static void onStart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}
}
