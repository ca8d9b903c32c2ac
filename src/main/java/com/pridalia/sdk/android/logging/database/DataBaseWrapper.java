/*
 * SQLiteOpenHelper for Logger.db, which holds one Logger table with an autoincrement id, a log
 * type, a sync flag, the JSON text and a retry count that starts at 0. DBHandler builds all its
 * SQL from these column constants.
 */
package com.pridalia.sdk.android.logging.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database Handler Class
 */

public class DataBaseWrapper extends SQLiteOpenHelper{
    /**
     * Id
     */
    public static final String ID = "id";
    /**
     * Type of the LOG
     */
    public static final String TYPE = "type";
    /**
     *Sync status
     */
    public static final String SYNC = "sync";
    /**
     * Retry Attempt
     */
    public static final String RETRY = "retry";
    /**
     * Sync Data
     */
    public static final String DATA = "jsonData";
    /**
     * Table NAME
     */
    public static final String TABLE_NAME = "Logger";
    private static final String DATABASE_NAME = "Logger.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that already have an
     * older database.
     */
    private static final int DATABASE_VERSION = 2;
    //Query for Creating Log table if it not available.
    private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + TYPE + " INTEGER, " + SYNC + " INTEGER," + DATA + " text not null, "+RETRY+" INTEGER DEFAULT 0);";
    private static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * @param context Application Context
     */
    public DataBaseWrapper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a version-1 database is rebuilt, and dropping the table discards every stored row.
        // An upgrade from any other version leaves the table unchanged.
        if (oldVersion == 1) {
            db.execSQL(DROP_TABLE);
            onCreate(db);
        }
    }
}
