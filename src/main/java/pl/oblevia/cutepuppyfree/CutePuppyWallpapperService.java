/*
 * Runs the animated wallpaper. Each engine checks that every frame file is in private storage; if
 * any is missing, it shows a pending message and starts a DownloadTask bound to this service. The
 * task's callbacks land on the service, which redraws the progress screen on engines not yet
 * marked as having their frames. Once frames are present, a handler loop draws the decoded bitmap,
 * decodes the next frame and reposts itself after that frame's time less the decode time.
 * Visibility changes start and stop the loop and pick up a changed animation choice.
 */
package pl.oblevia.cutepuppyfree;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

public class CutePuppyWallpapperService extends WallpaperService {
	
	/**
	 * Every live engine, as the preview runs one beside the wallpaper's; the download callbacks
	 * below draw on those still waiting for their frames.
	 */
	private final List<CatWallpapperEngine>	_engines	= new ArrayList<CatWallpapperEngine>();
	
	/**
	 * Each engine is registered so download callbacks can reach it; onDestroy removes it.
	 */
	public Engine onCreateEngine() {
		CatWallpapperEngine engine			= new CatWallpapperEngine();
		_engines.add(engine);
		return engine;
		
	}
	
	public class CatWallpapperEngine extends Engine {

		private final Handler			handler					= new Handler();
		
		/**
		 * Exceptions from draw are printed; since draw reposts itself only at its end, the loop
		 * then stays stopped until the next visibility change posts it again.
		 */
		private final Runnable			drawRunner								= new Runnable() {
																									public void run() {
																										if (filesOnDevice) {
																											try {
																												draw();
																											} catch (Exception e) {
																												e.printStackTrace();
																											}
																										}
																									}
																								};
		private final Runnable			drawStartDownloadRunner	= new Runnable() {
																									public void run() {
																										drawProgress(
																												getString(R.string.file_download_pending), 0);
																									}
																								};

		private DownloadTask	task;

		private int						screenHeight, screenWidth;
		private boolean					visible						= true;
		private int currentAnimation			= 0;
		private ImageManager imageManager;
		private String animationFolder;
		private String	resFolder;
		/**
		 * Stays false until frames are found in storage or a download succeeds; it gates drawing
		 * and makes waitingEngines include this engine.
		 */
		private Boolean filesOnDevice = false;

		
		/**
		 * Current frame number
		 */
		private int currentFrame=0;
		/**
		 * Holds the frame decoded ahead of time by prepareBitmap; drawPattern skips drawing while
		 * it is null.
		 */
		private Bitmap	animationBitmap					= null;
		/**
		 * Color helper
		 */
		private Paint					paint																	= new Paint(); 
		public CatWallpapperEngine() {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CutePuppyWallpapperService.this);
			// The preference stores the animation index as a string, with "0" as the default when
			// none is saved.
			currentAnimation = Integer.parseInt( preferences.getString("select_animation", "0"));
			animationFolder = Consts.animations.get(currentAnimation);
			
			
			paint.setAntiAlias(true);
	    paint.setColor(Color.argb(128, 128, 255, 255));
	    paint.setStyle(Paint.Style.STROKE);
	    paint.setStrokeJoin(Paint.Join.ROUND);
	    paint.setStrokeWidth(10f);
	    resFolder = Consts.getResFolder(getApplicationContext());
		}
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			imageManager = new ImageManager(getApplicationContext());
			try {
				// allImagesOnDevice also fills the manager's lists with the missing frames, and
				// downloadImagesByTask hands those lists to the task, so the check must run first
				// on the same manager.
				if(!imageManager.allImagesOnDevice(resFolder)){
					// Posted rather than drawn here, so the message is drawn after onCreate
					// returns.
					handler.post(drawStartDownloadRunner);
					task = imageManager.downloadImagesByTask(CutePuppyWallpapperService.this);
				}else{
					filesOnDevice	= true;
					prepareBitmap();
				}
			} catch (UnknownHostException e) {
				Toast.makeText(getApplicationContext(), getString(R.string.internet_connection_problem),Toast.LENGTH_LONG).show();
			} catch (JSONException e) {
				Toast.makeText(getApplicationContext(), getString(R.string.internet_connection_problem),Toast.LENGTH_LONG).show();
			} catch (IOException e) {
				Toast.makeText(getApplicationContext(), getString(R.string.internet_connection_problem),Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), getString(R.string.internet_connection_problem),Toast.LENGTH_LONG).show();
			}

		}
		
		@Override
		public void onDestroy() {
			// Only a task still running is cancelled; removing the engine stops the service's
			// download callbacks from drawing on it.
			if ((task != null) && !task.isCancelled() && (task.isRunning())) {
				task.cancel(true);
			}
			_engines.remove(this);

			super.onDestroy();

		}
		
		/**
		 * Prepare bitmap for animation
		 *
		 * @return time taken to load the bitmap, in milliseconds
		 * @throws IOException
		 */
		private long prepareBitmap() throws IOException{
			InputStream inputStream		= null;
			long milisStart = Calendar.getInstance().getTimeInMillis();
			 try {
				 // The folder is read again from currentAnimation on every decode, so a changed
				 // animation shows from the next decoded frame.
				 animationFolder = Consts.animations.get(currentAnimation);
					// The name joins the animation name and frame name with no separator, e.g.
					// animacja1Comp 1_00001.jpg, the same name DownloadTask writes.
					inputStream		= openFileInput(animationFolder+Consts.frames.get(currentFrame));
					animationBitmap	= BitmapFactory.decodeStream(inputStream);
		        } catch (Exception e) {
		            e.printStackTrace();
		        } finally {
		            if (inputStream != null) {
		                try {
		                    inputStream.close();
		                } catch (IOException e) {
		                    e.printStackTrace();
		                }
		            }
		        }
			 long milisEnd = Calendar.getInstance().getTimeInMillis();
			 // The time includes failed decodes, whose errors are printed and leave
			 // animationBitmap unchanged or as whatever decodeStream returned.
			 return milisEnd-milisStart;
		}
		
		@Override
		public void onVisibilityChanged(boolean visible) {
			// downloadFinished also calls this with true to start the loop once frames arrive.
			this.visible = visible;

			if (this.visible) {
				handler.post(drawRunner);
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CutePuppyWallpapperService.this);
				// The choice is read again each time the wallpaper becomes visible; currentFrame
				// is kept, so the new animation continues at the current index.
				if (this.currentAnimation != Integer.parseInt( preferences.getString("select_animation", "0"))) {
					
					this.currentAnimation = Integer.parseInt( preferences.getString("select_animation", "0"));
					this.animationFolder = Consts.animations.get(currentAnimation);
				}
			} else {
				handler.removeCallbacks(drawRunner);
			}

		}
		
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			this.visible = false;
			handler.removeCallbacks(drawRunner);
		}
		
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// These sizes place the progress text and set the rectangle each frame is scaled into.
			screenWidth		= width;
			screenHeight	= height;
			super.onSurfaceChanged(holder, format, width, height);
		}
		
		/**
		 * Draw the pattern
		 */
		private void draw() {
			if(filesOnDevice){
				SurfaceHolder holder	= getSurfaceHolder();
				Canvas canvas			= null;
				// Removing pending ticks first keeps a single loop even when draw is posted from
				// several places.
				handler.removeCallbacks(drawRunner);
				int frameTime;
				long prepareTime;
				try {
					canvas					= holder.lockCanvas();
					// The time is read before drawPattern advances the frame, so it belongs to the
					// frame shown: frame 0's time is read while frame 0's bitmap is drawn and
					// frame 1 is decoded.
					frameTime			= Consts.frameAnimationTimes[currentAnimation][currentFrame];
					prepareTime		= drawPattern(canvas);
				} finally {
					if (canvas != null) {
						holder.unlockCanvasAndPost(canvas);
					}
		
				}
				if(visible){
					// Both indices are clamped to the table so the lookup on the next tick stays
					// in range.
					if(Consts.frameAnimationTimes.length<=currentAnimation){
						currentAnimation		= Consts.frameAnimationTimes.length-1;
					}
					if(Consts.frameAnimationTimes[currentAnimation].length<=currentFrame){
						currentFrame		= Consts.frameAnimationTimes[currentAnimation].length-1;
					}
					// Example: a 1000ms frame with a 30ms decode posts the next tick in 970ms; a
					// decode longer than the frame time, or a 0ms entry, posts it at once.
					handler.postDelayed(drawRunner, prepareTime>frameTime?0:frameTime-prepareTime);
				}
			}
		}
		
		/**
		 * Clears the surface and draws the percent, if any, at a quarter height and the message
		 * ending at half height. It also leaves paint in FILL style.
		 */
		private void drawProgress(Object info,Integer progress) {
			SurfaceHolder holder	= getSurfaceHolder();
			if (holder != null) {
				Canvas canvas	= null;
				// Pending animation ticks are dropped so they do not draw over this screen.
				handler.removeCallbacks(drawRunner);
				try {
					canvas					= holder.lockCanvas();
					paint.setStyle(Paint.Style.FILL);
					paint.setAntiAlias(true);
					canvas.drawColor(0, PorterDuff.Mode.CLEAR);
					String infoMessage		= info.toString();
					int sizeProgress		= 100;
					int sizeInfo			= 20;
					// A null progress, passed after a failed download, draws the message alone.
					if (progress != null) {
						paint.setTextSize(sizeProgress);
						drawHvAlignedText(canvas, screenWidth/2, screenHeight/4, progress+"%", paint, Paint.Align.CENTER, TextVertAlign.Top);
					}
					paint.setTextSize(sizeInfo);
					drawHvAlignedText(canvas, screenWidth/2, screenHeight/2, infoMessage, paint, Paint.Align.CENTER, TextVertAlign.Bottom);
				} finally {
					if (canvas != null) {
						holder.unlockCanvasAndPost(canvas);
					}
		
				}

			}

		}
		
		/**
		 * Method draw pattern on screen
		 *
		 * @param canvas
		 *            Canvas on which we draw the pattern
		 * @return time taken to prepare the next frame, in miliseconds
		 */
		private long drawPattern(Canvas canvas) {
			Bitmap bmp		= animationBitmap;
			// Advances with wraparound: with 18 frames, index 17 goes back to 0.
			if(currentFrame<Consts.frames.size()-1){
				currentFrame++;
			}else{
				currentFrame=0;
			}
			Rect dst	= new Rect(0,0,screenWidth,screenHeight);
			if (bmp != null) {
				canvas.drawBitmap(bmp, null, dst, null);
			}
			long prepareTime = 0;
			try {
				// Decodes the new current frame now, so the next tick only draws it; an
				// IOException gives a decode time of 0.
				prepareTime = prepareBitmap();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return prepareTime;
		}
	}
	
	/**
	 * textBounds.top is negative for glyphs above the baseline. Example with top=-70 and
	 * height=72: Top puts the baseline at y+70 so the text's top edge is at y, Middle at y+34,
	 * Bottom at y-2 so the bottom edge is at y, and Baseline draws at y.
	 */
	private static void drawHvAlignedText(Canvas canvas, float horizontalCenter, float verticalCenter,
			String text, Paint paint, Paint.Align horizontalAlignment, TextVertAlign verticalAlignment) {
		paint.setTextAlign(horizontalAlignment);
		Rect textBounds		= new Rect();
		paint.getTextBounds(text, 0, text.length(), textBounds);
		float textX			= horizontalCenter;
		float textY			= verticalCenter;
		switch (verticalAlignment) {
			case Top:
				textY	= verticalCenter - textBounds.top;
				break;
			case Middle:
				textY	= verticalCenter - textBounds.top - (textBounds.height() / 2);
				break;
			case Baseline:
				break;
			case Bottom:
				textY	= verticalCenter - (textBounds.height() + textBounds.top);
				break;
		}
		canvas.drawText(text, textX, textY, paint);
	}
	
	/**
	 * Definition how to draw text
	 *
	 */
	public static enum TextVertAlign {
		Top, Middle, Baseline, Bottom
	}
	
	/**
	 * Called from DownloadTask.onSuccess. On success each waiting engine shows 100%, is marked
	 * ready and has its loop started; no bitmap is decoded here, so the first tick draws nothing
	 * and decodes frame 1. On failure the engines stay waiting and show the message without a
	 * percent.
	 */
	public void downloadFinished(Boolean result) {
		if(result){
			for (CatWallpapperEngine engine : waitingEngines()) {
				engine.drawProgress(getString(R.string.file_download_finished),100);
				engine.filesOnDevice	= true;
				engine.onVisibilityChanged(true);
			}
		}else{
			for (CatWallpapperEngine engine : waitingEngines()) {
				engine.drawProgress(getString(R.string.file_download_problem),null);
			}
			Toast.makeText(getApplicationContext(),
					getString(R.string.file_download_problem),
					Toast.LENGTH_LONG).show();
		}
	}

	public void downloadError(String message) {
		Toast.makeText(getApplicationContext(),
				message,
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Called from DownloadTask.onProgress with the percentage of files done.
	 */
	public void downloadProgress(Integer progress) {
		for (CatWallpapperEngine engine : waitingEngines()) {
			engine.drawProgress(getString(R.string.file_download_pending),progress);
		}
	}

	/**
	 * Builds a new list, so callers can change filesOnDevice while looping over it.
	 */
	private List<CatWallpapperEngine> waitingEngines() {
		List<CatWallpapperEngine> waiting	= new ArrayList<CatWallpapperEngine>();
		for (CatWallpapperEngine engine : _engines) {
			if (!engine.filesOnDevice) {
				waiting.add(engine);
			}
		}
		return waiting;
	}
}
