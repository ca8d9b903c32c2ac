package com.obrelia.mplframework.giropay.view

import com.obrelia.mplframework.R

/** The end of a giropay set-up that the bank did not confirm. */
class MplGiroPayFailureActivity : MplGiroPayResponseActivity() {
    override fun messageId(): Int = R.string.giropay_failure_message
}
