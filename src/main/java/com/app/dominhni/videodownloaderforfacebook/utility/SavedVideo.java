/*
 * Holds one favourite as five strings: title, path, thumbnail path, size and duration. Title and
 * path can be reset after construction, while the other three are fixed once built.
 */
package com.app.dominhni.videodownloaderforfacebook.utility;

/**
 * One favourite video as read from the favourites provider.
 */
public class SavedVideo {
    private String title;
    private String path;
    /**
     * Final and set only in the constructor. Size and duration stay as text, matching the TEXT
     * columns media_size and media_duration.
     */
    private final String thumbPath;
    private final String size;
    private final String duration;

    /**
     * The fourth argument is not kept; every caller passes "".
     */
    public SavedVideo(String title, String path, String thumbPath, String unused, String size, String duration) {
        // Only five of the six arguments are stored here.
        this.title = title;
        this.path = path;
        this.thumbPath = thumbPath;
        this.size = size;
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getSize() {
        return size;
    }

    public String getDuration() {
        return duration;
    }
}
