/*
 * Stores localized string entries and group versions in an SQLite file and returns them by key.
 * The constructor opens the file, creating it if missing, then creates the entries and groups
 * tables and adds columns that older files lack. Writes must happen between commit(), which begins
 * a transaction and compiles the two insert statements, and flush(), which releases them and
 * commits; putEntry, put and putVersion rely on those statements. When placeholder conversion is
 * enabled, get and getAll prefer the converted column, which isReady fills for rows containing
 * '%'.
 */
package com.sydalio.android;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.util.HashMap;

public class EntryDatabase implements StringStore {
	/**
	 * Full file path; logDebug builds its log prefix from the file name in it.
	 */
	public String databasePath;
	/**
	 * Gates logDebug; it is off by default, so no per-call debug lines are written.
	 */
	public boolean logEnabled = false;
	/**
	 * Null whenever the file is not open; most methods return early on null, and setEnabled opens
	 * only while it is null.
	 */
	public SQLiteDatabase database;
	/**
	 * Compiled by commit() and released by flush(); putEntry binds its five columns to it, so it
	 * is usable only inside that window.
	 */
	public SQLiteStatement insertEntryStatement;
	/**
	 * Compiled by commit() and released by flush(); putVersion binds name and version2 to it.
	 */
	public SQLiteStatement insertGroupStatement;

	public EntryDatabase(String filePath) {
		// With a null path, the object stays unopened and both databasePath and database remain
		// null.
		if (filePath == null) {
            SydalioLog.error("Error 133 - Database path not initalized!");
			return;
		}

		this.databasePath = filePath;
		this.logDebug("ALDBSqlite.ALDBSqlite('" + filePath + "')");
		// database is cleared first because setEnabled refuses to open while a handle exists;
		// false requests create-if-missing, not read-only.
		this.database = null;
		setEnabled(false);

		if (database != null) {
			// create required tables if needed
			try {
				// The column order key, value, draft, converted, draftconverted matters, because
				// getAll and isReady read columns by position.
				database.execSQL("CREATE TABLE IF NOT EXISTS entries (key TEXT PRIMARY KEY, value TEXT, draft TEXT, converted TEXT, draftconverted TEXT)");
			} catch (Exception e) {
                SydalioLog.error("Error 134 - Failed to create entries table. Error: %s", e.getLocalizedMessage(), e);
			}
			try {
				this.database.execSQL("CREATE TABLE IF NOT EXISTS groups (name TEXT PRIMARY KEY, version INTEGER, version2 INTEGER)");
			} catch (Exception e) {
                SydalioLog.error("Error 135 - Failed to create groups table. Error: %s", e.getLocalizedMessage(), e);
			}

			// See if exists and add to existing table
			if (!hasColumn("groups", "version2")){
				// true makes the new column INTEGER instead of TEXT.
				addColumn("groups","version2", true);
			}
			try {
				if (!hasColumn("entries", "converted")){
                    SydalioLog.debug("Column %s not exists in %s table","converted","entries");
					addColumn("entries","converted", false);
				}
			} catch (Exception e) {
                SydalioLog.error("Error 135b - Failed to create converted field column. Error: %s", e.getLocalizedMessage(), e);
			}
			try {
				if (!hasColumn("entries", "draftconverted")){
                    SydalioLog.debug("Column %s not exists in %s table","draftconverted","entries");
					addColumn("entries","draftconverted", false);
				}
			} catch (Exception e) {
                SydalioLog.error("Error 135c - Failed to create draftconverted field column. Error: %s", e.getLocalizedMessage(), e);
			}
		} else {
            SydalioLog.error("Error 136 - Database is nil");
		}
	}

	@Override
	public void open() {
	}

	@Override
	public HashMap<String, String> getAll() throws DatabaseException {
		// Returns null, not an empty map, when the file is not open; a query failure closes the
		// cursor and becomes a DatabaseException.
		if (this.database == null) {
            SydalioLog.error("Error 151 - Database not open (entryValueForKey).");
			return null;
		}

		HashMap<String,String> droppedString = new HashMap<>();
		Cursor cursor = null;
		try {
			// SELECT * relies on table order, so index 0 is key, 1 is value and 3 is converted.
			cursor = this.database.rawQuery("SELECT * FROM entries", null);
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					String key = cursor.getString(0);
					String value = cursor.getString(1);
					String conv = cursor.getString(3);

					// With conversion enabled the converted column is used even when it is NULL,
					// so never-converted keys map to null.
					if(ALInternal.getInstance().getConvertPlaceholdersEnabled()){
						droppedString.put(key,conv);
					} else{
						droppedString.put(key,value);
					}
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
            SydalioLog.error("Error 158 - getAllLocalizedStrings Failed. Error: %s", e.getMessage());
            throw new DatabaseException();
		}
		return droppedString;
	}

	@Override
	public boolean isReady(){			
		// Reads rows whose value or draft holds a literal percent sign: the backslash escapes the
		// middle '%', so the pattern matches any text containing '%'. Returns false as soon as any
		// step throws.
		PlaceholderConverter converter = new PlaceholderConverter();
		Cursor cursor = database.rawQuery("SELECT * FROM entries where value LIKE '%\\%%' ESCAPE '\\' OR draft LIKE '%\\%%' ESCAPE '\\'", null);
		try {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					String key = cursor.getString(0);
					String value = cursor.getString(1);
					String rawDraft = cursor.getString(2);

					String rawValueConverted = converter.convert(value);
					String rawDraftConverted = null;
					// Drafts are converted only while overlay is enabled; otherwise the update
					// writes NULL into draftconverted.
					if(ALInternal.getInstance().isOverlayEnabled()){
						rawDraftConverted = converter.convert(rawDraft);
					}

					// Rows whose value converts to null or empty text are left untouched, even
					// when their draft would convert.
					if(rawValueConverted!= null && rawValueConverted.length() > 0){
						ContentValues cv = new ContentValues();
						cv.put("value", value);
						cv.put("draft", rawDraft);
						cv.put("converted", rawValueConverted);
						cv.put("draftconverted", rawDraftConverted);
						// value and draft are rewritten with their own unchanged values; only the
						// two converted columns actually change.
						database.update("entries", cv, DB_KEY+" = ?", new String[] { key });
					}
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (Exception e) {
            SydalioLog.error("Error 158a - runAllDataBasePlaceholderConversion failed for lang: %s. Error: %s", databasePath, e.getMessage());
			return false;
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return true;
	}

	@Override
	public void putVersion(String key, int version) {
		this.logDebug("ALDBSqlite.createOrUpdateGroup( '" + key + "', " + version + " )");
		if (this.database == null)
		{
            SydalioLog.error("Error 147 - Database not open (createOrUpdateGroup).");
			return;
		}
		if (key == null) {
            SydalioLog.error("Error 148 - Empty name (createOrUpdateGroup).");
			return;
		}

		// The named @NAME parameter takes index 1 and the following '?' takes index 2.
		insertGroupStatement.bindString(1, key);
		insertGroupStatement.bindLong(2, (long)version);
		try {
			insertGroupStatement.execute();
		} catch (SQLiteException e) {
            SydalioLog.error("Error 149 - Failed to add group. Error: %s", e.getLocalizedMessage());
		}
	}

	@Override
	public int getRowId(String groupName) throws DatabaseException {
		this.logDebug("ALDBSqlite.getGroupVersion( '" + groupName + "' )");
		if (this.database == null)
		{
            SydalioLog.error("Error 153 - Database not open (getGroupVersion).");
			return -1;
		}

		Cursor cursor = null;
		int ret = -1;
		int rowid = -1;

		try {
			// @NAME is a named parameter and receives the single bind argument.
			cursor = database.rawQuery("SELECT version, version2 FROM groups WHERE name=@NAME", new String[] {groupName});
			if (cursor.moveToFirst()) {
				int rowid1 = cursor.getColumnIndex("version");
				int rowid2 = cursor.getColumnIndex("version2");
				if (rowid1 != -1 && !cursor.isNull(rowid1)) {
					ret = cursor.getInt(rowid1);
				}
				if (rowid2 != -1 && !cursor.isNull(rowid2)) {
					rowid = cursor.getInt(rowid2);
				}
			}
		} catch (SQLiteDatabaseCorruptException e){
            SydalioLog.error("Error 154c - Failed to get group version. Error: %s", e.getLocalizedMessage());
            throw new DatabaseException();
		} catch (Exception e) {
            SydalioLog.error("Error 154 - Failed to get group version. Error: %s", e.getLocalizedMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		this.logDebug("ALDBSqlite.getGroupVersion( '" + groupName + "' ) = [ '" + ret + "' ]");
		return (rowid != -1) ? rowid : ret;
	}
	
	@Override
	public boolean isOpen() {
		return (this.database != null);
	}

	@Override
	public void clear() {
		SydalioLog.info("Database Path: " + this.databasePath + " isDatabaseIntegrityOk: " + (this.database.isDatabaseIntegrityOk() ? "yes" : "no"));
	}

	@Override
	public void setEnabled(boolean enable) {
		this.logDebug("ALDBSqlite.open( " + (enable ? "true )" : "false )"));
		if (this.database != null) {
            SydalioLog.error("Error 155 - Database already open!");
			return;
		}

		try {
			// true opens read-only, false creates the database if it does not exist
			this.database = SQLiteDatabase.openDatabase(this.databasePath, null, (enable ? SQLiteDatabase.OPEN_READONLY : SQLiteDatabase.CREATE_IF_NECESSARY) | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLiteException e) {
            SydalioLog.error("Error 156 - Failed to open/create database. Error: %s", e.getLocalizedMessage(), e);
			this.database = null;
		}

		if (this.database == null) {
            SydalioLog.error("Error 157 - Database not open (open).");
		}
	}


	@Override
	public void close() {
		logDebug("ALDBSqlite.close()");
		if (database == null) {
            SydalioLog.error("Error 141 - Database not open (close).");
			return;
		}

		try {
			database.close();
			database = null;
		} catch (SQLiteException e) {
            SydalioLog.error("Error 142 - Failed to close database. Error: %s", e.getLocalizedMessage(), e);
		}
	}

	@Override
	public void commit() {
		logDebug("ALDBSqlite.beginWriteTransaction()");
		if (database == null) {
            SydalioLog.error("Error 137 - Database not open (beginWriteTransaction).");
			return;
		}

		try {
			database.beginTransaction();
		} catch (SQLiteException e) {
            SydalioLog.error("Error 138 - Could not BEGIN transaction. Error: %s", e.getLocalizedMessage(), e);
		}

		String sqlCmd = null;
		try {
			// The version column is not listed, so rows written here lose it; getRowId falls back
			// to it only for rows never rewritten.
			sqlCmd = "INSERT OR REPLACE INTO GROUPS (name, version2) VALUES (@NAME, ?)";
			insertGroupStatement = database.compileStatement(sqlCmd);
		} catch (SQLiteException e) {
            SydalioLog.error("Error 139 - Could not prepare insertGroupStatement. Error: %s", e.getLocalizedMessage(), e);
		}

		try {
			// The five parameters follow the order key, value, draft, converted, draftconverted,
			// matching putEntry's bind indexes 1 to 5.
			sqlCmd = "INSERT OR REPLACE INTO ENTRIES (key, value, draft,converted,draftconverted) VALUES (@KEY, @VALUE, @DRAFT,@CONVERTED,@DRAFTCONVERTED)";
			insertEntryStatement = database.compileStatement(sqlCmd);
		} catch (SQLiteException e) {
            SydalioLog.error("Error 140 - Could not prepare insertEntryStatement. Error: %s", e.getLocalizedMessage(), e);
		}
	}


	@Override
	public void flush() {
		logDebug("ALDBSqlite.commitWriteTransaction()");
		if (database == null) {
            SydalioLog.error("Error 143 - Database not open (commitWriteTransaction).");
			return;
		}

		try {
			// A failure closing the statements is logged but does not prevent the commit below.
			insertEntryStatement.close();
			insertEntryStatement = null;
			insertGroupStatement.close();
			insertGroupStatement = null;
		} catch (Exception e) {
            SydalioLog.error("Error 144 - Error closing transactions. Error: %s", e.getLocalizedMessage(), e);
		}

		try {
			database.setTransactionSuccessful();
			database.endTransaction();
		} catch (SQLiteException e) {
            SydalioLog.error("Error 145 - Could not COMMIT transaction. Error: %s", e.getLocalizedMessage(), e);
		}
	}
	/**
	 * Name of the key column, used by isReady's update and getEntry's query.
	 */
	private final static String DB_KEY = "key";
	@Override
	public void putEntry(String rawKey, String rawValue, String rawDraft, String rawValueConverted, String rawDraftConverted) {
		logDebug("ALDBSqlite.createOrUpdateEntry( '" + rawKey + "', '" + rawValue + "', '" + rawDraft + "', '" + rawValueConverted + "' )");
		if (rawValue != null && rawValue.contains("<![CDATA[")) {
			rawValue = stripCdata(rawValue);
		}
		if (rawDraft != null && rawDraft.contains("<![CDATA[")) {
			rawDraft = stripCdata(rawDraft);
		}

		if (rawValueConverted != null && rawValueConverted.contains("<![CDATA[")) {
			rawValueConverted = stripCdata(rawValueConverted);
		}
		if (rawDraftConverted != null && rawDraftConverted.contains("<![CDATA[")) {
			rawDraftConverted = stripCdata(rawDraftConverted);
		}

		if (this.database == null)
		{
            SydalioLog.error("Error 136 - Database not open (createOrUpdateEntry).");
			return;
		}
		if (rawKey == null) {
            SydalioLog.error("Error 137 - Empty key (createOrUpdateEntry).");
			return;
		}


		insertEntryStatement.bindString(1, rawKey);
		// Empty strings become NULL, which getEntry reads back as "" and get returns as "" for a
		// found row.
		if(rawValue != null && rawValue.length() > 0){
			insertEntryStatement.bindString(2, rawValue);
		}
		else{
			insertEntryStatement.bindNull(2);
		}
		if(rawDraft != null && rawDraft.length() > 0){
			insertEntryStatement.bindString(3, rawDraft);
		}
		else{
			insertEntryStatement.bindNull(3);
		}

		if(rawValueConverted != null && rawValueConverted.length() > 0){
			insertEntryStatement.bindString(4, rawValueConverted);
		}
		else{
			insertEntryStatement.bindNull(4);
		}
		if(rawDraftConverted != null && rawDraftConverted.length() > 0){
			insertEntryStatement.bindString(5, rawDraftConverted);
		}
		else{
			insertEntryStatement.bindNull(5);
		}
		try {
			insertEntryStatement.execute();
		} catch (SQLiteException e) {
            SydalioLog.error("Error 146 - Failed to add entry. Error: %s", e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Prefixes the message with the file name without its extension, e.g. '/data/db/en.sqlite'
	 * gives 'en'; it expects a '.' after the last '/'.
	 */
	public void logDebug(String message) {
		if (this.logEnabled) {
			String logMessage = databasePath.substring(databasePath.lastIndexOf('/') + 1, databasePath.lastIndexOf('.')) + " - " + message;
            SydalioLog.debug(logMessage);
		}
	}

	@Override
	public void put(String key, String value, String userInfo) {
		this.putEntry(key, value, null, userInfo, null);
	}

	@Override
	public LocalizedEntry getEntry(String rawKey) throws DatabaseException {
		this.logDebug("ALDBSqlite.entryForKey( '" + rawKey + "' )");
		if (this.database == null) {
            SydalioLog.error("Error 150 - Database not open (entryForKey).");
			return null;
		}

		LocalizedEntry entry = null;
		Cursor cursor = null;

		try {
			cursor = database.rawQuery("SELECT value,draft,converted,draftconverted FROM entries WHERE " + DB_KEY + "=@KEY", new String[] {rawKey});
			if (cursor.moveToFirst()) {

				int valueIndex = cursor.getColumnIndex("value");
				int draftIndex = cursor.getColumnIndex("draft");
				int valueConvertedIndex = cursor.getColumnIndex("converted");
				int draftConvertedIndex = cursor.getColumnIndex("draftconverted");
				String value = "";
				String userInfo = "";
				String valueConverted = "";
				String userInfoConverted = "";
				if (!cursor.isNull(valueIndex)) {
					value = cursor.getString(valueIndex);
				}
				if (!cursor.isNull(draftIndex)) {
					userInfo = cursor.getString(draftIndex);
				}
				if (!cursor.isNull(valueConvertedIndex)) {
					valueConverted = cursor.getString(valueConvertedIndex);
				}
				if (!cursor.isNull(draftConvertedIndex)) {
					userInfoConverted = cursor.getString(draftConvertedIndex);
				}
				entry = new LocalizedEntry(rawKey, value, userInfo,valueConverted,userInfoConverted);
			}
		} catch (SQLiteDatabaseCorruptException e){
            SydalioLog.error("Error 151c - Failed to get entry. Error: %s", e.getLocalizedMessage(), e);
            throw new DatabaseException();
		} catch (Exception e) {
            SydalioLog.error("Error 151 - Failed to get entry. Error: %s", e.getLocalizedMessage(), e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		this.logDebug("ALDBSqlite.entryForKey( '" + rawKey + "' ) = [ '" + (entry != null ? (entry.value + "', '" + entry.draftValue) : entry) + "' ]");
		return entry;
	}

	// removes the CDATA markers and keeps their content
	public final String stripCdata(String s) {
		// Example: 'a<![CDATA[b]]>c' gives 'a' + 'b' + 'c' = 'abc', where 9 and 3 are the marker
		// lengths. Each pass uses the first opener and the first ']]>', then recurses for further
		// sections. If ']]>' is missing or comes before the opener, substring throws and the text
		// returns with earlier sections already stripped.
		int cdataBegin = s.indexOf("<![CDATA[");
		int cdataEnd = s.indexOf("]]>");
		try {
			String s1 = s.substring(0, cdataBegin);
			s1 += s.substring(cdataBegin+9, cdataEnd);
			s1 += s.substring(cdataEnd+3, s.length());
			s = s1;
		} catch (Exception e) {
			return s;
		}
		if (s.contains("<![CDATA[")) {
			return stripCdata(s);
		}
		return s;
	}
	
	@Override
	public String get(String key) throws DatabaseException {
		this.logDebug("ALDBSqlite.entryValueForKey( '" + key + "' )");
		if (this.database == null) {
            SydalioLog.error("Error 151 - Database not open (entryValueForKey).");
			return null;
		}
		String ret = null;
		Cursor cursor = null;
		boolean found = false;

		try {
			cursor = database.rawQuery("SELECT value, converted FROM entries WHERE key=@KEY", new String[] {key});
			found = cursor.moveToFirst();
			if(found){
				boolean useConvertedValues = ALInternal.getInstance().getConvertPlaceholdersEnabled();

				if(useConvertedValues){
					String convertedValue = cursor.getString(cursor.getColumnIndex("converted"));
					if(convertedValue != null && !convertedValue.isEmpty()){
						ret = convertedValue;
					} else{
						ret = cursor.getString(cursor.getColumnIndex("value"));
					}
				} else{
					ret = cursor.getString(cursor.getColumnIndex("value"));
				}
			}
		}
		catch (SQLiteDatabaseCorruptException e) {
            SydalioLog.error("Error 152c - Failed to get value for key: %s. Error: %s", key, e.getLocalizedMessage(), e);
            throw new DatabaseException();
		}
		catch (IllegalStateException e) {
            SydalioLog.error("Error 152d - Failed to get value for key: %s. Error: %s", key, e.getLocalizedMessage(), e);
            throw new DatabaseException();
		}
		catch (Exception e) {
            SydalioLog.error("Error 152 - Failed to get value for key: %s. Error: %s", key, e.getLocalizedMessage(), e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// found separates a missing key (null) from a stored NULL value ("").
		if (found) {
			if (ret == null) {
				ret = "";
			}
		}
		this.logDebug("ALDBSqlite.entryValueForKey( '" + key + "' ) = [ '" + ret + "' ]");
		return ret;
	}

    public final Boolean hasColumn(String tableName, String columnName){        
        Cursor cursor = database.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        cursor.moveToFirst();
        Boolean hasColumn = false;

        do {
            if (cursor.getString(1).equals(columnName)) {
                hasColumn = true;
            }
        } while (cursor.moveToNext());

        cursor.close();
        return hasColumn;
    }

    /**
     * Builds, for example, 'ALTER TABLE groups ADD COLUMN version2 INTEGER'; a failure is only
     * logged.
     */
    public final void addColumn(String targetTableName, String targetColumnName, Boolean numericColumn) {
        String command = "ALTER TABLE %s ADD COLUMN %s %s";
        String addDatatype = "TEXT";

        if(numericColumn) {
            addDatatype = "INTEGER";
        }
        command = String.format(command, targetTableName, targetColumnName, addDatatype);
        try {
            database.execSQL(command);
        } catch (Exception e) {
            SydalioLog.error("Error 159 - Failed to create converted column. Error: %s", e.getLocalizedMessage(), e);
        }
    }
}
