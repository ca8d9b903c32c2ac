/*
 * Handles the user preference detail response by only hiding the progress indicator, whatever the
 * response holds.
 */
package com.obrelia.mplframework.nonloggedindashboard.view

import com.obrelia.mpl.model.customerdetails.CommonResponse
import com.obrelia.mpl.utils.UiUtils
import retrofit2.Response

/**
 * Callback handler lambda class for userPreferenceDetail call
 */
internal object UserPreferenceDetailsResponseHandler : (Response<CommonResponse>) -> Unit {
    override fun invoke(p1: Response<CommonResponse>) {
        UiUtils.hideProgress()
    }
}
