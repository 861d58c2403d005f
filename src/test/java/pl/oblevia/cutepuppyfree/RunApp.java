/*
 * Walks the app through the launcher, the first download, playback, the settings and back to the
 * wallpaper in one pass, printing each step and saving the surface after the key steps. It shares
 * WallpaperHost and CutePuppyPreferenceActivityTest.choose with the tests, so it drives the same
 * calls the assertions rely on.
 */
package pl.oblevia.cutepuppyfree;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;

import frameserver.FrameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone would, Robolectric standing in for the phone and the frame server
 * stand-in from stubs/ serving on loopback: mvn -q test -Dtest=RunApp. It prints each step and
 * saves what the wallpaper shows as PNG files in target/run/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
	/**
	 * Resolved against the JVM's working directory.
	 */
	private final File out = new File("target/run");

	@Test
	public void run() throws Exception {
		FrameServer server = new FrameServer();
		Consts.imagesUrl = server.url();
		out.mkdirs();
		try {
			LanucherActivity launcher = Robolectric.setupActivity(LanucherActivity.class);
			say("Launcher started " + shadowOf(launcher).getNextStartedActivity() + " and finished: "
					+ launcher.isFinishing());

			WallpaperHost wallpaper = new WallpaperHost(480, 800);
			say("Wallpaper created, frames from " + Consts.imagesUrl + "/" + Consts.getResFolder(wallpaper.service));
			// Saved before the download finishes, so the picture catches the progress text.
			save(wallpaper, "1-downloading");
			wallpaper.finishDownload();
			say("Wallpaper drew: " + wallpaper.texts);
			save(wallpaper, "2-finished");
			play(wallpaper, "3-animation-1");

			CutePuppyPreferenceActivity settings = Robolectric.setupActivity(CutePuppyPreferenceActivity.class);
			ListPreference list = (ListPreference) settings.getPreferenceScreen().findPreference("select_animation");
			say("Settings show the animation: " + list.getSummary());
			// Hides the wallpaper while the settings are open, as a covering screen would, so the
			// change is picked up when the wallpaper is shown again.
			wallpaper.engine.onVisibilityChanged(false);
			CutePuppyPreferenceActivityTest.choose(settings, list, 1);
			say("Chose the second: summary " + list.getSummary() + ", stored select_animation = "
					+ PreferenceManager.getDefaultSharedPreferences(settings).getString("select_animation", null));
			settings.onBackPressed();
			say("Back closed the settings: " + settings.isFinishing());

			wallpaper.engine.onVisibilityChanged(true);
			play(wallpaper, "4-animation-2");
			say("Pictures are in " + out.getAbsolutePath());
		} finally {
			// Stops the server even when a step throws, freeing its port.
			server.stop();
		}
	}

	private void play(WallpaperHost wallpaper, String step) throws Exception {
		int before = wallpaper.framesDrawn.get();
		// Runs five seconds of looper time; the counter's difference gives the frames drawn
		// meanwhile.
		wallpaper.idleFor(5000);
		say("Played 5 s: " + (wallpaper.framesDrawn.get() - before) + " frames drawn");
		save(wallpaper, step);
	}

	private void save(WallpaperHost wallpaper, String step) throws Exception {
		try (FileOutputStream png = new FileOutputStream(new File(out, step + ".png"))) {
			// PNG is lossless, so the quality of 100 has no effect.
			wallpaper.screen.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		say("Saved " + step + ".png");
	}

	private static void say(String line) {
		// The asterisk prefix sets the steps apart from the test runner's own output.
		System.out.println("* " + line);
	}
}
