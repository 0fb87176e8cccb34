/*
 * Plays one video full-screen and offers download, favourite, restore, delete and share actions on
 * it, with the set of actions picked by the integer mode read from the launching intent. onCreate
 * resolves the source either from the intent (a remote URL in mode 1) or from the application's
 * shared download and favourite lists (modes 2 to 4, indexed by the "pos" extra), then wires a
 * VideoView to a MediaController and three playback listeners. Tapping the root layout toggles the
 * top bar, the controller and the system bars, and orientation changes resize the video through
 * runnables posted to the main thread. Actions in onClick write through VideoUtils, the favourites
 * content provider and the shared lists, and the isFavourite and isRestored flags stop a move from
 * running twice on the same index.
 */
package com.app.dominhni.videodownloaderforfacebook;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.app.dominhni.videodownloaderforfacebook.adapter.DownloadInfo;
import com.app.dominhni.videodownloaderforfacebook.adapter.Downloader;
import com.app.dominhni.videodownloaderforfacebook.provider.FavouriteContract;
import com.app.dominhni.videodownloaderforfacebook.utility.SavedVideo;
import com.app.dominhni.videodownloaderforfacebook.utility.VideoUtils;
import com.app.dominhni.videodownloaderforfacebook.utility.YTD;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONException;

public class PlayerActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Chosen action set: 1 plays a remote URL with download and share, 2 a downloaded file with
     * favourite, delete and share, 3 a favourite with restore, delete and share, 4 a favourite
     * with download, delete and share.
     */
    int mode;
    /**
     * Shown only in mode 1 while the remote video prepares; dismissed by the prepared and error
     * listeners and shown again by onRestart if playback has not started.
     */
    ProgressDialog progressDialog;
    RelativeLayout rootLayout;
    /**
     * Same list object the application holds, so removals here change the app-wide download list;
     * position indexes into it.
     */
    ArrayList<DownloadInfo> downloadedVideos;
    ArrayList<SavedVideo> savedVideos;
    /**
     * mm:ss text set in onPrepared; it stays null until the player is prepared, and is passed on
     * to the favourites row and the downloader.
     */
    String duration;
    // Controls
    private VideoView videoView;
    private MediaController mediaController;
    private View decorView;
    private LinearLayout topLayout;
    private LinearLayout downloadLayout;
    private LinearLayout favouriteLayout;
    private LinearLayout restoreLayout;
    private LinearLayout deleteLayout;
    private LinearLayout shareLayout;

    private String videoUrl;
    /**
     * Download name without extension, derived from the URL in onClick; it prefills the rename
     * dialog and is handed to the downloader.
     */
    private String baseName;
    private String fileName;
    // Track the current orientation state
    private int orientationState = 0;
    private final int permissionRequestCode = 112;
    /**
     * videoHeight starts at 0 and is only filled by updateVideoSize, which runs on the portrait
     * path; width and screen height are overwritten from the display there too.
     */
    private int videoWidth = 720, videoHeight, screenHeight = 1280;
    /**
     * Index into downloadedVideos or savedVideos taken from the "pos" extra; not read from the
     * intent in mode 1.
     */
    int position = 0;
    /**
     * Set after a move out of the current list; the removed index could then point at a different
     * video, so the flags block repeat moves and make delete only close the screen.
     */
    boolean isFavourite=false, isRestored=false;
    private String permissionLogTag = "Write permission";
    // Keeps track of controls being visible / hidden on click from user.
    boolean controlsVisible = false;
    MediaPlayer.OnCompletionListener completionListener = new CompletionListener();
    MediaPlayer.OnPreparedListener preparedListener = new PreparedListener();
    MediaPlayer.OnErrorListener errorListener = new ErrorListener();

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressLint("InlinedApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        rootLayout = (RelativeLayout) findViewById(R.id.lv_main);
        rootLayout.setOnClickListener(new ToggleControlsListener());
        getWindow().setFormat(PixelFormat.UNKNOWN);
        downloadLayout = (LinearLayout) findViewById(R.id.lv_download);
        favouriteLayout = (LinearLayout) findViewById(R.id.lv_fav);
        restoreLayout = (LinearLayout) findViewById(R.id.lv_restore);
        deleteLayout = (LinearLayout) findViewById(R.id.lv_delete);
        shareLayout = (LinearLayout) findViewById(R.id.lv_share);
        videoView = (VideoView) findViewById(R.id.video_view);
        topLayout = (LinearLayout) findViewById(R.id.iv_top);
        // Get the current orientation
        updateLayoutForOrientation(getResources().getConfiguration());
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Fetching Video...");
        progressDialog.setCancelable(false);
        // getExtras is dereferenced directly, so the launching intent must carry extras;
        // Fragment_name picks the mode.
        mode = getIntent().getExtras().getInt("Fragment_name");
        if(mode == 1)
            videoUrl = getIntent().getExtras().getString("url");
        // Each case sets which action layouts are visible and, except in mode 1, reads videoUrl
        // from the app's shared lists at the "pos" index; a mode outside 1 to 4 leaves videoUrl
        // unset.
        switch (mode) {
            case 1:
                // Only the remote stream needs a wait dialog; it is non-cancelable and cleared by
                // PreparedListener or ErrorListener.
                progressDialog.show();
                downloadLayout.setVisibility(View.VISIBLE);
                favouriteLayout.setVisibility(View.GONE);
                restoreLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.GONE);
                shareLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                downloadLayout.setVisibility(View.GONE);
                favouriteLayout.setVisibility(View.VISIBLE);
                restoreLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.VISIBLE);
                shareLayout.setVisibility(View.VISIBLE);
                position = getIntent().getExtras().getInt("pos");
                downloadedVideos = ((YTD)getApplicationContext()).getDownloadList();
                DownloadInfo info = downloadedVideos.get(position);
                // Downloaded entries keep folder and file name apart, so the playable path is
                // joined here; e.g. path /sdcard/Dir and name clip.mp4 give /sdcard/Dir/clip.mp4.
                videoUrl = new File(info.getPath(), info.getFileName()).getPath();
                break;
            case 3:
                downloadLayout.setVisibility(View.GONE);
                favouriteLayout.setVisibility(View.GONE);
                restoreLayout.setVisibility(View.VISIBLE);
                deleteLayout.setVisibility(View.VISIBLE);
                shareLayout.setVisibility(View.VISIBLE);
                position = getIntent().getExtras().getInt("pos");
                savedVideos = ((YTD)getApplicationContext()).getFavVideos();
                // Favourite entries hold the full file path directly.
                videoUrl = savedVideos.get(position).getPath();
                break;
            case 4:
                downloadLayout.setVisibility(View.VISIBLE);
                favouriteLayout.setVisibility(View.GONE);
                restoreLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.VISIBLE);
                shareLayout.setVisibility(View.VISIBLE);
                position = getIntent().getExtras().getInt("pos");
                savedVideos = ((YTD) getApplicationContext()).getFavVideos();
                videoUrl = savedVideos.get(position).getPath();
                break;
        }
        // videoHeight is non-zero here only if the portrait path above ran updateVideoSize; in
        // landscape the FullscreenLayoutRunnable posted earlier runs after onCreate returns and
        // replaces these params with MATCH_PARENT.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                videoWidth, videoHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        videoView.setLayoutParams(params);
        Log.e("URL IS :", videoUrl);
        // Uri.parse accepts both a remote URL and a plain file path; the VideoView prepares
        // asynchronously and reports through the listeners set below.
        videoView.setVideoURI(Uri.parse(videoUrl));
        mediaController = new MediaController(this);
        // Bottom padding of 100 is the portrait value; the full-screen runnable sets it to 0 and
        // the reset runnable back to 100.
        mediaController.setPadding(0, 0, 0, 100);
        videoView.setMediaController(mediaController);
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnErrorListener(errorListener);
        videoView.requestFocus();
        // Hide the controls forcefully, if they are already showing
        hideControls();
    }

    /**
     * Hides the controls in case they are active.
     */
    @SuppressLint("InlinedApi")
    private void hideControls() {
        // This method also stores decorView, which showControls reads on Jelly Bean and later, so
        // it must run before the first showControls; onCreate ensures that order.
        topLayout.setVisibility(View.INVISIBLE);
        mediaController.hide();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // If Version is lower than Jelly Bean
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // Immersive mode with status and navigation bars hidden
            decorView = getWindow().getDecorView();
            // Immersive plus fullscreen and hide-navigation hide both bars, while the LAYOUT_
            // flags lay the content out as if the bars were absent, so the video does not jump
            // when they reappear.
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE;
            uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Shows the controls on screen.
     */
    @SuppressLint("InlinedApi")
    private void showControls() {
        topLayout.setVisibility(View.VISIBLE);
        mediaController.show();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // If Version is lower than Jelly Bean
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // Keeps the same LAYOUT_ flags as hideControls so only bar visibility changes, not the
            // content's layout; decorView comes from an earlier hideControls call.
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    class CompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Nothing to do when playback completes
        }
    }

    /**
     * Class to trigger the hiding of controls/ showing of controls.
     */
    class ToggleControlsListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Alternates between the two states; the flag must be updated with each call or the
            // next tap would repeat the same action.
            if (controlsVisible) {
                hideControls();
                controlsVisible = false;
            } else {
                showControls();
                controlsVisible = true;
            }
        }
    }

    /**
     * Listener class to act once the video is prepared to be played.
     */
    class PreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Only mode 1 showed the dialog, so other modes skip dismissing it.
            if (mode == 1)
                progressDialog.dismiss();
            // To calculate video duration.
            long seconds = videoView.getDuration() / 1000;
            // Example: a getDuration of 3725000 ms gives 3725 s, so displaySeconds is 5 and
            // displayMinutes is (3725 % 3600) / 60 = 2, formatted as 02:05; whole hours are
            // dropped from the text.
            long displaySeconds = seconds % 60;
            long displayMinutes = (seconds % (60 * 60) / 60);
            duration = String.format("%02d:%02d", displayMinutes, displaySeconds);
            // Start playing the clip.
            videoView.start();
        }
    }

    /**
     * Error listener that takes down mode 1's fetch dialog and leaves the error to the default
     * error dialog.
     */
    class ErrorListener implements MediaPlayer.OnErrorListener {
        @Override
        public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
            if (mode == 1)
                progressDialog.dismiss();
            // Returning false lets the player show its error dialog, then call the completion
            // listener.
            return false;
        }
    }

    /**
     * Updates the display with maximum available width.
     */
    private void updateVideoSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Reads the display size in the current orientation; e.g. a width of 720 gives videoHeight
        // 720 * 9 / 27 = 240.
        videoWidth = size.x;
        screenHeight = size.y;
        // Video height is a third of its width (27:9).
        videoHeight = (videoWidth * 9) / 27;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this in place of recreating the activity for configuration changes the
        // activity declares it handles, so playback continues and only the layout changes here.
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        updateLayoutForOrientation(newConfig);
    }

    /**
     * Updates the display on the basis of current configuration.
     *
     * @param currentConfig - The current screen configuration.
     */
    private void updateLayoutForOrientation(Configuration currentConfig) {
        if (currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Posting with zero delay still runs the change after the current main-thread message
            // finishes; landscape uses MATCH_PARENT, so no size is computed.
            new Handler().postDelayed(new FullscreenLayoutRunnable(), 0);
        } else if (currentConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Size is computed before posting so the reset runnable reads the new portrait width
            // and height.
            updateVideoSize();
            new Handler().postDelayed(new ResetLayoutRunnable(), 0);
        }
    }

    /**
     * Runnable to assist instantaneous layout changes on fullscreen.
     */
    class FullscreenLayoutRunnable implements Runnable {
        @Override
        public void run() {
            // Let the video fill the whole screen.
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                   RelativeLayout.LayoutParams.MATCH_PARENT,
                   RelativeLayout.LayoutParams.MATCH_PARENT);
            relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            relativeParams.addRule(RelativeLayout.END_OF);
            mediaController.setPadding(0, 0, 0, 0);
            videoView.setLayoutParams(relativeParams);
            orientationState = 1;
        }
    }

    /**
     * Runnable class to perform operations on the display when the orientation
     * is reset to normal.
     */
    class ResetLayoutRunnable implements Runnable {
        @Override
        public void run() {
            // Reset the video view to the portrait size.
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                    videoWidth, videoHeight);
            relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            relativeParams.addRule(RelativeLayout.END_OF);
            mediaController.setPadding(0, 0, 0, 100);
            videoView.setLayoutParams(relativeParams);
            orientationState = 0;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        String path;
        switch (v.getId()) {
            case R.id.lv_download:
                path = videoUrl.substring(0, videoUrl.indexOf(".mp4") + 4);
                fileName = path;
                fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
                baseName = fileName.substring(0, fileName.indexOf("."));
                // When the permission is missing the check starts a request and returns false, so
                // the user sees the toast and must tap download again after granting; the result
                // callback does not resume the download.
                if (checkWritePermission()) {
                    showRenameDialog(true);
                } else
                    Toast.makeText(PlayerActivity.this, "The app was not allowed to write to your SDcard. Hence, it cannot download videos. Please consider granting it this permission", Toast.LENGTH_LONG).show();
                break;
            case R.id.lv_fav:
                // Only reachable in mode 2, where this layout is visible and downloadedVideos is
                // set.
                if (isFavourite) {
                    Toast.makeText(PlayerActivity.this,"Video already moved to favourite list", Toast.LENGTH_SHORT).show();
                } else {
                    // Copies the entry into the favourites provider before removing it from the
                    // download JSON and the shared list; the file itself stays in place.
                    // creation_time is in seconds, and media_duration is null if the video never
                    // prepared.
                    ContentValues values = new ContentValues();
                    values.put("media_title", downloadedVideos.get(position).getFileName());
                    values.put("media_path", new File(downloadedVideos.get(position).getPath(), downloadedVideos.get(position).getFileName()).getPath());
                    values.put("media_thumb", downloadedVideos.get(position).getThumbPath());
                    values.put("media_size", downloadedVideos.get(position).getSize());
                    values.put("media_duration", duration);
                    values.put("creation_time", System.currentTimeMillis() / 1000);
                    getContentResolver().insert(FavouriteContract.FavouriteColumns.contentUri, values);
                    Toast.makeText(PlayerActivity.this, "Video moved to favourite list", Toast.LENGTH_SHORT).show();
                    try {
                        // A JSON failure is only printed, so the list removal below still happens.
                        VideoUtils.removeEntry(this, downloadedVideos.get(position).getId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    downloadedVideos.remove(position);
                    isFavourite = true;
                }
                break;
            case R.id.lv_restore:
                if (isRestored) {
                    Toast.makeText(PlayerActivity.this, "Video already moved to downloaded list", Toast.LENGTH_SHORT).show();
                } else {
                    // Only reachable in mode 3. The entry gets a new id from the current time;
                    // e.g. path /sdcard/Dir/clip.mp4 gives folder /sdcard/Dir and name clip.
                    SavedVideo savedVideo = savedVideos.get(position);
                    path = savedVideo.getPath();
                    path = path.substring(0, path.indexOf(".mp4") + 4);
                    path = path.substring(path.lastIndexOf('/') + 1);
                    VideoUtils.saveEntry(this, String.valueOf(System.currentTimeMillis()), "video", "Completed", new File(savedVideo.getPath()).getParent(), savedVideo.getThumbPath(), savedVideo.getTitle(), path.substring(0, path.indexOf(".")), ".mp3", savedVideo.getSize(), savedVideo.getDuration(), false);
                    Toast.makeText(PlayerActivity.this, "Video moved to downloaded list", Toast.LENGTH_SHORT).show();
                    // Deletes every favourites row whose media_title matches this title, not only
                    // this entry.
                    getContentResolver().delete(FavouriteContract.FavouriteColumns.contentUri, "media_title=?", new String[]{savedVideo.getTitle()});
                    savedVideos.remove(position);
                    isRestored = true;
                }
                break;
            case R.id.lv_delete:
                showDeleteDialog();
                break;
            case R.id.lv_share:
                // Modes 2 and 3 hold local files and send them as a video stream; modes 1 and 4
                // send videoUrl as plain text.
                if (mode == 2 || mode == 3) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    Uri uri = Uri.fromFile(new File(videoUrl)); //Convert file path into Uri for sharing
                    intent.setType("video/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(intent,"Share video using"));
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT,videoUrl);
                    intent.setType("text/plain"); //Simple text intent
                    startActivity(Intent.createChooser(intent, getResources().getText(R.string.send_to)));
                }
                break;
        }
    }

    //Check permission for Marshmallow users
    public boolean checkWritePermission() {

        // Below Marshmallow the permission is granted at install time, so no runtime check is
        // made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            Log.v(permissionLogTag, "Permission is granted");
            return true;

        } else if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Log.v(permissionLogTag, "Permission is granted");
            return true;
        } else {

            Log.v(permissionLogTag, "Permission is revoked");
            // The answer arrives later in onRequestPermissionsResult, matched by
            // permissionRequestCode.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            return false;
        }
    }

    //Callback of runtime write permission
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case permissionRequestCode:
                // An empty result array means the request was interrupted; it is handled like a
                // denial.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(PlayerActivity.this, "The app was not allowed to write to your storage. Hence, it cannot Download videos. Please consider granting it this permission", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Compares the requested file name with the files already in the download folder,
     * creating the folder if needed.
     * @param videoName
     * @return false when there is no such a file else true
     */
    private boolean fileExists(String videoName) {
        // Creates the download folder on first use, as a side effect of the existence check.
        File f = new File(Environment.getExternalStorageDirectory() + "/EasyDownloaderFacebook/");
        if (!f.exists())
            f.mkdirs();
        // If file is already in system storage
        File videoFile = new File(f, videoName);
        return videoFile.exists();
    }

    private void showDeleteDialog() {
        AlertDialog.Builder dialog=new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.delete_video_alert));
        // Both buttons close the dialog; only OK acts.
        dialog.setPositiveButton("OK", new DeleteConfirmListener());
        dialog.setNegativeButton("Cancel", new NoOpClickListener());
        dialog.show();
    }
    /**
     * Inner class to perform Ok click listener task on click of delete video dialog.
     */
    class DeleteConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Playback stops before any file is deleted, so the view is no longer reading the file
            // being removed.
            videoView.stopPlayback();
            videoView.refreshDrawableState();
            // After a move, position no longer refers to this video in its list, so nothing is
            // deleted and the screen just closes.
            if (isFavourite || isRestored) {
                if (isFavourite)
                    Toast.makeText(PlayerActivity.this, "Video deleted successfully from downloaded list", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(PlayerActivity.this, "Video deleted successfully from favourite list", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(PlayerActivity.this, "Video is deleted successfully", Toast.LENGTH_SHORT).show();
                // Mode 2 removes the JSON record, the video file, its thumbnail and the shared
                // list entry; modes 3 and 4 remove the file, thumbnail, matching provider rows and
                // list entry. Files that do not exist are skipped.
                switch (mode) {
                    case 2:
                        try {
                            VideoUtils.removeEntry(PlayerActivity.this, downloadedVideos.get(position).getId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        File file = new File(downloadedVideos.get(position).getPath(), downloadedVideos.get(position).getFileName());
                        File thumb = new File(downloadedVideos.get(position).getThumbPath());
                        if (file.exists())
                            file.delete();
                        if (thumb.exists())
                            thumb.delete();
                        downloadedVideos.remove(position);
                        break;
                    case 3:
                    case 4:
                        // In the saved list, getThumbPath holds the thumbnail's file path.
                        file = new File(savedVideos.get(position).getPath());
                        thumb = new File(savedVideos.get(position).getThumbPath());
                        if (file.exists())
                            file.delete();
                        if (thumb.exists())
                            thumb.delete();
                        getContentResolver().delete(FavouriteContract.FavouriteColumns.contentUri, "media_title=?", new String[]{savedVideos.get(position).getTitle()});
                        savedVideos.remove(position);
                        break;
                }
                finish();
            }

        }
    }
    /**
     * Inner class to perform cancel operation on delete video dialog.
     */
    class NoOpClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // NoOp
        }
    }

    /**
     * This function creates a dialog to rename video with edittext on that dialog.
     * Dialog is showing when video is tap to download.
     *
     * @param flag unused
     */
    private void showRenameDialog(final boolean flag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View promptView = layoutInflater.inflate(R.layout.rename_dialog, null);
        final EditText editText = (EditText) promptView.findViewById(R.id.et_filename);
        // Prefills the field with baseName, so the user edits the URL-derived name.
        editText.setText(baseName);

        builder.setView(promptView);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.video_name));

        final RenameClickListener renameListener = new RenameClickListener(editText);
        builder.setPositiveButton("OK", renameListener);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // getButton only returns the button once the dialog is shown, so the override below has to
        // follow show.
        final AlertDialog dialog = builder.show();
        // OK is handed to the listener without closing the dialog, so an empty name's error shows.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renameListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }
    class RenameClickListener implements DialogInterface.OnClickListener {

        private final EditText nameInput;

        RenameClickListener(EditText nameInput) {
            this.nameInput = nameInput;
        }

        public void onClick(DialogInterface dialog, int id) {
            // Trimmed, so a name of only spaces counts as empty.
            String newName = nameInput.getText().toString().trim();

            if (TextUtils.isEmpty(newName)) {
                nameInput.setError("Enter video name.");
            } else if (fileExists(newName + ".mp4")) {
                Toast.makeText(PlayerActivity.this, "Video with this name already exist choose a different name", Toast.LENGTH_SHORT).show();
            } else {
                // Dismissed only on success; the downloader gets the entered name with .mp4, the
                // URL-derived baseName and the default thumbnail path.
                dialog.dismiss();
                String fileName = newName + ".mp4";
                Log.e("PlayerActivity","duration = "+duration+"url = "+videoUrl+"file name = "+fileName);
                new Downloader(PlayerActivity.this).startDownload(duration, videoUrl, fileName, ".mp4",baseName, getDefaultThumbPath());
            }
        }
    }

    /**
     * Returns the path of the default thumbnail, writing it to storage first if missing.
     */
    String getDefaultThumbPath() {
        String path;
        // Creating Folder on Sdcard if not exist
        File videoFile;
        // Creates the thumbnail folder on first use.
        File folder = new File(Environment.getExternalStorageDirectory() + "/EsyDownloaderFacebook/.Thumb");
        if (!folder.exists())
            folder.mkdirs();
        // If file is already in system storage
        videoFile = new File(folder, "default_thumb" + ".jpg");
        // The bundled drawable is written once as a JPEG at quality 90 and reused on later calls.
        if (videoFile.exists()) {
            path = videoFile.toString();
        } else {
            try {

                Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                        R.drawable.default_thumb);
                FileOutputStream out = new FileOutputStream(videoFile);
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The path is returned even when writing failed, since the exception is only printed.
            path = videoFile.toString();
        }

        return path;
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // The wait dialog comes back when returning to a mode 1 screen whose video is not playing;
        // the prepared or error listener dismisses it.
        if (mode == 1 && !videoView.isPlaying())
            progressDialog.show();
    }

}
