package com.app.dominhni.videodownloaderforfacebook.adapter;

/**
 * Plain holder for one download row; every field is fixed at construction except the file name,
 * which setFileName can change.
 */
public class DownloadInfo{
	private String status;	
	private String size;
	private boolean paused;
	private String id;
	private String link;
	private String source;
	private String filePath;
	private String fileName;
	private String title;
	private String thumbnailUrl;
	private String duration; 
	private int progress;
	private long timestamp;
	public String getDuration() { return duration; }
	/**
	 * Arguments are stored as given, with no checks, so any of the strings may be null.
	 */
	public DownloadInfo(String id, String title, String link, String source, String filePath, String fileName, String thumbnailUrl, String status, 
			String size, int progress, long timestamp, String duration, boolean paused) {
		this.id = id;
		this.title = title;
		this.link = link;
		this.source = source;
		this.filePath = filePath;
		this.fileName = fileName;
		this.thumbnailUrl = thumbnailUrl;
		this.status = status;
		this.size = size;
		this.progress = progress;
		this.timestamp = timestamp;
		this.duration = duration;
		this.paused = paused;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	public String getSource() {
		return source;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {this.fileName = fileName;}

	public String getThumbnailUrl() { return thumbnailUrl; }

	public String getStatus() { return status; }

	public String getSize() { return size; }

	/**
	 * The list adapter treats 100 as finished and -1 as unknown, drawn as an indeterminate bar.
	 */
	public  int getProgress() {
		return progress; // returns download progress
	}

}
