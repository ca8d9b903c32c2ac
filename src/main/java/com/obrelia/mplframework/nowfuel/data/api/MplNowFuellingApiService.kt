/*
 * Retrofit service that polls transaction status from a URL chosen at each call.
 */
package com.obrelia.mplframework.nowfuel.data.api

import com.google.gson.JsonElement
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

interface MplNowFuellingApiService {
    @GET
    suspend fun transactionStatusCall(@Url apiEndPoint: String?): Response<JsonElement?>
}
