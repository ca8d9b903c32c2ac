package com.ab.android.retrofit;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * The app-config server: the configuration document, relative to the config base URL.
 */
public interface AppConfigService {

    @GET
    Call<JsonObject> getAppConfig(@Url String url);
}
