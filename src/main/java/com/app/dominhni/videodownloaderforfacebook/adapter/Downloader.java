/*
 * Starts one video download per call into a folder on external storage and tracks it through a
 * callback bound to that download. startDownload skips the file if its .download tag file exists,
 * otherwise creates a DownloadTask keyed by the current time, saves its URL in settings, registers
 * it in DownloadRegistry and runs it on the thread-pool executor. The task then calls back:
 * onStart writes an "In Progress" entry through VideoUtils, onComplete scans the file, makes a
 * thumbnail, rewrites the entry as "Completed" and clears the URL and registry, and onError
 * removes the entry and updates the notification.
 */
package com.app.dominhni.videodownloaderforfacebook.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.app.dominhni.videodownloaderforfacebook.utility.MediaUtils;
import com.app.dominhni.videodownloaderforfacebook.utility.VideoUtils;
import com.app.dominhni.videodownloaderforfacebook.utility.YTD;
import com.download.manager.task.DownloadRegistry;
import com.download.manager.task.DownloadTask;
import com.download.manager.task.DownloadTaskListener;

import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * Starts video downloads and records their state.
 */
public class Downloader {
	File saveDir = new File(Environment.getExternalStorageDirectory().getPath() + "/EasyDownloaderFacebook/"); // Source folder for storing downloaded file
	Context context;
	/**
	 * Shared by all callbacks of this Downloader; each onComplete overwrites it before use.
	 */
	String fileSize = "-";

	// Constructor
	public Downloader(Context context) {
		this.context = context;
	}

	public void startDownload(String duration, String videoUrl, String fileName, String extension, String baseName, String thumbPath) {
		DownloadCallback downloadCallback = new DownloadCallback(thumbPath, fileName, baseName, duration);
		File downloadTag = new File(saveDir, fileName + ".download");
		String previousJSON = VideoUtils.readJson(context);
		Log.e("MyDownload", "callDownloadManager - File = " + downloadTag);
		Log.e("MyDownload", "callDownloadManager - previousJSON = " + previousJSON);
		// A download starts only when no .download tag file exists for fileName.
		if (!downloadTag.exists() && (!downloadTag.exists() || !previousJSON.contains(downloadTag.getName()))) {
			// This time value is the key for the registry, the settings link, the saved entry and
			// the notification of this download.
			long id = System.currentTimeMillis();
			try {
				// The callback built above receives this task's events; a MalformedURLException
				// from the constructor is only shown as a toast, and nothing is stored or
				// registered.
				DownloadTask downloadWrapper = new DownloadTask(context, id, videoUrl, fileName, saveDir.getPath(), thumbPath, ".aac", "VIDEO", downloadCallback, false);
				// Stores videoUrl under the id_link key; it is removed again when the download
				// completes.
				YTD.settings.edit().putString(String.valueOf(id) + "_link", videoUrl).apply();
				// Registered before it starts, so the task is in the registry by the time any
				// callback runs.
				DownloadRegistry.tasks.put(id, downloadWrapper);
				// The thread-pool executor lets several downloads run at once instead of one after
				// another.
				downloadWrapper.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} catch (MalformedURLException e1) {
				Toast.makeText(context, "Error: " + e1.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Carries the per-download values the task does not hold, thumbPath, fileName, baseName and
	 * duration, into each entry it writes.
	 */
	class DownloadCallback implements DownloadTaskListener {

		private final String thumbPath;
		private final String fileName;
		private final String baseName;
		private final String duration;

		DownloadCallback(String thumbPath,String fileName, String baseName, String duration) {
			this.thumbPath = thumbPath;
			this.fileName = fileName;
			this.baseName = baseName;
			this.duration = duration;
		}

		@Override
		public void onStart(final DownloadTask wrapper) {

			//Code to Run when download starts      
			Toast.makeText(context, "Download Started", Toast.LENGTH_SHORT).show();

			long id; 
			String downloadFileDir;
			String type;
			String audioExt;   	    							 
			id = wrapper.getId();
			downloadFileDir = wrapper.getDir();
			type = wrapper.getType();
			audioExt = wrapper.getAudioExt();
			DownloadRegistry.transferRates.put(id, 0l);	
			// The entry starts with size "-" and paused false, using the thumbnail path given to
			// startDownload.
			VideoUtils.saveEntry(context, String.valueOf(id), type, "In Progress", downloadFileDir, thumbPath, fileName, baseName, audioExt, "-", duration, false);
			YTD.downloadIds.add(id);
		}

		@Override
		public void onProgress(DownloadTask wrapper) {
			//Code to Pause download
		}

		@Override
		public void onComplete(final DownloadTask wrapper) {
			long id;
			String downloadFileName;
			String downloadFileDir;
			String type;
			String audioExt;

			id = wrapper.getId();
			downloadFileName = wrapper.getFileName();
			downloadFileDir = wrapper.getDir();
			type = wrapper.getType();
			audioExt = wrapper.getAudioExt();

			//Code to Run when download completes
			MediaUtils.scanFiles(context, new String[]{downloadFileDir + File.separator + downloadFileName}, new String[]{"video/*"});
			Toast.makeText(context, "Download Successfully", Toast.LENGTH_SHORT).show();

			// If reading the total throws a NullPointerException, the size is stored as "-".
			try {
				long size = wrapper.getTotalBytes();
				fileSize = MediaUtils.formatSize(size, false);
			} catch (NullPointerException e) {
				fileSize = "-";
			}

			File videoFile = new File(downloadFileDir, downloadFileName);
			// The thumbnail is rebuilt from the downloaded file; if no frame can be decoded the
			// bitmap is null, the write in saveThumbnail fails inside its try, and the path is
			// still returned.
			Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoFile.toString(), MediaStore.Images.Thumbnails.MINI_KIND);
			String thumbnail = saveThumbnail(thumb, downloadFileName);

			// Same id as the onStart entry, now with the generated thumbnail path and the
			// formatted size.
			VideoUtils.saveEntry(
					context,
					String.valueOf(id),
					type,
					"Completed",
					downloadFileDir,
					thumbnail,
					downloadFileName,
					baseName,
					audioExt,
					fileSize,
					duration,
					false);

			File moviefile = new File(downloadFileDir, downloadFileName);
			// The long id is narrowed to int here, so only its low 32 bits form the key.
			YTD.downloadedFiles.put((int) id, moviefile.toString());

			YTD.updateNotification(id, "Download Complete", moviefile.toString());

			// commit writes synchronously, so the link is gone before the task leaves the
			// registry.
			YTD.settings.edit().remove(String.valueOf(id) + "_link").commit();
			DownloadRegistry.remove(id);

		}

		@SuppressWarnings("unused")
		@Override
		public void onError(final DownloadTask wrapper, final Throwable error) {
			long id;
			String downloadFileName;
			String downloadFileDir;
			String type;
			String audioExt;
			id = wrapper.getId();
			downloadFileName = wrapper.getFileName();
			downloadFileDir = wrapper.getDir();
			type = wrapper.getType();
			audioExt = wrapper.getAudioExt();
			Toast.makeText(context, downloadFileName + ": " + error.getMessage(), Toast.LENGTH_LONG).show();
			Log.e("MyDownload", downloadFileName + ": " + error.getMessage());

			// Example: a message containing "http error code: 404" gives "Failed"; a timeout
			// message stays "Paused".
			String status = "Paused";

			if (error != null && error.getMessage() != null) {
				Pattern pattern_400 = Pattern.compile("http error code: (400|403|404|405|410|411)");
				Matcher matcher_400 =  pattern_400.matcher(error.getMessage());
				if(matcher_400.find())
					status = "Failed";
			}

			String size = "-";
			String stats = "";

			try {
				Long current = DownloadRegistry.downloadedBytes.get(id);
				Long total = DownloadRegistry.totalBytes.get(id);
				String progress = String.valueOf(DownloadRegistry.percents.get(id));
				String currentText = MediaUtils.formatSize(current, false);
				String totalText = MediaUtils.formatSize(total, false);
				size = currentText + "/" + totalText;
				stats = size + " (" + progress + "%)";
			} catch (NullPointerException e) {}

			try {
				// The entry is removed for both Paused and Failed; a JSONException is only
				// printed.
				VideoUtils.removeEntry(
						context,
						String.valueOf(id));

			} catch (JSONException e) {
				e.printStackTrace();
			}
			YTD.updateNotification(id, status, "0");
		}

	}

	/**
	 * Writes the bitmap as a JPEG at quality 90 to EDF.Thumb/<name>.jpg, replacing any earlier
	 * file, and returns that path even when writing fails.
	 */
	private String saveThumbnail(Bitmap bitmap, String downloadFileName) {
		String filename;
		File file = new File(Environment.getExternalStorageDirectory() + "/EasyDownloaderFacebook/" + "EDF.Thumb");
		if (!file.exists()) {
			file.mkdirs();
		}
		File f = new File(file, downloadFileName + ".jpg");
		filename = f.toString();
		if (f.exists()) {
			f.delete();
		}
		try (FileOutputStream out = new FileOutputStream(f)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return filename;
	}

}
