/*
 * Checks which resolution folder name Consts.getResFolder picks for the display set by
 * Robolectric's qualifiers: an exact size, a near size, a landscape screen and the default
 * configuration.
 */
package pl.oblevia.cutepuppyfree;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ConstsTest {
	private static String resFolder() {
		return Consts.getResFolder(RuntimeEnvironment.getApplication());
	}

	@Test
	@Config(qualifiers = "w240dp-h400dp-mdpi")
	public void exactDisplaySize() {
		assertEquals("240x400", resFolder());
	}

	@Test
	@Config(qualifiers = "w360dp-h592dp-xhdpi")
	public void displayShortOfTheBarsByFortyEightDp() {
		// 360x592 dp at xhdpi is 720x1184 px, which is 96 px (48 dp) short of 1280, yet the
		// expected folder is 720x1280.
		assertEquals("720x1280", resFolder());
	}

	@Test
	@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
	public void landscapeLooksUpThePortraitSize() {
		// The display is 1024 wide and 600 high, but the expected folder puts the shorter side
		// first.
		assertEquals("600x1024", resFolder());
	}

	@Test
	public void unknownSizeFallsBack() {
		assertEquals("480x800", resFolder());
	}
}
