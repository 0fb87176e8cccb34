/*
 * Lists the saved download records and lets the user play, rename, share, favourite, delete, pause
 * or resume each one, keeping the list current while downloads run. Records live in a JSON store
 * read through VideoUtils.readJson. loadVideos turns each entry into a DownloadInfo and merges
 * live byte counts from DownloadRegistry for entries marked "In Progress". Every change (rename,
 * delete, pause, download callback, the 500 ms timer) writes the store first and then calls
 * refreshVideos, which empties and refills the same videos list from it. A tap opens a per-item
 * action dialog, and a long press starts multi-selection with bulk favourite, delete and share.
 */
package com.app.dominhni.videodownloaderforfacebook;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.dominhni.videodownloaderforfacebook.adapter.DisabledItemsAdapter;
import com.app.dominhni.videodownloaderforfacebook.adapter.DownloadInfo;
import com.app.dominhni.videodownloaderforfacebook.adapter.DownloadListAdapter;
import com.app.dominhni.videodownloaderforfacebook.provider.FavouriteContract;
import com.app.dominhni.videodownloaderforfacebook.utility.MediaUtils;
import com.app.dominhni.videodownloaderforfacebook.utility.VideoUtils;
import com.app.dominhni.videodownloaderforfacebook.utility.YTD;
import com.download.manager.task.DownloadException;
import com.download.manager.task.DownloadRegistry;
import com.download.manager.task.DownloadTask;
import com.download.manager.task.DownloadTaskListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds UI state that several inner listeners share: the videos list, the adapter built on it, the
 * current action mode and the selectedVideo/busy pair used by single deletes.
 */
public class DownloadedVideo extends AppCompatActivity {
    /**
     * Static, so it counts creations of this screen across instances for the life of the process.
     * onCreate increments it, and the interstitial listener reads it when the ad finishes loading.
     */
    public static  int createCount =0;
    /**
     * Static flag read by refreshVideos and DownloadListener.onComplete. While it is false,
     * refreshVideos leaves the list untouched, so download callbacks that arrive after onPause do
     * no list work.
     */
    public static boolean resumed;
    public long timeout;
    TextView emptyInfo;
    Context context;
    Toolbar toolbar;
    InterstitialAd interstitialAd;
    /**
     * Created anew in every onResume and cancelled in onPause. A cancelled java.util.Timer cannot
     * be scheduled again, which is why startRefreshTimer builds a fresh one each time.
     */
    private Timer refreshTimer;
    /**
     * One list object for the activity's lifetime. It is handed to the application via
     * setDownloadList and to the adapter, and refreshVideos only clears and refills it, so both
     * keep seeing current contents.
     */
    private ArrayList<DownloadInfo> videos;
    private LinearLayout dashboard;
    private DownloadListAdapter adapter;
    private ListView listView;
    private ActionMode actionMode;
    /**
     * Target of a single-item delete. deleteVideo writes it, and DeleteTask reads it later on its
     * background thread and again after finishing, so only one single delete may run at a time.
     */
    private DownloadInfo selectedVideo = null;
    /**
     * True from DeleteTask.onPreExecute until its result has been handled. While it is set,
     * showLongClickDialog opens nothing, so selectedVideo cannot be replaced mid-delete.
     */
    public boolean busy = false;

    private static int inProgressCount;

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Order matters here: the list must be registered with the application and filled by
     * loadVideos before the adapter is built on it, and the empty-state check reads that adapter
     * right after.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_video);

        // Two ad requests are made: a banner loaded right away, and an interstitial whose display
        // is decided later in onAdLoaded.
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdView.loadAd(adRequest);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.dashboard = ((LinearLayout) findViewById(R.id.dashboard));
        this.listView = ((ListView) findViewById(R.id.dashboard_list));
        this.emptyInfo = ((TextView) findViewById(R.id.dashboard_activity_info));
        this.context = this;

        this.timeout = 10L;
        this.videos = new ArrayList<>();
        ((YTD) getApplicationContext()).setDownloadList(this.videos);
        loadVideos(this.context);
        this.adapter = new DownloadListAdapter(this.videos, this.context);
        this.listView.setAdapter(this.adapter);
        // With no records, the dashboard is hidden and the empty-state text shown. Only
        // refreshVideos switches back the other way.
        if (this.adapter.isEmpty()) {
            this.dashboard.setVisibility(View.INVISIBLE);
            this.emptyInfo.setVisibility(View.VISIBLE);
        }
        this.listView.setOnItemClickListener(new ItemClickListener());
        this.listView.setOnItemLongClickListener(new LongClickListener());
        // Incremented before the ad listener exists, so the value checked in onAdLoaded already
        // includes this creation. A third or later creation leaves the count above 2, so the
        // interstitial is not shown again in this process.
        createCount++;
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));
        AdRequest adRequest1 = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest1);

        interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                // the interstitial is only shown on the second opening of this screen
                if (createCount == 2) {
                    showInterstitialAd();
                }

            }
        });

    }

    /**
     * If the ad has not finished loading, nothing is shown.
     */
    private void showInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button. Other items fall through to the
            // superclass.
            case android.R.id.home:
                onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps actionMode in step with the adapter's selection count. The first selected item stores
     * the result of startSupportActionMode(...) as actionMode, deselecting the last one calls finish() on it, and every call
     * rewrites the title, so three selected items give "3 selected".
     */
    private void toggleSelection(int position) {
        this.adapter.toggleSelection(position);
        boolean hasCheckedItems = this.adapter.getSelectedCount() > 0;
        if ((hasCheckedItems) && (this.actionMode == null)) {
            this.actionMode = startSupportActionMode(new ActionModeCallback());
        } else if ((!hasCheckedItems) && (this.actionMode != null)) {
            this.actionMode.finish();
        }
        if (this.actionMode != null) {
            this.actionMode.setTitle(String.valueOf(this.adapter.getSelectedCount()) + " selected");
        }
    }

    /**
     * Entry indexes in this dialog match the cases in ItemActionListener: 0 play, 1 rename, 2
     * favourite, 3 delete, 4 share, 5 pause or resume.
     */
    void showLongClickDialog(DownloadInfo vi, int position) {
        // entries of the long-click menu that are disabled for the video's status
        int[] disabled = null;
        if (!this.busy) {
            // An "In Progress" or "Paused" item disables 0, 1, 2 and 4, leaving delete (3) and
            // pause/resume (5). A "Failed" item also disables 5, leaving only delete. A finished
            // or imported item disables only 5. Any other status passes null.
            if ((vi.getStatus().equals("In Progress")) || (vi.getStatus().equals("Paused"))) {
                disabled = new int[]{1, 4, 0, 2};
            } else if (vi.getStatus().equals("Failed")) {
                disabled = new int[]{1, 4, 5, 0, 2};
            } else if ((vi.getStatus().equals("Imported")) || (vi.getStatus().equalsIgnoreCase("Completed"))) {
                disabled = new int[]{5};
            } else if (vi.getStatus().equals("Completed")) {
                disabled = new int[]{5};
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            // The clicked position and video go to ItemActionListener, which acts on the chosen
            // entry index.
            builder.setAdapter(DisabledItemsAdapter.create(this.context, R.array.dashboard_long_click_entries, android.R.layout.simple_list_item_1, disabled), new ItemActionListener(position, vi));
            builder.show();
        }
    }

    /**
     * Does not reload from the store. It only checks the list shared with the application and
     * redraws the adapter from its current contents.
     */
    protected void onRestart() {
        super.onRestart();
        if (((YTD) getApplicationContext()).getDownloadList().size() == 0) {
            this.emptyInfo.setVisibility(View.VISIBLE);
        }
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }

    }

    /**
     * Only the list position and a fixed Fragment_name of 2 travel with the intent; no file path
     * is passed.
     */
    private void openPlayer(int position) {
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("pos", position);
        intent.putExtra("Fragment_name", 2);
        startActivity(intent);
    }

    /**
     * Adds one DownloadInfo per store entry without clearing videos first, so any caller that
     * reloads must clear the list beforehand, as refreshVideos does. Each entry goes to index 0,
     * so the list ends up in the reverse of the JSON key iteration order.
     */
    private void loadVideos(Context ctx) {
        String previousJson = VideoUtils.readJson(ctx);
        Log.e("dev previousJson old", previousJson);
        // An empty store is treated as an empty object, so the loop below adds nothing.
        if (previousJson.equals("")) {
            previousJson = "{}";

        }
        JSONObject jsonObj;

        // Store text that cannot be parsed shows a toast and returns with videos unchanged.
        try {
            jsonObj = new JSONObject(previousJson);
        } catch (JSONException e1) {
            Toast.makeText(ctx, ctx.getString(R.string.invalid_data), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Each top-level key is a download id, and its value is that download's record object.
            Iterator<String> localIterator = jsonObj.keys();
            while (localIterator.hasNext()) {
                String key = localIterator.next();
                JSONObject jsonObjd = jsonObj.getJSONObject(key);
                // Missing fields read as empty strings instead of throwing.
                String type = jsonObjd.optString("type", "");
                String thumb_path = jsonObjd.optString("thumb_path", "");
                String status = jsonObjd.optString("status", "");
                String file_path = jsonObjd.optString("path", "");
                String filename = jsonObjd.optString("filename", "");
                String basename = jsonObjd.optString("basename", "");
                String audio_ext = jsonObjd.optString("audio_ext", "");
                String file_size = jsonObjd.optString("size", "");
                String duration = jsonObjd.optString("duration", "");


                // Defaults for entries that are not downloading: progress 100 and no live size.
                // Only "In Progress" entries overwrite them.
                int progression = 100;
                String fsize = "-/-";
                long currentPoss = 0;
                long transferRate = 0;
                long totalFileSize = 0;
                if (status.equals("In Progress")) {
                    // Keys of in-progress entries must be numeric ids. A non-numeric key throws
                    // NumberFormatException here, which the JSONException handler below does not
                    // catch.
                    long id = Long.parseLong(key);

                    // a running download takes its live progress from the registry
                    if (DownloadRegistry.downloadedBytes.get(id) != null) {
                        // The other three registry maps are read for the same id without null
                        // checks, so the registry must fill all four together.
                        currentPoss = DownloadRegistry.downloadedBytes.get(id);
                        totalFileSize = DownloadRegistry.totalBytes.get(id);

                        progression = DownloadRegistry.percents.get(id);

                        transferRate = DownloadRegistry.transferRates.get(id);
                    } else {
                        // With no live counters, progress shows as -1. If no task is registered
                        // either, the store entry is rewritten as "Paused", so the next load lists
                        // it as paused while this pass still adds it with the status it read.
                        progression = -1;
                        if (DownloadRegistry.tasks.get(id) == null) {
                            VideoUtils.saveEntry(ctx, key, type, "Paused", file_path, thumb_path, filename, basename, audio_ext, file_size, duration, false);
                        }
                    }
                    // Worked example: if formatSize gives "A" for the current bytes and "B" for
                    // the total, and percents holds 24, fsize becomes "A/B (24%)". If the total
                    // formats as "-", fsize is just " (24%)".
                    String currentSize = MediaUtils.formatSize(currentPoss, false);
                    String totalSize = MediaUtils.formatSize(totalFileSize, false);
                    if (totalSize.equals("-")) {
                        totalSize = "";
                    } else {
                        totalSize = currentSize + "/" + totalSize;
                    }
                    fsize = totalSize + " (" + progression + "%)";
                }
                // The stored size text is replaced by the live text only while transferRates holds
                // a non-zero value for this id. Otherwise the saved size string is shown.
                if ((status.equals("In Progress")) && (transferRate != 0L)) {
                    file_size = fsize;
                }
                this.videos.add(0, new DownloadInfo(key, type, status, file_path, thumb_path, filename, basename, audio_ext, file_size, progression, transferRate, duration, false));
            }
        } catch (JSONException e2) {
        }

    }

    /**
     * This dialog only supplies the input field and buttons. The rename itself happens in
     * RenameListener when OK is pressed.
     */
    private void showRenameDialog(DownloadInfo video) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.rename_dialog, null);
        EditText nameInput = (EditText) layout.findViewById(R.id.et_filename);
        builder.setView(layout);
        builder.setTitle("Rename to:");
        final RenameListener renameListener = new RenameListener(nameInput, video);
        builder.setPositiveButton("OK", renameListener);
        builder.setNegativeButton("Cancel", new DismissListener());
        final AlertDialog dialog = builder.show();
        // OK is handed to the listener without closing the dialog, so an empty name's error shows.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renameListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }

    /**
     * Deletes the thumbnail (getThumbPath, the value kept in the store's thumb_path slot) at once
     * on the calling thread, then hands the video file to DeleteTask. selectedVideo must be set
     * before execute, because the task reads it instead of taking the video as a parameter.
     */
    public void deleteVideo(DownloadInfo video) {
        File f = new File(video.getPath(), video.getFileName());
        this.selectedVideo = video;
        File ft = new File(video.getThumbPath());
        ft.delete();
        new DeleteTask().execute(new File[]{f});
    }

    /**
     * Pauses an "In Progress" item or resumes a "Paused" one, then reloads the list. Status
     * strings here come from resources, while loadVideos and the timer compare literals, so both
     * must match the text stored in the JSON.
     */
    private void toggleDownload(DownloadInfo video) {
        String id = video.getId();
        long longId = Long.parseLong(id);
        if (video.getStatus().equals(getString(R.string.json_status_in_progress))) {
            try {
                // If this id is missing from the registry while other tasks exist, every running
                // task is cancelled, not just this one.
                if (DownloadRegistry.tasks.containsKey(longId)) {
                    DownloadRegistry.tasks.get(longId).cancelDownload();
                } else if (DownloadRegistry.tasks.size() > 0) {
                    MediaUtils.log("w", "pauseresume: id not found into 'dtMap'; canceling all tasks", "DashboardActivity");
                    Iterator<DownloadTask> localIterator = DownloadRegistry.tasks.values().iterator();
                    while (localIterator.hasNext()) {
                        DownloadTask dt = localIterator.next();
                        dt.cancelDownload();
                    }
                }
            } catch (NullPointerException npe) {
                Log.e("DashboardActivity", "dt.cancel() @ pauseresume: " + npe.getMessage());
            }
            // Only the store is marked "Paused". The in-memory video keeps its old status, so the
            // resume check below does not fire in the same call.
            YTD.updateNotification(longId, "Download Paused", "0");



            VideoUtils.saveEntry(this.context, id, video.getType(), "Paused", video.getPath(), video.getThumbPath(), video.getFileName(), video.getBaseName(), video.getAudioExt(), video.getSize(), video.getDuration(), false);
        }
        if (video.getStatus().equals(getString(R.string.json_status_paused))) {
            // The last download URL is kept in settings under "<id>_link". It is removed when a
            // download completes or its record is deleted, and with no URL the resume goes to
            // retryDownload instead.
            String lastUrl = YTD.settings.getString(id + "_link", null);
            if (lastUrl != null) {
                try {
                    DownloadTask dt = new DownloadTask(this.context, longId, lastUrl, video.getFileName(), video.getPath(), video.getThumbPath(), video.getAudioExt(), video.getType(),new DownloadListener(video), true);
                    // Registering before execute lets a pause or delete find the task by id as
                    // soon as it starts.
                    DownloadRegistry.tasks.put(longId, dt);
                    dt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                } catch (MalformedURLException e) {
                    Log.e("DashboardActivity", "unable to start Download Manager -> " + e.getMessage());
                }
            } else {
                retryDownload(video, "AUTO");
            }
        }
        refreshVideos();
    }

    private void retryDownload(DownloadInfo video, String action) {

    }

    /**
     * Polls every 500 ms after a first 500 ms delay. TimerTask.run is called on the timer's own
     * thread, so the check and reload are posted to the UI thread.
     */
    public void startRefreshTimer() {
        this.refreshTimer = new Timer();
        TimerTask refreshTask = new TimerTask() {
            public void run() {
                // Posting keeps every change to videos and the adapter on the UI thread.
                runOnUiThread(new RefreshRunnable());
            }

            class RefreshRunnable
                    implements Runnable {
                RefreshRunnable() {
                }

                public void run() {
                    // Reloads only while at least one listed item is "In Progress", so a list with
                    // nothing downloading is not rebuilt on every tick.
                    int count = 0;
                    for (int i = 0; i < DownloadedVideo.this.videos.size(); i++) {
                        if (DownloadedVideo.this.videos.get(i).getStatus().equals("In Progress")) {
                            count++;
                        }
                    }
                    if (count > 0) {
                        DownloadedVideo.this.refreshVideos();
                    }
                }
            }
        };
        this.refreshTimer.schedule(refreshTask, 500L, 500L);
    }

    /**
     * resumed must be set before the timer starts, since refreshVideos does nothing while it is
     * false.
     */
    public void onResume() {
        super.onResume();
        MediaUtils.log("v", "_onResume", "DashboardActivity");
        resumed = true;
        startRefreshTimer();
    }

    /**
     * Pairs with the new Timer made in onResume. refreshTimer is already set by then, because
     * onResume always runs before onPause.
     */
    public void onPause() {
        super.onPause();
        MediaUtils.log("v", "_onPause", "DashboardActivity");
        resumed = false;
        refreshTimer.cancel();
    }

    /**
     * Rebuilds the list from the store, redraws it and switches between the dashboard and the
     * empty-state text. It does nothing while resumed is false.
     */
    public int refreshVideos() {
        inProgressCount = 0;
        if (resumed) {
            // The list is cleared in place rather than replaced, so the reference held by the
            // application and the adapter stays valid.
            this.videos.clear();
            this.adapter.clear();
            loadVideos(this.context);
            this.adapter.notifyDataSetChanged();
            if (this.adapter.isEmpty()) {
                this.dashboard.setVisibility(View.INVISIBLE);
                this.emptyInfo.setVisibility(View.VISIBLE);
            } else {
                this.dashboard.setVisibility(View.VISIBLE);
                this.emptyInfo.setVisibility(View.INVISIBLE);
            }
        }
        return inProgressCount;
    }

    /**
     * Chooses the cleanup by status. An in-progress download is cancelled (all tasks if its id is
     * not registered) and its record removed. A paused one only has its record removed. Anything
     * else is deleted from storage and the media store. With removeTile, the JSON entry is dropped
     * whatever the outcome, and the return value reports the cleanup.
     */
    private boolean removeVideo(DownloadInfo info, File file, boolean removeTile)
            throws JSONException {
        long id = Long.parseLong(info.getId());
        boolean success = true;
        if (info.getStatus().equals(getString(R.string.json_status_in_progress))) {
            // Stays false if a NullPointerException interrupts the cancelling, so the caller
            // treats the delete as failed even though the JSON entry may still be removed below.
            success = false;
            try {
                if (DownloadRegistry.tasks.containsKey(id)) {
                    DownloadRegistry.tasks.get(id).cancelDownload();
                } else if (DownloadRegistry.tasks.size() > 0) {
                    MediaUtils.log("w", "doDelete: id not found into 'dtMap'; canceling all tasks", "DashboardActivity");
                    Iterator<DownloadTask> localIterator = DownloadRegistry.tasks.values().iterator();
                    while (localIterator.hasNext()) {
                        DownloadTask dt = localIterator.next();
                        dt.cancelDownload();
                    }
                }
                success = removeDownloadRecord(file, id);
            } catch (NullPointerException npe) {
            }
        } else if (info.getStatus().equals(getString(R.string.json_status_paused))) {
            success = removeDownloadRecord(file, id);
        } else {
            success = deleteFile(file);
        }
        if (removeTile) {
            VideoUtils.removeEntry(this.context, info.getId());
        }
        return success;
    }

    /**
     * Forgets the saved resume URL and deletes the partial file. A file that is already gone
     * counts as success, so a record with nothing on disk returns true.
     */
    private boolean removeDownloadRecord(File file, long id) {
        YTD.settings.edit().remove(String.valueOf(id) + "_link").apply();
        File ftmp = new File(file.getAbsolutePath());
        if ((ftmp.exists()) && (!ftmp.delete())) {
            return false;
        }
        return true;
    }

    /**
     * Overloads Context.deleteFile(String) with a File parameter. Returns true only when the file
     * existed and was deleted. A media store lookup failure after that is logged and does not
     * change the result.
     */
    public boolean deleteFile(File f) {
        boolean success = false;
        if ((f.exists()) && (f.delete())) {
            try {
                String UriString = MediaUtils.getUriString(f, this.context.getContentResolver());
                MediaUtils.removeFromMediaStore(this.context, f, UriString);
            } catch (NullPointerException npe) {
                MediaUtils.log("w", f.getName() + " UriString NOT found", "DashboardActivity");
            }
            success = true;
        }
        return success;
    }

    /**
     * Called only after a successful DeleteTask. The toast appends the file name to the
     * delete_video_ok text.
     */
    public void onVideoDeleted(DownloadInfo video, File file) {

        MediaUtils.log("d", file.getPath() + " successfully deleted.", "DashboardActivity");
        Toast.makeText(this.context, getString(R.string.delete_video_ok) + video.getFileName(), Toast.LENGTH_SHORT).show();
    }
    /**
     * Checks the typed name, renames the file inside the video's directory and rewrites its store
     * entry, all on the UI thread in the dialog's OK callback.
     */
    class RenameListener
            implements DialogInterface.OnClickListener {
        private final EditText nameInput;
        private final DownloadInfo video;

        RenameListener(EditText nameInput, DownloadInfo video) {
            this.nameInput = nameInput;
            this.video = video;
        }

        public void onClick(DialogInterface dialog, int which) {
            // An empty name sets an error on the field and leaves the file untouched.
            if (this.nameInput.getText().toString().length() == 0) {
                this.nameInput.setError("Enter video name.");
            } else {
                dialog.dismiss();
                String newName = this.nameInput.getText().toString();
                // Adds the extension unless ".mp4" appears anywhere in the name: "clip" becomes
                // "clip.mp4", while "clip.mp4" is kept as it is.
                if (!newName.contains(".mp4")) {
                    newName = newName + ".mp4";
                }
                File oldFile = new File(this.video.getPath(), this.video.getFileName());
                File newFile = new File(this.video.getPath(), newName);
                // Renaming to the current name only logs; nothing is written.
                if (this.video.getFileName().equals(newName)) {
                    MediaUtils.log("w", "DashboardActivity#rename -> Same name used", "DashboardActivity");
                } else if (oldFile.renameTo(newFile)) {
                    // After a successful rename, the in-memory item, the store entry (with a new
                    // base name), the media store and the list are updated in this order, so the
                    // store holds the new name before refreshVideos reloads it.
                    this.video.setFileName(newName);
                    VideoUtils.saveEntry(DownloadedVideo.this.context, this.video.getId(), this.video.getType(), this.video.getStatus(), this.video.getPath(), this.video.getThumbPath(), newName, MediaUtils.getBaseName(newName), this.video.getAudioExt(), this.video.getSize(), this.video.getDuration(), false);
                    if (oldFile != null) {
                        MediaUtils.removeFromMediaStore(DownloadedVideo.this.context, oldFile, MediaUtils.getUriString(oldFile, DownloadedVideo.this.context.getContentResolver()));
                    }
                    MediaUtils.scanFiles(DownloadedVideo.this.context, new String[] {newFile.getAbsolutePath()}, new String[] {"video/*"});
                    DownloadedVideo.this.refreshVideos();
                    MediaUtils.log("d", "'" + oldFile.getName() + "' renamed to '" + newName + "'", "DashboardActivity");
                } else {
                    Log.e("DashboardActivity", "'" + oldFile.getName() + "' NOT renamed");
                }
                // The keyboard is hidden whether the rename succeeded or not, as long as a name
                // was typed.
                InputMethodManager inputManager = (InputMethodManager)DownloadedVideo.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(this.nameInput.getWindowToken(), 0);
            }
        }
    }

    /**
     * Keeps the position and video from the click that opened the dialog and maps the chosen entry
     * index to an action.
     */
    class ItemActionListener
            implements DialogInterface.OnClickListener {
        private final int position;
        private final DownloadInfo video;

        ItemActionListener(int position, DownloadInfo video) {
            this.position = position;
            this.video = video;
        }

        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    DownloadedVideo.this.openPlayer(this.position);
                    break;
                case 1:
                    DownloadedVideo.this.showRenameDialog(this.video);
                    break;
                case 5:
                    DownloadedVideo.this.toggleDownload(this.video);
                    break;
                case 4:
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // Shares a plain file Uri to the video in its download directory.
                    Uri uri = Uri.fromFile(new File(this.video.getPath(), this.video.getFileName()));

                    shareIntent.setType("video/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    DownloadedVideo.this.startActivity(Intent.createChooser(shareIntent, "Share video using"));
                    break;
                case 3:
                    AlertDialog.Builder builder = new AlertDialog.Builder(DownloadedVideo.this.context);

                    builder.setTitle(DownloadedVideo.this.getString(R.string.delete_video_alert));
                    builder.setPositiveButton("OK", new ConfirmDeleteDialogListener(this.video));
                    builder.setNegativeButton("Cancel", new CancelDialogListener());
                    builder.show();
                    break;
                // Favouriting moves the item: a row goes into the favourites provider with a
                // timestamp in seconds, the JSON entry is removed and the item leaves the adapter.
                // The file stays in place, and media_path points at it.
                case 2:
                    File f = new File(this.video.getPath(), this.video.getFileName());
                    ContentValues fav = new ContentValues();
                    fav.put("media_title", this.video.getFileName());
                    fav.put("media_path", f.getPath());
                    fav.put("media_thumb", this.video.getThumbPath());
                    fav.put("media_size", this.video.getSize());
                    fav.put("media_duration", this.video.getDuration());
                    fav.put("creation_time", System.currentTimeMillis() / 1000L);
                    DownloadedVideo.this.getContentResolver().insert(FavouriteContract.FavouriteColumns.contentUri, fav);
                    try {
                        VideoUtils.removeEntry(DownloadedVideo.this, this.video.getId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The JSON entry is already gone, so the next refresh will not bring the item
                    // back.
                    DownloadedVideo.this.adapter.remove(this.video);
            }
        }

        /**
         * Needs no work on Cancel, since AlertDialog dismisses itself after a button click.
         */
        class CancelDialogListener
                implements DialogInterface.OnClickListener {
            CancelDialogListener() {
            }

            public void onClick(DialogInterface dialog, int which) {
            }
        }

        class ConfirmDeleteDialogListener
                implements DialogInterface.OnClickListener {
            private final DownloadInfo video;

            ConfirmDeleteDialogListener(DownloadInfo video) {
                this.video = video;
            }

            public void onClick(DialogInterface dialog, int which) {
                DownloadedVideo.this.deleteVideo(this.video);
            }
        }
    }

    class DismissListener
            implements DialogInterface.OnClickListener {
        DismissListener() {
        }

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Runs removeVideo for selectedVideo off the UI thread. busy is raised in onPreExecute, on the
     * UI thread before the background work, and lowered only after the list has been reloaded.
     */
    private class DeleteTask
            extends AsyncTask {
        File file;

        private DeleteTask() {
        }

        protected void onPreExecute() {
            DownloadedVideo.this.busy = true;
        }

        protected Object doInBackground(Object[] params) {


            return deleteInBackground((File[]) params);
        }

        protected void onPostExecute(Object result) {
            // removeVideo's true or false, passed back as a Boolean, decides whether the success
            // toast appears.
            onDeleteFinished(((Boolean) result).booleanValue());
        }

        protected Boolean deleteInBackground(File... params) {
            Boolean res = null;
            this.file = params[0];


            try {
                // Tile removal is requested, so the JSON entry is dropped along with the file.
                res = Boolean.valueOf(DownloadedVideo.this.removeVideo(DownloadedVideo.this.selectedVideo, params[0], true));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return res;
        }

        protected void onDeleteFinished(boolean success) {
            if (success) {
                DownloadedVideo.this.onVideoDeleted(DownloadedVideo.this.selectedVideo, this.file);
            }
            // The list is reloaded whether or not the delete succeeded.
            DownloadedVideo.this.refreshVideos();


            DownloadedVideo.this.busy = false;
        }
    }

    /**
     * Receives callbacks for one resumed download and keeps the JSON store, notification and
     * registry in step with it. Each callback writes the store using the fields of the video it
     * was created for.
     */
    class DownloadListener
            implements DownloadTaskListener {
        private final DownloadInfo video;

        DownloadListener(DownloadInfo video) {
            this.video = video;
        }

        @Override
        public void onStart(DownloadTask dt) {
            long id = dt.getId();
            // The rate starts at zero, so loadVideos keeps showing the stored size until a
            // non-zero rate is recorded.
            DownloadRegistry.transferRates.put(id, 0L);
            VideoUtils.saveEntry(DownloadedVideo.this.context, String.valueOf(id), this.video.getType(), "In Progress", this.video.getPath(), this.video.getThumbPath(), this.video.getFileName(), this.video.getBaseName(), this.video.getAudioExt(), this.video.getSize(), this.video.getDuration(), false);
            YTD.downloadIds.add(id);
        }

        @Override
        public void onProgress(DownloadTask dt) {
        }

        /**
         * Runs in this order: media scan, store set to "Completed" with the formatted total size,
         * list reload when visible, notification, then removal of the resume URL and the registry
         * entries for this id.
         */
        @Override
        public void onComplete(DownloadTask dt) {
            long id = dt.getId();
            String path = this.video.getPath() + File.separator + this.video.getFileName();
            MediaUtils.scanFiles(DownloadedVideo.this.context, new String[]{path}, new String[]{"video/*"});
            VideoUtils.saveEntry(DownloadedVideo.this.context, String.valueOf(id), this.video.getType(), "Completed", this.video.getPath(), this.video.getThumbPath(), this.video.getFileName(), this.video.getBaseName(), this.video.getAudioExt(), MediaUtils.formatSize(dt.getTotalBytes(), false), this.video.getDuration(), false);
            if (DownloadedVideo.resumed) {
                DownloadedVideo.this.refreshVideos();
            }
            YTD.updateNotification(id, "Download Completed", new File(this.video.getPath(), this.video.getFileName()).toString());
            YTD.settings.edit().remove(id + "_link").apply();
            DownloadRegistry.remove(id);
        }

        /**
         * Both branches store the entry as "Paused" with type "VIDEO" and the task's file name. A
         * DownloadException then calls retryDownload, while any other error reloads the list and
         * updates the notification.
         */
        @Override
        public void onError(DownloadTask dt, Throwable t) {
            String failedFileName = dt.getFileName();
            long id = dt.getId();
            if ((t != null) && ((t instanceof DownloadException))) {
                Toast.makeText(DownloadedVideo.this.context, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                VideoUtils.saveEntry(DownloadedVideo.this.context, String.valueOf(id), "VIDEO", "Paused", this.video.getPath(), this.video.getThumbPath(), failedFileName, this.video.getBaseName(), this.video.getAudioExt(), this.video.getSize(), this.video.getDuration(), false);
                DownloadedVideo.this.retryDownload(this.video, "AUTO");
            } else {
                Toast.makeText(DownloadedVideo.this.context, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                VideoUtils.saveEntry(DownloadedVideo.this.context, String.valueOf(id), "VIDEO", "Paused", this.video.getPath(), this.video.getThumbPath(), failedFileName, this.video.getBaseName(), this.video.getAudioExt(), this.video.getSize(), this.video.getDuration(), false);
                DownloadedVideo.this.refreshVideos();
                YTD.updateNotification(id, "Download Paused", "0");
            }
        }
    }

    /**
     * Drives multi-selection. The menu acts on the adapter's selected positions, and destroying
     * the mode clears that selection.
     */
    private class ActionModeCallback
            implements ActionMode.Callback {
        ActionModeCallback() {
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.downloaded_video, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Selected positions come from the adapter. The loops below go from the highest
            // position down, so an item removed from the adapter cannot shift a position still to
            // be read.
            SparseBooleanArray selected = DownloadedVideo.this.adapter.getSelectedItems();
            switch (item.getItemId()) {
                case R.id.menu_fav:
                    ArrayList<ContentValues> favList = new ArrayList<>();

                    for (int i = selected.size() - 1; i >= 0; i--) {
                        if (selected.valueAt(i)) {
                            DownloadInfo vi = DownloadedVideo.this.videos.get(selected.keyAt(i));
                            // Items still downloading or paused are skipped with a toast and stay
                            // in the list.
                            if (!vi.getStatus().equals("In Progress") && !vi.getStatus().equals("Paused")) {
                                File f = new File(vi.getPath(), vi.getFileName());
                                ContentValues fav = new ContentValues();
                                fav.put("media_title", vi.getFileName());
                                fav.put("media_path", f.getPath());
                                fav.put("media_thumb", vi.getThumbPath());
                                fav.put("media_size", vi.getSize());
                                fav.put("media_duration", vi.getDuration());
                                fav.put("creation_time", System.currentTimeMillis() / 1000L);
                                favList.add(fav);
                                try {
                                    VideoUtils.removeEntry(DownloadedVideo.this, vi.getId());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                DownloadedVideo.this.adapter.remove(DownloadedVideo.this.adapter.getItemAt(selected.keyAt(i)));

                            } else {
                                Toast.makeText(DownloadedVideo.this, "Currently downloading videos can't be moved to favourite list", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                    // All collected rows go to the provider in one bulkInsert after the loop.
                    DownloadedVideo.this.getContentResolver().bulkInsert(FavouriteContract.FavouriteColumns.contentUri, favList.toArray(new ContentValues[favList.size()]));
                    Toast.makeText(DownloadedVideo.this, "Added To Favourite Videos", Toast.LENGTH_SHORT).show();
                    mode.finish();
                    break;
                case R.id.menu_delete:
                    AlertDialog.Builder builder = new AlertDialog.Builder(DownloadedVideo.this.context);
                    builder.setTitle(DownloadedVideo.this.getString(R.string.delete_video_alert));
                    // Deletion waits for confirmation. BulkDeleteListener later calls finish() on this
                    // same mode.
                    builder.setPositiveButton("OK", new BulkDeleteListener(selected,mode));
                    builder.setNegativeButton("Cancel", new BulkCancelListener());
                    builder.show();

                    return true;

                case R.id.menu_share:

                    // Collects file Uris for every selected item, whatever its status.
                    ArrayList<Uri> videoUris = new ArrayList<>();
                    for (int i = selected.size() - 1; i >= 0; i--) {
                        if (selected.valueAt(i)) {
                            DownloadInfo obj = DownloadedVideo.this.videos.get(selected.keyAt(i));
                            File file = new File(obj.getPath(), obj.getFileName());
                            Uri uri = Uri.fromFile(file);

                            videoUris.add(uri);

                        }
                    }

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.setType("video/*");

                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, videoUris);

                    startActivity(Intent.createChooser(intent, "Share videos using"));
                    break;
                default:
                    return false;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing actionMode lets the next long press start a new mode and makes plain taps
            // open the action dialog again instead of toggling selection.
            DownloadedVideo.this.adapter.clearSelection();
            DownloadedVideo.this.actionMode = null;
        }

        class BulkCancelListener implements DialogInterface.OnClickListener {
            BulkCancelListener() {

            }

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }

        /**
         * Unlike the single delete, this removes each selected item's thumbnail and file on the UI
         * thread, without DeleteTask or the busy flag, then reloads the list once after the loop.
         */
        class BulkDeleteListener implements DialogInterface.OnClickListener {
            private final SparseBooleanArray selected;
            private final ActionMode mode;

            BulkDeleteListener(SparseBooleanArray selected, ActionMode mode) {
                this.selected = selected;
                this.mode = mode;
            }

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                for (int j = selected.size() - 1; j >= 0; j--) {
                    if (selected.valueAt(j)) {
                        // Items are read from the adapter by position, highest first.
                        DownloadInfo info = DownloadedVideo.this.adapter.getItemAt(selected.keyAt(j));
                        File ft = new File(info.getThumbPath());
                        ft.delete();
                        try {
                            DownloadedVideo.this.removeVideo(info, new File(info.getPath(), info.getFileName()), true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                DownloadedVideo.this.refreshVideos();
                mode.finish();
            }
        }
    }

    class LongClickListener
            implements AdapterView.OnItemLongClickListener {
        LongClickListener() {
        }

        /**
         * Returning true consumes the long press, so the plain click listener is not also fired.
         */
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            DownloadedVideo.this.toggleSelection(position);
            return true;
        }
    }

    class ItemClickListener
            implements AdapterView.OnItemClickListener {
        ItemClickListener() {
        }

        /**
         * With no action mode, a tap opens the action dialog. During selection it toggles the
         * tapped item instead.
         */
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (DownloadedVideo.this.actionMode == null) {
                DownloadedVideo.this.showLongClickDialog(DownloadedVideo.this.videos.get(position), position);
            } else {
                DownloadedVideo.this.toggleSelection(position);
            }
        }
    }

}
