package pl.oblevia.cutepuppyfree.cosmicmobile.lw.helpers;

import android.app.Activity;

import com.camocode.android.ads.AdsWrapper;

/**
 * The app's ad set-up: readies the ad wrapper for the activity before it loads any ad.
 */
public class AdHelper {
	public static void initAds(Activity activity) {
		AdsWrapper.init(activity);
	}
}
