package com.obrelia.mplframework.nonloggedindashboard.view

import com.obrelia.mpl.utils.UiUtils

/**
 * Callback handler lambda class for twitter token invalidate api
 */
internal object InvalidateTwitterTokenResponseHandler : (String) -> Unit {
    /**
     * The result string is ignored. The call only dismisses the progress dialog.
     */
    override fun invoke(p1: String) {
        UiUtils.hideProgress()
    }
}
