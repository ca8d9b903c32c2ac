/*
 * Holds the parsed config as section name mapped to key/value strings. AppConfigTask fills it from
 * the fetch and stores it; Gson maps the "appConfig" member.
 */
package com.ab.android.appconfig.service.response;

import androidx.collection.ArrayMap;

import com.ab.framework.android.network.transaction.ITaskResponse;
import com.google.gson.annotations.SerializedName;

public class AppConfigResponse implements ITaskResponse {

    @SerializedName("appConfig")
    private ArrayMap<String, ArrayMap<String, String>> appConfig;

    public ArrayMap<String, ArrayMap<String, String>> getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(ArrayMap<String, ArrayMap<String, String>> appConfig) {
        this.appConfig = appConfig;
    }
}
