/*
 * Builds the session header and polling URL, then makes the status call on a service instance
 * built for that header. A null transaction ID, token or URL is passed through to the utility
 * methods.
 */
package com.obrelia.mplframework.nowfuel.data.repository

import com.obrelia.mplframework.utils.AppConstants
import com.obrelia.mplframework.utils.UrlUtility
import com.google.gson.JsonElement
import retrofit2.Response

class MplNowFuellingApiHelper {
    suspend fun transactionStatusUpdate(
        transactionId: String?,
        sessionToken: String?,
        url: String?
    ): Response<JsonElement?> {
        return UrlUtility.getNowFuellingServiceInstance(AppConstants.getSessionHeader(sessionToken))
            .transactionStatusCall(UrlUtility.getTransactionStatusPolling(transactionId, url))
    }
}
