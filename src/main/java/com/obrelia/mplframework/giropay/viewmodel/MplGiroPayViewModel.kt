/*
 * The screens build a request with getGiroPayRequestDetails and send it with
 * addGiropayPaymentMethod. The provisionId from that answer is later passed to patchStatus
 * together with the COMPLETED request. Both calls share the answer callback. A later answer
 * replaces the earlier value, and a new observer still receives the latest one.
 */
package com.obrelia.mplframework.giropay.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obrelia.mpl.utils.AppConstants
import com.obrelia.mpl.utils.RequestParams
import com.obrelia.mpl.utils.UiUtils
import com.obrelia.mplframework.giropay.model.Acceptance
import com.obrelia.mplframework.giropay.model.Addresses
import com.obrelia.mplframework.giropay.model.DateOfBirth
import com.obrelia.mplframework.giropay.model.DeviceInfo
import com.obrelia.mplframework.giropay.model.GiroPay
import com.obrelia.mplframework.giropay.model.GiroPayOnboardRequest
import com.obrelia.mplframework.giropay.model.GiroPayPatchRequest
import com.obrelia.mplframework.giropay.model.GiroPayPatchResponse
import com.obrelia.mplframework.giropay.model.GiroPayResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import unnamed.ApiClient

/**
 * The giropay calls of the set-up and one-step-away screens: the set-up request, and the
 * set-up's outcome after the bank. A successful answer goes to the response data, an error
 * answer to the error data; a failed call only closes the progress indicator.
 */
class MplGiroPayViewModel : ViewModel() {

    /**
     * Filled from the set-up call: 2xx answers go here and others go to
     * onBoardGiroPayErrorResponse; a failed call sets neither.
     */
    val onBoardGiroPayResponse = MutableLiveData<Response<GiroPayResponse?>>()
    val onBoardGiroPayErrorResponse = MutableLiveData<Response<GiroPayResponse?>>()
    val patchResponse = MutableLiveData<Response<GiroPayPatchResponse?>>()
    val patchErrorResponseData = MutableLiveData<Response<GiroPayPatchResponse?>>()

    /**
     * Only assembles the request; nothing is checked or sent.
     */
    fun getGiroPayRequestDetails(
        firstName: String,
        lastName: String,
        email: String,
        dob: DateOfBirth,
        address: Addresses,
        giroPay: GiroPay,
        deviceInfo: DeviceInfo,
        acceptance: Acceptance
    ): GiroPayOnboardRequest =
        GiroPayOnboardRequest(firstName, lastName, email, dob, address, giroPay, deviceInfo, acceptance)

    fun addGiropayPaymentMethod(request: GiroPayOnboardRequest, userId: String, authToken: String) {
        // The token is formatted through AppConstants.formatAuthToken, and the user id goes into
        // the request parameters.
        ApiClient.getService(AppConstants.formatAuthToken(authToken))
            .addGiroPay(request, RequestParams.giroPayParams(userId))
            .enqueue(answer(onBoardGiroPayResponse, onBoardGiroPayErrorResponse))
    }

    /** The bank has been left: the outcome is asked for as COMPLETED. */
    fun getGiroPayPatchRequestDetails(): GiroPayPatchRequest = GiroPayPatchRequest("COMPLETED")

    fun patchStatus(request: GiroPayPatchRequest, userId: String, token: String, provisionId: String) {
        // provisionId, taken from the set-up answer's GiroPayResponseData, selects the set-up
        // whose outcome is asked for.
        ApiClient.getService(AppConstants.formatAuthToken(token))
            .patchGiroPayStatus(request, RequestParams.giroPayStatusParams(userId, provisionId))
            .enqueue(answer(patchResponse, patchErrorResponseData))
    }

    /**
     * T is nullable so that one helper fits both answer types.
     */
    private fun <T> answer(
        success: MutableLiveData<Response<T?>>,
        error: MutableLiveData<Response<T?>>
    ): Callback<T?> = object : Callback<T?> {
        override fun onResponse(call: Call<T?>, response: Response<T?>) {
            // isSuccessful means a 2xx status. The value is set directly, so the callback has to
            // run on the main thread.
            if (response.isSuccessful) success.value = response else error.value = response
        }

        override fun onFailure(call: Call<T?>, t: Throwable) {
            // No live data changes here, so observers hear nothing of a failed call.
            UiUtils.hideProgress()
        }
    }
}
