/*
 * Checks that the launcher activity starts the system's live wallpaper chooser and finishes
 * itself, leaving no screen of its own.
 */
package pl.oblevia.cutepuppyfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanucherActivityTest {
	@Test
	public void opensTheLiveWallpaperChooserAndFinishes() {
		LanucherActivity activity = Robolectric.setupActivity(LanucherActivity.class);
		Intent started = shadowOf(activity).getNextStartedActivity();
		// Only the action is compared; the extras and data are not checked.
		assertEquals("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER", started.getAction());
		assertTrue(activity.isFinishing());
	}
}
