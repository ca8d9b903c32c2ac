package com.obrelia.mpl.storagehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrelia.mpl.model.fuelfinder.Location;
import com.obrelia.mpl.model.fuelfinder.Station;
import com.obrelia.mpl.model.fuelfinder.StationList;

import java.util.List;

/**
 * The app's SQLite database: the stations the fuel finder loaded from the backend, kept so that
 * other screens (the car-wash code's map) find a station's position without asking again.
 */
public class FirstFuelDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "firstfuel.db";
    private static final int DATABASE_VERSION = 1;
    private static final String STATIONS = "stations";

    private static FirstFuelDatabaseHelper instance;

    private final Context context;

    private FirstFuelDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /** One helper per application. */
    public static synchronized FirstFuelDatabaseHelper getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new FirstFuelDatabaseHelper(application);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + STATIONS + " (site_id TEXT PRIMARY KEY, latitude REAL, longitude REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + STATIONS);
        onCreate(db);
    }

    /** Keeps the stations, replacing the ones kept before under the same site IDs. */
    public void saveStations(List<StationList> stations) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (StationList station : stations) {
                ContentValues values = new ContentValues();
                values.put("site_id", station.getSiteId());
                values.put("latitude", station.getLatitude());
                values.put("longitude", station.getLongitude());
                db.insertWithOnConflict(STATIONS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Forgets every kept station. */
    public void clearStations() {
        getWritableDatabase().delete(STATIONS, null, null);
    }

    /** The kept station with that site ID, with its position; null when none is kept. */
    public Station getStation(String siteId) {
        try (Cursor cursor = getReadableDatabase().query(STATIONS, new String[]{"latitude", "longitude"},
                "site_id = ?", new String[]{String.valueOf(siteId)}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Location location = new Location();
            location.setLat(cursor.getDouble(0));
            location.setLng(cursor.getDouble(1));
            Station station = new Station();
            station.setLocation(location);
            return station;
        }
    }
}
