/*
 * Static tables shared by the wallpaper. ImageManager joins the server root and frame file names
 * into download URLs and local file names, and the engine reads per-frame display times by
 * animation and frame index. A map of screen sizes gives the server folder for each size.
 * getResFolder reads the display size, puts it in portrait order and looks it up with and without
 * an added 48dp bar, falling back to 480x800 when nothing matches. The static blocks fill the
 * tables once, when the class loads.
 */
package pl.oblevia.cutepuppyfree;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Hashtable;

public class Consts {
	// Folder na serwerze
	public static String imagesUrl = "http://downloads.example/wp-puppy";
	// Wzorzec nazwy klatki
	public static String imageNamePattern = "Comp 1_000";
	// Pary rozdzielczości i folderow z plikami
	public static Hashtable<Point,String> resolutionFolders = new Hashtable<Point, String>();
	static{
		// Keys are width by height in portrait order; Point compares by x and y, so a freshly
		// built Point finds its entry.
		resolutionFolders.put(new Point(800,1280), "800x1280");
		resolutionFolders.put(new Point(720,1280), "720x1280");
		// This size shares the 720x1280 folder.
		resolutionFolders.put(new Point(720,1180), "720x1280");
		resolutionFolders.put(new Point(600,1024), "600x1024");
		resolutionFolders.put(new Point(540,960), "540x960");
		resolutionFolders.put(new Point(480,854), "480x854");
		resolutionFolders.put(new Point(480,800), "480x800");
		resolutionFolders.put(new Point(480,700), "480x700");
		resolutionFolders.put(new Point(480,600), "480x600");
		resolutionFolders.put(new Point(320,480), "320x480");
		resolutionFolders.put(new Point(240,400), "240x400");
		resolutionFolders.put(new Point(240,320), "240x320");
	};
	// Czasy każdej keyfrem
	public static int[][] frameAnimationTimes={{1000,  200, 1000, 0,200, 200, 200, 200, 0, 1000, 1000, 1000, 400, 1000,  200, 1000, 400, 1000},
		{200,  200, 200, 200, 200, 200, 200, 200, 200, 200, 200, 200, 200, 200, 200, 200, 200, 200}};
	// Spisy pilkow do pobrania
	public static ArrayList<String> frames;
	// Tablica z animacjami, folder o nazwie danej wartości, zawiera foldery
	// z zestawem rozdzielczosci
	public static Hashtable<Integer,String> animations = new Hashtable<Integer,String>();
	static{
		// Eighteen names are built, matching the eighteen entries in each row of
		// frameAnimationTimes; the engine reads both with the same frame index.
		frames = new ArrayList<String>();
		animations.put(0, "animacja1");
		animations.put(1, "animacja2");
		// Generowanie nazw plikow do pobrania
		for(int i=1;i<19;i++) {
			// For i=1 this gives Comp 1_00001.jpg and for i=18 Comp 1_00018.jpg, so list index 0
			// holds frame 1.
			frames.add("Comp 1_"+ String.format("%05d", i)+".jpg");
		}
	}
	public static Hashtable<Integer,BannerSize> bannerSizes = new Hashtable<Integer,BannerSize>();
	static{
		bannerSizes.put(240, BannerSize.NO_BANNER); 
		bannerSizes.put(320, BannerSize.SMALL);
		bannerSizes.put(480, BannerSize.MEDIUM);
		bannerSizes.put(520, BannerSize.MEDIUM);
		bannerSizes.put(720, BannerSize.BIG);
	}
	public static Hashtable<Integer,Status> downloadProgressStatus = new Hashtable<Integer,Status>();
	static{
		downloadProgressStatus.put(0, Status.DOWNLOAD_PENDING);
		downloadProgressStatus.put(1, Status.DOWNLOAD_FINISHED);
		downloadProgressStatus.put(2, Status.DOWNLOAD_ERROR);
	}
	
	public static String getResFolder(Context context){
		WindowManager wm	= (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display displayInfo = wm.getDefaultDisplay();
		int width				= displayInfo.getWidth();
		int height			= displayInfo.getHeight();
		// In landscape the width and height are swapped below, so the lookup still uses
		// portrait-ordered keys.
		boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		//Jesli mamy paski i przycisk "Menu" - dodanie 48dp odpowiada za wyliczenie w pikselach
		int dp= (int) (48 * context.getResources().getDisplayMetrics().density);
		Log.e("Folder: ",width+" | "+height+" | "+dp);
		if(!landscape){
			Point p= new Point(width, height);
			if (Consts.resolutionFolders.get(p) != null) {
				return Consts.resolutionFolders.get(p);
			} else {
				// Example: a 480x752 portrait display at density 1.0 gives dp=48; the first lookup
				// misses and 480x800 matches here.
				p= new Point(width, height+dp);
				if (Consts.resolutionFolders.get(p) != null) {
					return Consts.resolutionFolders.get(p);
				}
			}
		}else{
			Point p= new Point(height, width);
			if (Consts.resolutionFolders.get(p) != null) {
				return Consts.resolutionFolders.get(p);
			} else {
				// Here the 48dp goes onto the first coordinate, the display height: a 1280x672
				// landscape display at density 1.0 misses at (672,1280) and matches (720,1280).
				p= new Point(height+dp, width);
				if (Consts.resolutionFolders.get(p) != null) {
					return Consts.resolutionFolders.get(p);
				}
			}
		}
		// Used when neither lookup matches the display.
		return "480x800";
	}
	
	public static enum BannerSize{
		NO_BANNER,
		SMALL,
		MEDIUM,
		BIG
	}
	public static enum Status{
		DOWNLOAD_PENDING,
		DOWNLOAD_FINISHED,
		DOWNLOAD_ERROR
	}




}
