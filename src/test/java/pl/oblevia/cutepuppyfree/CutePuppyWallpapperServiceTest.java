/*
 * Runs the wallpaper engine on a Bitmap surface against a loopback frame server and checks each
 * stage of the animation's life: the first download with its progress texts, and failures that
 * leave no partial frame. It also covers playback with each frame's time, stopping when hidden or
 * when the surface goes, switching animation through the preferences, and cancelling the download
 * with the engine. Each test gets a fresh FrameServer, whose address goes into the static
 * Consts.imagesUrl before any engine starts.
 */
package pl.oblevia.cutepuppyfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import frameserver.FrameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutePuppyWallpapperServiceTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private FrameServer server;

	@Before
	public void startServer() throws Exception {
		server = new FrameServer();
		Consts.imagesUrl = server.url();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void firstRunDownloadsEveryFrameThenAnimates() throws Exception {
		WallpaperHost host = new WallpaperHost(480, 800);
		host.finishDownload();

		// The pending text is expected to be drawn right after the first progress text, 0%.
		assertEquals(app.getString(R.string.file_download_pending), host.texts.get(host.texts.indexOf("0%") + 1));
		assertEquals(Arrays.asList("100%", app.getString(R.string.file_download_finished)), lastTwo(host.texts));
		// A fresh ImageManager confirms that every 480x800 frame is now on the device.
		assertTrue(new ImageManager(app).allImagesOnDevice("480x800"));
		host.idleFor(1000);
		assertShows(host, "animacja1", 2);
	}

	@Test
	public void aPreviewOpenedAndClosedDuringTheDownloadLeavesTheRunningEngineItsFrames() throws Exception {
		WallpaperHost running = new WallpaperHost(480, 800);
		// A second engine on the same service, as a preview makes, is destroyed while the first
		// engine's download runs. The first engine must still get and play its frames.
		new WallpaperHost(running.service, 480, 800).engine.onDestroy();
		running.finishDownload();
		running.idleFor(1000);
		assertShows(running, "animacja1", 2);
	}

	@Test
	public void aFrameCutOffMidwayIsNotKept() throws Exception {
		server.stop();
		HttpServer cutting = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		cutting.createContext("/", exchange -> {
			// Announces 1000 bytes but sends only 10 and closes, so the download reads a cut-off
			// body.
			exchange.sendResponseHeaders(200, 1000);
			exchange.getResponseBody().write(new byte[10]);
			exchange.close();
		});
		cutting.start();
		Consts.imagesUrl = "http://127.0.0.1:" + cutting.getAddress().getPort();
		try {
			new WallpaperHost(480, 800).finishDownload();
		} finally {
			cutting.stop(0);
		}
		assertEquals(app.getString(R.string.file_download_problem), ShadowToast.getTextOfLatestToast());
		// Not even the 10 received bytes may be left in the files directory.
		assertEquals(0, app.getFilesDir().list().length);
	}

	@Test
	public void unreachableServerDrawsTheProblem() throws Exception {
		// The server is stopped before the engine is made, so the first connection fails and no
		// progress past 0% is drawn.
		server.stop();
		WallpaperHost host = new WallpaperHost(480, 800);
		host.finishDownload();

		String problem = app.getString(R.string.file_download_problem);
		assertEquals(Arrays.asList("0%", app.getString(R.string.file_download_pending), problem), host.texts);
		assertEquals(problem, ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void frameMissingOnServerFailsAndKeepsSavedFrames() throws Exception {
		// Three frames are already saved, and the qualifiers give a 720x1280 display, so the
		// download asks for that folder.
		store("animacja1", 3);
		WallpaperHost host = new WallpaperHost(720, 1280);
		host.finishDownload();

		assertEquals(app.getString(R.string.file_download_problem), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(app.getFilesDir(), "animacja1Comp 1_00004.jpg").exists());
		ImageManager next = new ImageManager(app);
		assertFalse(next.allImagesOnDevice("720x1280"));
		// A new ImageManager lists what is still to fetch: 33 paths, which leave out the stored
		// frame 3 but include frame 4, the one that failed.
		assertEquals(33, next.downloadImagePaths.size());
		assertFalse(next.downloadImagePaths.contains(Consts.imagesUrl + "/720x1280/animacja1/Comp 1_00003.jpg"));
		assertTrue(next.downloadImagePaths.contains(Consts.imagesUrl + "/720x1280/animacja1/Comp 1_00004.jpg"));
	}

	@Test
	public void playsStoredFramesWithTheirTimesAndFollowsVisibilityAndSelection() throws Exception {
		// Both animations are fully stored, so no download is needed and playback starts at once.
		store("animacja1", Consts.frames.size());
		store("animacja2", Consts.frames.size());
		WallpaperHost host = new WallpaperHost(480, 800);
		host.engine.onVisibilityChanged(true);
		host.idleFor(0);

		int[] times = Consts.frameAnimationTimes[0];
		for (int frame = 0; frame < times.length; frame++) {
			if (times[frame] == 0) {
				continue; // drawn and replaced at once
			}
			assertShows(host, "animacja1", frame + 1);
			// Checks each frame halfway through its time, then waits the rest. A time of 251 ms
			// splits into 125 + 126, so the next check lands exactly on the frame change.
			host.idleFor(times[frame] / 2);
			assertShows(host, "animacja1", frame + 1);
			host.idleFor(times[frame] - times[frame] / 2);
		}
		assertShows(host, "animacja1", 1);

		host.engine.onVisibilityChanged(false);
		// While hidden, the frame stays put however long the looper runs.
		host.idleFor(5000);
		assertShows(host, "animacja1", 1);

		// commit writes synchronously, so the engine sees the second animation when it next
		// becomes visible.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("select_animation", "1").commit();
		host.engine.onVisibilityChanged(true);
		host.idleFor(0);
		assertShows(host, "animacja1", 2); // prepared before the change
		// The wait uses the second animation's time for frame 2, and frame 3 then comes from
		// animacja2, so the switch keeps the frame position.
		host.idleFor(Consts.frameAnimationTimes[1][1]);
		assertShows(host, "animacja2", 3);

		host.engine.onSurfaceDestroyed(host.holder);
		host.idleFor(5000);
		assertShows(host, "animacja2", 3);
	}

	@Test
	public void destroyingTheEngineCancelsTheDownload() throws Exception {
		WallpaperHost host = new WallpaperHost(480, 800);
		host.engine.onDestroy();
		assertTrue(host.task().isCancelled());
	}

	private static List<String> lastTwo(List<String> texts) {
		return texts.subList(texts.size() - 2, texts.size());
	}

	/** Saves the animation's first frames as the download would. */
	private void store(String animation, int count) throws Exception {
		for (int frame = 1; frame <= count; frame++) {
			// Stored frames lie flat in the files directory, each named as the animation plus the
			// frame name with no folder, as the check for animacja1Comp 1_00004.jpg expects.
			Files.copy(stubFrame(animation, frame).toPath(),
					new File(app.getFilesDir(), animation + Consts.frames.get(frame - 1)).toPath());
		}
	}

	private static File stubFrame(String animation, int frame) {
		// Frames are always read from the 480x800 folder whatever the display, so the 720x1280
		// test stores these pictures too.
		return new File(FrameServer.FRAMES, "480x800/" + animation + "/" + Consts.frames.get(frame - 1));
	}

	/** The whole surface shows the frame: its colour at the centre and in the far corner. */
	private static void assertShows(WallpaperHost host, String animation, int frame) {
		Bitmap expected = BitmapFactory.decodeFile(stubFrame(animation, frame).getPath());
		int colour = expected.getPixel(expected.getWidth() / 2, expected.getHeight() / 2);
		String what = animation + " frame " + frame;
		// Hex strings make the compared colours readable in a failure message.
		assertEquals(what, Integer.toHexString(colour),
				Integer.toHexString(host.screen.getPixel(host.screen.getWidth() / 2, host.screen.getHeight() / 2)));
		assertEquals(what, Integer.toHexString(colour),
				Integer.toHexString(host.screen.getPixel(host.screen.getWidth() - 1, host.screen.getHeight() - 1)));
	}
}
