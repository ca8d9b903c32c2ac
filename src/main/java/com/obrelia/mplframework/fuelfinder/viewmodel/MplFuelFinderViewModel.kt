/*
 * Fetches station lists from FuelFinderRepository on a background coroutine and routes each
 * outcome into one of several LiveData streams for the screen to observe. fetchFavoriteStations
 * only delegates to getStationListFromService. The repository call runs on IO, and inspecting the
 * response happens on Main. onCleared cancels all outstanding work so nothing is posted
 * afterwards.
 */
package com.obrelia.mplframework.fuelfinder.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obrelia.framework.logger.AppLog
import com.obrelia.mplframework.fuelfinder.data.repository.FuelFinderRepository
import com.obrelia.mplframework.fuelfinder.model.ResponseData
import com.obrelia.mplframework.fuelfinder.model.Stations

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.Response

class MplFuelFinderViewModel : ViewModel() {
    private var job: Job? = null
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so later calls can still
     * launch requests.
     */
    private val requestScope: CoroutineScope = CoroutineScope(SupervisorJob())
    private var canShowPopUps: Boolean = true
    /**
     * Receives response data only when the body status is "200" and the station list is non-empty.
     */
    private val stationListResponse: MutableLiveData<ResponseData> = MutableLiveData<ResponseData>()
    /**
     * Receives the raw response for HTTP failures, missing bodies, and "200" replies without
     * stations.
     */
    private val stationFailureResponse: MutableLiveData<Response<Stations>> =
        MutableLiveData<Response<Stations>>()
    /**
     * Receives the raw response when the body's status code is anything but "200", even when the
     * HTTP call itself succeeded.
     */
    val errorCodeResponseLiveData: MutableLiveData<Response<Stations>> =
        MutableLiveData()
    val errorResponseLiveData: MutableLiveData<String> = MutableLiveData<String>()
    private val fuelFinderRepository: FuelFinderRepository = FuelFinderRepository()


    /**
     * Returns the backing MutableLiveData itself, not a read-only view.
     */
    fun getSuccessResponseLiveData(): MutableLiveData<ResponseData> {
        return stationListResponse
    }

    fun getFailureResponseLiveData(): MutableLiveData<Response<Stations>> {
        return stationFailureResponse
    }

    fun isCanShowPopUps(): Boolean {
        return canShowPopUps
    }

    fun setCanShowPopUps(canShowPopUps: Boolean) {
        this.canShowPopUps = canShowPopUps
    }

    /**
     * Passes isFavClicked through as isFavouriteBtnEnable.
     */
    fun fetchFavoriteStations(
        userId: String, authToken: String, latitude: Double, longitude: Double,
        filter: String, isFavClicked: Boolean
    ) {
        getStationListFromService(userId, authToken, latitude, longitude, filter, isFavClicked)
    }

    fun getStationListFromService(
        userId: String,
        authToken: String,
        latitude: Double,
        longitude: Double,
        filter: String,
        isFavouriteBtnEnable: Boolean
    ) {
        val dispatcher = Dispatchers.IO
        // Launched on the view model's shared scope with the IO dispatcher. Each call replaces job,
        // so only the latest request is tracked.
        job = requestScope.launch(dispatcher) {
            var response = fuelFinderRepository.getStationListData(
                userId,
                authToken,
                latitude,
                longitude,
                filter,
                isFavouriteBtnEnable
            )

            // Moves to Main to inspect the response; postValue still queues delivery rather than
            // setting the value immediately.
            withContext(Dispatchers.Main) {
                if (response.isSuccessful && response.body() != null) {
                    val stations: Stations? = response.body()
                    // The status code is compared as a string, so any other value, including null,
                    // falls to errorCodeResponseLiveData.
                    if (stations?.getStatusCode() == "200") {
                        AppLog.printLog(
                            "StationList", AppLog.getClassName(),
                            AppLog.getMethodName(), AppLog.getLineNumber(), stations.getResponseData()
                        )
                        // A null station list is treated as empty.
                        if (stations.getResponseData() != null && !stations.getResponseData()!!
                                .getStationsList().isNullOrEmpty()
                        ) {
                            stationListResponse.postValue(stations.getResponseData())
                        } else {
                            stationFailureResponse.postValue(response)
                        }
                    } else {
                        errorCodeResponseLiveData.postValue(response)
                    }

                } else {
                    // Covers a non-2xx HTTP reply or a null body.
                    stationFailureResponse.postValue(response)
                }
            }
        }
    }


    /**
     * Cancelled coroutines stop at their next suspension point, such as the withContext switch, so
     * a late response is not posted.
     */
    override fun onCleared() {
        super.onCleared()
        // Earlier requests from repeated calls are cancelled with the shared scope.
        job?.cancel()
        requestScope.cancel()
    }

    companion object {
        const val REQUEST_ALLOW_LOCATION: Int = 10

        const val UPDATE_INTERVAL_IN_MILLISECONDS: Long = 900000 // 15 minutes
    }
}
