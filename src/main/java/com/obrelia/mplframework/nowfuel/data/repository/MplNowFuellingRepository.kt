/*
 * Passes transaction status requests to its own helper, returning the raw Retrofit response
 * unchanged to the caller.
 */
package com.obrelia.mplframework.nowfuel.data.repository

import com.google.gson.JsonElement
import retrofit2.Response

class MplNowFuellingRepository {
    private val apiHelper = MplNowFuellingApiHelper()

    suspend fun transactionStatusUpdateCall(
        transactionId: String?,
        sessionToken: String?,
        url: String?
    ): Response<JsonElement?> {
        return apiHelper.transactionStatusUpdate(transactionId, sessionToken, url)
    }
}
