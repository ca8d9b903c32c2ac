package com.obrelia.mplframework.giropay.view

import com.obrelia.mplframework.R

/** The end of a giropay set-up that was not confirmed with the bank in time. */
class MplGiroPayTimeOutActivity : MplGiroPayResponseActivity() {
    override fun messageId(): Int = R.string.giropay_timeout_message
}
