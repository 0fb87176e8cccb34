package com.app.dominhni.videodownloaderforfacebook.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The favourites table's name and the Uri that FavouriteProvider serves it under. Its columns are
 * media_title, media_path, media_thumb, media_size, media_duration and creation_time (seconds).
 */
public final class FavouriteContract {
    public static final String authority = "com.app.dominhni.videodownloaderforfacebook.provider";

    private FavouriteContract() {
    }

    public static final class FavouriteColumns implements BaseColumns {
        public static final String tableName = "favourites";
        public static final Uri contentUri = Uri.parse("content://" + authority + "/" + tableName);

        private FavouriteColumns() {
        }
    }
}
