/*
 * Carries no fields of its own, so toJson has Gson serialize it to an empty JSON object.
 */
package com.ab.android.appconfig.service.request;

import com.ab.framework.android.network.transaction.ITaskRequest;
import com.google.gson.Gson;

public class AppConfigRequest implements ITaskRequest {
    @Override
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
