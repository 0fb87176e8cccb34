/*
 * Stand-in for the download library's task, which no registry serves: a small working
 * replacement that downloads one URL over HTTP into dir/fileName. With resume it appends to the
 * file already there through a Range request. The listener hears onStart before the transfer,
 * onProgress while it runs, then onComplete or onError; after cancelDownload it hears nothing.
 */
package com.download.manager.task;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadTask extends AsyncTask<Void, Void, Throwable> {
    private static final long PROGRESS_INTERVAL_MS = 500;

    private final long id;
    private final URL url;
    private final String fileName;
    private final String dir;
    private final String audioExt;
    private final String type;
    private final DownloadTaskListener listener;
    private final boolean resume;
    private volatile long totalBytes = -1;

    public DownloadTask(Context context, long id, String url, String fileName, String dir, String thumbPath,
                        String audioExt, String type, DownloadTaskListener listener, boolean resume)
            throws MalformedURLException {
        this.id = id;
        this.url = new URL(url);
        this.fileName = fileName;
        this.dir = dir;
        this.audioExt = audioExt;
        this.type = type;
        this.listener = listener;
        this.resume = resume;
    }

    public long getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDir() {
        return dir;
    }

    public String getType() {
        return type;
    }

    public String getAudioExt() {
        return audioExt;
    }

    /** The whole file's length in bytes, or -1 while it is not known. */
    public long getTotalBytes() {
        return totalBytes;
    }

    /** Stops the transfer: nothing more is written, and the listener is not called again. */
    public void cancelDownload() {
        cancel(true);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart(this);
    }

    @Override
    protected Throwable doInBackground(Void... params) {
        File folder = new File(dir);
        folder.mkdirs();
        File file = new File(folder, fileName);
        long done = resume && file.exists() ? file.length() : 0;
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            return e;
        }
        try {
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int status = connection.getResponseCode();
            if (status >= 400) {
                return new DownloadException("http error code: " + status);
            }
            if (status != HttpURLConnection.HTTP_PARTIAL) {
                // The server sent the whole file, so it replaces what was there.
                done = 0;
            }
            long length = connection.getContentLength();
            totalBytes = length < 0 ? -1 : done + length;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file, done > 0);
            try {
                long started = System.nanoTime();
                long lastProgress = 0;
                long received = 0;
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1 && !isCancelled()) {
                    out.write(buffer, 0, count);
                    received += count;
                    long elapsedMs = (System.nanoTime() - started) / 1000000;
                    record(done + received, Math.max(1, received * 1000 / Math.max(1, elapsedMs)));
                    if (elapsedMs - lastProgress >= PROGRESS_INTERVAL_MS) {
                        lastProgress = elapsedMs;
                        publishProgress();
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            return null;
        } catch (IOException e) {
            return e;
        } finally {
            connection.disconnect();
        }
    }

    private void record(long downloaded, long rate) {
        DownloadRegistry.totalBytes.put(id, totalBytes);
        DownloadRegistry.percents.put(id, totalBytes > 0 ? (int) (downloaded * 100 / totalBytes) : -1);
        DownloadRegistry.transferRates.put(id, rate);
        DownloadRegistry.downloadedBytes.put(id, downloaded);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        listener.onProgress(this);
    }

    @Override
    protected void onPostExecute(Throwable error) {
        if (error == null) {
            listener.onComplete(this);
        } else {
            listener.onError(this, error);
        }
    }
}
