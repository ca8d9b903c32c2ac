/*
 * Runs the step of a GiroPay card setup in which the user leaves the app for the bank page and
 * returns. Continue opens the stored deep link in a Chrome Custom Tab. The result arrives either
 * as a redirect URI whose host is read in onResume, or as a plain resume while a provision id is
 * still stored. A success result runs the view model's patch call, and its observers route to the
 * success, failure or default-payment path. Every outcome writes the literal "null" over the
 * "giropay_provision_id" preference, and the flags in AppFlagHolder choose the cancel and timeout
 * routes.
 */
package com.obrelia.mplframework.giropay.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.AttributeSet
import android.view.View

import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import com.sydalio.android.`$InternalALPlugin`
import com.obrelia.framework.logger.AppLog
import com.obrelia.mpl.FirstFuelApplication
import com.obrelia.mplframework.R
import com.obrelia.mpl.activity.MplCoreActivity
import com.obrelia.mplframework.databinding.ActivityMplOneStepAwayGiroPayPaymentBinding
import com.obrelia.mplframework.giropay.utils.GiroPayNotificationTimer
import com.obrelia.mplframework.giropay.viewmodel.MplGiroPayViewModel
import com.obrelia.mplframework.network.manager.payment.DefaultPaymentNetworkManager
import com.obrelia.mplframework.network.manager.payment.DefaultPaymentResponseListener
import com.obrelia.mplframework.utils.AppFlagHolder
import com.obrelia.mpl.utils.PreferenceStore
import com.obrelia.mpl.utils.UiUtils
import com.obrelia.mpl.views.MplButton

import retrofit2.Response

/*
 * Description : One Step Away Screen for GiroPay Payment Method.
 * */
class MplOneStepAwayGiroPayPaymentActivity : MplCoreActivity(), View.OnClickListener,
    DefaultPaymentResponseListener {

    /**
     * Inflated in onCreate; being lateinit, any use before that throws.
     */
    private lateinit var binding: ActivityMplOneStepAwayGiroPayPaymentBinding
    /**
     * Set by Continue or by the "call_required" extra. With no redirect URI, onResume starts the
     * patch call only when this is true and a provision id is stored.
     */
    private var getStatusCallRequired = false
    /**
     * Obtained through ViewModelProvider in onCreate, so it is scoped to this activity.
     */
    private var giroPayViewModel: MplGiroPayViewModel? = null
    /**
     * Filled only from the "giroPayDeeplink" extra, then parsed and opened by Continue.
     */
    private var deepLinkUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMplOneStepAwayGiroPayPaymentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        giroPayViewModel = ViewModelProvider(this)[MplGiroPayViewModel::class.java]
        getIntentDetails()
        UiUtils.setStatusBarColor(this, R.color.notification_status_bar)
        // The !! makes a layout without continue_btn fail here, at creation.
        val continueButton = findViewById<MplButton>(R.id.continue_btn)!!
        continueButton.setOnClickListener(this)
        binding.cancelFuellingTxt.setOnClickListener(this)
        // Cleared on creation, so only a timeout raised after this screen opens sends Continue to
        // the timeout screen.
        AppFlagHolder.getInstance().isGiroPaySessionTimeout = false
    }

    override fun onClick(view: View) {
        val i = view.id
        if (i == R.id.continue_btn) {
            if (GiroPayNotificationTimer.getInstance() != null) {
                GiroPayNotificationTimer.getInstance()?.onCountDownTimerStop()
            }
            // Flag false: go on to the bank page. Flag true: reset both GiroPay flags and replace
            // this screen with the timeout screen.
            if (!AppFlagHolder.getInstance().isGiroPaySessionTimeout) {
                getStatusCallRequired = true
                // The flag is set before launching so that the resume after the tab closes can
                // trigger the status check.
                openCustomTab(Uri.parse(deepLinkUrl))
            } else {
                //Navigating to TimeOut screen
                AppFlagHolder.getInstance().isGiroPaySessionTimeout = false
                AppFlagHolder.getInstance().isGiroPayNotificationBackPressed = false
                // The literal "null" marks that no provision id is pending; onResume and the patch
                // call compare against it.
                PreferenceStore.getInstance(this).putString("giropay_provision_id", "null")
                val timeOutIntent =
                    Intent(this@MplOneStepAwayGiroPayPaymentActivity, MplGiroPayTimeOutActivity::class.java)
                startActivity(timeOutIntent)
                finish()
            }
        } else if (i == R.id.cancel_fuelling_txt) {
            PreferenceStore.getInstance(this).putString("giropay_provision_id", "null")
            // Two flags give three routes. With neither set, the screen returns a result and
            // finishes. With only isFromFuellingFlow set, the dashboard opens. With
            // isGiroPayNotificationBackPressed set, MplBaseActivity is started instead.
            if (!AppFlagHolder.getInstance().isGiroPayNotificationBackPressed && !AppFlagHolder.getInstance().isFromFuellingFlow) {
                //Cancel button
                // Stopping Notification Timer
                if (GiroPayNotificationTimer.getInstance() != null) {
                    GiroPayNotificationTimer.getInstance()?.onCountDownTimerStop()
                }
                // The caller receives RESULT_OK even on this cancel path.
                setResult(Activity.RESULT_OK)
                finish()
            } else if (AppFlagHolder.getInstance().isFromFuellingFlow && !AppFlagHolder.getInstance().isGiroPayNotificationBackPressed) {
                // if back press from Fuelling Flow screen then navigate to dashboard screen
                // Resetting Back Press Flag to false
                AppFlagHolder.getInstance().isFromFuellingFlow = false
                // Stopping Notification Timer
                if (GiroPayNotificationTimer.getInstance() != null) {
                    GiroPayNotificationTimer.getInstance()?.onCountDownTimerStop()
                }
                //Calling Dash Board Screen.
                FirstFuelApplication.getInstance().navigateToDashBoardScreen()
            } else {
                // navigation will be handled from MplBaseActivity, named by its class name as
                // FirstFuelApplication names it (it is built after this screen)
                if (GiroPayNotificationTimer.getInstance() != null) {
                    GiroPayNotificationTimer.getInstance()?.onCountDownTimerStop()
                }
                val intent = Intent().setClassName(this, "com.obrelia.mpl.activity.MplBaseActivity")
                // With CLEAR_TOP, if MplBaseActivity is already in the task, the activities above
                // it, this one included, are finished.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The host of the data URI picks the outcome, case ignored. For example, a host of
        // "OpenGiroPaySuccess" matches the success branch. Any host other than the three known
        // ones does nothing.
        val intentData = intent.data
        // Missing values come back as the literal "null" and are passed on unchanged.
        val userId = PreferenceStore.getInstance(this).getStringOrDefault("USER_ID", "null")
        val token = PreferenceStore.getInstance(this).getStringOrDefault("LOGGED_IN_USER_AUTH_TOKEN", "null")
        if (intentData != null) {
            val schemaName = intentData.host
            if (schemaName.equals("opengiropaysuccess", ignoreCase = true)) {
                /*
                    GiroPay Success Flow
                                * */
                val mainLayout = findViewById<ConstraintLayout>(R.id.parent_layout)!!
                mainLayout.visibility = View.GONE
                UiUtils.showProgress(this)
                callGiroPayPatchAPI(userId, token)
            } else if (schemaName.equals("opengiropayerror", ignoreCase = true)) {
                val mainLayout = findViewById<ConstraintLayout>(R.id.parent_layout)!!
                mainLayout.visibility = View.GONE
                PreferenceStore.getInstance(this).putString("giropay_provision_id", "null")
                val errorIntent = Intent(this, MplGiroPayResponseActivity::class.java)
                errorIntent.putExtra("error", true)
                startActivity(errorIntent)
                finish()
            } else if (schemaName.equals("opengiropaycancel", ignoreCase = true)) {
                val mainLayout = findViewById<ConstraintLayout>(R.id.parent_layout)!!
                mainLayout.visibility = View.GONE
                PreferenceStore.getInstance(this).putString("giropay_provision_id", "null")
                val cancellationIntent = Intent(this, MplGiroPayResponseActivity::class.java)
                cancellationIntent.putExtra("cancel", true)
                startActivity(cancellationIntent)
                finish()
            }
        } else {
            // With no URI, the patch call runs only when a check is pending and a provision id is
            // stored. Each patch answer overwrites the id with "null", so a later resume does not
            // repeat the call.
            if (getStatusCallRequired && !PreferenceStore.getInstance(this)
                    .getStringOrDefault("giropay_provision_id", "null")
                    .equals("null", ignoreCase = true)
            ) {
                val mainLayout = findViewById<ConstraintLayout>(R.id.parent_layout)!!
                mainLayout.visibility = View.GONE
                UiUtils.showProgress(this)
                callGiroPayPatchAPI(userId, token)
            }
        }
    }

    override fun attachBaseContext(contextWrapper: Context) {
        // The base context is the one returned by the wrap call, so this activity's resource
        // lookups go through it.
        super.attachBaseContext(`$InternalALPlugin`.wrap(contextWrapper))
    }

    //region View Customized Methods

    override fun onCreateView(
        name: String,
        context: Context,
        attrs: AttributeSet
    ): View? {
        // Each view name is passed to the plugin first; its return value is ignored and the
        // default inflation result is returned.
        `$InternalALPlugin`.onCreateView(name, context, attrs)
        return super.onCreateView(name, context, attrs)
    }

    //endregion
    private fun callGiroPayPatchAPI(userId: String, token: String) {

        //region Patch API call
        if (giroPayViewModel != null) {
            // The request body comes from the view model, and the stored provision id is passed
            // along with the user id and token.
            val viewModel = giroPayViewModel!!
            viewModel.patchStatus(
                viewModel.getGiroPayPatchRequestDetails(), userId, token,
                PreferenceStore.getInstance(this).getStringOrDefault("giropay_provision_id", "null")
            )
        }
        //endregion

        // The observers are added once: a new one would get the last answer again at once.
        if (giroPayViewModel!!.patchResponse.hasObservers()) return

        //region OnSuccess Response
        giroPayViewModel!!.patchResponse.observe(this) { response ->
            UiUtils.hideProgress()
            // The id is cleared before branching, so no later resume can start a second patch call
            // for the same provision.
            PreferenceStore.getInstance(this).putString("giropay_provision_id", "null")
            // With no body, only the progress is hidden and no navigation happens.
            if (response?.body() != null) {
                val patchResponse = response.body()!!
                // Only the status "ACTIVE", case ignored, counts as success; any other status
                // opens the failure screen.
                val paymentStatus = patchResponse.responseData.card.status
                if (paymentStatus.equals("ACTIVE", ignoreCase = true)) {
                    // Example: isFirstCard is false and the picker list is empty, so the new card
                    // is made the default before the success screen opens. If isFirstCard is true,
                    // the success screen opens at once.
                    if (!AppFlagHolder.getInstance().isFirstCard && (AppFlagHolder.getInstance()
                            .paymentPickerList.isEmpty() || AppFlagHolder.getInstance().paymentAccountList.isEmpty())
                    ) {
                        // set default payment method to the current completed card
                        setDefaultPayment(patchResponse.responseData.card.cardId)
                    } else {
                        navigateToGiroPayResponseScreen()
                    }
                } else {
                    val failureIntent = Intent(this, MplGiroPayFailureActivity::class.java)
                    startActivity(failureIntent)
                    finish()
                }
            }
        }
        //endregion

        //region Error Response
        giroPayViewModel!!.patchErrorResponseData.observe(this) { response ->
            UiUtils.hideProgress()
            PreferenceStore.getInstance(this).putString("giropay_provision_id", "null")
            // A null error body leaves the user on this screen with only the progress hidden.
            // Otherwise the body is logged and the failure screen replaces this one.
            if (response?.errorBody() != null) {
                AppLog.printLog(
                    "Giropay Patch API Error",
                    AppLog.getClassName(), AppLog.getMethodName(),
                    AppLog.getLineNumber(), response.errorBody()
                )
                val failureIntent = Intent(this, MplGiroPayFailureActivity::class.java)
                startActivity(failureIntent)
                finish()
            }
        }
        //endregion
    }

    /**
     * The two extras are exclusive: when the deep link is present, "call_required" is not read.
     */
    private fun getIntentDetails() {
        if (intent.hasExtra("giroPayDeeplink")) {
            // The !! throws if the key exists but holds a null string.
            deepLinkUrl = intent.getStringExtra("giroPayDeeplink")!!
        } else if (intent.hasExtra("call_required")) {
            getStatusCallRequired = intent.getBooleanExtra("call_required", false)
        }
    }

    private fun isPackageInstalled(context: Context, packageName: String): Boolean {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
            // An installed but disabled package counts as not installed, and an unknown package
            // name gives false.
            packageInfo?.applicationInfo!!.enabled
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Because super is not called, the system back action never finishes this activity.
     */
    override fun onBackPressed() {
        // prevent back press for GIROPAY flow
    }

    /**
     * This is the shared success exit, used by the patch observer and by all three default-payment
     * callbacks.
     */
    private fun navigateToGiroPayResponseScreen() {
        val successIntent = Intent(this, MplGiroPayResponseActivity::class.java)
        successIntent.putExtra("success", true)
        startActivity(successIntent)
        finish()
    }

    private fun openCustomTab(uri: Uri) {
        try {
            // Only Chrome is targeted; without it, an alert is shown and nothing opens.
            if (isPackageInstalled(this, "com.android.chrome")) {
                val customTabsIntent: CustomTabsIntent = CustomTabsIntent.Builder()
                    .setColorSchemeParams(
                        CustomTabsIntent.COLOR_SCHEME_DARK, CustomTabColorSchemeParams.Builder()
                            .setToolbarColor(
                                getColor(
                                    R.color.colorPrimary
                                )
                            ).build()
                    )
                    .setShowTitle(true)
                    .build()
                customTabsIntent.intent.setPackage("com.android.chrome")
                // Assigning flags replaces any flags the builder set. NO_HISTORY keeps the tab out
                // of the back stack, and SINGLE_TOP is then added.
                customTabsIntent.intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                customTabsIntent.launchUrl(this, uri)
            } else {
                UiUtils.showMessage(
                    this@MplOneStepAwayGiroPayPaymentActivity,
                    `$InternalALPlugin`.getStringNoDefaultValue(
                        this,
                        R.string.giropay_browser_not_available_alert
                    ),
                    null,
                    `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.global_ok_btn_txt)
                )
            }
        } catch (e: Exception) {
            // Any exception while building or launching the tab shows the same alert as a missing
            // browser.
            UiUtils.showMessage(
                this@MplOneStepAwayGiroPayPaymentActivity,
                `$InternalALPlugin`.getStringNoDefaultValue(
                    this,
                    R.string.giropay_browser_not_available_alert
                ),
                null,
                `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.global_ok_btn_txt)
            )
        }
    }

    private fun setDefaultPayment(cardId: String) {
        // When offline, a network message is shown, and no progress or navigation follows.
        if (UiUtils.isNetworkAvailable(this)) {
            UiUtils.showProgress(this)
            val userId: String = PreferenceStore.getInstance(this).getStringOrDefault("USER_ID", "null")
            val token: String =
                PreferenceStore.getInstance(this).getStringOrDefault("LOGGED_IN_USER_AUTH_TOKEN", "null")
            // The request is sent only when both the user id and the token are stored, that is,
            // when neither is the literal "null".
            if ("null" != userId && "null" != token) {
                DefaultPaymentNetworkManager.updateDefaultPaymentMethod(
                    this, userId, token,
                    cardId, this
                )
            }
        } else {
            UiUtils.showMessage(
                this,
                `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.network_error_prompt2)
            )
        }
    }

    //region Response
    override fun onDefaultPaymentResponse(response: Response<*>) {
        // The card is already ACTIVE by this point, so success, failure and error all lead to the
        // same success screen.
        UiUtils.hideProgress()
        navigateToGiroPayResponseScreen()
    }

    override fun onDefaultPaymentFailure(throwable: Throwable) {
        UiUtils.hideProgress()
        navigateToGiroPayResponseScreen()
    }

    override fun onDefaultPaymentErrorResponse(response: Response<*>) {
        UiUtils.hideProgress()
        navigateToGiroPayResponseScreen()
    }
    //endregion
}
