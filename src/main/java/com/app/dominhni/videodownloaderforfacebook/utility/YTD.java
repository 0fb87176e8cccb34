package com.app.dominhni.videodownloaderforfacebook.utility;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.app.dominhni.videodownloaderforfacebook.DownloadedVideo;
import com.app.dominhni.videodownloaderforfacebook.R;
import com.app.dominhni.videodownloaderforfacebook.adapter.DownloadInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application: holds the settings, the download notifications and the lists that the list
 * screens share with PlayerActivity.
 */
public class YTD extends Application {
    /** The default SharedPreferences; "<id>_link" keeps the URL of a download that may resume. */
    public static SharedPreferences settings;
    public static List<Long> downloadIds = new ArrayList<>();
    /** Paths of completed downloads by id. */
    public static Map<Integer, String> downloadedFiles = new HashMap<>();
    private static YTD instance;
    private ArrayList<DownloadInfo> downloadList = new ArrayList<>();
    private ArrayList<SavedVideo> favVideos = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        settings = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Shows the download's status and file in its own notification, replacing the one shown
     * before for the same id. Tapping it opens DownloadedVideo.
     */
    public static void updateNotification(long id, String status, String path) {
        Intent intent = new Intent(instance, DownloadedVideo.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(instance)
                .setSmallIcon(R.drawable.ic_file_download_black_24dp)
                .setContentTitle(status)
                .setContentText(path)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(instance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        ((NotificationManager) instance.getSystemService(NOTIFICATION_SERVICE)).notify((int) id, builder.build());
    }

    public void setDownloadList(ArrayList<DownloadInfo> downloadList) {
        this.downloadList = downloadList;
    }

    public ArrayList<DownloadInfo> getDownloadList() {
        return downloadList;
    }

    public void setFavVideos(ArrayList<SavedVideo> favVideos) {
        this.favVideos = favVideos;
    }

    public ArrayList<SavedVideo> getFavVideos() {
        return favVideos;
    }
}
