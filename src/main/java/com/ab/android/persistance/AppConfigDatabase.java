package com.ab.android.persistance;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.ab.android.appconfig.db.AppConfigDAO;
import com.ab.android.persistance.entity.AppConfigEntity;

/**
 * The Room database that keeps the fetched configuration between starts.
 */
@Database(entities = {AppConfigEntity.class}, version = 1, exportSchema = false)
public abstract class AppConfigDatabase extends RoomDatabase {

    private static final String DB_NAME = "app_config.db";
    private static AppConfigDatabase instance;
    private static Context instanceContext;

    public abstract AppConfigDAO getAppConfigRoomDAO();

    /**
     * The database of the application of the context. Main-thread queries are allowed: the start
     * (MainActivity) reads the stored configuration before its first screen.
     */
    public static synchronized AppConfigDatabase getDBInstance(Context context) {
        Context application = context.getApplicationContext();
        // one database per running application
        if (instance == null || instanceContext != application) {
            instance = Room.databaseBuilder(application, AppConfigDatabase.class, DB_NAME)
                    .allowMainThreadQueries()
                    .build();
            instanceContext = application;
        }
        return instance;
    }
}
