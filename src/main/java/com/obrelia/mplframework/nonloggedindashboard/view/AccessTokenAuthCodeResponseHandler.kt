package com.obrelia.mplframework.nonloggedindashboard.view

import com.obrelia.mplframework.utils.Utility

/**
 * Callback handler lambda class for getAccessTokenUsingAuthCode call
 */
internal object AccessTokenAuthCodeResponseHandler : (String) -> Unit {
    /**
     * The string result is not read; this only dismisses the progress dialog.
     */
    override fun invoke(p1: String) {
        Utility.hideProgressDialog()
    }
}
