package com.ab.android.appconfig.db;

import androidx.collection.ArrayMap;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ab.android.persistance.AppConfigDatabase;
import com.ab.android.persistance.entity.AppConfigEntity;
import com.obrelia.mpl.common.ContextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The stored configuration (Room): one row per feature and key.
 */
@Dao
public abstract class AppConfigDAO {

    /** The DAO of the application's configuration database. */
    public static AppConfigDAO getInstance() {
        return AppConfigDatabase.getDBInstance(ContextUtils.getApplicationContext()).getAppConfigRoomDAO();
    }

    @Query("SELECT * FROM app_config")
    public abstract List<AppConfigEntity> getAllAppConfigData();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertAll(List<AppConfigEntity> entities);

    @Query("DELETE FROM app_config")
    public abstract void deleteAllConfigValues();

    /**
     * Stores every value of the sections (feature, then key and value); a value already stored
     * under the same feature and key is replaced. One insert, so one transaction.
     */
    public void saveAppConfigParams(ArrayMap<String, ArrayMap<String, String>> appConfig) {
        List<AppConfigEntity> entities = new ArrayList<>();
        for (Map.Entry<String, ArrayMap<String, String>> feature : appConfig.entrySet()) {
            for (Map.Entry<String, String> value : feature.getValue().entrySet()) {
                entities.add(new AppConfigEntity(feature.getKey(), value.getKey(), value.getValue()));
            }
        }
        insertAll(entities);
    }
}
