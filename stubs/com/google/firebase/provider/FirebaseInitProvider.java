package com.google.firebase.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

/**
 * Stand-in for Firebase's start-up provider (Firebase can't be had here). Declared in the
 * manifest, it keeps the app's context, from which the database and storage stand-ins find their
 * folder: the system property "firebase.dir" when set, else "firebase" in the app's files folder.
 */
public class FirebaseInitProvider extends ContentProvider {

    private static Context sContext;

    @Override
    public boolean onCreate() {
        sContext = getContext().getApplicationContext();
        return false;
    }

    public static Context context() {
        return sContext;
    }

    /** The folder the stand-ins keep their data in. */
    public static File dataDir() {
        String dir = System.getProperty("firebase.dir");
        return dir != null ? new File(dir) : new File(sContext.getFilesDir(), "firebase");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
