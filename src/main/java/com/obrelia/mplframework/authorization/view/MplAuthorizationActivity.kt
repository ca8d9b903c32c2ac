/*
 * Runs the "please wait" step that authorises a fuel payment after a pump is chosen, then sends
 * the user to the fuelling counter, a failure screen or a GiroPay setup screen. onCreate reads the
 * intent extras. For the pay-inside case it jumps straight to the fuelling counter; otherwise it
 * sends an authorisation request through MplAuthorizationViewModel, first collecting 3DS device
 * data with Quavavio3DSecureService for guest checkout and for card payments. Results arrive
 * through view model observers. An authorised response stores timeouts and the pre-auth amount and
 * opens the counter, a challenged one runs the 3DS challenge followed by a payment status call,
 * and error bodies go through handleFailureScenarios. createTransaction, authRequestParams and
 * preAuthAmount are shared state that earlier steps must fill before the challenge and the
 * navigation read them.
 */
package com.obrelia.mplframework.authorization.view

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.sydalio.android.`$InternalALPlugin`
import com.obrelia.framework.logger.AppLog
import com.obrelia.mpl.analytics.AnalyticsTracker
import com.obrelia.mplframework.FirstFuelApplication
import com.obrelia.mplframework.R
import com.obrelia.mplframework.activity.MplBaseActivity
import com.obrelia.mplframework.activity.MplCoreActivity
import com.obrelia.mplframework.activity.MplTransactionFailureActivity
import com.obrelia.mplframework.authorization.model.AdditionalInfo
import com.obrelia.mplframework.authorization.model.PaymentAuthorisationResponse
import com.obrelia.mplframework.authorization.model.ResponseData
import com.obrelia.mplframework.authorization.model.ThreeDSecureInfo
import com.obrelia.mplframework.authorization.utils.Quavavio3DSecureService
import com.obrelia.mplframework.authorization.utils.QuavavioDataCallback
import com.obrelia.mplframework.authorization.utils.PaymentAuthorizationFailureUtils
import com.obrelia.mplframework.authorization.viewmodel.MplAuthorizationViewModel
import com.obrelia.mplframework.databinding.ActivityAuthorizationLytBinding
import com.obrelia.mplframework.enums.FuellingStatus
import com.obrelia.mplframework.fuelcounter.view.MplFuelingCounterActivity
import com.obrelia.mplframework.giropay.utils.GiroPayNotificationTimer
import com.obrelia.mplframework.giropay.view.MplOneStepAwayGiroPayPaymentActivity
import com.obrelia.mplframework.giropay.view.MplSetupGiroPayPaymentActivity
import com.obrelia.mplframework.model.customerdetails.ChallengeRequestParameters
import com.obrelia.mplframework.model.pump.PumpResponseData
import com.obrelia.mplframework.network.manager.mobileevent.MobileEventsNetworkManager
import com.obrelia.mplframework.utils.AppFlagHolder
import com.obrelia.mplframework.utils.CommonUtils
import com.obrelia.mplframework.utils.DialogUtils
import com.obrelia.mplframework.utils.GsonUtil
import com.obrelia.mplframework.utils.NotificationCountDownTimer
import com.obrelia.mplframework.utils.PetroWebSocketDataHolder
import com.obrelia.mplframework.utils.PreferenceUtil
import com.obrelia.mplframework.utils.Utility
import com.pridalia.sdk.android.mwiseevents.models.EventDataList
import com.quavavio.threedsv2.core.AuthenticationRequestParameters
import com.quavavio.threedsv2.core.ChallengeParameters
import com.quavavio.threedsv2.core.ChallengeStatusReceiver
import com.quavavio.threedsv2.core.CompletionEvent
import com.quavavio.threedsv2.core.InvalidInputException
import com.quavavio.threedsv2.core.QuavavioCompletionEvent
import com.quavavio.threedsv2.core.ProtocolErrorEvent
import com.quavavio.threedsv2.core.RuntimeErrorEvent
import com.quavavio.threedsv2.core.SDKRuntimeException
import com.quavavio.threedsv2.core.Transaction
import com.nimbusds.jose.util.Base64URL
import java.io.IOException
import okhttp3.ResponseBody
import org.json.JSONException

/**
 * Implements View.OnClickListener, so a view can route clicks to onClick. A click opens
 * MplBaseActivity and closes this screen.
 */
class MplAuthorizationActivity : MplCoreActivity(), View.OnClickListener {
    /**
     * Created in initView through ViewModelProvider, so it is null until then. Every use goes
     * through ?., so a call made before initView would silently do nothing.
     */
    var authorizationViewModel: MplAuthorizationViewModel? = null
    /**
     * Read from the IS_FROM_PAYINSIDE extra. When true, getPumpAuthInfo sends no authorisation at
     * all and only opens the fuelling counter after a delay.
     */
    private var isFromPayInside = false
    /**
     * Read from the "From Guest Checkout Flow" extra. It chooses between the guest and logged-in
     * authorisation calls and forces the 3DS data step. It is also passed on to every screen this
     * activity opens.
     */
    private var mIsFromGCOFlow = false
    private lateinit var binding: ActivityAuthorizationLytBinding
    /**
     * Created in onCreate just before getPumpAuthInfo. It must exist before getAuthStatus runs,
     * because the ?. call on it would otherwise do nothing and no authorisation request would be
     * sent.
     */
    private var quavavio3DSecureService: Quavavio3DSecureService? = null
    /**
     * Device data string from the 3DS service. It is set on success and sent with the
     * authorisation request, and it is set to an empty string when collecting the data fails.
     */
    private var deviceData: String? = null
    /**
     * Replaced by the list delivered in getQuavavioRawData's success callback, and sent unchanged
     * with the authorisation request.
     */
    private var additionalInfoList: ArrayList<AdditionalInfo> = ArrayList()
    /**
     * Assigned only in getQuavavioRawData's onSuccess, together with authRequestParams.
     */
    private lateinit var createTransaction: Transaction
    /**
     * Amount string handed to the fuelling counter as PreAuthAmount. capturePreAuthDetails fills
     * it when an authorised or challenged response arrives. setAuthStatus refuses to navigate
     * while it is null or empty.
     */
    private var preAuthAmount: String? = null
    /**
     * Supplies the SDK transaction ID both for the authorisation request and for the challenge
     * request parameters in challengeFlow. Reading it before it is assigned throws.
     */
    private lateinit var authRequestParams: AuthenticationRequestParameters
    /**
     * Holds the delayed auto-start of the challenge dialog, so that pressing Continue can cancel
     * that task and the challenge starts only once.
     */
    private var challengeHandler: Handler? = null


    /**
     * This Function will initialize all the required details and
     * make the necessary Network call for checking authorization on pump nozzle lift.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be inflated and set as content before initView and getIntentData,
        // because both write to its views.
        binding = ActivityAuthorizationLytBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // For the Bene product paid with Bancontact or iDEAL, opening this screen stops any
        // running payment notification countdown and cancels the scheduled WorkManager
        // notification. The payment type is compared, ignoring case, with localized string
        // resources rather than fixed literals.
        if (Utility.isProductTypeBene() && PetroWebSocketDataHolder.instance().paymentType != null &&
            (PetroWebSocketDataHolder.instance().paymentType.equals(
                `$InternalALPlugin`.getStringNoDefaultValue(
                    this,
                    R.string.ct_bancontact
                ), ignoreCase = true) ||
                    PetroWebSocketDataHolder.instance().paymentType.equals(
                        `$InternalALPlugin`.getStringNoDefaultValue(
                            this,
                            R.string.ct_ideal
                        ),
                        ignoreCase = true
                    ))) {
            NotificationCountDownTimer.getInstance().onCountDownTimerStop()
            Utility.cancelNotificationWorkManager(this)
        }
        // initView comes first so that the view model and its connection-failure observer exist
        // before any request is sent.
        initView()
        MobileEventsNetworkManager.get().trackEvents("Mwise_F_Pleasewait", this, CommonUtils.getEventList())
        AnalyticsTracker.get().pymtAuthorizingScreen()
        // getIntentData must run before the guest checkout analytics check and before
        // getPumpAuthInfo, because both read mIsFromGCOFlow and isFromPayInside, which it sets.
        getIntentData()
        if (mIsFromGCOFlow) {
            AnalyticsTracker.get().gcoLaunchPleaseWait()
        }
        if (Utility.isProductTypeBene()) {
            val eventList = CommonUtils.getEventList()
            // The site ID is added only when pump info and its location ID are both present. The
            // pump number and pre-auth amount are always added, taken from preferences even if
            // empty.
            if (FirstFuelApplication.getPumpInfo() != null && FirstFuelApplication.getPumpInfo().locationId != null) {
                eventList.add(
                    EventDataList(
                        "siteId",
                        FirstFuelApplication.getPumpInfo().locationId
                    )
                )
            }
            eventList.add(
                EventDataList(
                    "PumpNumber",
                    PreferenceUtil.instance().getStringParam("PUMP_NUMBER")
                )
            )
            eventList.add(
                EventDataList(
                    "preAuthAmount",
                    PreferenceUtil.instance().getStringParam("PREAUTH")
                )
            )
            CommonUtils.updateMWise("PumpSelectionPreAuthorizePayment", eventList)
        }
        // Initialize the Quavavio3DSecureService
        quavavio3DSecureService = Quavavio3DSecureService(this)
        // Starts the authorisation or the pay-inside shortcut. Everything after this happens in
        // callbacks, observers and delayed tasks.
        getPumpAuthInfo()
    }

    /**
     * Sets up the view model, picks the loader style per product, sets the authorising texts and
     * registers the connection-failure observer.
     */
    private fun initView() {
        authorizationViewModel =
            ViewModelProvider(this).get(MplAuthorizationViewModel::class.java)
        Utility.darkenStatusBar(this, R.color.notification_status_bar)
        val productTypeUk = Utility.isProductTypeUk()
        // UK, Norway, Germany and Bene show the animated loader and hide the web view loader. The
        // "don't lift the nozzle" hint is shown for all of these except Bene. Every other product
        // shows the pay-outside loader instead.
        if (productTypeUk || Utility.isProductTypeNorway() || Utility.isProductTypeGermany() || Utility.isProductTypeBene()) {
            binding.locationLoaderAnim.visibility = View.VISIBLE
            val authorizationGifLoaderWebView = binding.authorizationGifLoaderWebView
            authorizationGifLoaderWebView.visibility = View.GONE
            binding.dontLiftPumpNozzleLayout.visibility =
                if (Utility.isProductTypeBene()) View.GONE else View.VISIBLE
            binding.dontLiftNozzleTitleText.text = `$InternalALPlugin`.getStringNoDefaultValue(
                this,
                R.string.dont_lift_nozzle_title
            )
        } else {
            findViewById<View>(R.id.pay_outside_location_loader).visibility = View.VISIBLE
        }
        binding.authorisingPleaseWaitText.visibility = View.VISIBLE
        binding.authorisingSubDescText.visibility = View.VISIBLE
        // Bancontact and iDEAL show the local-payment authorisation text. A null or any other
        // payment type shows the generic authorising text.
        if (PetroWebSocketDataHolder.instance().paymentType != null && (PetroWebSocketDataHolder.instance()
                .paymentType
                .equals(
                    `$InternalALPlugin`.getStringNoDefaultValue(
                        this,
                        R.string.ct_bancontact
                    ), ignoreCase = true
                ) || PetroWebSocketDataHolder.instance().paymentType.equals(
                `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.ct_ideal),
                ignoreCase = true
            ))
        ) {
            binding.authorisingText.text = `$InternalALPlugin`.getStringNoDefaultValue(
                resources,
                R.string.lpm_payment_authorization_text
            )
        } else {
            binding.authorisingText.text = `$InternalALPlugin`.getStringNoDefaultValue(
                this,
                R.string.authorizing_loader_below_txt
            )
        }

        // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX to avoid
        // scaling it a second time as sp.
        binding.authorisingText.setTextSize(
            TypedValue.COMPLEX_UNIT_PX, resources.getDimension(
                R.dimen.font_20sp
            )
        )
        // A connection failure reported by the view model hides any progress dialog, logs the
        // message and returns the user to the dashboard, leaving this screen behind.
        authorizationViewModel?.apiConnectionFailureLiveData?.observe(this) { errorMessage ->
            Utility.hideProgressDialog()
            AppLog.printLog(
                "API Failure",
                AppLog.getClassName(),
                AppLog.getMethodName(),
                AppLog.getLineNumber(),
                errorMessage
            )
            FirstFuelApplication.getInstance().navigateToDashBoardScreen()
        }
    }


    /**
     * This function will display the detail got from previous screen to this  screen for user understanding.
     */
    private fun getIntentData() {
        // Missing extras leave the defaults: the pump and header texts stay unchanged and both
        // flags stay false. In the non-pay-inside path, getPumpAuthInfo later overwrites the pump
        // number shown here with the PUMP_NUMBER preference.
        val bundle = intent.extras
        if (bundle != null) {
            if (bundle.containsKey("PUMP_NUMBER") == true) {
                binding.authorizationSelectedPumpNumber.text =
                    bundle.getString("PUMP_NUMBER")
            }

            if (bundle.containsKey("station_name") == true) {
                binding.headerLyt.headerText.text =
                    bundle.getString("station_name")
            }
            if (bundle.containsKey("IS_FROM_PAYINSIDE") == true) {
                isFromPayInside =
                    bundle.getBoolean("IS_FROM_PAYINSIDE")
            }

            // The key contains spaces and must match exactly the key used by callers and by the
            // intents this class builds, or the flag stays false.
            if (bundle.containsKey("From Guest Checkout Flow") == true) {
                mIsFromGCOFlow =
                    bundle.getBoolean("From Guest Checkout Flow", false)
            }
        }
    }

    /**
     * This method will fetch the pump info saved while seclecting the pump number.
     */
    private fun getPumpAuthInfo() {
        // Pay inside skips authorisation entirely and reads no pump info or preferences here.
        if (isFromPayInside) {
            payInSideNavigation()
        } else {
            val pumpInfo: PumpResponseData? = FirstFuelApplication.getPumpInfo()
            if (pumpInfo != null) {
                // When stored pump info exists, its site name replaces any station_name header set
                // from the extras.
                binding.headerLyt.headerText.text = FirstFuelApplication.getPumpInfo().siteName
            }
            binding.authorizationSelectedPumpNumber.text = PreferenceUtil.instance()
                .getStringParam("PUMP_NUMBER")
            // The guest checkout flag is saved under AUTHORIZE_GCO_WEBSOCKET before the request is
            // sent.
            PreferenceUtil.instance().saveBooleanParam(
                "AUTHORIZE_GCO_WEBSOCKET",
                mIsFromGCOFlow
            )
            getAuthStatus()
        }
    }

    /**
     * Navigate to fuel counter screen after a short delay.
     */
    private fun payInSideNavigation() {
        // After 2000 ms, opens the fuelling counter with a fixed pump number "1" and a fixed
        // station name; no pre-auth amount or transaction ID is passed. The screen starts, and
        // this activity finishes, only when the application's package name equals this activity's.
        // The handler is created on the calling thread's looper, the main thread when reached from
        // onCreate.
        Handler().postDelayed({
            if (FirstFuelApplication.getInstance().packageName != null && FirstFuelApplication.getInstance().packageName == this@MplAuthorizationActivity.packageName) {
                val intent =
                    Intent(this@MplAuthorizationActivity, MplFuelingCounterActivity::class.java)
                intent.putExtra("PUMP_NUMBER", "1")
                intent.putExtra("station_name", "First Fuel West End")
                intent.putExtra("IS_FROM_PAYINSIDE", isFromPayInside)
                intent.putExtra("From Guest Checkout Flow", mIsFromGCOFlow)
                startActivity(intent)
                finish()
            }
        }, 2000)
    }

    /**
     * Observer to get the status code and its related values from the response call
     * (Authorized, failure, Unauthorized,Challenged)
     *
     * @see MplAuthorizationViewModel.paymentAuthorisationResponse
     * @see MplAuthorizationViewModel.paymentAuthorisationErrorResponse
     */
    private fun getAuthStatus() {
        // User ID and token are read once here and captured by the challenge callbacks below, so
        // those callbacks use these values even if the preferences change later.
        val userId = PreferenceUtil.instance().getStringParam("USER_ID")
        val authToken =
            PreferenceUtil.instance().getStringParam("LOGGED_IN_USER_AUTH_TOKEN")
        // Guest checkout always collects 3DS device data first; the request is then sent from the
        // data callback as guestPaymentAuthorisationCall.
        if (mIsFromGCOFlow) {
            getQuavavioRawData(userId, authToken)
        } else {
            // Currently Card types other than iDEAL etc are using QuavaVio3dSecure Flow.
            if (PetroWebSocketDataHolder.instance().paymentType == null ||
                (PetroWebSocketDataHolder.instance().paymentType
                    .equals(
                        `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.ct_ideal),
                        ignoreCase = true
                    )
                        || PetroWebSocketDataHolder.instance().paymentType
                    .equals(
                        `$InternalALPlugin`.getStringNoDefaultValue(
                            this,
                            R.string.ct_bancontact
                        ),
                        ignoreCase = true
                    )
                        || PetroWebSocketDataHolder.instance().paymentType
                    .equals(
                        "G_PAY",
                        ignoreCase = true
                    )
                        || PetroWebSocketDataHolder.instance().paymentType
                    .equals(
                        "GIROPAY",
                        ignoreCase = true
                    )
                        || PetroWebSocketDataHolder.instance().payCardInfo.accountType == "PAYPAL")
            ) {
                // Non-card payment methods go straight to authorisation with empty device data, an
                // empty info list and an empty SDK transaction ID. Example: paymentType "giropay"
                // matches GIROPAY ignoring case and takes this path. A non-null type matching none
                // of the names, with an account type other than PAYPAL, collects 3DS data instead.
                // The account type is read only when the type is non-null and matches none of the
                // names.
                authorizationViewModel?.paymentAuthorisationCall(
                    this,
                    userId,
                    authToken,
                    "",
                    ArrayList(),
                    ""
                )
            } else {
                getQuavavioRawData(userId, authToken)
            }
        }

        // The observers are attached after the request is issued, with this activity as lifecycle
        // owner. Both spellings, AUTHORISED and AUTHORIZED, count as success. Loyalty is cleared,
        // and the details are captured before handlePreAuthProcess because that method reads the
        // preAuthAmount field capturePreAuthDetails sets.
        authorizationViewModel?.paymentAuthorisationResponse?.observe(this) { response ->
            if (response.body()?.responseData?.status == "AUTHORISED"
                || response.body()?.responseData?.status == "AUTHORIZED"
            ) {
                PetroWebSocketDataHolder.instance().loyalty = null
                val data = response.body()!!.responseData
                capturePreAuthDetails(data)
                handlePreAuthProcess(data)
            } else if (response.body()?.responseData?.status == "CHALLENGED") {
                //IsGCOFlow - Challenged flow maintained same as other journeys
                PetroWebSocketDataHolder.instance().loyalty = null
                AnalyticsTracker.get().fuelling3dsPrompt()
                //Challenged flow
                val data = response.body()!!.responseData
                // The transaction ID and pre-auth details are captured before the challenge. A
                // later authorised challenge response can then navigate using the preAuthAmount
                // already stored here.
                val globalTransactionId = data!!.globalTransactionId
                capturePreAuthDetails(data)
                //Display alert dialog with alert title, description with continue button
                val listener = DialogInterface.OnClickListener { _, _ ->
                    // Remove the callback if continue is clicked
                    challengeHandler?.removeCallbacksAndMessages(null)
                    try {
                        // createTransaction and authRequestParams are lateinit and are assigned
                        // only in the onSuccess of getQuavavioRawData. Any exception raised here,
                        // including an access to an unassigned property, is logged by the catch
                        // below, and the screen then stays as it is.
                        challengeFlow(
                            createTransaction, userId, authToken,
                            data.threeDSecureInfo, globalTransactionId
                        )
                    } catch (e: Exception) {
                        AppLog.printLog(
                            "Exception",
                            AppLog.getClassName(),
                            AppLog.getMethodName(),
                            AppLog.getLineNumber(),
                            e
                        )
                    }
                }
                // One-button dialog. Its Continue listener and the delayed task below both start
                // the same challenge.
                val alertDialog = DialogUtils.showAlert(
                    this,
                    `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.challenged_flow_title),
                    `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.challenged_flow_desc),
                    `$InternalALPlugin`.getStringNoDefaultValue(
                        this,
                        R.string.challenged_flow_alert_btn
                    ),
                    listener, null, null, R.style.alertDialogThemeCustom
                )
                alertDialog.show()
                // The auto-start is armed only if the dialog actually shows. After 5000 ms it
                // dismisses the dialog and starts the challenge. Pressing Continue first removes
                // this task, so the challenge starts once. Each step has its own catch, so a
                // failed dismiss still lets the challenge start.
                if (alertDialog.isShowing) {
                    challengeHandler = Handler(Looper.getMainLooper())
                    challengeHandler!!.postDelayed({
                        try {
                            alertDialog.dismiss()
                        } catch (e: Exception) {
                            AppLog.printLog(
                                "Exception",
                                AppLog.getClassName(),
                                AppLog.getMethodName(),
                                AppLog.getLineNumber(),
                                e
                            )
                        }
                        try {
                            challengeFlow(
                                createTransaction, userId, authToken,
                                data.threeDSecureInfo, globalTransactionId
                            )
                        } catch (e: Exception) {
                            AppLog.printLog(
                                "Exception",
                                AppLog.getClassName(),
                                AppLog.getMethodName(),
                                AppLog.getLineNumber(),
                                e
                            )
                        }
                    }, 5000)
                }
            }
        }
        // The error body is read as a string and parsed into PaymentAuthorisationResponse before
        // the failure rules run. An OkHttp response body can be read only once. A response without
        // an error body is ignored, leaving the screen on the loader.
        authorizationViewModel?.paymentAuthorisationErrorResponse
            ?.observe(this@MplAuthorizationActivity) { response ->
                //Failure rules
                if (response.errorBody() != null) {
                    val errorBody: ResponseBody = response.errorBody()
                    val body = errorBody.string()
                    val data = GsonUtil.fromJson(
                        body,
                        PaymentAuthorisationResponse::class.java
                    )
                    handleFailureScenarios(data)

                }
            }
        // Result of the challenge path. Only an authorised status, in either spelling, opens the
        // counter, using the preAuthAmount captured when the challenged response arrived. Any
        // other status or a null body changes nothing.
        authorizationViewModel?.challengeAuthorisationResponse?.observe(this@MplAuthorizationActivity) { response ->
            if (response.body()?.responseData != null) {
                if (response.body()?.responseData?.status == "AUTHORISED" || response.body()?.responseData?.status == "AUTHORIZED") {
                    val data = response.body()!!.responseData
                    handlePreAuthProcess(data)
                }
            }
        }
        // Challenge errors are parsed and handled by the same failure rules as the first
        // authorisation.
        authorizationViewModel?.challengeAuthorisationErrorResponse?.observe(this@MplAuthorizationActivity) { response ->
            //Failure rules
            if (response.errorBody() != null) {
                val errorBody: ResponseBody = response.errorBody()
                val body = errorBody.string()
                val data = GsonUtil.fromJson(
                    body,
                    PaymentAuthorisationResponse::class.java
                )
                handleFailureScenarios(data)
            }
        }
    }


    /**
     * Logs the global transaction ID and opens the fuelling counter with the captured
     * pre-authorization amount.
     *
     * @param data The ResponseData containing the global transaction ID.
     *
     * @see ResponseData
     * @see setAuthStatus
     */
    private fun handlePreAuthProcess(data: ResponseData) {
        // Logs the global transaction ID under a fixed tag before navigating.
        AppLog.printLog(
            "test",
            AppLog.getClassName(),
            AppLog.getMethodName(),
            AppLog.getLineNumber(),
            "globalTransactionId-->" + data.globalTransactionId
        )
        val globalTransactionId = data.globalTransactionId
        // The amount comes from the preAuthAmount field, not from data. If that field is null or
        // empty, setAuthStatus does nothing and the loader stays.
        setAuthStatus(preAuthAmount, globalTransactionId)
    }

    /**
     * Navigates to Dashboard activity.
     * Method for Handling onclick events.
     *
     * @param v View that is clicked.
     */
    override fun onClick(v: View) {
        // When the package names differ, MplBaseActivity is not started, but this screen still
        // finishes.
        if (FirstFuelApplication.getInstance().packageName != null && FirstFuelApplication.getInstance().packageName == this@MplAuthorizationActivity.packageName) {
            startActivity(Intent(this@MplAuthorizationActivity, MplBaseActivity::class.java))
        }
        finish()
    }

    /**
     * Handles failure scenarios based on the provided `PaymentAuthorisationResponse` data.
     *
     * @param data The `PaymentAuthorisationResponse` containing details about the payment authorization.
     */
    @Throws(JSONException::class)
    private fun handleFailureScenarios(data: PaymentAuthorisationResponse) {
        // Only an exact "Failure" status reaches the status-code rules. Code 505 shows the server
        // message, 502 goes to PaymentAuthorizationFailureUtils.onFailureResponse, and other codes
        // clear the socket status and open the transaction failure screen. Every branch clears the
        // STAC ID first.
        if ("Failure" == data.status) {
            if ("505" == data.statusCode) {
                AppFlagHolder.getInstance().setSTAC_ID(null)
                // For 505, the error goes to both analytics and the mWise event helper before the
                // message is shown.
                AnalyticsTracker.get().uCOMAuthErrorEvent(
                    data.uComstatusCode,
                    data.message,
                    data.statusCode
                )
                CommonUtils.uCOMAuthErrorEvent(
                    this@MplAuthorizationActivity, data.uComstatusCode,
                    data.message, data.statusCode
                )
                val listener = DialogInterface.OnClickListener { dialog, _ ->
                    dialog.cancel()
                    finish()
                }
                // The dialog has no title and shows the server message as its body. OK cancels the
                // dialog and finishes the activity, without opening another screen.
                DialogUtils.showAlert(
                    this@MplAuthorizationActivity, null,
                    data.message, `$InternalALPlugin`.getStringNoDefaultValue(
                        this@MplAuthorizationActivity,
                        R.string.global_ok_btn_txt
                    ),
                    listener, null, null, R.style.alertDialogThemeCustom
                )
            } else if ("502" == data.statusCode) {
                AppFlagHolder.getInstance().setSTAC_ID(null)
                AnalyticsTracker.get().errGenericFail()
                PaymentAuthorizationFailureUtils.onFailureResponse(
                    this@MplAuthorizationActivity,
                    data.uComstatusCode, data.statusCode, data.message, data.status
                )
            } else {
                AppFlagHolder.getInstance().setSTAC_ID(null)
                // The socket status response is cleared before leaving. Any exception in this
                // branch, including from the analytics calls after the navigation, is only logged.
                try {
                    PetroWebSocketDataHolder.instance().setSocketStatusResponse(null)
                    val errorMsg: String = `$InternalALPlugin`.getStringNoDefaultValue(
                        this@MplAuthorizationActivity,
                        R.string.pump_in_use_message
                    )
                    if (data.statusCode.equals(
                            "502",
                            ignoreCase = true
                        )
                    ) {
                        PaymentAuthorizationFailureUtils.showErrorMessage(
                            this@MplAuthorizationActivity, errorMsg, data.statusCode,
                            `$InternalALPlugin`.getStringNoDefaultValue(
                                this@MplAuthorizationActivity,
                                R.string.pump_in_use_title
                            )
                        )
                    } else {
                        showTransactionFailureUI()
                    }
                    AnalyticsTracker.get().uCOMAuthErrorEvent(
                        data.uComstatusCode,
                        data.message, data.statusCode
                    )
                    CommonUtils.uCOMAuthErrorEvent(
                        this@MplAuthorizationActivity,
                        data.uComstatusCode, data.message, data.statusCode
                    )
                } catch (e: Exception) {
                    AppLog.printLog(
                        "Exception",
                        AppLog.getClassName(),
                        AppLog.getMethodName(),
                        AppLog.getLineNumber(),
                        e
                    )
                }
            }
        } else {
            // Reached when the status is not exactly "Failure". Example: status "FAILURE" with
            // code "505" matches here ignoring case and shows the message dialog. Status
            // "Success", or any other code, goes to onFailureResponse.
            if ("Failure".equals(data.status, ignoreCase = true) &&
                "505".equals(data.statusCode, ignoreCase = true)
            ) {
                AppFlagHolder.getInstance().setSTAC_ID(null)
                AnalyticsTracker.get().uCOMAuthErrorEvent(
                    data.uComstatusCode,
                    data.message,
                    data.statusCode
                )
                CommonUtils.uCOMAuthErrorEvent(
                    this@MplAuthorizationActivity,
                    data.statusCode, data.message, data.statusCode
                )
                try {
                    // OK only finishes the activity. The dialog's own dismissal is left to
                    // DialogUtils.
                    val onPositiveButtonClick = DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
                        finish()
                    }
                    DialogUtils.showAlert(
                        this@MplAuthorizationActivity,
                        null, data.message,
                        `$InternalALPlugin`.getStringNoDefaultValue(
                            this@MplAuthorizationActivity,
                            R.string.global_ok_btn_txt
                        ),
                        onPositiveButtonClick,
                        null, null, R.style.alertDialogThemeCustom
                    )
                } catch (e: Exception) {
                    AppLog.printLog(
                        "Exception",
                        AppLog.getClassName(),
                        AppLog.getMethodName(),
                        AppLog.getLineNumber(),
                        e
                    )
                }
            } else {
                // All remaining cases clear the STAC ID and pass the raw status fields to
                // PaymentAuthorizationFailureUtils.onFailureResponse.
                AppFlagHolder.getInstance().setSTAC_ID(null)
                PaymentAuthorizationFailureUtils.onFailureResponse(
                    this@MplAuthorizationActivity,
                    data.uComstatusCode, data.statusCode, data.message, data.status
                )
            }
        }
    }

    /**
     * Shows transaction failure UI
     */
    @Throws(IOException::class)
    fun showTransactionFailureUI() {
        // Passes the guest checkout flag to the failure screen. The fade transition and finish run
        // even when the package check fails, so this screen closes in both cases.
        if (FirstFuelApplication.getInstance().packageName != null && FirstFuelApplication.getInstance().packageName == this@MplAuthorizationActivity.packageName) {
            val intent = Intent(this@MplAuthorizationActivity, MplTransactionFailureActivity::class.java)
            intent.putExtra("From Guest Checkout Flow", mIsFromGCOFlow)
            startActivity(intent)
        }
        overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main)
        finish()
    }

    /**
     * Back navigation is disabled on this screen.
     */
    override fun onBackPressed() {}

    /*Start the Fueling Counter Screen*/
    private fun setAuthStatus(
        preAuthAmount: String?,
        globalTransactionId: String?
    ) {
        // Navigation needs a non-empty amount and a matching package name. Otherwise nothing
        // happens and the screen stays on the loader with back disabled. Example: preAuthAmount
        // "50" with a matching package opens the counter with PreAuthAmount "50" and the given
        // globalTx.
        if (!TextUtils.isEmpty(preAuthAmount) && FirstFuelApplication.getInstance().packageName != null) {
            if (FirstFuelApplication.getInstance().packageName == this@MplAuthorizationActivity.packageName) {
                val intent = Intent(
                    this@MplAuthorizationActivity,
                    MplFuelingCounterActivity::class.java
                )
                intent.putExtra("PreAuthAmount", preAuthAmount)
                intent.putExtra("globalTx", globalTransactionId)
                intent.putExtra("From Guest Checkout Flow", mIsFromGCOFlow)
                // FLAG_ACTIVITY_NEW_TASK is added to the counter intent. The transition override
                // comes after finish, so this screen fades out.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
                overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main)
            }
        }
    }

    /**
     * Asks Quavavio3DSecureService for device data and a new 3DS transaction, then sends the
     * authorisation request from inside the callback. The request therefore always carries that
     * data, and nothing is sent until the service answers.
     */
    private fun getQuavavioRawData(
        userId: String,
        authToken: String,
    ) {
        quavavio3DSecureService?.getQuavavioRawData(
            object : QuavavioDataCallback {
                override fun onSuccess(
                    rawData: String,
                    additionalInfoList: ArrayList<AdditionalInfo>,
                    createTransaction: Transaction,
                    authParams: AuthenticationRequestParameters
                ) {
                    // All four values are stored before the request, so that challengeFlow can use
                    // createTransaction and authRequestParams if the response comes back
                    // CHALLENGED.
                    deviceData = rawData
                    this@MplAuthorizationActivity.additionalInfoList = additionalInfoList
                    this@MplAuthorizationActivity.createTransaction = createTransaction
                    authRequestParams = authParams

                    // The guest call sends no user ID or token, while the logged-in call sends
                    // both. Both pass the device data, the info list and the SDK transaction ID
                    // from the authentication parameters.
                    if (mIsFromGCOFlow) {
                        authorizationViewModel?.guestPaymentAuthorisationCall(
                            this@MplAuthorizationActivity,
                            deviceData!!,
                            additionalInfoList,
                            authParams.sdkTransactionID
                        )
                    } else {
                        authorizationViewModel?.paymentAuthorisationCall(
                            this@MplAuthorizationActivity,
                            userId,
                            authToken,
                            deviceData!!,
                            additionalInfoList,
                            authParams.sdkTransactionID
                        )
                    }
                }

                // On failure the log entry is written, deviceData is set to empty and the failure
                // screen opens. No authorisation request is sent on this path.
                override fun onError(throwable: Throwable) {
                    deviceData = ""
                    AppLog.printLog(
                        "Challenge Flow",
                        AppLog.getClassName(),
                        AppLog.getMethodName(),
                        AppLog.getLineNumber(),
                        "Error fetching data: ${throwable.message}"
                    )
                    // The failure screen is opened through runOnUiThread, so it runs on the main
                    // thread whichever thread reports the error.
                    this@MplAuthorizationActivity.runOnUiThread {
                        try {
                            showTransactionFailureUI()
                        } catch (e: IOException) {
                            AppLog.printLog(
                                "Exception",
                                AppLog.getClassName(),
                                AppLog.getMethodName(),
                                AppLog.getLineNumber(),
                                e
                            )
                        }
                    }
                }
            }
        )
    }


    /**
     * Starts the 3DS challenge for the transaction.
     *
     * @param threeDSecureInfo    3D secure info from payment Authorisation API response.
     * @param globalTransactionId global transaction id from payment Authorisation API
     */
    /*Challenged FLow*/
    private fun challengeFlow(
        transaction: Transaction,
        userId: String,
        authToken: String,
        threeDSecureInfo: ThreeDSecureInfo,
        globalTransactionId: String
    ) {
        // Only JSONException is caught at this level. Other exceptions, such as reading
        // authRequestParams before it is assigned, reach the caller in getAuthStatus, which logs
        // them.
        try {
            // The challenge parameters come from the server's 3DS info. The SDK transaction ID
            // comes from authRequestParams, which was assigned together with the transaction
            // passed in.
            val challengeParameters = ChallengeParameters()
            challengeParameters.set3DSServerTransactionID(threeDSecureInfo.serverTransactionId)
            challengeParameters.setAcsTransactionID(threeDSecureInfo.acsTransactionId)
            challengeParameters.setACSSignedContent(threeDSecureInfo.acsSignedContent)
            challengeParameters.setAcsRefNumber(threeDSecureInfo.acsReferenceNumber)
            val sdkTransactionID = authRequestParams.sdkTransactionID

            val challengeRequestParameters = ChallengeRequestParameters(
                threeDSecureInfo.serverTransactionId,
                threeDSecureInfo.acsTransactionId,
                threeDSecureInfo.acsReferenceNumber, sdkTransactionID
            )
            // JSON of the transaction IDs, appended to every log entry written by the receiver
            // below so each outcome can be matched to its request.
            val challengeRequestParametersJSON = GsonUtil.toJson(challengeRequestParameters)
            //start the transaction
            val challengeStatusReceiver: ChallengeStatusReceiver =
                object : ChallengeStatusReceiver {
                    //cancelled
                    override fun cancelled() {
                        // Cancel resets FUEL_STATUS to INIT, logs, and shows a cancelled alert,
                        // but leaves this screen open on the loader.
                        PreferenceUtil.instance()
                            .saveStringParam("FUEL_STATUS", FuellingStatus.INIT.toString())
                        CommonUtils.logAWSNetworkLogging(
                            AppLog.getClassName(), AppLog.getMethodName(), AppLog.getLineNumber(),
                            "FUELLING FLOW CANCELLED" + "--" + "/n" + challengeRequestParametersJSON
                        )
                        DialogUtils.showAlertMessage(
                            this@MplAuthorizationActivity,
                            `$InternalALPlugin`.getStringNoDefaultValue(
                                this@MplAuthorizationActivity,
                                R.string.transaction_cancelled_title
                            ),
                            `$InternalALPlugin`.getStringNoDefaultValue(
                                this@MplAuthorizationActivity,
                                R.string.transcation_cancelled
                            )
                        )
                    }

                    //completed
                    override fun completed(completionEvent: CompletionEvent) {
                        if (completionEvent is QuavavioCompletionEvent) {
                            val quavavioCompletionEvent = completionEvent
                            // A completion with an empty CRes, or one that is not a
                            // QuavavioCompletionEvent, sends no status call.
                            if (TextUtils.isEmpty(quavavioCompletionEvent.lastCres) == false) {
                                // The CRes from the completion event is Base64URL-encoded before
                                // it is logged and sent.
                                val cRes = Base64URL.encode(quavavioCompletionEvent.lastCres).toString()
                                CommonUtils.logAWSNetworkLogging(
                                    AppLog.getClassName(), AppLog.getMethodName(),
                                    AppLog.getLineNumber(),
                                    "FUELLING SUCCESS" + "/n" + challengeRequestParametersJSON
                                            + "/n" + cRes
                                )
                                // Copy of the server's 3DS info with the encoded CRes placed as
                                // the fourth constructor argument. All other fields are passed on
                                // unchanged, in the constructor's positional order.
                                val threeDSecureInfo1 = ThreeDSecureInfo(
                                    threeDSecureInfo.serverTransactionId,
                                    threeDSecureInfo.dsTransactionId,
                                    threeDSecureInfo.acsReferenceNumber,
                                    cRes, threeDSecureInfo.acsTransactionId,
                                    threeDSecureInfo.cardType,
                                    threeDSecureInfo.transactionId,
                                    threeDSecureInfo.acsSignedContent
                                )
                                //get /payment/status call
                                authorizationViewModel?.paymentStatusCall(
                                    userId,
                                    authToken,
                                    threeDSecureInfo1,
                                    globalTransactionId
                                )
                            }
                        }
                    }

                    //protocolError
                    override fun protocolError(protocolErrorEvent: ProtocolErrorEvent) {
                        // Protocol error, runtime error and timeout all reset FUEL_STATUS to INIT,
                        // log the IDs with the error detail, and open the transaction failure
                        // screen.
                        PreferenceUtil.instance()
                            .saveStringParam("FUEL_STATUS", FuellingStatus.INIT.toString())
                        val protocolErrData = CommonUtils.getProtocolErrorEventMsg(protocolErrorEvent)
                        // The log text depends on whether the error detail's toString is empty: an
                        // empty detail writes the "IS NULL" text, and any other detail is appended
                        // after the IDs.
                        CommonUtils.logAWSNetworkLogging(
                            AppLog.getClassName(), AppLog.getMethodName(), AppLog.getLineNumber(),
                            if (TextUtils.isEmpty(protocolErrData.toString())) "FUELLING FLOW PROTOCOL ERROR IS NULL" + "--"
                                    + "/n" + challengeRequestParametersJSON + "/n"
                            else "FUELLING FLOW PROTOCOL ERROR " + "--"
                                    + "/n" + challengeRequestParametersJSON + "/n" + protocolErrData
                        )
                        try {
                            showTransactionFailureUI()
                        } catch (e: IOException) {
                            AppLog.printLog(
                                "Exception",
                                AppLog.getClassName(),
                                AppLog.getMethodName(),
                                AppLog.getLineNumber(),
                                e
                            )
                        }
                    }

                    //runtimeError
                    override fun runtimeError(runtimeErrorEvent: RuntimeErrorEvent) {
                        PreferenceUtil.instance()
                            .saveStringParam("FUEL_STATUS", FuellingStatus.INIT.toString())
                        val runTimeErrData = CommonUtils.getRuntimeErroMsg(runtimeErrorEvent)
                        CommonUtils.logAWSNetworkLogging(
                            AppLog.getClassName(), AppLog.getMethodName(), AppLog.getLineNumber(),
                            if (TextUtils.isEmpty(runTimeErrData.toString())) "FUELLING FLOW RUN TIME ERROR DATA IS NULL " + "--"
                                    + "/n" + challengeRequestParametersJSON + "/n"
                            else "FUELLING FLOW RUN TIME ERROR " + "--"
                                    + "/n" + challengeRequestParametersJSON + "/n" + runTimeErrData
                        )
                        try {
                            showTransactionFailureUI()
                        } catch (e: IOException) {
                            AppLog.printLog(
                                "Exception",
                                AppLog.getClassName(),
                                AppLog.getMethodName(),
                                AppLog.getLineNumber(),
                                e
                            )
                        }
                    }

                    //timedout
                    override fun timedout() {
                        PreferenceUtil.instance()
                            .saveStringParam("FUEL_STATUS", FuellingStatus.INIT.toString())
                        CommonUtils.logAWSNetworkLogging(
                            AppLog.getClassName(), AppLog.getMethodName(), AppLog.getLineNumber(),
                            "FUELLING FLOW TIMED OUT" + "--" + "/n" + challengeRequestParametersJSON
                        )
                        try {
                            showTransactionFailureUI()
                        } catch (e: IOException) {
                            AppLog.printLog(
                                "Exception",
                                AppLog.getClassName(),
                                AppLog.getMethodName(),
                                AppLog.getLineNumber(),
                                e
                            )
                        }
                    }
                }

            //5 minutes
            val challengeTimeoutInMins = 5

            //start challenge
            try {
                // doChallenge runs on a new background thread with a timeout of
                // challengeTimeoutInMins. Input, SDK and native-library errors raised by
                // doChallenge are logged, and the cancel alert is posted back to the main thread.
                // Otherwise the receiver above decides the outcome.
                object : Thread() {
                    //init Runnable
                    override fun run() {
                        try {
                            transaction.doChallenge(
                                this@MplAuthorizationActivity,
                                challengeParameters, challengeStatusReceiver,
                                challengeTimeoutInMins
                            )
                        } catch (e: InvalidInputException) {
                            AppLog.printLog(
                                "Exception",
                                AppLog.getClassName(),
                                AppLog.getMethodName(),
                                AppLog.getLineNumber(),
                                e
                            )
                            this@MplAuthorizationActivity.runOnUiThread { showErrorOnCancel() }
                        } catch (e: SDKRuntimeException) {
                            AppLog.printLog(
                                "Exception",
                                AppLog.getClassName(),
                                AppLog.getMethodName(),
                                AppLog.getLineNumber(),
                                e
                            )
                            this@MplAuthorizationActivity.runOnUiThread { showErrorOnCancel() }
                        } catch (e: UnsatisfiedLinkError) {
                            AppLog.printLog(
                                "Exception",
                                AppLog.getClassName(),
                                AppLog.getMethodName(),
                                AppLog.getLineNumber(),
                                e
                            )
                            this@MplAuthorizationActivity.runOnUiThread { showErrorOnCancel() }
                        }
                    }
                }.start()
            } catch (e: InvalidInputException) {
                // These catches cover creating and starting the thread on the calling thread, and
                // show the same alert directly without posting.
                AppLog.printLog(
                    "Exception",
                    AppLog.getClassName(),
                    AppLog.getMethodName(),
                    AppLog.getLineNumber(),
                    e
                )
                showErrorOnCancel()
            } catch (e: SDKRuntimeException) {
                AppLog.printLog(
                    "Exception",
                    AppLog.getClassName(),
                    AppLog.getMethodName(),
                    AppLog.getLineNumber(),
                    e
                )
                showErrorOnCancel()
            } catch (e: UnsatisfiedLinkError) {
                AppLog.printLog(
                    "Exception",
                    AppLog.getClassName(),
                    AppLog.getMethodName(),
                    AppLog.getLineNumber(),
                    e
                )
                showErrorOnCancel()
            }
        } catch (e: JSONException) {
            AppLog.printLog(
                "Exception",
                AppLog.getClassName(),
                AppLog.getMethodName(),
                AppLog.getLineNumber(),
                e
            )
        }
    }

    /**
     * Shown when the challenge could not be started. It only shows an alert built from the
     * pay_inside_timeout and transaction_cancelled_title strings and does not leave the screen.
     */
    private fun showErrorOnCancel() {
        Utility.showAlertMessage(
            this@MplAuthorizationActivity,
            `$InternalALPlugin`.getStringNoDefaultValue(
                this@MplAuthorizationActivity,
                R.string.pay_inside_timeout
            ),
            `$InternalALPlugin`.getStringNoDefaultValue(
                this@MplAuthorizationActivity,
                R.string.transaction_cancelled_title
            )
        )
    }

    /**
     * Capture initial data from Authorization sockets response to Singleton object PetroWebSocketDataHolder
     */
    private fun capturePreAuthDetails(data: ResponseData) {
        // nowFuelTimeOut, pollingTimeOut and pollingTrigger are stored multiplied by 1000. For
        // example, a nowFuelTimeOut of 120 is stored as 120000. pumpTimeOut is stored without
        // scaling, and setFuelTimeOut receives the unscaled nowFuelTimeOut.
        PetroWebSocketDataHolder.instance()
            .setNowFuelTimeOut(data.nowFuelTimeOut.toInt() * 1000)
        PetroWebSocketDataHolder.instance()
            .setPollingTimeOut(data.pollingTimeOut * 1000)
        PetroWebSocketDataHolder.instance()
            .setPollingTrigger(data.pollingTrigger * 1000)
        PetroWebSocketDataHolder.instance().setPumpTimeOut(data.pumpTimeOut.toInt())
        PetroWebSocketDataHolder.instance().setFuelTimeOut(data.nowFuelTimeOut)
        PetroWebSocketDataHolder.instance().setPushEnabled(data.pushEnabled)
        // The global transaction ID goes into the shared holder as well as being passed to the
        // counter as an extra.
        PetroWebSocketDataHolder.instance().setGlobalTransactionId(data.globalTransactionId)
        // A zero amount from the server falls back first to the PREAUTH preference, with
        // default_pre_auth_amount as its default, then to the amount kept during fuelling with its
        // decimals removed. If both are empty, preAuthAmount keeps its previous value, null on
        // first use, and setAuthStatus will not navigate. Example: 0.0 with PREAUTH "60" gives
        // "60".
        if (data.preAuthAmount == 0.0) {
            if (!TextUtils.isEmpty(PreferenceUtil.instance().getStringParam("PREAUTH"))) {
                preAuthAmount = PreferenceUtil.instance().getStringParam(
                    "PREAUTH",
                    `$InternalALPlugin`.getStringNoDefaultValue(
                        this,
                        R.string.default_pre_auth_amount
                    )
                )
            } else if (!TextUtils.isEmpty(FirstFuelApplication.getInstance().getmPreAuthAmountDuringFueling()) && FirstFuelApplication.getInstance().getmPreAuthAmountDuringFueling() != null) {
                preAuthAmount = Utility.removeDecimalFromString(
                    FirstFuelApplication.getInstance().getmPreAuthAmountDuringFueling()
                )
            }
        } else {
            // A non-zero amount such as 75.0 becomes the string "75.0", which is then passed
            // through Utility.removeDecimalFromString.
            preAuthAmount =
                Utility.removeDecimalFromString(data.preAuthAmount.toString())
        }
    }

    /**
     * Wraps the base context for Sydalio localization.
     *
     * @param newBase to set sydalio as applicable.
     */
    override fun attachBaseContext(newBase: Context) {
        // The base context is wrapped so that Sydalio can supply localized resources.
        super.attachBaseContext(`$InternalALPlugin`.wrap(newBase))
    }

    // Lets Sydalio process the inflated views.
    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        // The plugin's return value is not used; the view returned is the one the superclass
        // creates.
        `$InternalALPlugin`.onCreateView(name, context, attrs)
        return super.onCreateView(name, context, attrs)
    }

    /**
     * Method to handle the GiroPay specific payment failure.
     * The setup option deletes the added card and prompts the user to set up GiroPay again,
     * the cancel option returns to the dashboard.
     *
     * @param provisionId id of the card to delete.
     */
    fun handleGiroPayPaymentFailure(provisionId: String) {
        // Setup button: with a network, it shows a progress dialog, deletes the card identified by
        // provisionId and, once the delete response arrives, continues to getConsumerDetails. A
        // delete error hides the dialog and goes to the dashboard. Without a network, only an
        // alert is shown and the card is kept.
        val giroPayProvisionFailureSetupButtonListener =
            DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                dialog.dismiss()
                val userId = PreferenceUtil.instance().getStringParam("USER_ID")
                val authToken = PreferenceUtil.instance()
                    .getStringParam("LOGGED_IN_USER_AUTH_TOKEN")
                if (!Utility.isNetworkAvailable(this@MplAuthorizationActivity)) {
                    Utility.showAlertMessage(
                        this@MplAuthorizationActivity,
                        `$InternalALPlugin`.getStringNoDefaultValue(
                            this@MplAuthorizationActivity,
                            R.string.network_error_prompt2
                        )
                    )
                } else {
                    Utility.showProgressDialog(this@MplAuthorizationActivity)
                    authorizationViewModel?.deletePaymentCardDetails(userId, authToken, provisionId)
                    // The progress dialog shown above stays up through getConsumerDetails and is
                    // hidden either there or in callAddProvisionApi.
                    authorizationViewModel?.deleteCardResponse?.observe(this@MplAuthorizationActivity) { response ->
                        getConsumerDetails()
                    }
                    authorizationViewModel?.deleteCardErrorResponse
                        ?.observe(this@MplAuthorizationActivity) { response ->
                            Utility.hideProgressDialog()
                            FirstFuelApplication.getInstance().navigateToDashBoardScreen()
                        }
                }
            }
        // Cancel dismisses the dialog and returns to the dashboard without deleting anything.
        val giroPayProvisionFailureCancelButtonListener =
            DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                dialog.dismiss()
                FirstFuelApplication.getInstance().navigateToDashBoardScreen()
            }
        // Two-button dialog: the setup label and listener come first, then the cancel label and
        // listener.
        DialogUtils.showAlert(
            this@MplAuthorizationActivity, null,
            `$InternalALPlugin`.getStringNoDefaultValue(
                this@MplAuthorizationActivity,
                R.string.giropay_preauth_failure_message
            ),
            `$InternalALPlugin`.getStringNoDefaultValue(
                this@MplAuthorizationActivity,
                R.string.giropay_preauth_setup_button
            ),
            giroPayProvisionFailureSetupButtonListener,
            `$InternalALPlugin`.getStringNoDefaultValue(
                this@MplAuthorizationActivity,
                R.string.giropay_preauth_cancel_button
            ),
            giroPayProvisionFailureCancelButtonListener, R.style.alertDialogThemeCustom
        )
    }

    /**
     * Fetches the consumer details and continues the GiroPay setup based on the membership.
     */
    fun getConsumerDetails() {
        val userId = PreferenceUtil.instance().getStringParam("USER_ID")
        val authToken = PreferenceUtil.instance()
            .getStringParam("LOGGED_IN_USER_AUTH_TOKEN")
        // Without a network, the isAccountDeleted flag is reset to false and an alert is shown,
        // and no consumer request is sent.
        if (!Utility.isNetworkAvailable(this@MplAuthorizationActivity)) {
            PreferenceUtil.instance().saveBooleanParam("isAccountDeleted", false)
            Utility.showAlertMessage(
                this@MplAuthorizationActivity,
                `$InternalALPlugin`.getStringNoDefaultValue(
                    this@MplAuthorizationActivity,
                    R.string.network_error_prompt2
                )
            )
        } else {
            authorizationViewModel?.getConsumerDetails(userId, authToken)
            // A user with a membership continues to the AddProvision call. A user without one gets
            // the fuelling-flow flag set and is sent to the GiroPay setup screen, which replaces
            // this one. A null response, a null body, or responseData that is null or prints as
            // empty does nothing further.
            authorizationViewModel?.accountDetailsResponse?.observe(this) { accountDetails ->
                if (accountDetails != null) {
                    if (accountDetails.body() != null) {
                        val responseData = accountDetails.body().responseData
                        if (responseData != null && "" != responseData.toString()) {
                            if (responseData.membership != null) {
                                responseData.membership.membershipId
                                callAddProvisionApi()
                            } else {
                                Utility.hideProgressDialog()
                                AppFlagHolder.getInstance().setFromFuellingFlow(true)
                                val setupGiroPayPayment =
                                    Intent(this, MplSetupGiroPayPaymentActivity::class.java)
                                startActivity(setupGiroPayPayment)
                                finish()
                            }
                        }
                    }
                }
            }
            // A consumer details error hides the progress dialog, logs a fixed message and returns
            // to the dashboard.
            authorizationViewModel?.accountDetailsErrorResponse?.observe(this) {
                Utility.hideProgressDialog()
                AppLog.printLog(
                    "GiroPay Consumer API Response",
                    AppLog.getClassName(),
                    AppLog.getMethodName(),
                    AppLog.getLineNumber(),
                    "Consumer API Failed"
                )
                FirstFuelApplication.getInstance().navigateToDashBoardScreen()
            }
        }
    }

    /**
     * Calls the AddProvision API and navigates to the GiroPay one step away screen.
     */
    private fun callAddProvisionApi() {
        val userId = PreferenceUtil.instance().getStringParam("USER_ID")
        val authToken = PreferenceUtil.instance()
            .getStringParam("LOGGED_IN_USER_AUTH_TOKEN")
        if (!Utility.isNetworkAvailable(this@MplAuthorizationActivity)) {
            Utility.showAlertMessage(
                this@MplAuthorizationActivity,
                `$InternalALPlugin`.getStringNoDefaultValue(
                    this@MplAuthorizationActivity,
                    R.string.network_error_prompt2
                )
            )
        } else {
            // With a network, the request is sent first and its success and error observers are
            // attached right after. Without one, only an alert is shown.
            authorizationViewModel?.addProvisionApi(this, userId, authToken)
            authorizationViewModel?.giroPayCommonResponse?.observe(this) { response ->
                // Dismiss the loader
                Utility.hideProgressDialog()
                if (response?.body() != null) {
                    // A missing deep link becomes an empty string, which is then used both for the
                    // notification timer and for the intent extra.
                    val deepLink = if (response.body().responseData.giropay.deepLink != null) {
                        response.body().responseData.giropay.deepLink
                    } else {
                        ""
                    }
                    // If setting up or starting the countdown throws, the timer is stopped and
                    // navigation still goes ahead.
                    @Suppress("TooGenericExceptionCaught")
                    try {
                        GiroPayNotificationTimer.getInstance()!!
                            .initCountdownTimer(this, deepLink)
                        GiroPayNotificationTimer.getInstance()!!.startCountDownTimer()
                    } catch (e: Exception) {
                        GiroPayNotificationTimer.getInstance()!!.onCountDownTimerStop()
                    }
                    AppFlagHolder.getInstance().setFromFuellingFlow(true)
                    val preferenceUtil = PreferenceUtil.instance()
                    // The provision ID from the response is saved under giropay_provision_id
                    // before the next screen opens.
                    preferenceUtil.saveStringParam(
                        "giropay_provision_id",
                        response.body().responseData.provisionId
                    )
                    // Navigate user to One Step Away PreAuth Page
                    val oneStepAwayGiroPayPayment =
                        Intent(this, MplOneStepAwayGiroPayPaymentActivity::class.java)
                    oneStepAwayGiroPayPayment.putExtra(
                        "giroPayDeeplink",
                        deepLink
                    )
                    // The next screen receives the deep link and call_required set to false, and
                    // this screen finishes.
                    oneStepAwayGiroPayPayment.putExtra(
                        "call_required", false
                    )
                    startActivity(oneStepAwayGiroPayPayment)
                    finish()
                }
            }
            // Error Scenarios
            authorizationViewModel?.giroPayCommonErrorResponse?.observe(this) { response ->
                Utility.hideProgressDialog()
                // Errors hide the progress dialog and are handed to Utility.handleErrorResponse;
                // this screen stays open.
                Utility.handleErrorResponse(this, response)
            }
        }
    }
}
