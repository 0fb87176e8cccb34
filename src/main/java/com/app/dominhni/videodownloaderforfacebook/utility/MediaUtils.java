package com.app.dominhni.videodownloaderforfacebook.utility;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.Locale;

/**
 * Helpers for the media store, sizes, file names and logging.
 */
public final class MediaUtils {

    private MediaUtils() {
    }

    /** Asks the media scanner to add the files. */
    public static void scanFiles(Context context, String[] paths, String[] mimeTypes) {
        MediaScannerConnection.scanFile(context, paths, mimeTypes, null);
    }

    /**
     * A size as text such as "1.5 MB", in steps of 1000 with si and 1024 without; "-" for 0 or
     * less.
     */
    public static String formatSize(long bytes, boolean si) {
        if (bytes <= 0) {
            return "-";
        }
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        int exponent = (int) (Math.log(bytes) / Math.log(unit));
        return String.format(Locale.US, "%.1f %cB", bytes / Math.pow(unit, exponent), "KMGTPE".charAt(exponent - 1));
    }

    /** Logs at level "v", "d", "w" or "e". */
    public static void log(String level, String message, String tag) {
        switch (level) {
            case "v":
                Log.v(tag, message);
                break;
            case "d":
                Log.d(tag, message);
                break;
            case "w":
                Log.w(tag, message);
                break;
            default:
                Log.e(tag, message);
        }
    }

    /** The file's content Uri in the media store as text, or null when it is not there. */
    public static String getUriString(File file, ContentResolver resolver) {
        Uri files = MediaStore.Files.getContentUri("external");
        Cursor cursor = resolver.query(files, new String[]{MediaStore.Files.FileColumns._ID},
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? ContentUris.withAppendedId(files, cursor.getLong(0)).toString() : null;
        } finally {
            cursor.close();
        }
    }

    /** Drops the media store's row at uri; a null uri means there is none. */
    public static void removeFromMediaStore(Context context, File file, String uri) {
        if (uri != null) {
            context.getContentResolver().delete(Uri.parse(uri), null, null);
        }
    }

    /** The file name without its extension. */
    public static String getBaseName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }
}
