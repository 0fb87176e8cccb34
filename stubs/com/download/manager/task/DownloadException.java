/*
 * Stand-in for the download library's error, which no registry serves: a small working
 * replacement. It carries an HTTP status as "http error code: N".
 */
package com.download.manager.task;

public class DownloadException extends Exception {
    public DownloadException(String message) {
        super(message);
    }
}
