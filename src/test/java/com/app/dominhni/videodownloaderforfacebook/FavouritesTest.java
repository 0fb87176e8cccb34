/*
 * Robolectric tests for moving videos between the downloads records and the favourites content
 * provider, and back. The moves start from the downloads list's item dialog, its multi-select bar,
 * the player, and the favourites screen. Helpers write real files under the app's external folder.
 * downloaded() and favourite() seed a record or a provider row that points at those files, and
 * favourites() reads the rows back, checking each one. The download-side helpers come statically
 * from DownloadsTest and TestSupport. The favourites screen fills its list in the background, so
 * every test reaches it through openFavourites(), which waits for the adapter.
 */
package com.app.dominhni.videodownloaderforfacebook;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.VideoView;

import com.app.dominhni.videodownloaderforfacebook.provider.FavouriteContract;
import com.app.dominhni.videodownloaderforfacebook.utility.VideoUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import static com.app.dominhni.videodownloaderforfacebook.DownloadsTest.answerName;
import static com.app.dominhni.videodownloaderforfacebook.DownloadsTest.choose;
import static com.app.dominhni.videodownloaderforfacebook.DownloadsTest.confirm;
import static com.app.dominhni.videodownloaderforfacebook.DownloadsTest.itemDialog;
import static com.app.dominhni.videodownloaderforfacebook.DownloadsTest.record;
import static com.app.dominhni.videodownloaderforfacebook.DownloadsTest.records;
import static com.app.dominhni.videodownloaderforfacebook.DownloadsTest.row;
import static com.app.dominhni.videodownloaderforfacebook.TestSupport.findText;
import static com.app.dominhni.videodownloaderforfacebook.TestSupport.idle;
import static com.app.dominhni.videodownloaderforfacebook.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    private Application app;
    /**
     * The app's storage folder on external storage. Every file, thumbnail and path that the tests
     * assert on lives under it.
     */
    private File folder;
    /**
     * Gives each downloaded() record its own id: 1000, then 1001, and so on, so several records
     * can exist in one test.
     */
    private int nextId = 1000;

    @Before
    public void setUp() {
        // Supplies the application whose content resolver the helpers and assertions share.
        app = RuntimeEnvironment.getApplication();
        folder = new File(Environment.getExternalStorageDirectory(), "EasyDownloaderFacebook");
        // file() opens streams straight into .thumbs and never creates directories, so this must
        // run first. mkdirs also creates the folder itself.
        new File(folder, ".thumbs").mkdirs();
    }

    private File file(String path) throws Exception {
        File file = new File(folder, path);
        FileOutputStream out = new FileOutputStream(file);
        // Writing the path as the content makes each file non-empty and distinct from the others.
        out.write(path.getBytes());
        out.close();
        return file;
    }

    /** A completed download of name.mp4, as a download leaves it; returns the record's id. */
    private String downloaded(String name) throws Exception {
        file(name + ".mp4");
        String id = String.valueOf(nextId++);
        // The record points at the folder and at a thumbnail under .thumbs, which is what
        // favourites() later expects once the video has moved.
        VideoUtils.saveEntry(app, id, "VIDEO", "Completed", folder.getPath(), file(".thumbs/" + name + ".jpg").getPath(),
                name + ".mp4", name, ".aac", "1.0 KB", "00:05", false);
        return id;
    }

    private void favourite(String name, long time) throws Exception {
        // Inserts a favourite straight through the provider, skipping the downloads list. The
        // files are created too, so that rename, share and delete have something to act on.
        ContentValues values = new ContentValues();
        values.put("media_title", name + ".mp4");
        values.put("media_path", file(name + ".mp4").getPath());
        values.put("media_thumb", file(".thumbs/" + name + ".jpg").getPath());
        values.put("media_size", "1.0 KB");
        values.put("media_duration", "00:05");
        // creation_time is the sort key, so the passed time fixes the row's list position: times
        // 300, 200 and 100 give a, b, c.
        values.put("creation_time", time);
        app.getContentResolver().insert(FavouriteContract.FavouriteColumns.contentUri, values);
    }

    /** The favourites' titles, newest first, each row checked against the file it names. */
    private ArrayList<String> favourites() {
        ArrayList<String> titles = new ArrayList<>();
        Cursor cursor = app.getContentResolver().query(FavouriteContract.FavouriteColumns.contentUri, null, null, null, "creation_time DESC");
        while (cursor.moveToNext()) {
            String title = cursor.getString(cursor.getColumnIndexOrThrow("media_title"));
            // A title and its path must agree, so a rename has to update both the file and the
            // row.
            assertEquals(new File(folder, title).getPath(), cursor.getString(cursor.getColumnIndexOrThrow("media_path")));
            assertTrue(cursor.getString(cursor.getColumnIndexOrThrow("media_thumb")).startsWith(new File(folder, ".thumbs").getPath()));
            assertEquals("1.0 KB", cursor.getString(cursor.getColumnIndexOrThrow("media_size")));
            assertTrue(cursor.getLong(cursor.getColumnIndexOrThrow("creation_time")) > 0);
            titles.add(title);
        }
        cursor.close();
        return titles;
    }

    /**
     * Three routes into favourites: the item dialog, multi-select with the Favourite action, and
     * the player's button.
     */
    @Test
    public void favouriteFromDownloadsMovesTheVideo() throws Exception {
        String fromDialog = downloaded("dialog");
        DownloadedVideo list = DownloadsTest.openList();
        // By the assertions that follow, option 2 of the item dialog moves the video: its record
        // disappears and a favourite row appears.
        choose(itemDialog(list, 0), 2);
        assertEquals(null, record(fromDialog));
        assertEquals("[dialog.mp4]", favourites().toString());

        String first = downloaded("first");
        String second = downloaded("second");
        list = DownloadsTest.openList();
        ListView listView = (ListView) list.findViewById(R.id.dashboard_list);
        // A long press on row 0 starts selection, and a click on row 1 adds it. Favourite then
        // moves both, which leaves no records and three favourites: dialog, first and second.
        listView.getOnItemLongClickListener().onItemLongClick(listView, row(list, 0), 0, 0);
        listView.performItemClick(row(list, 1), 1, 1);
        idle();
        findText(list.getWindow().getDecorView(), "Favourite").performClick();
        idle();
        assertEquals(0, records().length());
        assertEquals(3, favourites().size());

        String fromPlayer = downloaded("player");
        list = DownloadsTest.openList();
        // Option 0 starts the player. The intent it sent is built into a real PlayerActivity so
        // its buttons can be clicked.
        choose(itemDialog(list, 0), 0);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        player.findViewById(R.id.lv_fav).performClick();
        assertEquals(null, record(fromPlayer));
        assertTrue(favourites().contains("player.mp4"));
        // A second press finds the record already gone, so the player only shows a toast and the
        // count stays at 4.
        player.findViewById(R.id.lv_fav).performClick();
        assertEquals("Video already moved to favourite list", ShadowToast.getTextOfLatestToast());
        assertEquals(4, favourites().size());
    }

    private FavouriteVideo openFavourites() throws Exception {
        FavouriteVideo screen = Robolectric.setupActivity(FavouriteVideo.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.lv_download_later);
        // The adapter is set after background loading, so this polls the looper for up to 20 s
        // instead of reading the list at once.
        waitFor(() -> list.getAdapter() != null);
        return screen;
    }

    /** A finger on the list's row at position: a tap, or a press held for a second. */
    private void touch(FavouriteVideo screen, int position, boolean hold) {
        // Running a second of main-looper time first lets work queued by earlier touches or
        // dialogs finish before the new press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.lv_download_later);
        View row = list.getLayoutManager().findViewByPosition(position);
        // The centre of the row in the RecyclerView's own coordinates, which is the space that
        // dispatchTouchEvent expects.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (hold) {
            // Holding for one second exceeds Android's long-press timeout, so the press counts as
            // a long press rather than a tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The up event reuses the down time as its downTime, so the two events form one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private AlertDialog itemOptions(FavouriteVideo screen, int position) {
        // Relies on a plain tap opening the item's option dialog, which is then the latest
        // AlertDialog.
        touch(screen, position, false);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void favouritesListAndItsDialog() throws Exception {
        FavouriteVideo empty = openFavourites();
        // With no rows, the empty-state text is shown.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_no_video).getVisibility());

        // Times 100, 200 and 50 sort the list as newer, older, other, so position 0 is newer and
        // position 2 is other.
        favourite("older", 100);
        favourite("newer", 200);
        favourite("other", 50);
        FavouriteVideo screen = openFavourites();
        assertEquals(View.GONE, screen.findViewById(R.id.tv_no_video).getVisibility());
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.lv_download_later);
        assertEquals(3, list.getAdapter().getItemCount());
        assertNotNull(findText(list.getLayoutManager().findViewByPosition(0), "newer.mp4"));
        Filter search = ((Filterable) list.getAdapter()).getFilter();
        // Filtering runs asynchronously, hence waitFor. "ot" matches only other.mp4; "o" matches
        // other and older but not newer; "" brings back all three.
        search.filter("ot");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        search.filter("o");
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        search.filter("");
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        choose(itemOptions(screen, 0), 0);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player is told which screen it came from (3) and which position to play.
        assertEquals(3, play.getIntExtra("Fragment_name", 0));
        assertEquals(0, play.getIntExtra("pos", -1));

        choose(itemOptions(screen, 0), 4);
        // The share goes out through a chooser, so the send intent is unwrapped from EXTRA_INTENT.
        // It carries the file path as text.
        Intent shared = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(new File(folder, "newer.mp4").getPath(), shared.getStringExtra(Intent.EXTRA_TEXT));

        choose(itemOptions(screen, 2), 1);
        // A blank name is rejected with an error on the field, and nothing is renamed.
        assertEquals("Enter video name.", answerName("").getError().toString());
        choose(itemOptions(screen, 2), 1);
        answerName("renamed");
        // Renaming moves the file on disk. The row keeps its creation_time, so it stays at
        // position 2.
        assertTrue(new File(folder, "renamed.mp4").exists() && !new File(folder, "other.mp4").exists());
        assertNotNull(findText(list.getLayoutManager().findViewByPosition(2), "renamed.mp4"));
        Cursor renamed = app.getContentResolver().query(FavouriteContract.FavouriteColumns.contentUri, null, "media_title=?", new String[]{"renamed.mp4"}, null);
        assertEquals(1, renamed.getCount());
        renamed.close();
        String renamedPath = new File(folder, "renamed.mp4").getPath();
        // Share and play must both use the new path, which shows that the adapter's item was
        // updated in place.
        choose(itemOptions(screen, 2), 4);
        assertEquals(renamedPath, shadowOf(screen).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        choose(itemOptions(screen, 2), 0);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals(renamedPath, shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());
        player.findViewById(R.id.lv_share).performClick();
        assertEquals(Uri.fromFile(new File(renamedPath)), shadowOf(player).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM));

        choose(itemOptions(screen, 0), 2);
        // This test created no downloads, so the first key of the records is the one the restore
        // just made.
        JSONObject restored = records().getJSONObject(records().keys().next());
        assertEquals("Completed", restored.getString("status"));
        assertEquals(folder.getPath(), restored.getString("path"));
        assertEquals("newer.mp4", restored.getString("filename"));
        assertEquals(new File(folder, ".thumbs/newer.jpg").getPath(), restored.getString("thumb_path"));
        assertFalse(favourites().contains("newer.mp4"));

        // After newer was restored, the list is older, renamed, so position 1 is the renamed
        // video. Option 3 deletes it once the prompt is confirmed.
        choose(itemOptions(screen, 1), 3);
        confirm();
        // Deleting removes both the video and its thumbnail from disk, as well as its row.
        assertFalse(new File(renamedPath).exists() || new File(folder, ".thumbs/other.jpg").exists());
        assertFalse(favourites().contains("renamed.mp4"));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void multiSelectSharesRestoresAndDeletes() throws Exception {
        favourite("a", 300);
        favourite("b", 200);
        favourite("c", 100);
        FavouriteVideo screen = openFavourites();
        // A held press starts selection with one item, and a tap then adds a second.
        touch(screen, 0, true);
        assertNotNull(findText(screen.getWindow().getDecorView(), "1 selected"));
        touch(screen, 1, false);
        assertNotNull(findText(screen.getWindow().getDecorView(), "2 selected"));

        findText(screen.getWindow().getDecorView(), "Share").performClick();
        Intent shared = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", shared.getType());
        ArrayList<Uri> files = shared.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertTrue(files.contains(Uri.fromFile(new File(folder, "a.mp4"))) && files.contains(Uri.fromFile(new File(folder, "b.mp4"))));

        findText(screen.getWindow().getDecorView(), "Restore").performClick();
        idle();
        // Restore moves both selected videos into the download records and leaves only c.mp4 in
        // favourites.
        assertEquals(2, records().length());
        assertEquals("[c.mp4]", favourites().toString());

        // Selection ended with the restore, so c has to be long-pressed again before Delete.
        touch(screen, 0, true);
        findText(screen.getWindow().getDecorView(), "Delete").performClick();
        idle();
        assertEquals(0, favourites().size());
        assertFalse(new File(folder, "c.mp4").exists());
    }

    @Test
    public void favouritePlayerRestoresDeletesAndShares() throws Exception {
        favourite("kept", 200);
        FavouriteVideo screen = openFavourites();
        choose(itemOptions(screen, 0), 0);
        Intent play = shadowOf(screen).getNextStartedActivity();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        player.findViewById(R.id.lv_share).performClick();
        Intent shared = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(folder, "kept.mp4")), shared.getParcelableExtra(Intent.EXTRA_STREAM));

        // The player's delete asks for confirmation, then removes the file, the thumbnail and the
        // row.
        player.findViewById(R.id.lv_delete).performClick();
        confirm();
        assertFalse(new File(folder, "kept.mp4").exists() || new File(folder, ".thumbs/kept.jpg").exists());
        assertEquals(0, favourites().size());

        favourite("moved", 300);
        screen = openFavourites();
        choose(itemOptions(screen, 0), 0);
        player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // The first restore writes a download record and removes the favourite. The second finds
        // nothing to move, so only a toast appears and there is still one record.
        player.findViewById(R.id.lv_restore).performClick();
        assertEquals("Video moved to downloaded list", ShadowToast.getTextOfLatestToast());
        assertEquals("moved.mp4", records().getJSONObject(records().keys().next()).getString("filename"));
        assertEquals(0, favourites().size());
        player.findViewById(R.id.lv_restore).performClick();
        assertEquals("Video already moved to downloaded list", ShadowToast.getTextOfLatestToast());
        assertEquals(1, records().length());
    }
}
