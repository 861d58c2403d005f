package pl.oblevia.cutepuppyfree;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;

import com.android.internal.view.BaseSurfaceHolder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;

/**
 * The host's part that Android plays for a wallpaper and Robolectric can't: the engine gets a
 * surface on a Bitmap and the system's calls. The app's own classes do the rest.
 */
class WallpaperHost {
	final CutePuppyWallpapperService service;
	final WallpaperService.Engine engine;
	final BaseSurfaceHolder holder;
	final Bitmap screen;
	/** Every text drawn on the surface, in order. */
	final List<String> texts = Collections.synchronizedList(new ArrayList<String>());
	/** How many bitmaps, that is animation frames, were drawn on the surface. */
	final AtomicInteger framesDrawn = new AtomicInteger();

	WallpaperHost(int width, int height) throws Exception {
		this(Robolectric.setupService(CutePuppyWallpapperService.class), width, height);
	}

	/** A further engine of a running service, as the wallpaper preview makes. */
	WallpaperHost(CutePuppyWallpapperService service, int width, int height) throws Exception {
		this.service = service;
		engine = service.onCreateEngine();
		holder = (BaseSurfaceHolder) engine.getSurfaceHolder();
		screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		field(WallpaperService.Engine.class, "mDrawingAllowed").setBoolean(engine, true);
		holder.mSurface = new Surface() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				return new Canvas(screen) {
					@Override
					public void drawText(String text, float x, float y, Paint paint) {
						texts.add(text);
						super.drawText(text, x, y, paint);
					}

					@Override
					public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
						framesDrawn.incrementAndGet();
						super.drawBitmap(bitmap, src, dst, paint);
					}
				};
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
			}
		};
		engine.onCreate(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		idleFor(0);
	}

	AsyncTask<?, ?, ?> task() throws Exception {
		return (AsyncTask<?, ?, ?>) field(engine.getClass(), "task").get(engine);
	}

	/** Waits for the download's background work, then runs its result on the main thread. */
	void finishDownload() throws Exception {
		task().get();
		idleFor(0);
	}

	void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
