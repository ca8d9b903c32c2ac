package com.pridalia.sdk.android.logging.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pridalia.sdk.android.logging.enums.LOG_TYPE;
import com.pridalia.sdk.android.logging.enums.SYNC_TYPE;
import com.pridalia.sdk.android.logging.model.UnSyncData;

import java.util.ArrayList;
import java.util.List;

/**
 * This class used to handle all database related operation
 */
public class DBHandler {

    /**
     * Single shared instance. The Context of the first getInstance call is used, and later
     * contexts are ignored.
     */
    private static DBHandler mDBHandler;
    /*Add new Log Query, the log data is bound as a parameter*/
    private static final String INSERT_VALUE = "INSERT INTO " + DataBaseWrapper.TABLE_NAME + " (" + DataBaseWrapper.TYPE + ", " + DataBaseWrapper.SYNC + ", " + DataBaseWrapper.DATA + ") VALUES (%d, %d, ?)";
    /* Count Rows in Table */
    private static final String COUNT_ROW = "SELECT COUNT(*) FROM Logger WHERE type=%d AND sync=" + SYNC_TYPE.UN_SYNC.getType();
    /**Truncate Table*/
    private static final String TRUNCATE_TABLE = "TRUNCATE TABLE " + DataBaseWrapper.TABLE_NAME;
    /*Clear Table with Synced value*/
    private static final String CLEAR_TABLE = "DELETE FROM Logger WHERE type=%d AND sync=" + SYNC_TYPE.SYNC.getType();
    /* Retrieve all value from table*/
    private static final String RETRIEVE_ALL_VALUE = "SELECT * FROM Logger WHERE type=%d AND sync=" + SYNC_TYPE.UN_SYNC.getType();
    /*Update Table based on requirement*/
    private static final String UPDATE_QUERY = "UPDATE " + DataBaseWrapper.TABLE_NAME + " SET " + DataBaseWrapper.SYNC + "=%d WHERE " + DataBaseWrapper.TYPE + "=%d AND " + DataBaseWrapper.SYNC + "=%d";
    /*Retry Count based on id*/
    private static final String UPDATE_RETRY_QUERY = "UPDATE " + DataBaseWrapper.TABLE_NAME + " SET " + DataBaseWrapper.RETRY + "=%d, " + DataBaseWrapper.SYNC + "=%d WHERE " + DataBaseWrapper.ID + "=%d";
    /*Get Retry Count BY ID*/
    private static final String RETRY_COUNT = "SELECT " + DataBaseWrapper.RETRY + " FROM " + DataBaseWrapper.TABLE_NAME + " WHERE " + DataBaseWrapper.ID + "=%d";
    /*Delete Sync Data by ID*/
    private static final String DELETE_ITEM = "DELETE FROM " + DataBaseWrapper.TABLE_NAME + " WHERE " + DataBaseWrapper.ID + "=%d";
    /*Mark Sent Data by Type and ID*/
    private static final String SYNC_ITEM = "UPDATE " + DataBaseWrapper.TABLE_NAME + " SET " + DataBaseWrapper.SYNC + "=? WHERE " + DataBaseWrapper.TYPE + "=? AND " + DataBaseWrapper.ID + "=?";

    private DataBaseWrapper dbHelper;
    /**
     * Opened once in the constructor and kept for the instance's lifetime.
     */
    private SQLiteDatabase database;

    /**
     * Moves every row of a type from one sync state to another in a single statement.
     */
    private synchronized void updateSyncLogs(LOG_TYPE Log_Type, SYNC_TYPE FromSync, SYNC_TYPE ToSync) {
        String updateData = String.format(UPDATE_QUERY, ToSync.getType(), Log_Type.getType(), FromSync.getType());
        database.execSQL(updateData);
    }

    /**
     * This method will be used to Mark Sync data as un-sync
     * if it fails in server side
     *
     * @param retryCount   Maximum retry counts
     * @param errorLogId Log id which data to be updated
     */
    public void unSyncLogs(int retryCount, int errorLogId) {
        // Argument order is the maximum retry count first, then the row id.
        updateSyncLogs(SYNC_TYPE.UN_SYNC, retryCount, errorLogId);
    }

    /**
     * Example: max 3, stored retry 3 gives current 4, which exceeds 3, so the row is deleted.
     * Stored retry 2 becomes 3 and the row goes back to UN_SYNC. An unknown id reads as 0, giving
     * 1.
     */
    private synchronized void updateSyncLogs(SYNC_TYPE unSynced, int retryCount, int errorLogId) {
        int currentRetryCount = getRetryCount(errorLogId) + 1;
        if (retryCount < currentRetryCount) {//If the maximum retry count is exceeded then Delete Item
            removeItem(errorLogId);
        } else { // Increate Retry count by 1 and Sync is marked as UN_SYNCED.
            String updateData = String.format(UPDATE_RETRY_QUERY, currentRetryCount, unSynced.getType(), errorLogId);
            database.execSQL(updateData);
        }
    }

    /**
     * This method will be used to set all crash log as unsync
     * if it gives error from server side.
     *
     * @param LOG_TYPE is crash log
     */
    public void unSyncLogs(LOG_TYPE LOG_TYPE) {
        updateSyncLogs(LOG_TYPE, SYNC_TYPE.SYNC, SYNC_TYPE.UN_SYNC);
    }

    private synchronized void addData(String logData, LOG_TYPE type) {
        // Only the integer type and sync values are formatted into the SQL.
        String addSyncData = String.format(INSERT_VALUE, type.getType(), SYNC_TYPE.UN_SYNC.getType());
        // Log text is bound as a parameter, so quotes in JSON cannot break the statement.
        // String.valueOf turns null into "null", which also satisfies the NOT NULL column.
        database.execSQL(addSyncData, new Object[]{String.valueOf(logData)});
    }

    private DBHandler(Context mCtx) {
        dbHelper = new DataBaseWrapper(mCtx);
        // Opening here may run onCreate or onUpgrade on the calling thread.
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized DBHandler getInstance(Context mCtx) {
        if (mDBHandler == null) {
            mDBHandler = new DBHandler(mCtx);
        }
        return mDBHandler;
    }

    private void removeSyncData(int id) {
        String deleteData = String.format(DELETE_ITEM, id);
        database.execSQL(deleteData);
    }

    /**
     * Using this method all sync data must be inserted to database.
     *
     * @param jsonStringFormatLog This data must be in JSON Format
     * @param LogType             Its identify log. It must be unique for every kind of Log
     */
    public void addLog(String jsonStringFormatLog, LOG_TYPE LogType) {
        addData(jsonStringFormatLog, LogType);
    }

    /**
     * This method will be used to remove all synced crash data
     */
    public void clearAllCrashData() {
        clearLogger(LOG_TYPE.CRASH);
    }

    /**
     * This method will be used to remove all custom event Sync data
     */
    public void clearAllCustomEventData() {
        clearLogger(LOG_TYPE.EVENT);
    }

    /**
     * This method will be used to clear data based on Log Type
     *
     * @param logerType Log Type
     */
    public synchronized void clearLogger(LOG_TYPE logerType) {
        // A null type is silently ignored.
        if (logerType != null) {
            // Only rows already marked SYNC are deleted; unsynced rows are kept.
            String clearSyncData = String.format(CLEAR_TABLE, logerType.getType());
            database.execSQL(clearSyncData);
        }
    }

    /**
     * This method will be used to get all un-synced data based on Log_Type
     *
     * @param Log_Type LOG TYPE
     * @return list of un-synced log entries
     */
    public synchronized List<UnSyncData> getAllLogs(LOG_TYPE Log_Type) {
        String allSyncData = String.format(RETRIEVE_ALL_VALUE, Log_Type.getType());
        Cursor cursor = database.rawQuery(allSyncData, null);
        List<UnSyncData> dataList = new ArrayList<UnSyncData>();
        // On an empty result, moveToFirst fails and isAfterLast is true, so an empty list is
        // returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            UnSyncData syncableData = new UnSyncData();
            // Only the data and id columns are read into each entry.
            syncableData.setPostData(cursor.getString(cursor.getColumnIndex(DataBaseWrapper.DATA)));
            syncableData.setId(cursor.getInt(cursor.getColumnIndex(DataBaseWrapper.ID)));
            dataList.add(syncableData);
            cursor.moveToNext();
        }
        cursor.close();
        return dataList;
    }

    /**
     * This method used get Un-Sync count for Crash/Log etc..
     *
     * @param Log_type It should be unique for every event
     * @return integer value of un-sync data
     */
    public synchronized int getDataCount(LOG_TYPE Log_type) {
        String dataCount = String.format(COUNT_ROW, Log_type.getType());
        Cursor cursor = database.rawQuery(dataCount, null);
        int count = 0;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * This method used to get retry count based on id
     *
     * @param id Log id
     * @return It will return retry count
     */
    public synchronized int getRetryCount(int id) {
        String retryCount = String.format(RETRY_COUNT, id);
        Cursor cursor = database.rawQuery(retryCount, null);
        int count = 0;
        // An unknown id returns 0.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * THis method will be used to remove data based on Log id
     *
     * @param itemId Log Id
     */
    public void removeItem(int itemId) {
        removeSyncData(itemId);
    }

    /**
     * This method will mark the sent crash logs as synced
     * If it gets success from server
     *
     * @param LOG_TYPE Crash Log Type
     * @param logs     The logs sent, as getAllLogs read them
     */
    public synchronized void syncLogs(LOG_TYPE LOG_TYPE, List<UnSyncData> logs) {
        // Rows are matched by id, so rows added after getAllLogs read its list stay UN_SYNC.
        for (UnSyncData log : logs) {
            database.execSQL(SYNC_ITEM, new Object[]{SYNC_TYPE.SYNC.getType(), LOG_TYPE.getType(), log.getId()});
        }
    }

}
