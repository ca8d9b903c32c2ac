/*
 * Handles a fetched Places result by copying the place's name and coordinates into the fragment's
 * search state, then triggering a location update. The coordinates are written twice: into the
 * fragment's reused sourceLocation, created only when absent, and into a new Location stamped with
 * the current time that goes to setSearchedLocation. previousLocation is cleared before
 * publishLocationUpdates runs with sourceLocation. The place must carry latLng, or the !! throws.
 */
package com.obrelia.mplframework.fuelfinder.view.fragments

import android.location.Location

import com.obrelia.framework.logger.AppLog
import com.google.android.libraries.places.api.net.FetchPlaceResponse

class PlaceResponseHandler(
    private val fragment: MplFuelFinderFragment
) : Function1<FetchPlaceResponse, Unit> {

    override fun invoke(response: FetchPlaceResponse) {
        val place = response.place
        AppLog.printLog(
            MplFuelFinderFragment.TAG,
            AppLog.getClassName(),
            AppLog.getMethodName(),
            AppLog.getLineNumber(),
            "Place found: " + place.name
        )

        fragment.fromCameraChange = false
        fragment.searchedPlaceName = place.name

        if (fragment.sourceLocation == null) {
            fragment.sourceLocation = Location("")
        }

        fragment.sourceLocation!!.latitude = place.latLng!!.latitude
        fragment.sourceLocation!!.longitude = place.latLng!!.longitude

        val location: Location = Location("").apply {
            latitude = place.latLng!!.latitude
            longitude = place.latLng!!.longitude
            time = System.currentTimeMillis()
        }

        fragment.setSearchedLocation(location)
        fragment.itemTappedFromSearchList = true
        fragment.previousLocation = null
        fragment.publishLocationUpdates(fragment.sourceLocation)
    }
}
