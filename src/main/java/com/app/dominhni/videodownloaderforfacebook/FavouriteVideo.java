/*
 * Lists videos saved as favourites in a content provider and lets the user play, rename, move back
 * to downloads, delete or share them. onCreate prepares the RecyclerView, registers the empty
 * videos list with the YTD application and starts LoadVideosTask. That task fills the list off the
 * UI thread and then binds a FavouriteAdapter to it. Touches on the list go to GestureListener,
 * where a tap opens a per-item option dialog and a long press toggles multi-selection. The adapter
 * holds which rows are checked. actionMode is set when the first row is checked and cleared by its
 * callback, which shares, deletes or restores the whole selection.
 */
package com.app.dominhni.videodownloaderforfacebook;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.dominhni.videodownloaderforfacebook.adapter.DisabledItemsAdapter;
import com.app.dominhni.videodownloaderforfacebook.adapter.FavouriteAdapter;
import com.app.dominhni.videodownloaderforfacebook.provider.FavouriteContract;
import com.app.dominhni.videodownloaderforfacebook.utility.SavedVideo;
import com.app.dominhni.videodownloaderforfacebook.utility.VideoUtils;
import com.app.dominhni.videodownloaderforfacebook.utility.YTD;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class FavouriteVideo extends AppCompatActivity implements RecyclerView.OnItemTouchListener {
    private Toolbar toolbar;
    /**
     * Backing list for the adapter, filled by queryVideos in provider order with the newest
     * creation_time first. Selection keys and dialog positions are used as indexes into it.
     */
    private ArrayList<SavedVideo> videos;
    private FavouriteAdapter videoAdapter;
    /**
     * Null while no multi-selection is running; taps check it to choose between the options dialog
     * and toggling a row.
     */
    private ActionMode actionMode;
    private GestureDetectorCompat gestureDetector;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private RecyclerView.LayoutManager layoutManager;
    @Override
    public View onCreateView(View parent, String name, Context context,
                             AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favouritevideo);
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Favourite Videos");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = (RecyclerView) findViewById(R.id.lv_download_later);
        emptyView = (TextView) findViewById(R.id.tv_no_video);

        gestureDetector = new GestureDetectorCompat(FavouriteVideo.this, new GestureListener());
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnItemTouchListener(this);

        // Created before loading, so this one list object is registered with YTD, then filled by
        // queryVideos and wrapped by the adapter.
        videos = new ArrayList<>();
        ((YTD) getApplicationContext()).setFavVideos(videos);
        // Loading is asynchronous, so videoAdapter stays null until onPostExecute; onRestart
        // checks for that.
        new LoadVideosTask().execute();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home item behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * On return from another activity, such as PlayerActivity or a share target, shows the empty
     * view if YTD's list is now empty. It also refreshes the adapter if loading has finished.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (((YTD) getApplicationContext()).getFavVideos().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        if (videoAdapter != null)
            videoAdapter.refreshList();

    }

    class LoadVideosTask extends AsyncTask<Void, Void, Void> {
        /**
         * Runs on a worker thread and touches only the videos list, never views.
         */
        @Override
        protected Void doInBackground(Void... params) {
            return queryVideos(params);
        }

        /**
         * Back on the UI thread, where the views can be updated.
         */
        @Override
        protected void onPostExecute(Void result) {
            updateList(result);
        }
    }

    protected Void queryVideos(Void... params) {
        // Reads every favourites row with no filter, newest creation_time first. A null cursor
        // leaves the list empty and still leads to updateList.
        Cursor cursor = getContentResolver().query(FavouriteContract.FavouriteColumns.contentUri, null,
                null, null, "creation_time DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Each column lookup throws if the column is missing; the fourth SavedVideo
                // argument is always an empty string.
                SavedVideo video = new SavedVideo(cursor.getString(
                        cursor.getColumnIndexOrThrow("media_title")),
                        cursor.getString(cursor.getColumnIndexOrThrow("media_path")),
                        cursor.getString(cursor.getColumnIndexOrThrow("media_thumb")), "",
                        cursor.getString(cursor.getColumnIndexOrThrow("media_size")),
                        cursor.getString(cursor.getColumnIndexOrThrow("media_duration")));
                videos.add(video);
            }
            cursor.close();
        }
        // The Void result carries nothing; the data travels through the videos field.
        return null;
    }

    protected void updateList(Void result) {
        // The empty view is only ever made visible in this class, never hidden again.
        if (videos.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        videoAdapter = new FavouriteAdapter(FavouriteVideo.this, videos);
        recyclerView.setAdapter(videoAdapter);
    }

    /**
     * The dialog lists R.array.click_entries through DisabledItemsAdapter. ItemClickListener maps
     * the chosen index to an action, so the array's order must match cases 0 to 4.
     */
    private void showItemOptions(final SavedVideo video, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(FavouriteVideo.this);
        builder.setAdapter(DisabledItemsAdapter.createFromResource(FavouriteVideo.this,
                        R.array.click_entries, android.R.layout.simple_list_item_1),
                new ItemClickListener(position, video));
        builder.show();
    }

    /**
     * The entered name is read only when OK is pressed, by RenameClickListener; Cancel just
     * dismisses the dialog.
     */
    private void showRenameDialog(final SavedVideo video) {
        AlertDialog.Builder builder = new AlertDialog.Builder(FavouriteVideo.this);
        View alertLayout = LayoutInflater.from(FavouriteVideo.this).inflate(R.layout.rename_dialog, null);
        EditText et_filename = (EditText) alertLayout.findViewById(R.id.et_filename);
        builder.setView(alertLayout);
        builder.setTitle("Rename to:");
        final RenameClickListener renameListener = new RenameClickListener(et_filename, video);
        builder.setPositiveButton("OK", renameListener);
        builder.setNegativeButton("Cancel", new CancelClickListener());
        final AlertDialog dialog = builder.show();
        // OK is handed to the listener without closing the dialog, so an empty name's error shows.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renameListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
    }

    /**
     * Every touch on the list is passed to gestureDetector, which was built with a
     * GestureListener.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        gestureDetector.onTouchEvent(motionEvent);
        return false;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public boolean onSingleTapUp(MotionEvent tapevent) {
            int position = recyclerView.getChildAdapterPosition(recyclerView.findChildViewUnder(tapevent.getX(), tapevent.getY()));
            if (position > -1) {
                // With no selection running, a tap opens the options dialog for that row; during a
                // selection it checks or unchecks the row instead.
                if (actionMode == null) {
                    showItemOptions(videos.get(position), position);
                } else {

                    toggleSelection(position);
                }
            }

            return super.onSingleTapConfirmed(tapevent);
        }

        /**
         * A long press always toggles the row, which starts a selection when it is the first one
         * checked.
         */
        public void onLongPress(MotionEvent longpressevent) {

            int position = recyclerView.getChildAdapterPosition(recyclerView.findChildViewUnder(longpressevent.getX(), longpressevent.getY()));
            if (position > -1) {
                toggleSelection(position);
            }
            super.onLongPress(longpressevent);
        }
    }

    /**
     * Keeps actionMode in step with the adapter's selection count. The first checked row assigns
     * it from startSupportActionMode(new ActionModeCallback()), and unchecking the last row calls its finish(). Any non-null
     * mode gets a title such as "3 selected".
     */
    private void toggleSelection(int position) {
        videoAdapter.toggleSelection(position);
        boolean hasCheckedItems = videoAdapter.getSelectedCount() > 0;
        if (hasCheckedItems && actionMode == null)
            // there are some selected items, start the actionMode
            actionMode = startSupportActionMode(new ActionModeCallback());
        else if (!hasCheckedItems && actionMode != null)
            // there no selected items, finish the actionMode
            actionMode.finish();
        if (actionMode != null)
            actionMode.setTitle(String.valueOf(videoAdapter.getSelectedCount()) + " selected");
    }

    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflates R.menu.fav_videos, whose menu_share, menu_delete and menu_restore items are
            // handled in onActionItemClicked.
            mode.getMenuInflater().inflate(R.menu.fav_videos, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Keys of selected are used as row positions, and false values mark rows no longer
            // checked, which are skipped. Every loop below walks from the highest key down.
            SparseBooleanArray selected = videoAdapter.getSelectedItems();
            switch (item.getItemId()) {
                case R.id.menu_share:
                    // Each checked video becomes a file Uri built from its path. All are sent
                    // together through ACTION_SEND_MULTIPLE with EXTRA_STREAM and a chooser.
                    ArrayList<Uri> sharingUris = new ArrayList<>();
                    for (int i = (selected.size() - 1); i >= 0; i--) {
                        Uri uri;
                        if (selected.valueAt(i)) {
                            uri = Uri.fromFile(new File(videos.get(selected.keyAt(i)).getPath()));
                            sharingUris.add(uri);
                        }
                    }
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.setType("video/*");
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, sharingUris);
                    startActivity(Intent.createChooser(shareIntent, "Share videos using"));
                    break;
                case R.id.menu_delete:
                    // Removing from the highest position down keeps lower positions pointing at
                    // the same items while entries leave the adapter.
                    for (int i = (selected.size() - 1); i >= 0; i--) {
                        if (selected.valueAt(i)) {
                            SavedVideo video = videoAdapter.getItemAt(selected.keyAt(i));
                            File videoFile = new File(video.getPath());
                            File videoThumbNail = new File(video.getThumbPath());
                            // The video file and its thumbnail are each deleted only if present.
                            // Then the adapter entry goes, and so does every favourites row whose
                            // media_title equals the video's title.
                            if (videoFile.exists()) {
                                videoFile.delete();
                            }
                            if (videoThumbNail.exists()) {
                                videoThumbNail.delete();
                            }
                            videoAdapter.removeItem(video);
                            getContentResolver().delete(FavouriteContract.FavouriteColumns.contentUri, "media_title=?", new String[]{video.getTitle()});
                        }
                    }
                    mode.finish();
                    Toast.makeText(FavouriteVideo.this, "Selected videos deleted successfully.", Toast.LENGTH_SHORT).show();
                    mode.finish();
                    return true;
                case R.id.menu_restore:
                    // move each selected video from favourites back to the downloads list
                    for (int i = (selected.size() - 1); i >= 0; i--) {
                        if (selected.valueAt(i)) {
                            SavedVideo video = videoAdapter.getItemAt(selected.keyAt(i));
                            // Requires the path to contain .mp4 and the file name to contain a
                            // dot. Anything after the first .mp4 is cut:
                            // /sdcard/Movies/clip.mp4.part gives /sdcard/Movies/clip.mp4, then
                            // clip.mp4, and finally titleforRestoring clip.
                            String mp4Path = video.getPath().substring(0, video.getPath().indexOf(".mp4") + 4);
                            String titleforRestoring = mp4Path.substring(mp4Path.lastIndexOf('/') + 1);
                            titleforRestoring = titleforRestoring.substring(0, titleforRestoring.indexOf("."));
                            videoAdapter.removeItem(video);
                            getContentResolver().delete(FavouriteContract.FavouriteColumns.contentUri, "media_title=?", new String[]{video.getTitle()});
                            File videoFile = new File(video.getPath());
                            // The downloads entry gets the current time in milliseconds, plus the
                            // count of rows handled before it, as its id, so that rows restored
                            // within one millisecond keep their own entries; its status is
                            // Completed. Its path is the video's folder, extra is the stripped
                            // name and format is .mp3; size and duration are copied from the video.
                            String id = String.valueOf(System.currentTimeMillis() + selected.size() - 1 - i);
                            String type = "video";
                            String status = "Completed";
                            String path = videoFile.getParent();
                            String thumb = video.getThumbPath();
                            String title = video.getTitle();
                            String extra = titleforRestoring;
                            String format = ".mp3";
                            VideoUtils.saveEntry(FavouriteVideo.this, id, type, status, path, thumb, title, extra, format, video.getSize(), video.getDuration(), false);
                        }
                    }
                    Toast.makeText(FavouriteVideo.this, "Added To Downloading list", Toast.LENGTH_SHORT).show();
                    mode.finish();
                    break;
                default:
                    return false;
            }
            return false;

        }

        /**
         * Called with only the mode: clears the adapter's checks and nulls actionMode, so the next
         * selection makes toggleSelection assign a new one.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            videoAdapter.clearSelection();
            actionMode = null;
        }
    }

    /**
     * Captures the tapped row's position and video when the options dialog opens; the delete
     * action later uses that position to remove the entry from videos.
     */
    class ItemClickListener implements DialogInterface.OnClickListener {
        private final int position;
        private final SavedVideo video;

        ItemClickListener(int pos, SavedVideo video) {
            position = pos;
            this.video = video;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                // Opens PlayerActivity with the row position under "pos" and 3 under
                // "Fragment_name".
                case 0:
                    Intent in = new Intent(FavouriteVideo.this, PlayerActivity.class);
                    in.putExtra("pos", position);
                    in.putExtra("Fragment_name", 3);
                    startActivity(in);
                    break;
                case 1:
                    showRenameDialog(video);
                    break;
                case 2:
                    // The same restore as the menu_restore case, but for one video and without a
                    // toast.
                    String mp4Path = video.getPath().substring(0, video.getPath().indexOf(".mp4") + 4);
                    String titleforRestoring = mp4Path.substring(mp4Path.lastIndexOf('/') + 1);
                    titleforRestoring = titleforRestoring.substring(0, titleforRestoring.indexOf("."));
                    videoAdapter.removeItem(video);
                    getContentResolver().delete(FavouriteContract.FavouriteColumns.contentUri, "media_title=?", new String[]{video.getTitle()});
                    File videoFile = new File(video.getPath());
                    String id = String.valueOf(System.currentTimeMillis());
                    String type = "video";
                    String status = "Completed";
                    String path = videoFile.getParent();
                    String thumb = video.getThumbPath();
                    String title = video.getTitle();
                    String extra = titleforRestoring;
                    String format = ".mp3";
                    VideoUtils.saveEntry(FavouriteVideo.this, id, type, status, path, thumb, title, extra, format, video.getSize(), video.getDuration(), false);
                    break;
                // Deletion waits for confirmation: DeleteConfirmListener does the work and
                // DeleteCancelListener does nothing.
                case 3:
                    AlertDialog.Builder builder = new AlertDialog.Builder(FavouriteVideo.this);
                    builder.setTitle(getString(R.string.delete_video_alert));
                    builder.setPositiveButton("OK", new DeleteConfirmListener(video, position));
                    builder.setNegativeButton("Cancel", new DeleteCancelListener());
                    builder.show();
                    break;
                case 4:
                    // Shares the file path as plain text under EXTRA_TEXT, not the file itself.
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, video.getPath());
                    shareIntent.setType("text/plain");
                    startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.send_to)));
                    break;
            }
        }

        class DeleteCancelListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }

        class DeleteConfirmListener implements DialogInterface.OnClickListener {
            private final SavedVideo video;
            private final int position;

            DeleteConfirmListener(SavedVideo video, int position) {
                this.video = video;
                this.position = position;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removes the file and thumbnail if present, and the provider rows matching the
                // title. Then it drops the list entry at the captured position and refreshes the
                // adapter.
                File videoFile = new File(video.getPath());
                File videoThumbNail = new File(video.getThumbPath());
                if (videoFile.exists()) {
                    videoFile.delete();
                }
                if (videoThumbNail.exists()) {
                    videoThumbNail.delete();
                }
                getContentResolver().delete(FavouriteContract.FavouriteColumns.contentUri, "media_title=?", new String[]{video.getTitle()});
                // Removes by index straight from videos, unlike the batch delete, which goes
                // through the adapter's removeItem.
                videos.remove(position);
                videoAdapter.refreshList();
                Toast.makeText(FavouriteVideo.this, "Video deleted successfully.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    class RenameClickListener implements DialogInterface.OnClickListener {

        private final EditText renameField;
        private final SavedVideo video;

        RenameClickListener(EditText renameField, SavedVideo video) {
            this.renameField = renameField;
            this.video = video;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // An empty name only sets an error on the field; the keyboard is still hidden below.
            if (renameField.getText().toString().length() == 0) {
                renameField.setError("Enter video name.");
            } else {
                dialog.dismiss();
                String newName = renameField.getText().toString();
                // A missing .mp4 is appended, so "holiday" becomes "holiday.mp4". A name that
                // already contains .mp4 anywhere is kept as typed.
                if (!newName.contains(".mp4"))
                    newName += ".mp4";
                File oldFile = new File(video.getPath());
                File newFile = new File(oldFile.getParent(), newName);
                // The file is renamed within its own folder only when the name differs from the
                // current title. The in-memory title and path change only if renameTo reports success.
                if (!video.getTitle().equals(newName)) {
                    if (oldFile.renameTo(newFile)) {
                        video.setTitle(newName);
                    }
                }

                ContentValues contentValues = new ContentValues();
                contentValues.put("media_title", newName);
                // The row takes the file's path under its current title, so it follows a rename.
                String currentPath = new File(oldFile.getParent(), video.getTitle()).getPath();
                contentValues.put("media_path", currentPath);
                // The row is matched on media_path, using the path held by the SavedVideo object.
                getContentResolver().update(FavouriteContract.FavouriteColumns.contentUri, contentValues,
                        "media_path=?", new String[]{video.getPath()});
                video.setPath(currentPath);
                videoAdapter.refreshList();
            }
            // Hides the keyboard in both branches, using the field's window token.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(renameField.getWindowToken(), 0);
        }
    }

    class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
