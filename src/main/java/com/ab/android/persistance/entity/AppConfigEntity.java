package com.ab.android.persistance.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * One stored configuration value: a key of a feature (a section of the configuration document).
 */
@Entity(tableName = "app_config", primaryKeys = {"feature", "key"})
public class AppConfigEntity {

    @NonNull
    private String feature;
    @NonNull
    private String key;
    private String value;

    public AppConfigEntity(@NonNull String feature, @NonNull String key, String value) {
        this.feature = feature;
        this.key = key;
        this.value = value;
    }

    @NonNull
    public String getFeature() {
        return feature;
    }

    @NonNull
    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
