/*
 * Downloads the missing frame files in the background and reports to the wallpaper service it is
 * connected to. The three lists are parallel: entry i gives a URL, a frame name and an animation
 * name. Each file is saved to private storage under the animation name plus the frame name. After
 * each file a percentage goes to onProgress, and the Boolean result goes to onSuccess, where the
 * service redraws the waiting engines.
 */
package pl.oblevia.cutepuppyfree;

import android.content.Context;

import com.github.ignition.core.tasks.IgnitedAsyncTask;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadTask extends  IgnitedAsyncTask<CutePuppyWallpapperService, Void, Integer, Boolean>
{
	private ArrayList<String> _downloadImagePaths;
	private ArrayList<String> _downloadImageNames;
	private ArrayList<String> _downloadAnimationNames;
	private int _numberOfFiles;

	public DownloadTask(ArrayList<String> downloadImagePaths,ArrayList<String> downloadImageNames,ArrayList<String> downloadAnimationNames)
	{
		this._downloadImagePaths = downloadImagePaths;
		this._downloadImageNames = downloadImageNames;
		this._downloadAnimationNames = downloadAnimationNames;
		// The task keeps ImageManager's list objects rather than copies; the file count is taken
		// once, here.
		this._numberOfFiles = downloadImagePaths.size();
	}

	@Override
	protected Boolean run(final Void... data) throws Exception
	{
		return downloadFile(this.getContext(),this._downloadImagePaths,this._downloadImageNames,this._downloadAnimationNames);
	}



	@Override
	protected void onSuccess(CutePuppyWallpapperService context, Boolean result)
	{
		super.onSuccess(context, result);
		context.downloadFinished(result);
	}



	@Override
	protected void onError(CutePuppyWallpapperService context, Exception error)
	{
		// downloadFile catches its own exceptions, so failures inside it arrive as a false result
		// through onSuccess, not here.
		context.downloadError(error.getMessage());
	}



	@Override
	protected void onProgress(CutePuppyWallpapperService context, Integer... values)
	{
		super.onProgress(context, values);
		context.downloadProgress(values[0]);
	}



	private Boolean downloadFile(Context context,ArrayList<String> downloadImagePaths, ArrayList<String> downloadImageNames,ArrayList<String> downloadAnimationNames)
	{
		try{
			// Multiple files download
			int downloadIndex = 0;
			while(downloadIndex<downloadImagePaths.size()){
					DefaultHttpClient httpClient = new DefaultHttpClient();
			        // Frame names contain a space, so it is encoded before the request.
			        HttpGet httpGet = new HttpGet(downloadImagePaths.get(downloadIndex).replace(" ", "%20"));
			        HttpResponse response = httpClient.execute(httpGet);
			        // A frame the server lacks fails the download instead of being saved.
			        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			        	return false;
			        }
					InputStream input = new BufferedInputStream(response.getEntity().getContent());
					// This is the name prepareBitmap opens, e.g. animacja1 plus Comp 1_00001.jpg.
					String fileName = downloadAnimationNames.get(downloadIndex)+downloadImageNames.get(downloadIndex);
					// MODE_PRIVATE replaces any existing file of that name.
					FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
					try {
						// Transfer bytes from the input file to the output file
						byte[] data = new byte[1024];
						int count;
						while ((count = input.read(data)) != -1) {
						    fos.write(data, 0, count);
						}
						fos.flush();
					} catch (Exception e) {
						// A frame cut off midway is not kept, so the next check downloads it again.
						context.deleteFile(fileName);
						throw e;
					} finally {
						// Close the streams
						fos.close();
						input.close();
					}
					
					// Multiplying before the integer division keeps small steps: with 36 files the
					// first gives 2% and the last 100%.
					int progress = 100*(downloadIndex+1)/this._numberOfFiles;
					this.publishProgress(progress);
					downloadIndex++;
			}
		
		} catch (Exception e) {
			e.printStackTrace();
			// The first failure stops the loop; frames written in full stay, and the next check
			// queues only missing ones.
			return false;
		}
		return true;

	}
}
