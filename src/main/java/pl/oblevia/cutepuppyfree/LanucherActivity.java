/*
 * Entry activity whose only work is sending the platform's live wallpaper chooser intent, so the
 * user picks this wallpaper from the system list.
 */
package pl.oblevia.cutepuppyfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LanucherActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		showLiveWallpapers();
		// Only opens the live wallpaper chooser, so we finish
		finish();
	}
	private void showLiveWallpapers() {
		Intent intent		= new Intent();
		intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
		startActivity(intent);
	}
}
