package com.obrelia.framework.network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes Retrofit services of the bundled libraries, reading JSON replies with Gson.
 */
public final class ServiceGenerator {

    private ServiceGenerator() {
    }

    /** The service at baseUrl, which ends in "/". */
    public static <S> S createService(Class<S> serviceClass, String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(serviceClass);
    }
}
