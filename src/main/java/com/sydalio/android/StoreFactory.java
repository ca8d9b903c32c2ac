package com.sydalio.android;

public class StoreFactory {
    /**
     * Creates a new @see StringStore for the given path.
     *
     * @param path where the store keeps its data
     * @param useSqlite whether the SQLite backed store is used
     *
     * @return a new @see StringStore
     */
    public StringStore createStore(String path, boolean useSqlite) {
        // Every call builds a new store, so two calls for the same path give two separate
        // instances.
        StringStore es;
        if (useSqlite) {
            es = new SqliteEntryStore(path);
        } else {
            es = new EntryDatabase(path);
        }

        return es;
    }

}
