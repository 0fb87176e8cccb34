/*
 * End-to-end Robolectric tests of downloading. A local VideoServer serves the video, and
 * PlayerActivity starts a download once its name dialog is confirmed. The tests then watch the
 * JSON record store, the files in the download folder, the notifications and the DownloadedVideo
 * list. Downloads finish asynchronously, so the tests poll with waitFor until a status or byte
 * count reaches the expected value. Setting server.gate holds a response partway, which lets the
 * in-progress, progress and pause states be seen; tearDown clears it before stopping the server.
 */
package com.app.dominhni.videodownloaderforfacebook;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.dominhni.videodownloaderforfacebook.utility.MediaUtils;
import com.app.dominhni.videodownloaderforfacebook.utility.VideoUtils;
import com.app.dominhni.videodownloaderforfacebook.utility.YTD;
import com.download.manager.task.DownloadRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import static com.app.dominhni.videodownloaderforfacebook.TestSupport.findText;
import static com.app.dominhni.videodownloaderforfacebook.TestSupport.idle;
import static com.app.dominhni.videodownloaderforfacebook.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    private Application app;
    private VideoServer server;
    /**
     * The folder downloads must land in. Tests create clashing files there and read finished
     * videos back from it.
     */
    private File folder;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new VideoServer();
        // Its path is compared with each record's path value, so it must match the folder the app
        // saves into.
        folder = new File(Environment.getExternalStorageDirectory(), "EasyDownloaderFacebook");
    }

    @After
    public void tearDown() {
        // Cleared before stop, so that no response is left waiting on a latch that no test will
        // release.
        server.gate = null;
        server.stop();
    }

    /**
     * Reads the store the way VideoUtils.load does, with "" meaning an empty object. A test run
     * before any save therefore sees no records rather than a parse error.
     */
    static JSONObject records() throws Exception {
        String json = VideoUtils.readJson(RuntimeEnvironment.getApplication());
        return new JSONObject(json.isEmpty() ? "{}" : json);
    }

    /**
     * optJSONObject returns null for an absent id, which is how the tests confirm that a record
     * was deleted.
     */
    static JSONObject record(String id) throws Exception {
        return records().optJSONObject(id);
    }

    private PlayerActivity openStreamPlayer(String url) {
        // Fragment_name 1 is the value BrowserFragment sends for a video link, so this opens the
        // player in stream mode without going through the browser.
        Intent intent = new Intent(app, PlayerActivity.class).putExtra("Fragment_name", 1).putExtra("url", url);
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    private EditText enterName(PlayerActivity player, String name) {
        // The download view opens the name dialog, which answerName then fills in and confirms.
        player.findViewById(R.id.lv_download).performClick();
        return answerName(name);
    }

    /** Types name into the name dialog on screen and presses OK; returns its field. */
    static EditText answerName(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) dialog.findViewById(R.id.et_filename);
        field.setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the OK click left on the main looper, so the caller sees its outcome.
        idle();
        return field;
    }

    /** Downloads the server's video through the stream player; returns the record's id. */
    private String download(String name) throws Exception {
        // Granted first; without it the download view shows only a refusal toast, as the first
        // test checks.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        enterName(openStreamPlayer(server.url(name + ".mp4")), name);
        // Takes the first key in the store, then waits until that record's status text reads
        // Completed.
        String id = records().keys().next();
        waitFor(() -> "Completed".equals(record(id).getString("status")));
        return id;
    }

    static String notificationTitle(long id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are posted under the download id cast to int, as in
        // YTD.updateNotification, so the same cast finds them here. Null means none was posted.
        Notification notification = shadowOf(manager).getNotification((int) id);
        return notification == null ? null : shadowOf(notification).getContentTitle().toString();
    }

    @Test
    public void streamPlayerDownloadsUnderTheChosenName() throws Exception {
        PlayerActivity player = openStreamPlayer(server.url("clip.mp4"));
        player.findViewById(R.id.lv_download).performClick();
        // Without the write permission, the download view shows a toast instead of the name
        // dialog.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The app was not allowed to write"));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        player.findViewById(R.id.lv_download).performClick();
        // The dialog suggests the file name from the URL without its extension: clip for clip.mp4.
        assertEquals("clip", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_filename)).getText().toString());
        // A name of only spaces is refused with an error on the field.
        assertEquals("Enter video name.", enterName(player, "  ").getError().toString());
        folder.mkdirs();
        // An existing taken.mp4 makes that name refused with a toast, and no record is written, so
        // the store still reads "".
        new File(folder, "taken.mp4").createNewFile();
        enterName(player, "taken");
        assertEquals("Video with this name already exist choose a different name", ShadowToast.getTextOfLatestToast());
        assertEquals("", VideoUtils.readJson(app));

        // The gate holds the server's response, so the new record can be seen while its status is
        // In Progress; countDown releases it.
        server.gate = new CountDownLatch(1);
        enterName(player, "holiday");
        String id = records().keys().next();
        assertEquals("In Progress", record(id).getString("status"));
        server.gate.countDown();
        waitFor(() -> "Completed".equals(record(id).getString("status")));
        assertArrayEquals(server.video, Files.readAllBytes(new File(folder, "holiday.mp4").toPath()));
        // The size is stored as formatSize with si false, which uses steps of 1024.
        assertEquals(MediaUtils.formatSize(server.video.length, false), record(id).getString("size"));
        // path holds the folder, not the file; the full file path appears as the notification's
        // text.
        assertEquals(folder.getPath(), record(id).getString("path"));
        assertEquals("Download Complete", notificationTitle(Long.parseLong(id)));
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification((int) Long.parseLong(id));
        assertEquals(new File(folder, "holiday.mp4").getPath(), shadowOf(shown).getContentText().toString());
        // The notification's intent must open DownloadedVideo, matching YTD.updateNotification.
        assertEquals(DownloadedVideo.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        player.findViewById(R.id.lv_share).performClick();
        // The share starts an activity whose EXTRA_INTENT carries the ACTION_SEND intent. In
        // stream mode its text is the URL the player was opened with.
        Intent shared = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(server.url("clip.mp4"), shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void httpErrorFailsTheDownload() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The server answers 404 for missing.mp4. The loading dialog stays up until the VideoView
        // reports an error.
        PlayerActivity player = openStreamPlayer(server.url("missing.mp4"));
        Dialog fetching = ShadowDialog.getLatestDialog();
        assertTrue(fetching.isShowing());
        // Calls the VideoView's error listener by hand with MEDIA_ERROR_UNKNOWN; the listener must
        // close the loading dialog.
        shadowOf((VideoView) player.findViewById(R.id.video_view)).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(fetching.isShowing());
        enterName(player, "lost");
        // A failed download leaves no record to read an id from, so the id is the last one added
        // to YTD.downloadIds.
        long id = YTD.downloadIds.get(YTD.downloadIds.size() - 1);
        waitFor(() -> "Failed".equals(notificationTitle(id)));
        assertEquals(0, records().length());
        // After the failure, the store is empty and the toast names the file and the HTTP status
        // code.
        assertEquals("lost.mp4: http error code: 404", ShadowToast.getTextOfLatestToast());
    }

    static DownloadedVideo openList() {
        return Robolectric.setupActivity(DownloadedVideo.class);
    }

    /**
     * Builds a row straight from the adapter for that position, without laying out the ListView.
     */
    static View row(DownloadedVideo list, int position) {
        ListView listView = (ListView) list.findViewById(R.id.dashboard_list);
        return listView.getAdapter().getView(position, null, listView);
    }

    static AlertDialog itemDialog(DownloadedVideo list, int position) {
        ListView listView = (ListView) list.findViewById(R.id.dashboard_list);
        // performItemClick fires the list's item listener, which opens the item dialog returned
        // here.
        listView.performItemClick(row(list, position), position, position);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void choose(AlertDialog dialog, int entry) {
        // clickOnItem picks the dialog's list entry at that index; idle then runs what the choice
        // posted.
        shadowOf(dialog).clickOnItem(entry);
        idle();
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsRecordsNewestFirstWithLiveProgress() throws Exception {
        DownloadedVideo empty = openList();
        // With no records, the info view shows and the list container is INVISIBLE.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.dashboard_activity_info).getVisibility());
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.dashboard).getVisibility());

        String first = download("first");
        server.gate = new CountDownLatch(1);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        enterName(openStreamPlayer(server.url("second.mp4")), "second");
        // Relies on the parsed store keeping the file's key order, so index 1 is the record saved
        // second.
        long second = Long.parseLong(records().names().getString(1));
        // DownloadRegistry.downloadedBytes maps a download id to the bytes written so far; the
        // gated server stops after exactly half the video.
        waitFor(() -> Long.valueOf(server.video.length / 2).equals(DownloadRegistry.downloadedBytes.get(second)));

        DownloadedVideo list = openList();
        assertEquals(View.VISIBLE, list.findViewById(R.id.dashboard).getVisibility());
        // The list is newest first, so the second download is row 0 and the first download is row
        // 1.
        assertEquals("second.mp4", text(row(list, 0), R.id.filename_D));
        // An in-progress row shows written over total with a percentage. With half the video
        // written, that is formatSize(length / 2) + "/" + formatSize(length) + " (50%)".
        String half = MediaUtils.formatSize(server.video.length / 2, false) + "/" + MediaUtils.formatSize(server.video.length, false) + " (50%)";
        assertEquals(half, text(row(list, 0), R.id.size));
        assertEquals("first.mp4", text(row(list, 1), R.id.filename_D));
        // A completed row shows the size stored in its record.
        assertEquals(record(first).getString("size"), text(row(list, 1), R.id.size));
        // Releases the gate so the second download can finish before tearDown.
        server.gate.countDown();
    }

    /**
     * Checks each entry of the item dialog by index; a disabled entry cannot be chosen.
     */
    private void assertEnabled(AlertDialog dialog, boolean... enabled) {
        ListAdapter entries = dialog.getListView().getAdapter();
        for (int i = 0; i < enabled.length; i++) {
            assertEquals("entry " + i, enabled[i], entries.isEnabled(i));
        }
    }

    @Test
    public void itemDialogEntriesFollowTheStatusAndSearchFindsNames() throws Exception {
        // Three records are saved directly, with ids 1 to 3 and the statuses Failed, Paused and
        // Completed, so no download is needed.
        VideoUtils.saveEntry(app, "1", "VIDEO", "Failed", folder.getPath(), "", "a.mp4", "a", ".aac", "-", "", false);
        VideoUtils.saveEntry(app, "2", "VIDEO", "Paused", folder.getPath(), "", "ab.mp4", "ab", ".aac", "-", "", false);
        VideoUtils.saveEntry(app, "3", "VIDEO", "Completed", folder.getPath(), "", "c.mp4", "c", ".aac", "-", "", false);
        DownloadedVideo list = openList();
        // Newest first puts the Completed record at row 0, where every entry but 5 is enabled. Row
        // 1 (Paused) allows only 3 and 5, and row 2 (Failed) allows only 3.
        assertEnabled(itemDialog(list, 0), true, true, true, true, true, false);
        assertEnabled(itemDialog(list, 1), false, false, false, true, false, true);
        assertEnabled(itemDialog(list, 2), false, false, false, true, false, false);

        ListView listView = (ListView) list.findViewById(R.id.dashboard_list);
        Filter search = ((Filterable) listView.getAdapter()).getFilter();
        // Filtering is asynchronous, hence waitFor. ab matches only ab.mp4, while a matches both
        // a.mp4 and ab.mp4.
        search.filter("ab");
        waitFor(() -> listView.getAdapter().getCount() == 1);
        search.filter("a");
        waitFor(() -> listView.getAdapter().getCount() == 2);
    }

    @Test
    public void itemDialogPlaysRenamesSharesAndDeletes() throws Exception {
        String id = download("clip");
        DownloadedVideo list = openList();
        // Entry 0 plays the file: PlayerActivity with Fragment_name 2 and the row's position in
        // pos.
        choose(itemDialog(list, 0), 0);
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(2, play.getIntExtra("Fragment_name", 0));
        assertEquals(0, play.getIntExtra("pos", -1));

        choose(itemDialog(list, 0), 1);
        // An empty name is refused with an error on the field, so the dialog is opened again for
        // the real rename.
        assertEquals("Enter video name.", answerName("").getError().toString());
        choose(itemDialog(list, 0), 1);
        answerName("renamed");
        File renamed = new File(folder, "renamed.mp4");
        assertTrue(renamed.exists() && !new File(folder, "clip.mp4").exists());
        // Renaming moves the file and updates both filename and basename in the record.
        assertEquals("renamed.mp4", record(id).getString("filename"));
        assertEquals("renamed", record(id).getString("basename"));

        // Entry 4 shares the renamed file itself, as a file Uri in EXTRA_STREAM.
        choose(itemDialog(list, 0), 4);
        Intent shared = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(renamed), shared.getParcelableExtra(Intent.EXTRA_STREAM));

        // Creates the thumbnail at the recorded thumb_path, so its removal can be checked.
        File thumb = new File(record(id).getString("thumb_path"));
        thumb.getParentFile().mkdirs();
        new FileOutputStream(thumb).close();
        choose(itemDialog(list, 0), 3);
        // Entry 3 deletes once confirmed. The list empties, and the record, the video and the
        // thumbnail are all gone.
        confirm();
        waitFor(() -> list.findViewById(R.id.dashboard_activity_info).getVisibility() == View.VISIBLE);
        assertEquals(null, record(id));
        assertFalse(renamed.exists());
        assertFalse(thumb.exists());
    }

    @Test
    public void pauseStopsAndResumeCarriesOnFromWhereItStopped() throws Exception {
        server.gate = new CountDownLatch(1);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        enterName(openStreamPlayer(server.url("clip.mp4")), "clip");
        String id = records().keys().next();
        // Waits until the gated server has delivered half the video.
        waitFor(() -> Long.valueOf(server.video.length / 2).equals(DownloadRegistry.downloadedBytes.get(Long.parseLong(id))));

        DownloadedVideo list = openList();
        // Entry 5 pauses a running download; both the record and the notification must then read
        // Paused.
        choose(itemDialog(list, 0), 5);
        assertEquals("Paused", record(id).getString("status"));
        assertEquals("Download Paused", notificationTitle(Long.parseLong(id)));
        server.gate.countDown();
        // The gate is released and then dropped. The file must stay at half the video 300 ms
        // later, so nothing is written while paused, and a resumed request is not held.
        server.gate = null;
        Thread.sleep(300);
        File file = new File(folder, "clip.mp4");
        assertEquals(server.video.length / 2, file.length());

        // Entry 5 on the paused row resumes. The finished file must match the video byte for byte,
        // and the notification then reads Download Completed.
        choose(itemDialog(list, 0), 5);
        waitFor(() -> "Completed".equals(record(id).getString("status")));
        assertArrayEquals(server.video, Files.readAllBytes(file.toPath()));
        assertEquals("Download Completed", notificationTitle(Long.parseLong(id)));
    }

    @Test
    public void multiSelectDeletesAndSharesEverySelectedRow() throws Exception {
        String first = download("first");
        String second = download("second");
        DownloadedVideo list = openList();
        ListView listView = (ListView) list.findViewById(R.id.dashboard_list);
        // A long click starts multi-select with that row. Later plain clicks add rows, and the
        // selected count appears as text on screen.
        listView.getOnItemLongClickListener().onItemLongClick(listView, row(list, 0), 0, 0);
        idle();
        assertNotNull(findText(list.getWindow().getDecorView(), "1 selected"));
        listView.performItemClick(row(list, 1), 1, 1);
        idle();
        assertNotNull(findText(list.getWindow().getDecorView(), "2 selected"));

        // Sharing several rows sends ACTION_SEND_MULTIPLE with one Uri per selected file.
        findText(list.getWindow().getDecorView(), "Share").performClick();
        Intent shared = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, shared.getAction());
        ArrayList<Uri> files = shared.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());

        // Delete, once confirmed, removes both records and both files and ends selection, so the
        // count text is gone.
        findText(list.getWindow().getDecorView(), "Delete").performClick();
        confirm();
        assertEquals(0, records().length());
        assertFalse(new File(folder, "first.mp4").exists() || new File(folder, "second.mp4").exists());
        assertEquals(null, findText(list.getWindow().getDecorView(), "2 selected"));
    }

    @Test
    public void downloadedPlayerDeletesAndShares() throws Exception {
        String id = download("clip");
        DownloadedVideo list = openList();
        choose(itemDialog(list, 0), 0);
        // Starts a new PlayerActivity from the intent that entry 0 produced, in downloaded mode.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        player.findViewById(R.id.lv_share).performClick();
        Intent shared = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        File file = new File(folder, "clip.mp4");
        // In downloaded mode, share sends the file's Uri rather than a URL.
        assertEquals(Uri.fromFile(file), shared.getParcelableExtra(Intent.EXTRA_STREAM));

        // Confirmed delete removes the record and the file, then finishes the player.
        player.findViewById(R.id.lv_delete).performClick();
        confirm();
        assertEquals(null, record(id));
        assertFalse(file.exists());
        assertTrue(player.isFinishing());
    }
}
