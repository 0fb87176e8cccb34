/*
 * Opens the SQLite file that FavouriteProvider reads and writes. SQLiteOpenHelper calls onCreate
 * only when a database is first requested and no file exists yet, so the favourites table is in
 * place before any provider query runs against it.
 */
package com.app.dominhni.videodownloaderforfacebook.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.dominhni.videodownloaderforfacebook.provider.FavouriteContract.FavouriteColumns;

/**
 * Opens the favourites database, creating its one table on first use.
 */
public class FavouriteDbHelper extends SQLiteOpenHelper {
    public static final String databaseName = "favourites.db";
    /**
     * Handed to the SQLiteOpenHelper constructor; raising it makes the helper call onUpgrade when
     * it opens an existing file.
     */
    private static final int databaseVersion = 1;

    public FavouriteDbHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _ID comes from BaseColumns, so the key column is named _id. AUTOINCREMENT keeps a
        // deleted row's id from being handed out again.
        db.execSQL("CREATE TABLE " + FavouriteColumns.tableName + " (" + FavouriteColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, media_title TEXT, media_path TEXT, media_thumb TEXT,"
                + " media_size TEXT, media_duration TEXT, creation_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
