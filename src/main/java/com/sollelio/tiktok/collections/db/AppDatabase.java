/*
 * Keeps a single open helper per process over the file ringtones.db at schema version 1.
 * getDatabase builds it on first use and returns the same object afterwards. onCreate and
 * onUpgrade are empty, so no table is created and a version change runs no migration.
 */
package com.sollelio.tiktok.collections.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database, one per process.
 */
public class AppDatabase extends SQLiteOpenHelper {
    private static AppDatabase instance;

    private AppDatabase(Context context) {
        super(context, "ringtones.db", null, 1);
    }

    public static synchronized AppDatabase getDatabase(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, so the shared instance
            // does not hold on to an activity.
            instance = new AppDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
