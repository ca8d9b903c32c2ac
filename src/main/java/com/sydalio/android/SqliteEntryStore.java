/*
 * Stores localized key/value strings and per-group version numbers in an on-device SQLite file, as
 * a StringStore. The constructor opens the file read-write, then creates the entries and groups
 * tables or adds missing columns. Writes follow a fixed order: commit() begins a transaction and
 * compiles the two insert statements, put and putVersion run those statements, and flush() closes
 * them and commits. Reads go straight to the shared db handle and pick the converted or raw value
 * according to the ALInternal placeholder flag. isReady fills the converted column for every value
 * that contains '%'.
 */
package com.sydalio.android;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.util.HashMap;

/**
 * The single SQLiteDatabase handle is shared by every method, and most of them return early with a
 * logged error while it is null.
 */
public class SqliteEntryStore implements StringStore {
    /**
     * Checked on each logDebug call, so it can be switched on after construction without reopening
     * anything.
     */
    public boolean LOGGING_ENABLED = false;

    public String dbPath = null;
    public SQLiteDatabase db = null;
    /**
     * Compiled by commit() and closed and set back to null by flush(); put relies on it being
     * non-null, so it is only usable between those two calls.
     */
    public SQLiteStatement insertEntryStatement = null;
    /**
     * Same lifetime as insertEntryStatement; putVersion binds through it.
     */
    public SQLiteStatement insertGroupStatement = null;

    public SqliteEntryStore(String path) {
        // With a null path the object is left with db and dbPath null, so isOpen() reports false
        // and later calls log "not open".
        if(path==null) { SydalioLog.error("Error 133 - Database path not initalized!"); return; }

        dbPath = path;
        logDebug("ALDBSqlite.ALDBSqlite('" + path + "')");

        db = null;
        // The argument is the read-only flag, so false opens read-write and creates the file if it
        // does not exist.
        setEnabled(false);

        if(db != null) {
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS entries (key TEXT PRIMARY KEY, value TEXT, converted TEXT)");
            } catch(Exception e)
            {
                SydalioLog.error("Error 134 - Failed to create entries table. Error: %s", e.getLocalizedMessage(), e);
            }

            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS groups (name TEXT PRIMARY KEY, version INTEGER, version2 INTEGER)");
            } catch(Exception e) {
                SydalioLog.error("Error 135 - Failed to create groups table. Error: %s", e.getLocalizedMessage(), e);
            }

            // add the version2 column when it is missing
            if(hasColumn("groups","version2") != true) {
                addColumn("groups", "version2", true);
            }

            try {
                if(hasColumn("entries","converted") != true) {
                    SydalioLog.debug("Column %s not exists in %s table", "converted", "entries");
                    // false makes addColumn add converted as TEXT.
                    addColumn("entries", "converted", false);
                }
            } catch(Exception e) {
                SydalioLog.error("Error 135b - Failed to create converted field column. Error: %s", e.getLocalizedMessage(), e);
            }

        } else {
            SydalioLog.error("Error 136 - Database is nil");
        }
    }


    /**
     * Prefixes each message with the file name taken between the last '/' and the last '.', e.g.
     * "/data/strings/de.db" gives "de". The path must have a '.' after its last '/' for substring
     * to succeed, but this only runs when logging is on.
     */
    public void logDebug(String message) {
        if(LOGGING_ENABLED)
            SydalioLog.debug(dbPath.substring(dbPath.lastIndexOf('/')+1, dbPath.lastIndexOf('.'))+" - "+message);
    }


    @Override
    public void setEnabled(boolean readOnly) {
        logDebug("ALDBSqlite.open( " + (readOnly ? "true )" : "false )"));

        if(db != null) { SydalioLog.error("Error 155 - Database already open!"); return; }

        // NO_LOCALIZED_COLLATORS is added in both modes, so the database is opened without the
        // Android localized collation.
        int fl = (readOnly ? SQLiteDatabase.OPEN_READONLY : SQLiteDatabase.OPEN_READWRITE |  SQLiteDatabase.CREATE_IF_NECESSARY) | SQLiteDatabase.NO_LOCALIZED_COLLATORS;

        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, fl);
        } catch(SQLiteException e) {
            SydalioLog.error("Error 156 - Failed to open/create database. Error: %s", e.getLocalizedMessage(), e);
            // Resetting to null keeps isOpen() false after a failed open.
            db = null;
        }

        if(db == null) { SydalioLog.error("Error 157 - Database not open (open)."); return; }
    }

    @Override
    public boolean isOpen() {
        return db != null;
    }

    @Override
    public void close() {
        logDebug("ALDBSqlite.close()");
        if(db == null) { SydalioLog.error("Error 141 - Database not open (close)."); return; }

        try {
            db.close();
            // db is cleared only after a successful close; if close throws, the handle stays set
            // and isOpen() still reports true.
            db = null;
        } catch(SQLiteException e) {
            SydalioLog.error("Error 142 - Failed to close database. Error: %s", e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void clear() {
        // Only logs the path and the integrity check result; no rows are removed. db must be open,
        // since it is dereferenced without a null check.
        SydalioLog.info("Database Path: " + dbPath + " isDatabaseIntegrityOk: " + (db.isDatabaseIntegrityOk() ? "yes" : "no"));
    }

    @Override
    public int getRowId(String group) throws DatabaseException {
        logDebug("ALDBSqlite.getGroupVersion( '" + group + "' )");

        if(db == null) { SydalioLog.error("Error 153 - Database not open (getGroupVersion)."); return -1; }

        Cursor cursor = null;
        int version = -1;
        int version2 = -1;

        try {
            // The named parameter @NAME is bound by position to the single argument.
            cursor = db.rawQuery("SELECT version, version2 FROM groups WHERE name=@NAME", new String[]{ group });

            if(cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("version");
                int columnIndex2 = cursor.getColumnIndex("version2");
                // A missing row or a NULL column leaves the value at -1.
                version = columnIndex != -1 && !cursor.isNull(columnIndex)? cursor.getInt(columnIndex) : -1;
                version2 = columnIndex2 != -1 && !cursor.isNull(columnIndex2)? cursor.getInt(columnIndex2) : -1;
            }
        } catch(SQLiteDatabaseCorruptException e) {
            SydalioLog.error("Error 154c - Failed to get group version. Error: %s", e.getLocalizedMessage());
            // Corruption is the only failure passed to the caller; any other exception is logged
            // and the method goes on to return whatever was read, -1 by default.
            throw new DatabaseException();
        } catch(Exception e) {
            SydalioLog.error("Error 154 - Failed to get group version. Error: %s", e.getLocalizedMessage());
        } finally {
            if(cursor != null) cursor.close();
        }

        logDebug("ALDBSqlite.getGroupVersion( '" + group + "' ) = [ '" + version + "' ]");

        // version2 wins whenever it is set. For example, a row with version 3 and version2 NULL
        // returns 3, and a row with version 3 and version2 7 returns 7.
        return version2 != -1? version2 : version;
    }

    @Override
    public void open() {
        // Does nothing; the database is opened by setEnabled, which the constructor calls.
        return;
    }

    @Override
    public HashMap<String, String> getAll() throws DatabaseException {
        Cursor cursor = null;
        if(db == null) { SydalioLog.error("Error 151 - Database not open (entryValueForKey).");  return null;  }

        HashMap<String, String> hashMap = new HashMap<String, String>();

        try {
            cursor = db.rawQuery("SELECT * FROM entries", null);

            if(cursor.moveToFirst()){
                while (cursor.isAfterLast() == false) {
                    // Reads columns by position, so it depends on the table order key, value,
                    // converted; converted ends up third both when the table is created and when
                    // ALTER TABLE appends it.
                    String key = cursor.getString(0);
                    String value = cursor.getString(1);
                    String converted = cursor.getString(2);
                    // The flag is read for each row. With conversion on, a row whose converted is
                    // NULL is stored with a null value instead of falling back to value.
                    if (ALInternal.getInstance().getConvertPlaceholdersEnabled())
                        hashMap.put(key, converted);
                    else
                        hashMap.put(key, value);
                    cursor.moveToNext();
                }
            }
            cursor.close();

        } catch(Exception e){
            if(cursor != null) cursor.close();
            SydalioLog.error("Error 158 - getAllLocalizedStrings Failed. Error: %s", e.getMessage());
            // Any failure, not only corruption, reaches the caller as a DatabaseException, after
            // the cursor is closed.
            throw new DatabaseException();
        }

        return hashMap;
    }

    @Override
    public LocalizedEntry getEntry(String key) throws DatabaseException {
        logDebug("ALDBSqlite.entryForKey( '" + key + "' )");
        LocalizedEntry entry = null;

        if(db == null) { SydalioLog.error("Error 150 - Database not open (entryForKey)."); return null; }

        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT value,converted FROM entries WHERE key=@KEY", new String[]{ key });

            if(cursor.moveToFirst()) {
                int valueIndex = cursor.getColumnIndex("value");
                int convertedIndex = cursor.getColumnIndex("converted");
                // NULL columns become "", so a returned entry never holds null value or converted
                // strings.
                String value = cursor.isNull(valueIndex)? "" : cursor.getString(valueIndex);
                String converted = cursor.isNull(convertedIndex)? "" : cursor.getString(convertedIndex);

                entry = new LocalizedEntry(key, value, converted);
            }
        } catch(SQLiteDatabaseCorruptException e) {
            SydalioLog.error("Error 151c - Failed to get entry. Error: %s", e.getLocalizedMessage(), e);
            throw new DatabaseException();
        } catch(Exception e) {
            SydalioLog.error("Error 151 - Failed to get entry. Error: %s", e.getLocalizedMessage(), e);
        } finally {
            if(cursor != null) cursor.close();
        }

        String ret = entry != null? entry.value : "";
        logDebug("ALDBSqlite.entryForKey( '" + key + "' ) = [ '" + ret + "' ]");

        // Null means the key is absent, the database is closed, or a non-corruption error was
        // logged.
        return entry;
    }

    @Override
    public String get(String key) throws DatabaseException {
        logDebug("ALDBSqlite.entryValueForKey( '" + key + "' )");
        Cursor cursor = null;
        if(db == null) { SydalioLog.error("Error 151 - Database not open (entryValueForKey).");  return null;  }

        boolean queryExecuted = false;

        String ret = null;
        try {
            cursor = db.rawQuery("SELECT value, converted FROM entries WHERE key=@KEY", new String[]{ key });

            queryExecuted = cursor.moveToFirst();
            if(queryExecuted){
                if (ALInternal.getInstance().getConvertPlaceholdersEnabled()){
                    // With conversion on, an empty or NULL converted falls back to value; put
                    // stores empty strings as NULL, so both cases occur.
                    ret = cursor.getString(cursor.getColumnIndex("converted"));
                    if(ret == null || ret.isEmpty())
                        ret = cursor.getString(cursor.getColumnIndex("value"));
                } else
                    ret = cursor.getString( cursor.getColumnIndex("value") );
            }
        } catch(SQLiteDatabaseCorruptException e) {
            SydalioLog.error("Error 152c - Failed to get value for key: %s. Error: %s", key, e.getLocalizedMessage(), e);
            throw new DatabaseException();
        } catch(IllegalStateException e) {
            SydalioLog.error("Error 152d - Failed to get value for key: %s. Error: %s", key, e.getLocalizedMessage(), e);
            // IllegalStateException, for example from a closed cursor or database, is also passed
            // to the caller as DatabaseException.
            throw new DatabaseException();
        } catch(Exception e) {
            SydalioLog.error("Error 152 - Failed to get value for key: %s. Error: %s", key, e.getLocalizedMessage(), e);
        } finally {
            if(cursor != null) cursor.close();
            // Found but with no usable value gives "", while an absent key stays null. For
            // example, a row whose value and converted are both NULL returns "", and a missing key
            // returns null.
            if(queryExecuted && ret == null)
                ret = ""; // empty string instead of nil
        }

        logDebug("ALDBSqlite.entryValueForKey( '" + key + "' ) = [ '" + ret + "' ]");
        return ret;
    }

    @Override
    public void putVersion(String group, int version) {
        logDebug("ALDBSqlite.createOrUpdateGroup( '" + group + "', " + version + " )");

        if(db == null) { SydalioLog.error("Error 147 - Database not open (createOrUpdateGroup)."); return; }
        if(group == null) { SydalioLog.error("Error 148 - Empty name (createOrUpdateGroup)."); return; }

        // insertGroupStatement exists only after commit(). The version is bound to version2.
        // INSERT OR REPLACE replaces the whole row, so the old version column becomes NULL and
        // getRowId then returns this value.
        insertGroupStatement.bindString(1,group);
        insertGroupStatement.bindLong(2,version);

        try {
            insertGroupStatement.execute();
        } catch(SQLiteException e) {
            SydalioLog.error("Error 149 - Failed to add group. Error: %s", e.getLocalizedMessage());
        }
    }

    @Override
    public void put(String key, String value, String converted) {
        logDebug("ALDBSqlite.createOrUpdateEntry( '" + key + "', '" + value + "', '" + converted + "' )");

        // CDATA wrappers are stripped before the null-key check, so the stored text never contains
        // the markers that removeCdata can match.
        if(value != null && value.contains("<![CDATA["))
            value = removeCdata(value);
        if(converted != null && converted.contains("<![CDATA["))
            converted = removeCdata(converted);


        if(db == null) { SydalioLog.error("Error 136 - Database not open (createOrUpdateEntry)."); return; }
        if(key == null) { SydalioLog.error("Error 137 - Empty key (createOrUpdateEntry)."); return; }

//		prevent sqlite injection here
        insertEntryStatement.bindString(1, key);
        if(value != null && value.length() > 0) {
            insertEntryStatement.bindString(2, value);
        } else {
            // Empty strings are stored as NULL, and the read methods turn NULL back into "" or
            // fall back to value.
            insertEntryStatement.bindNull(2);
        }

        if(converted != null && converted.length() > 0) {
            insertEntryStatement.bindString(3, converted);
        } else {
            insertEntryStatement.bindNull(3);
        }


        try {
            insertEntryStatement.execute();
        } catch(SQLiteException e) {
            SydalioLog.error("Error 146 - Failed to add entry. Error: %s", e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void putEntry(String key, String value, String comment, String converted, String conversionPlural) {
        // Only key, value and converted are stored. comment and conversionPlural are expected to
        // be empty, and the asserts only check this when assertions are enabled.
        assert comment == null || comment.isEmpty();
        assert conversionPlural == null || conversionPlural.isEmpty();
        // Same requirement as put: commit() must have run first so the insert statement is
        // compiled.
        put(key, value, converted);
    }

    @Override
    public void commit() {
        logDebug("ALDBSqlite.beginWriteTransaction()");
        if(db == null) { SydalioLog.error("Error 137 - Database not open (beginWriteTransaction)."); return; }

        try {
            // Starts the write transaction that flush() ends; put and putVersion calls in between
            // are committed together.
            db.beginTransaction();
        } catch(SQLiteException e) {
            SydalioLog.error("Error 138 - Could not BEGIN transaction. Error: %s", e.getLocalizedMessage(), e);
        }

        try {
            // A failure here is only logged, which leaves the field null for putVersion.
            insertGroupStatement = db.compileStatement("INSERT OR REPLACE INTO GROUPS (name, version2) VALUES (@NAME, ?)");
        } catch(SQLiteException e) {
            SydalioLog.error("Error 139 - Could not prepare insertGroupStatement. Error: %s", e.getLocalizedMessage(), e);
        }

        try {
            insertEntryStatement = db.compileStatement("INSERT OR REPLACE INTO ENTRIES (key, value, converted) VALUES (@KEY, @VALUE, @CONVERTED)");
        } catch(SQLiteException e) {
            SydalioLog.error("Error 140 - Could not prepare insertEntryStatement. Error: %s", e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void flush() {
        logDebug("ALDBSqlite.commitWriteTransaction()");
        if(db == null) { SydalioLog.error("Error 143 - Database not open (commitWriteTransaction)."); return; }

        try {
            // Closing before the transaction ends releases the compiled statements. A null
            // statement throws here and is logged, and the commit below still runs.
            insertEntryStatement.close();
            insertEntryStatement = null;
            insertGroupStatement.close();
            insertGroupStatement = null;
        } catch(Exception e) {
            SydalioLog.error("Error 144 - Error closing transactions. Error: %s", e.getLocalizedMessage(), e);
        }

        try {
            // Marks the transaction successful before ending it, so endTransaction commits instead
            // of rolling back.
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch(SQLiteException e) {
            SydalioLog.error("Error 145 - Could not COMMIT transaction. Error: %s", e.getLocalizedMessage(), e);
        }
    }


    /**
     * Removes each "<![CDATA[" and "]]>" pair and keeps the text between them. For
     * "a<![CDATA[b]]>c", part1 is "a", part2 starts 9 characters after the marker (its length) and
     * gives "b", part3 skips the 3-character end marker and gives "c", so the result is "abc".
     */
    public final String removeCdata(String text){
        String ret = text;
        int indexCdataStart = text.indexOf("<![CDATA[");
        int indexCdataEnd = text.indexOf("]]>");

        try {
            String part1 = text.substring(0, indexCdataStart);
            String part2 = text.substring(indexCdataStart + 9, indexCdataEnd);
            String part3 = text.substring(indexCdataEnd+3, text.length());
            String temp = part1 + part2;
            text = temp + part3;
            ret = text;
        } catch (Exception ex){
            // If "]]>" is missing, an index is -1 and substring throws, so the text is returned
            // unchanged.
            return text;
        }

        if (text.contains("<![CDATA[")){
            // Recurses once per remaining pair, so "<![CDATA[x]]><![CDATA[y]]>" becomes "xy" after
            // two passes.
            return removeCdata(text);
        }

        return ret;

    }

    // looks the column up in PRAGMA table_info, whose second field is the column name
    public final Boolean hasColumn(String tableName, String columnToCheck) {
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        Boolean result = false;
        cursor.moveToFirst();
        // Compares field 1 of every row and does not stop at the first match.
        do {
            if (cursor.getString(1).equals(columnToCheck)) {
                result = true;
            }
        } while (cursor.moveToNext());
        cursor.close();
        return result;
    }

    public final void addColumn(String tableName, String columnToCheck, Boolean type) {
        // The Boolean selects the SQL type: true gives INTEGER, false gives TEXT.
        String sqlQuery = String.format("ALTER TABLE %s ADD COLUMN %s %s", tableName, columnToCheck, type ? "INTEGER" : "TEXT");
        try {
            db.execSQL(sqlQuery);
        } catch (Exception e) {
            SydalioLog.error("Error 159 - Failed to create converted column. Error: %s", e.getLocalizedMessage(), e);
        }
    }

    @Override
        public boolean isReady() {
        boolean result = false;
        PlaceholderConverter converter = new PlaceholderConverter();
        // The escaped pattern matches values that contain a literal '%', which are the only rows
        // that get a converted form.
        Cursor cursor = db.rawQuery("SELECT * FROM entries where value LIKE '%\\%%' ESCAPE '\\'", null);

        try {
            if(cursor.moveToFirst()){
                while (cursor.isAfterLast() == false) {
                    String key = cursor.getString(0);
                    String value = cursor.getString(1);
                    // Only a non-empty conversion is written. An empty or null result leaves the
                    // existing converted column as it was.
                    String converted = converter.convert(value);
                    if (converted != null && converted.length() > 0){
                        ContentValues values = new ContentValues();
                        values.put("value", value);
                        values.put("converted", converted);
                        // The update is keyed on the primary key and rewrites value unchanged
                        // along with the new converted text.
                        db.update("entries", values, "key = ?", new String[] { key });
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }




            // True means the scan finished without an exception, even if no row matched. Any
            // failure is logged and returns false.
            result = true;
        } catch(Exception e){
            SydalioLog.error("Error 158a - runAllDataBasePlaceholderConversion failed for lang: %s. Error: %s", dbPath, e.getMessage());
        } finally {
            if(cursor != null)
                cursor.close();
        }

        return result;
    }
}
