/*
 * Turns each content-provider call into a call on the one favourites table through
 * FavouriteDbHelper. Projection, selection, arguments and sort order pass from the caller straight
 * through, and the Uri only shapes the value that insert returns. onCreate must run before any
 * other method, since it builds the helper. The database itself opens on the first call that needs
 * it.
 */
package com.app.dominhni.videodownloaderforfacebook.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.app.dominhni.videodownloaderforfacebook.provider.FavouriteContract.FavouriteColumns;

/**
 * Serves the favourites table under FavouriteColumns.contentUri. Values and selection arguments
 * reach SQLite as bound parameters.
 */
public class FavouriteProvider extends ContentProvider {
    private FavouriteDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Only the helper is built here; no file is opened until getReadableDatabase or
        // getWritableDatabase runs.
        dbHelper = new FavouriteDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return dbHelper.getReadableDatabase().query(FavouriteColumns.tableName, projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, dbHelper.getWritableDatabase().insert(FavouriteColumns.tableName, null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns how many rows were removed; a null selection makes SQLiteDatabase.delete remove
        // every row.
        return dbHelper.getWritableDatabase().delete(FavouriteColumns.tableName, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return dbHelper.getWritableDatabase().update(FavouriteColumns.tableName, values, selection, selectionArgs);
    }
}
