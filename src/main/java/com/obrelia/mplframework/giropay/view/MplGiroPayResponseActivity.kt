package com.obrelia.mplframework.giropay.view

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.obrelia.mpl.FirstFuelApplication
import com.obrelia.mpl.activity.MplCoreActivity
import com.obrelia.mplframework.R
import com.sydalio.android.`$InternalALPlugin`

/**
 * The end of a giropay set-up: what the bank's return said (the extra "success", "cancel" or
 * "error"). OK leads to the dashboard.
 */
open class MplGiroPayResponseActivity : MplCoreActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_giro_pay_response)
        findViewById<TextView>(R.id.giro_pay_response_message)!!.text =
            `$InternalALPlugin`.getStringNoDefaultValue(this, messageId())
        findViewById<TextView>(R.id.giro_pay_response_ok)!!.setOnClickListener {
            FirstFuelApplication.getInstance().navigateToDashBoardScreen()
            finish()
        }
    }

    /** The message of the outcome. */
    protected open fun messageId(): Int = when {
        intent.getBooleanExtra("error", false) -> R.string.giropay_error_message
        intent.getBooleanExtra("cancel", false) -> R.string.giropay_cancel_message
        else -> R.string.giropay_success_message
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(`$InternalALPlugin`.wrap(newBase))
    }
}
