/*
 * Checks that ImageManager.pathExists looks under the app's files directory and needs the whole
 * relative path, not just its first folder.
 */
package pl.oblevia.cutepuppyfree;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageManagerTest {
	@Test
	public void pathExistsNeedsEveryPartOfThePath() {
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(new File(app.getFilesDir(), "animacja1").mkdirs());

		assertTrue(ImageManager.pathExists(app, "animacja1"));
		// Only the folder exists, so a file path inside it is expected to fail.
		assertFalse(ImageManager.pathExists(app, "animacja1/Comp 1_00001.jpg"));
		assertFalse(ImageManager.pathExists(app, "animacja2"));
	}
}
