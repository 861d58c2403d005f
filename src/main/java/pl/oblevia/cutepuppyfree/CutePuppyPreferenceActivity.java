/*
 * Settings screen for the wallpaper. It loads the preference layout, shows the chosen animation's
 * label as the list's summary and keeps it current on each change. The other-apps entry opens the
 * store's developer page. The screen also starts ads and forwards each lifecycle step to the ad
 * wrapper, and leaving with Back waits for the end-of-session ad.
 */
package pl.oblevia.cutepuppyfree;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.camocode.android.ads.AdsWrapper;
import com.camocode.android.ads.EndAdListener;

import pl.oblevia.cutepuppyfree.cosmicmobile.lw.helpers.AdHelper;

public class CutePuppyPreferenceActivity extends PreferenceActivity {
	/**
	 * Another funny link
	 */
	private PreferenceScreen otherFunnyScreen;

	/**
	 * Redirect to Google Play, our developer account
	 */
	private Preference.OnPreferenceClickListener otherFunnyClick = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {
			String url = "https://play.google.com/store/apps/developer?id=Example+Developer";
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(browserIntent);
			return true;
		};
	};

	/**
	 * Set summary for the animation list
	 */
	private Preference.OnPreferenceChangeListener animationChangeListener = new Preference.OnPreferenceChangeListener() {
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			String entryTitle = "";
			// Only the first two entry values are checked, one per animation in Consts.animations;
			// a value matching neither leaves the summary empty. Returning true lets the new value
			// be saved.
			if (((ListPreference) preference).getEntryValues()[0].toString().equalsIgnoreCase(newValue.toString())) {
				entryTitle = ((ListPreference) preference).getEntries()[0].toString();
			}
			if (((ListPreference) preference).getEntryValues()[1].toString().equalsIgnoreCase(newValue.toString())) {
				entryTitle = ((ListPreference) preference).getEntries()[1].toString();
			}
			preference.setSummary(entryTitle);
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.cutepuppy_wallpapper_settings);

		ListPreference p = (ListPreference) getPreferenceScreen().findPreference("select_animation");

		this.otherFunnyScreen = (PreferenceScreen) getPreferenceScreen().findPreference("otherFunnyApps");
		this.otherFunnyScreen.setOnPreferenceClickListener(this.otherFunnyClick);

		// With no saved value the first entry is selected, so the summary set next has an entry to
		// show.
		if (p.getValue() == null) {
			p.setValueIndex(0);
		}
		p.setSummary(p.getEntry());
		p.setOnPreferenceChangeListener(this.animationChangeListener);

		AdHelper.initAds(this);
		AdsWrapper.loadInterstitial(this);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the activity closes only when the ad listener's onClick runs
		// finish().
		AdsWrapper.loadInterstitialEnd(this, new EndAdListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
	};

	@Override
	protected void onStop() {
		// The wrapper is told before super on stop, pause and destroy, and after super on start
		// and resume.
		AdsWrapper.onStop(this);
		super.onStop();
	}

	@Override
	protected void onPause() {
		AdsWrapper.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdsWrapper.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdsWrapper.onStart(this);
	}

	@Override
	protected void onDestroy() {
		AdsWrapper.onDestroy(this);
		super.onDestroy();
	}
}
