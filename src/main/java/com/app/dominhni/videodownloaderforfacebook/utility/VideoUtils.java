/*
 * Keeps every download record in one JSON file that is rewritten whole on each change. saveEntry
 * and removeEntry each load the file, change one key in memory and write the full object back.
 * readJson is the only reader. It returns "" for a missing or unreadable file, and load turns that
 * into an empty object.
 */
package com.app.dominhni.videodownloaderforfacebook.utility;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The store of download records: one JSON object in the app's files folder whose keys are
 * download ids and whose values hold type, status, path, thumb_path, filename, basename,
 * audio_ext, size and duration.
 */
public final class VideoUtils {
    private static final String storeName = "downloads.json";
    private static final String tag = "VideoUtils";

    private VideoUtils() {
    }

    /** The store's text, or "" when nothing has been saved yet. */
    public static String readJson(Context context) {
        File store = new File(context.getFilesDir(), storeName);
        if (!store.exists()) {
            return "";
        }
        // The bytes are collected first and decoded once at the end. A multi-byte UTF-8 character
        // split across two 8192-byte reads is therefore still decoded correctly.
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try {
            InputStream in = new FileInputStream(store);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    text.write(buffer, 0, count);
                }
            } finally {
                // Closed in finally, so the stream is released whether the loop ends normally or
                // read throws.
                in.close();
            }
            return text.toString("UTF-8");
        } catch (IOException e) {
            MediaUtils.log("e", "cannot read " + store + ": " + e.getMessage(), tag);
            // A read failure is logged and reported as "", just like a missing file, so load then
            // sees an empty store.
            return "";
        }
    }

    /**
     * Adds the record of one download, or replaces it where the id is already there. The last
     * argument is not used.
     */
    public static void saveEntry(Context context, String id, String type, String status, String path, String thumbPath,
                                 String filename, String basename, String audioExt, String size, String duration,
                                 boolean unused) {
        try {
            JSONObject entry = new JSONObject();
            entry.put("type", type);
            entry.put("status", status);
            entry.put("path", path);
            entry.put("thumb_path", thumbPath);
            entry.put("filename", filename);
            entry.put("basename", basename);
            entry.put("audio_ext", audioExt);
            entry.put("size", size);
            entry.put("duration", duration);
            JSONObject records = load(context);
            // JSONObject.put replaces an earlier value under the same key. This is how a repeated
            // id overwrites its old record instead of adding a second one.
            records.put(id, entry);
            write(context, records);
        } catch (JSONException e) {
            MediaUtils.log("e", "cannot save " + id + ": " + e.getMessage(), tag);
        }
    }

    /**
     * Unlike saveEntry, this lets a parse failure reach the caller. Removing an id that is absent
     * leaves the records unchanged, but the file is still rewritten.
     */
    public static void removeEntry(Context context, String id) throws JSONException {
        JSONObject records = load(context);
        records.remove(id);
        write(context, records);
    }

    private static JSONObject load(Context context) throws JSONException {
        String json = readJson(context);
        // Any text other than "" must parse as one JSON object, or JSONException is thrown to the
        // caller.
        return new JSONObject(json.equals("") ? "{}" : json);
    }

    private static void write(Context context, JSONObject records) {
        try {
            // FileOutputStream truncates the file on open, so the store holds only the object
            // written last.
            OutputStream out = new FileOutputStream(new File(context.getFilesDir(), storeName));
            try {
                out.write(records.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // A failed write is only logged, and the caller is not told.
            MediaUtils.log("e", "cannot write the download records: " + e.getMessage(), tag);
        }
    }
}
