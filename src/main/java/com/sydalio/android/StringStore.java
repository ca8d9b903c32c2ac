/*
 * Declares the contract for a keyed string store: open, close and state checks, reads that may
 * throw DatabaseException, writes of entries, values and group versions, plus clear, commit and
 * flush.
 */
package com.sydalio.android;

import java.util.HashMap;

public interface StringStore {
    void open();

    void close();

    boolean isOpen();

    int getRowId(String key) throws DatabaseException;

    LocalizedEntry getEntry(String key) throws DatabaseException;

    void putEntry(String fullKey, String key, String translatedString, String debugInfo,
                  String defaultString);

    void putVersion(String group, int newVersion);

    String get(String key) throws DatabaseException;

    HashMap<String, String> getAll() throws DatabaseException;

    void put(String id, String key, String value);

    void clear();

    void commit();

    void flush();

    void setEnabled(boolean enabled);

    boolean isReady();
}
