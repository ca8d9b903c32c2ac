package com.obrelia.mplframework.nonloggedindashboard.view

import com.obrelia.mpl.utils.UiUtils

/**
 * Callback handler lambda class for getAccessTokenUsingAuthCode call
 */
internal object AccessTokenAuthCodeResponseHandler : (String) -> Unit {
    /**
     * The string result is not read; this only dismisses the progress dialog.
     */
    override fun invoke(p1: String) {
        UiUtils.hideProgress()
    }
}
