/*
 * Drives the settings screen as a user would. It picks an animation in the list dialog and checks
 * the summary and the stored preference, follows the other-apps entry to the intent it starts, and
 * presses Back. RunApp reuses choose.
 */
package pl.oblevia.cutepuppyfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CutePuppyPreferenceActivityTest {
	private final CutePuppyPreferenceActivity activity = Robolectric.setupActivity(CutePuppyPreferenceActivity.class);

	@Test
	public void showsTheChosenAnimationAndStoresAChange() {
		String[] names = activity.getResources().getStringArray(R.array.animation_names);
		ListPreference list = (ListPreference) activity.getPreferenceScreen().findPreference("select_animation");
		// With nothing stored yet, the summary is expected to show the first name.
		assertEquals(names[0], list.getSummary());

		choose(activity, list, 1);
		assertEquals(names[1], list.getSummary());
		// The summary follows the dialog choice, and the value is committed to the default shared
		// preferences.
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(activity).getString("select_animation", null));
	}

	/** Picks an entry in the list's dialog, as a user does. */
	static void choose(CutePuppyPreferenceActivity activity, ListPreference list, int entry) {
		list.performClick(activity.getPreferenceScreen());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The position and the id are both the entry index, and no view is needed.
		dialog.getListView().performItemClick(null, entry, entry);
		// The list posts its dismiss to a window that Robolectric does not attach.
		dialog.dismiss();
		// Runs the work posted to the main looper, so the change is applied before the caller
		// checks the summary.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void otherFunnyAppsOpensTheDevelopersStorePage() {
		Preference other = activity.getPreferenceScreen().findPreference("otherFunnyApps");
		other.performClick(activity.getPreferenceScreen());

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"), started.getData());
	}

	@Test
	public void backClosesTheScreenThroughTheEndAd() {
		activity.onBackPressed();
		// AdsWrapper.loadInterstitialEnd calls its listener's onClick at once, so no ad holds up
		// the finish.
		assertTrue(activity.isFinishing());
	}
}
