package pl.oblevia.cutepuppyfree;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONException;

public class ImageManager {
	Context context = null;
	
	
	/**
	 * Filled by allImagesOnDevice, appending on each call, and handed to the task as is.
	 */
	ArrayList<String> downloadImagePaths = new ArrayList<String>();
	ArrayList<String> downloadImageNames = new ArrayList<String>();
	ArrayList<String> downloadAnimationNames = new ArrayList<String>();
	
	public ImageManager(Context context) {
		this.context = context;
	}
	
	public DownloadTask downloadImagesByTask(CutePuppyWallpapperService service){
		DownloadTask task = new DownloadTask(this.downloadImagePaths,this.downloadImageNames,this.downloadAnimationNames);
		task.connect(service);
		task.execute();
		return task;
	}

	/**
	 * Method check if all images needed to draw animation are on flash disk
	 * @param resFolder 
	 * @return true if all needed images are on flash disk, false if they are not
	 * @throws UnknownHostException 
	 * @throws JSONException 
	 */
	public Boolean allImagesOnDevice(String resFolder) throws JSONException, UnknownHostException {
		Boolean allImages = true;
		
		for (String animationName : Consts.animations.values()) {
			for (String frameFileName : Consts.frames) {
				// Looks for the flat stored name, for example "animacja1Comp 1_00001.jpg", in the
				// files directory.
				if(!pathExists(context,animationName.concat(frameFileName))){
					// Generate download image path - image doesn't exist on device
					final String downloadImagePath = Consts.imagesUrl+File.separator+resFolder+File.separator+animationName+File.separator+frameFileName;
					Log.e("PATH",downloadImagePath);
					downloadImagePaths.add(downloadImagePath);
					downloadImageNames.add(frameFileName);
					downloadAnimationNames.add(animationName);
					allImages = false;
				}
			}
		}
		
		return allImages;
	}
	
	

	
	/**
	 * Each cumulative prefix of path must exist under the files directory; returns false at the
	 * first missing one.
	 */
	public static Boolean pathExists(Context ctx, String path){
		int i;
		Boolean result=false;
		String[] pathSegments = path.split(File.separator);
		String pathStr = "";
		for(i=0;i<pathSegments.length;i++) {
			pathStr+=pathSegments[i];
			File foundFolder = new File(ctx.getFilesDir()+File.separator+pathStr);
			if(!foundFolder.exists()){
				result = false;
				break;
			}
			pathStr+=File.separator;
			result = true;
		}
		
		return result;
		
		
	}
}
