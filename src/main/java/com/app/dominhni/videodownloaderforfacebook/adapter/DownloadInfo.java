/*
 * Holds one download record as passed to its constructor; only the file name can change
 * afterwards, and the download list reads these values to draw a row.
 */
package com.app.dominhni.videodownloaderforfacebook.adapter;

public class DownloadInfo{
	private String audioExt;	
	private String size;
	private boolean paused;
	private String id;
	private String status;
	private String path;
	private String thumbPath;
	private String fileName;
	private String type;
	private String baseName;
	private String duration; 
	private int progress;
	private long transferRate;
	public String getDuration() { return duration; }
	/**
	 * Parameter order differs from the field order and most arguments are Strings, so swapped
	 * arguments still compile.
	 */
	public DownloadInfo(String id, String type, String status, String path, String thumbPath, String fileName, String baseName, String audioExt, 
			String size, int progress, long transferRate, String duration, boolean paused) {
		this.id = id;
		this.type = type;
		this.status = status;
		this.path = path;
		this.thumbPath = thumbPath;
		this.fileName = fileName;
		this.baseName = baseName;
		this.audioExt = audioExt;
		this.size = size;
		this.progress = progress;
		this.transferRate = transferRate;
		this.duration = duration;
		this.paused = paused;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getStatus() {
		return status;
	}

	public String getPath() {
		return path;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * The only setter; every other field keeps its constructor value.
	 */
	public void setFileName(String fileName) {this.fileName = fileName;}

	public String getBaseName() { return baseName; }

	public String getAudioExt() { return audioExt; }

	public String getSize() { return size; }

	/**
	 * The download list hides its bar at 100, shows an indeterminate bar at -1, and treats other
	 * values as a percentage.
	 */
	public  int getProgress() {
		return progress; // returns download progress
	}

}
