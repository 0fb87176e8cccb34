/*
 * Stand-in for the download library's task listener, which no registry serves: a small working
 * replacement. Every call comes on the UI thread.
 */
package com.download.manager.task;

public interface DownloadTaskListener {
    void onStart(DownloadTask task);

    void onProgress(DownloadTask task);

    void onComplete(DownloadTask task);

    void onError(DownloadTask task, Throwable error);
}
