package com.sollelio.tiktok.collections.db;

/**
 * Access to the app's local database.
 */
public class DataRepository {
    private final AppDatabase database;

    /**
     * Takes the helper as given and opens nothing itself.
     */
    public DataRepository(AppDatabase database) {
        this.database = database;
    }
}
