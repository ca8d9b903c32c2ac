/*
 * Runs the waiting screen shown after a pump is authorised and before fuel flows. It reads pump,
 * station, pre-auth and transaction details from the launching intent, opens the pump web socket
 * when the stored fuel status is INIT, and starts a pump timeout once the socket first opens.
 * Socket messages and polled transaction status feed the same handlers, which move on to
 * MplNowFuelingActivity or MplPaymentConfirmationActivity, or show a cancel or failure alert. A
 * nested service ticks once a second and broadcasts the remaining seconds, which a receiver turns
 * into animation progress. A network callback polls the transaction status again when connectivity
 * returns after a loss, and user or timeout cancels go through the view model's payment status
 * call.
 */
package com.obrelia.mplframework.fuelcounter.view

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.sydalio.android.`$InternalALPlugin` as InternalALPlugin
import com.obrelia.framework.logger.AppLog
import com.obrelia.mpl.analytics.AnalyticsTracker
import com.obrelia.mpl.common.config.ConfigManager
import com.obrelia.mplframework.FirstFuelApplication
import com.obrelia.mplframework.R
import com.obrelia.mplframework.activity.MplCoreActivity
import com.obrelia.mplframework.activity.MplPaymentConfirmationActivity
import com.obrelia.mplframework.authorization.utils.PaymentAuthorizationFailureUtils
import com.obrelia.mplframework.databinding.ActivityFuelingCounterLytBinding
import com.obrelia.mplframework.enums.FuellingStatus
import com.obrelia.mplframework.fuelcounter.model.PaymentStatusResponse
import com.obrelia.mplframework.fuelcounter.viewmodel.MplFuelCounterViewModel
import com.obrelia.mplframework.listeners.PetroWebSocketListeners
import com.obrelia.mplframework.manager.PetroWebSocketManager
import com.obrelia.mplframework.network.manager.mobileevent.MobileEventsNetworkManager
import com.obrelia.mplframework.nowfuel.view.MplNowFuelingActivity
import com.obrelia.mplframework.utils.AppFlagHolder
import com.obrelia.mplframework.utils.CommonUtils
import com.obrelia.mplframework.utils.DialogUtils
import com.obrelia.mplframework.utils.GsonUtil
import com.obrelia.mplframework.utils.IntentUtility
import com.obrelia.mplframework.utils.PetroWebSocketDataHolder
import com.obrelia.mplframework.utils.PetroWebSocketFailureUtils
import com.obrelia.mplframework.utils.PreferenceUtil
import com.obrelia.mplframework.utils.Utility
import com.google.gson.JsonElement

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Response

/**
 *
 * Activity used to show the Fueling Screen while waiting for the pump, and from here it will navigate to Nowfueling Activity Class.
 */
class MplFuelingCounterActivity : MplCoreActivity(), View.OnClickListener,
    PetroWebSocketListeners {
    /**
     * Cancelled whenever a socket message or a socket failure arrives.
     */
    private var animationTimer: CountDownTimer? = null

    /**
     * Set from the IS_FROM_PAYINSIDE extra; stays false when the extra is absent.
     */
    private var isFromPayInside = false
    private lateinit var binding: ActivityFuelingCounterLytBinding

    /**
     * Global transaction id from the globalTx extra. It is passed to both the payment status call
     * and the transaction status call, and stays null when the extra is missing.
     */
    private var mGlobalTx: String? = null
    /**
     * onClick removes mPayInsideRunnable from this handler and finishes only when pay inside is
     * enabled and both fields are non-null; otherwise the cancel request goes to the server.
     */
    private var mPayInsideHandler: Handler? = null
    /**
     * Set from the guest checkout extra. When true, consumerId and authToken are never assigned,
     * so transactionStatusCheck returns without polling.
     */
    private var mIsFromGCOFlow = false
    /**
     * Pump timeout task posted by initializeTimer and removed by removeCallback.
     */
    private var mRunnable: Runnable? = null
    private var mPayInsideRunnable: Runnable? = null
    /**
     * Assigned by showPaymentPopup during onCreate; onDestroy reads it, so the popup has to be
     * created before the activity can be torn down.
     */
    private lateinit var alertDialog: AlertDialog
    private lateinit var viewModel: MplFuelCounterViewModel
    /**
     * consumerId and authToken are read from preferences in onCreate only outside the guest flow;
     * transactionStatusCheck tests isInitialized before using them.
     */
    private lateinit var consumerId: String
    private lateinit var authToken: String
    /**
     * Bound to the main looper, so the timeout task runs on the UI thread and may touch views.
     */
    private var handler: Handler? = Handler(Looper.getMainLooper())
    /**
     * Set true in onStop. The receiver applies progress to the animation only while this is true
     * and then clears it, so the first broadcast after the screen comes back re-syncs the
     * animation once.
     */
    private var isForeground = false
    private var connectivityManager: ConnectivityManager? = null
    private lateinit var networkCallback: ConnectivityManager.NetworkCallback
    /**
     * Elapsed seconds computed by the broadcast receiver from the remaining seconds.
     */
    private var progressTime = 0f
    /**
     * Guards initializeTimer so a repeated socket open does not start a second service or post a
     * second timeout.
     */
    private var isTimerIntialised = false

    /**
     * Set true by onLost. onAvailable acts only while it is true, so a status poll happens once
     * per recovery and not on the first availability callback after registration.
     */
    private var networkStatus: Boolean = false

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(InternalALPlugin.wrap(newBase))
    }

    /**
     * called to do initial creation of the fueling counter activity
     * @param savedInstanceState a bundle that contains previous states.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFuelingCounterLytBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The view model must exist before initView, which observes its LiveData, and before the
        // pre-auth amount is formatted below.
        viewModel = ViewModelProvider(this)[(MplFuelCounterViewModel::class.java)]
        initView()

        val extras = intent.extras
        if (extras != null) {
            if (extras.containsKey("IS_FROM_PAYINSIDE")) {
                isFromPayInside = "IS_FROM_PAYINSIDE".let {
                    extras.getBoolean(it)
                }
            }
            if (extras.containsKey("PreAuthAmount")) {
                val preAuthStringAmount = extras.getString("PreAuthAmount")
                val preAuthAmount =
                    viewModel.getPreAuthAmountViewAsPerCurrencyType(preAuthStringAmount, this)
                // The amount is formatted here by the view model and handed to
                // setVariablePreAuthText, which formats it again for the non pay-inside text.
                setVariablePreAuthText(preAuthAmount)
            }
            if (extras.containsKey("globalTx")) {
                mGlobalTx = extras.getString("globalTx")
            }
            if (extras.containsKey("PUMP_NUMBER")) {
                binding.animationCountdownTimerLyt.fuelingCounterPumpnoText.text =
                    extras.getString("PUMP_NUMBER")
            }
            if (extras.containsKey("station_name")) {
                binding.headerLyt.headerStationNameText.text = extras.getString("station_name")
            }
            if (extras.containsKey("From Guest Checkout Flow")) {
                mIsFromGCOFlow = extras.getBoolean("From Guest Checkout Flow", false)
            }
        }
        // Outside the guest flow the stored user id and token must be present; the !! throws
        // NullPointerException when either preference is missing.
        if (!mIsFromGCOFlow) {
            consumerId = PreferenceUtil.instance()
                .getStringParam("USER_ID")!!
            authToken = PreferenceUtil.instance()
                .getStringParam("LOGGED_IN_USER_AUTH_TOKEN")!!
        }
        // connectWebSocket does nothing unless FUEL_STATUS is INIT, so reopening this screen in
        // another fueling state does not open a second socket.
        connectWebSocket()

        AnalyticsTracker.get()
            .startFuellingScreen()

        // The stored PUMP_NUMBER preference is applied after the extras, so it replaces any pump
        // number taken from the intent.
        val pumpNumber = PreferenceUtil.instance().getStringParam("PUMP_NUMBER")
        binding.animationCountdownTimerLyt.fuelingCounterPumpnoText.text = pumpNumber

        // Must run in onCreate because onDestroy reads alertDialog.
        showPaymentPopup()

        connectivityManager = getSystemService(
            Context.CONNECTIVITY_SERVICE
        )
                as ConnectivityManager
        // Polls the transaction status after a reconnect so a status change missed while offline
        // is still handled, and dismisses whatever dialog Utility shows for the lost connection.
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                if (networkStatus) {
                    Utility.dismissDialog(this@MplFuelingCounterActivity)
                    networkStatus = false
                    transactionStatusCheck()
                }
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                networkStatus = true
            }
        }

        // A request built with no added settings keeps the builder's default capabilities.
        val networkRequest = NetworkRequest.Builder()
            .build()
        connectivityManager?.registerNetworkCallback(
            networkRequest,
            networkCallback
        )

        // Only successful responses with a body reach transactionStatusResponse; unsuccessful ones
        // are dropped here.
        val statusResponse = viewModel.transactionStatusResponse
        statusResponse.observe(this) { response->
            if (response.isSuccessful && response.body() != null) {
                transactionStatusResponse(response)
            }
        }

    }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        InternalALPlugin.onCreateView(name, context, attrs)
        return super.onCreateView(name, context, attrs)
    }

    /**
     * Converts the service's remaining seconds into elapsed seconds. With a broadcast of 60,
     * progressTime becomes 90 - 60 = 30. A broadcast without the extra reads 90000 as the
     * remaining value.
     */
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.extras != null) {
                val countDownTimer = intent.getLongExtra("countdownTimer", 90000)
                progressTime = 90f - countDownTimer
                if (isForeground) {
                    saveAnimationProgress(progressTime)
                    isForeground = false
                }
            }
        }
    }
    /**
     * Counts down pumpTimeOut seconds in one-second ticks and broadcasts the remaining whole
     * seconds under COUNTDOWN_BR. With pumpTimeOut 90 the timer runs 90000 ms, and a tick at 59400
     * ms left sends 59 because the division truncates.
     */
    class CountDownTimerService : Service() {

        var countDownTimer: CountDownTimer? = null
        /**
         * One intent is reused for every broadcast; each tick overwrites its countdownTimer extra.
         */
        var intent = Intent(COUNTDOWN_BR)
        /**
         * Returning null means the service cannot be bound; the activity starts it with
         * startService and ends it with stopService.
         */
        override fun onBind(intent: Intent): IBinder? {
            return null
        }

        override fun onCreate() {
            super.onCreate()
            // pumpTimeOut is read once when the service is created, so a later change does not
            // affect a running countdown.
            val countDownTime = PetroWebSocketDataHolder.instance().pumpTimeOut * 1000L
            countDownTimer = object : CountDownTimer(countDownTime, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    val countDownTimer = millisUntilFinished / 1000
                    intent.putExtra("countdownTimer", countDownTimer)
                    sendBroadcast(intent)
                }

                // Nothing is broadcast at the end, so the last value the receiver sees is from the
                // final tick.
                override fun onFinish() {}
            }
            (countDownTimer as CountDownTimer).start()
        }

        override fun onDestroy() {
            // countDownTimer is assigned in onCreate, which runs before onDestroy, so the !!
            // holds.
            countDownTimer!!.cancel()
            super.onDestroy()
        }

        companion object {
            /**
             * The same action string builds the broadcast intent and the IntentFilter registered
             * in onResume.
             */
            const val COUNTDOWN_BR = "com.obrelia.mplframework"
        }
    }
    /**
     * Compares FUEL_STATUS with INIT ignoring case. The connection is set up on a new thread; each
     * call stores a new PetroWebSocketManager in the shared holder, makes this activity its
     * listener, and connects with the stored user id and token, using empty strings when either is
     * missing. transactionStatusResponse calls this again on an authorised status, which replaces
     * the holder's manager.
     */
    private fun connectWebSocket() {
        if (PreferenceUtil.instance().getStringParam("FUEL_STATUS").equals(
                FuellingStatus.INIT.toString(),
                true
            )
        ) {
            Thread {
                PetroWebSocketDataHolder.instance().webSocketManager =
                    PetroWebSocketManager()
                PetroWebSocketDataHolder.instance().webSocketManager
                    ?.setActivityListener(this)
                val userId =
                    PreferenceUtil.instance()
                        .getStringParam("USER_ID")
                        ?: ""

                val logInAuthToken =
                    PreferenceUtil.instance()
                        .getStringParam("LOGGED_IN_USER_AUTH_TOKEN")
                        ?: ""
                PetroWebSocketDataHolder.instance().webSocketManager
                    ?.connectSocket(userId, logInAuthToken, this, mIsFromGCOFlow)
            }.start()

        }
    }

    private fun initView() {
        Utility.darkenStatusBar(this, R.color.notification_status_bar)
        val tvParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        tvParams.setMargins(200, 22, 0, 0)

        // The left header text acts as the cancel button; its taps go to onClick.
        binding.headerLyt.headerLeftTxt.visibility = View.VISIBLE
        binding.headerLyt.headerLeftTxt.text = InternalALPlugin.getStringNoDefaultValue(
            resources,
            R.string.global_cancel_btn_txt
        )

        binding.headerLyt.headerLeftTxt.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.cancel_text_button_blue
            )
        )

        binding.headerLyt.headerLeftTxt.setOnClickListener(this)

        // INVISIBLE keeps the price text's layout space, unlike the GONE used for the nozzle
        // layout below.
        if (Utility.isProductTypeNorway) {
            binding.fuelingCounterFuelingpriceText.visibility = View.INVISIBLE
        } else {
            binding.fuelingCounterFuelingpriceText.visibility = View.VISIBLE
        }

        if (Utility.isProductTypeBene) {
            binding.liftPumpNozzleLayout.visibility = View.GONE
        } else {
            binding.liftPumpNozzleLayout.visibility = View.VISIBLE
            binding.liftNozzleTitleText.text = InternalALPlugin.getStringNoDefaultValue(
                resources,
                R.string.lift_nozzle_title
            )
        }

        // Any API connection failure reported by the view model hides the progress dialog, logs
        // the error and sends the user to the dashboard.
        viewModel.apiConnectionFailureLiveData.observe(this) { error ->
            Utility.hideProgressDialog()
            AppLog.printLog(
                "API Failure",
                AppLog.getClassName(),
                AppLog.getMethodName(),
                AppLog.getLineNumber(),
                error
            )

            FirstFuelApplication.getInstance().navigateToDashBoardScreen()
        }
    }

    /**
     * With pay inside enabled a fixed subtitle is shown and the amount is ignored; otherwise the
     * amount is put into the proceed_pump_text format string.
     */
    private fun setVariablePreAuthText(preAuthAmount: String?) {
        if (AppFlagHolder.getInstance().isPayInsideEnabled
        ) {
            InternalALPlugin.setText(
                binding.fuelingCounterFuellinginstructionText,
                R.string.start_fuel_subtitle4
            )
        } else {
            val tempText = String.format(
                InternalALPlugin.getStringNoDefaultValue(this, R.string.proceed_pump_text),
                viewModel.getPreAuthAmountViewAsPerCurrencyType(preAuthAmount, this)
            )
            binding.fuelingCounterFuellinginstructionText.text = tempText
        }
    }

    /**
     * Starts the countdown service that drives the animation and posts the timeout task on the
     * main handler. onWebSocketOpen passes (pumpTimeOut + 1) * 1000, so with pumpTimeOut 90 the
     * task fires at 91000 ms, about one second after the service's count runs out.
     */
    private fun initializeTimer(pumpTimerInMilliSeconds: Int) {

        val intent = Intent(this, CountDownTimerService::class.java)
        startService(intent)
        isTimerIntialised = true
        // once the pump timeout elapses, hide cancel and check the transaction status
        mRunnable = Runnable {
            binding.headerLyt.headerLeftTxt.visibility = View.INVISIBLE
            // transactionStatusResponse reads this flag to auto-cancel an authorised transaction
            // instead of reconnecting.
            PetroWebSocketDataHolder.instance().setPumpTimeout(true)
            // With AUTHORIZE_GCO_WEBSOCKET set the timeout only hides cancel and sets the flag,
            // with no status poll.
            if (!PreferenceUtil.instance().getBooleanParam("AUTHORIZE_GCO_WEBSOCKET")) {
                transactionStatusCheck()
            }
        }
        handler!!.postDelayed(mRunnable!!, pumpTimerInMilliSeconds.toLong())
    }

    /**
     * Only the left header text is handled; any other view id is ignored.
     */
    override fun onClick(v: View) {
        val i = v.id
        if (i == R.id.header_left_txt) {
            AnalyticsTracker.get().cancelStartFuelingNow()
            if (Utility.isProductTypeBene)
                MobileEventsNetworkManager.get().trackEvents("Transaction cancelled",this,CommonUtils.getEventList())
            Utility.applyBtnAnimation(this, binding.headerLyt.headerLeftTxt)
            // Disabled right away so a second tap cannot send a second cancel request or add a
            // second observer.
            binding.headerLyt.headerLeftTxt.isEnabled = false
            if (AppFlagHolder.getInstance().isPayInsideEnabled && mPayInsideHandler != null
                && mPayInsideRunnable != null
            ) {
                mPayInsideHandler!!.removeCallbacks(mPayInsideRunnable!!)
                finish()
            } else {
                val userId = PreferenceUtil.instance().getStringParam("USER_ID")
                val authToken = PreferenceUtil.instance()
                    .getStringParam("LOGGED_IN_USER_AUTH_TOKEN")
                // Sends a USER_CANCEL payment status request; the !! throws when the stored user
                // id or token is missing.
                paymentStatusCheck(userId!!, authToken!!, mGlobalTx,"USER_CANCEL")
                // An empty message makes the cancel alert fall back to the message in the response
                // body.
                paymentStatusResponse("")
                // Error bodies are parsed into PaymentStatusResponse and routed to
                // handleFailureScenarios; a body that Gson yields as null makes the !! throw.
                viewModel.paymentStatusErrorResponse.observe(this) { response ->
                    if (response.errorBody() != null) {
                        val paymentStatus = GsonUtil.fromJson(
                            response.errorBody()!!
                                .string(), PaymentStatusResponse::class.java
                        )
                        handleFailureScenarios(paymentStatus!!)
                    }
                }
            }
            // Removing the timeout task stops a later auto-cancel from following the user's own
            // cancel.
            removeCallback()
        }
    }

    /**
     * Acts only on a Failure status. With the exact text Failure, code 505 clears sTAC_ID, records
     * the error and shows an alert whose OK reopens pump selection and finishes; code 502 clears
     * sTAC_ID and hands off to PaymentAuthorizationFailureUtils; other codes do nothing. The
     * second branch runs only when the status matches Failure ignoring case but not exactly, for
     * example FAILURE with 505.
     */
    private fun handleFailureScenarios(response: PaymentStatusResponse) {
        if ("Failure" == response.status) {
            val statusCode = response.statusCode
            if (statusCode == "505") {
                AppFlagHolder.getInstance().sTAC_ID = null
                AnalyticsTracker.get()
                    .uCOMAuthErrorEvent(response.uComstatusCode, response.message, response.statusCode)
                CommonUtils.uCOMAuthErrorEvent(this, response.uComstatusCode, response.message, response.statusCode)
                val onClickListener = DialogInterface.OnClickListener { dialog, _ ->
                    dialog.cancel()
                    startActivity(
                        IntentUtility.getPumpSelectionScreenIntent(
                            this,
                            PreferenceUtil.instance().getStringParam("PUMP_NUMBER", ""),
                            FirstFuelApplication.getPumpInfo().locationId,
                            PreferenceUtil.instance().getBooleanParam("IS_FROM_QR_CODE_SCREEN"),
                            true,
                            GsonUtil.toJson(PetroWebSocketDataHolder.instance().loyaltyResponseData),
                            GsonUtil.toJson(FirstFuelApplication.getPumpInfo()),
                            mIsFromGCOFlow,
                            MplFuelingCounterActivity::class.java.simpleName,
                            false
                        )
                    )
                    finish()
                }
                DialogUtils.showAlert(
                    this,
                    null,
                    response.message,
                    InternalALPlugin.getStringNoDefaultValue(
                        this,
                        R.string.global_ok_btn_txt
                    ),
                    onClickListener,
                    null,
                    null,
                    R.style.alertDialogThemeCustom
                )
            } else if (statusCode == "502") {
                AppFlagHolder.getInstance().sTAC_ID = null
                AnalyticsTracker.get().errGenericFail()
                PaymentAuthorizationFailureUtils.onFailureResponse(this,response.uComstatusCode,response.statusCode, response.message,response.status)
            }
        } else if ("Failure".equals(response.status, ignoreCase = true)
            && "505".equals(response.statusCode, ignoreCase = true)
        ) {
            AppFlagHolder.getInstance().sTAC_ID = null

            AnalyticsTracker.get().uCOMAuthErrorEvent(response.uComstatusCode, response.message, response.statusCode)
            CommonUtils.uCOMAuthErrorEvent(this, response.uComstatusCode, response.message, response.statusCode)
            // Exceptions raised while building or showing this dialog are logged instead of
            // propagated.
            try {
                val onClickListener = DialogInterface.OnClickListener { _, _ ->
                    startActivity(
                        IntentUtility.getPumpSelectionScreenIntent(
                            this,
                            PreferenceUtil.instance().getStringParam("PUMP_NUMBER", ""),
                            FirstFuelApplication.getPumpInfo().locationId,
                            PreferenceUtil.instance().getBooleanParam("IS_FROM_QR_CODE_SCREEN"),
                            true,
                            GsonUtil.toJson(PetroWebSocketDataHolder.instance().loyaltyResponseData),
                            GsonUtil.toJson(FirstFuelApplication.getPumpInfo()),
                            mIsFromGCOFlow,
                            MplFuelingCounterActivity::class.java.simpleName,
                            false
                        )
                    )
                    finish()
                }
                DialogUtils.showAlert(
                    this,
                    null,
                    response.message,
                    InternalALPlugin.getStringNoDefaultValue(
                        this,
                        R.string.global_ok_btn_txt
                    ),
                    onClickListener,
                    null,
                    null,
                    R.style.alertDialogThemeCustom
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
    }

    /**
     * Thin wrapper; the outcome arrives through the view model's paymentStatusResponse and
     * paymentStatusErrorResponse LiveData observed elsewhere.
     */
    private fun paymentStatusCheck(
        userId: String,
        authToken: String,
        mGlobalTx: String?,
        conreason: String
    ) {
            viewModel.paymentStatusCall(userId, authToken, mGlobalTx,conreason)
    }

    // Socket status values handled here: STARTED_FUELING -> Now Fueling Activity,
    // TRANSACTION_COMPLETE_SUCCESS -> PaymentConfirmation Activity,
    // TRANSACTION_CANCELED -> cancellation handling
    override fun onWebSocketMessageReceived(successResponse: JSONObject?, responseJson: JSONObject?) {
        // Any message cancels the animation timer and stores -1f as the saved progress before the
        // status is inspected, so unrecognised statuses reset it too.
        animationTimer?.cancel()
        PreferenceUtil.instance().saveFloatParam("START_FUELLING_ANIMATION_PROGRESS", -1f)
        // getString throws JSONException when responseJson lacks a status key. Upper-casing with
        // Locale.ROOT lets lower-case statuses match the branches below.
        val status = responseJson?.getString("status")?.uppercase(Locale.ROOT)

        if (status != null && responseJson != null) {
            when (status) {
                "STARTED_FUELING" -> {
                    startedFueling(responseJson)
                }
                "TRANSACTION_COMPLETE_SUCCESS" -> {
                    transactionComplete(responseJson)
                }
                "TRANSACTION_CANCELED" -> {
                    // Marks the transaction complete and stores the cancelled status so a later
                    // connectWebSocket call, which needs INIT, does not reopen the socket.
                    PetroWebSocketDataHolder.instance().setTxComplete(true)
                    FirstFuelApplication.getInstance().mPreAuthAmountDuringFueling = null

                    PreferenceUtil.instance().saveStringParam(
                        "FUEL_STATUS",
                        responseJson.getString("status").uppercase(Locale.ROOT)
                    )
                    AnalyticsTracker.get().uCOMErrorEvent(successResponse)
                    CommonUtils.uCOMErrorEvent(this, successResponse)
                    onTransactionFailure(successResponse)
                    PetroWebSocketDataHolder.instance().webSocketManager?.closeWebSocket(true)
                    PetroWebSocketDataHolder.instance().setSocketStatusResponse(null)
                    PetroWebSocketDataHolder.instance()
                        .setSocketTransactionCompleteResponse(null)
                    onPauseTimer()
                }
                else -> {
                }
            }
        }
    }

    /**
     * The complete flag and sTAC_ID are cleared before handleTxnCompletion. The complete response
     * is stored afterwards, so it survives the status-response reset that handleTxnCompletion
     * performs at its end.
     */
    private fun transactionComplete(responseJson: JSONObject) {
        PetroWebSocketDataHolder.instance().setTxComplete(true)
        AppFlagHolder.getInstance().sTAC_ID = null
        handleTxnCompletion(responseJson)
        PetroWebSocketDataHolder.instance().setSocketTransactionCompleteResponse(responseJson)
    }

    /**
     * The status is stored before the hand-off. Any exception from handleFuelingInProgress, such
     * as a missing globalTransactionId, is logged and the screen stays open.
     */
    private fun startedFueling(responseJsonObj: JSONObject) {
        PreferenceUtil.instance().saveStringParam(
            "FUEL_STATUS",
            responseJsonObj.getString("status").uppercase(Locale.ROOT)
        )
        try {
            handleFuelingInProgress(responseJsonObj)
        } catch (e: Exception) {
            AppLog.printLog(
                "Websocket Success",
                AppLog.getClassName(),
                AppLog.getMethodName(),
                AppLog.getLineNumber(),
                "KEY_STARTED_FUELING" + e.localizedMessage
            )
        }
    }

    /**
     * Hands off to MplNowFuelingActivity with the transaction id, station name and guest flag,
     * then finishes this screen. The station name is empty when no pump info is held.
     */
    private fun handleFuelingInProgress(responseJsonObj: JSONObject) {
        val globalTransactionId = responseJsonObj.getString("globalTransactionId")
        val stationName = if (FirstFuelApplication.getPumpInfo() != null) FirstFuelApplication.getPumpInfo().siteName else ""
        val nowFuelingIntent = Intent(this, MplNowFuelingActivity::class.java)
        nowFuelingIntent.putExtra("globalTransactionId", globalTransactionId)
        nowFuelingIntent.putExtra("station_name", stationName)
        nowFuelingIntent.putExtra("From Guest Checkout Flow", mIsFromGCOFlow)
        nowFuelingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(nowFuelingIntent)
        overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main)
        finish()
    }

    /**
     * Clears the shared socket responses and pre-auth amount and closes the socket. A response
     * carrying a message is shown in a transaction-cancelled alert; without one a generic gateway
     * timeout error is shown through PetroWebSocketFailureUtils.
     */
    private fun onTransactionFailure(successResponse: JSONObject?) {
        PetroWebSocketDataHolder.instance().setSocketStatusResponse(null)
        PetroWebSocketDataHolder.instance().setSocketTransactionCompleteResponse(null)
        FirstFuelApplication.getInstance().mPreAuthAmountDuringFueling = null
        PetroWebSocketDataHolder.instance().webSocketManager?.closeWebSocket(true)
        if (successResponse != null && successResponse.has("message")) {
            Utility.showAlertMessage(
                this,
                successResponse.getString("message"),
                InternalALPlugin.getStringNoDefaultValue(
                    this,
                    R.string.transaction_cancelled_title
                )
            )
            onPauseTimer()
        } else {
            val stringNoDefaultValue = InternalALPlugin.getStringNoDefaultValue(
                this,
                R.string.gateway_timeout_common_msg
            )
            PetroWebSocketFailureUtils.showErrorMessage(
                this,
                stringNoDefaultValue,
                "100",
                ""
            )
        }
    }

    /**
     * Resets saved progress and removes the pending timeout; no alert is shown from here.
     */
    override fun onWebSocketConnectionError() {
        PreferenceUtil.instance().saveFloatParam("START_FUELLING_ANIMATION_PROGRESS", -1f)
        removeCallback()
    }

    /**
     * Marks the transaction complete and closes the socket before handleFailure decides which
     * alert to show.
     */
    override fun onWebSocketFailure(failureJson: JSONObject?) {
        animationTimer?.cancel()
        PetroWebSocketDataHolder.instance().setTxComplete(true)
        PreferenceUtil.instance().saveFloatParam("START_FUELLING_ANIMATION_PROGRESS", -1f)
        PetroWebSocketDataHolder.instance().webSocketManager?.closeWebSocket(true)
        handleFailure(failureJson)
    }

    /**
     * The timeout task is removed first so it cannot poll or auto-cancel while completion is
     * handled. A receipt with totalTransactionAmount leads either to the zero-amount dialog or to
     * MplPaymentConfirmationActivity; a message without a receipt shows the generic gateway
     * timeout error.
     */
    private fun handleTxnCompletion(successJSONObject: JSONObject) {
        onPauseTimer()
        PreferenceUtil.instance().saveStringParam(
            "FUEL_STATUS",
            successJSONObject.getString("status").uppercase(Locale.ROOT)
        )
        if (successJSONObject.has("receipt")) {
            val receiptJSONObject = successJSONObject.getJSONObject("receipt")
            if (receiptJSONObject.has("totalTransactionAmount")) {
                PetroWebSocketDataHolder.instance().setSocketStatusResponse(null)
                // zeroAmountTransaction is optional and defaults to false when the receipt lacks
                // it.
                var isZeroAmountTransaction = false
                if (receiptJSONObject.has("zeroAmountTransaction")) {
                    isZeroAmountTransaction =
                        receiptJSONObject.getBoolean("zeroAmountTransaction")
                }
                if (receiptJSONObject.has("totalTransactionAmount")) {
                    if (isZeroAmountTransaction) {
                        PetroWebSocketDataHolder.instance().webSocketManager?.closeWebSocket(true)
                        // The dialog is built inside runOnUiThread so it is created on the main
                        // thread whatever thread delivered the message.
                        runOnUiThread {
                            val message = InternalALPlugin.getStringNoDefaultValue(
                                this,
                                R.string.transaction_time_out_msg1
                            )
                            val title = InternalALPlugin.getStringNoDefaultValue(
                                this,
                                R.string.transaction_time_out_msg1_title
                            )
                            showTimeOutErrorMessageWithZeroAmount(
                                message,
                                title,
                                receiptJSONObject,
                                successJSONObject
                            )
                        }
                    } else {
                        // The socket is closed here only when isReceiptAvailableReceived is set;
                        // otherwise it stays open through the hand-off.
                        if (PetroWebSocketDataHolder.instance().isReceiptAvailableReceived) {
                            PetroWebSocketDataHolder.instance().webSocketManager
                                ?.closeWebSocket(false)
                        }

                        val paymentConfirmationIntent = Intent(
                            this,
                            MplPaymentConfirmationActivity::class.java
                        )
                        paymentConfirmationIntent.putExtra("receipt", receiptJSONObject.toString())
                        FirstFuelApplication.getInstance().isVatReceiptAvailable = true
                        if (successJSONObject.has("globalTransactionId")) {
                            paymentConfirmationIntent.putExtra(
                                "globalTransactionId",
                                successJSONObject.getString("globalTransactionId")
                            )
                        }

                        // The guest flag on the confirmation intent comes from the
                        // AUTHORIZE_GCO_WEBSOCKET preference, not from mIsFromGCOFlow.
                        if (PreferenceUtil.instance()
                                .getBooleanParam("AUTHORIZE_GCO_WEBSOCKET")
                        ) {
                            paymentConfirmationIntent.putExtra("From Guest Checkout Flow", true)
                        }
                        paymentConfirmationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(paymentConfirmationIntent)
                        overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main)
                        finish()
                    }
                }
            }
            // Checked independently of the branch above. A fuelTotalAmount that parses to zero or
            // less closes the socket with false; one that cannot be parsed is logged after the
            // same close. The !! throws when the conversion yields null.
            if (receiptJSONObject.has("fuelTotalAmount")) {
                val fuelTotalAmt = Utility.convertCommaToDot(
                    receiptJSONObject.optString(
                        "fuelTotalAmount", "0"
                    )
                )
                try {
                    if (fuelTotalAmt!!.toDouble() <= 0) {
                        if (PetroWebSocketDataHolder.instance()
                                .webSocketManager != null
                        ) {
                            PetroWebSocketDataHolder.instance().webSocketManager
                                ?.closeWebSocket(false)
                        }
                    }
                } catch (e: NumberFormatException) {
                    PetroWebSocketDataHolder.instance().webSocketManager?.closeWebSocket(false)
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
            val errorMessage = InternalALPlugin.getStringNoDefaultValue(
                this,
                R.string.gateway_timeout_common_msg
            )
            PetroWebSocketFailureUtils.showErrorMessage(
                this,
                errorMessage,
                "100",
                ""
            )
        }
        // Cleared on every path, including after the receipt and error branches above.
        PetroWebSocketDataHolder.instance().setSocketStatusResponse(null)
    }

    /**
     * Shows a titled alert whose OK button runs handleZeroTransaction with the receipt and the
     * full response.
     */
    private fun showTimeOutErrorMessageWithZeroAmount(
        message: String?,
        title: String?,
        receiptJSONObject: JSONObject,
        responseJSONObj: JSONObject
    ) {
        // Define the listener for the positive button
        val goToPumpProceedListener = DialogInterface.OnClickListener { _, _ ->
            handleZeroTransaction(receiptJSONObject, responseJSONObj)
        }

        // Show the alert dialog with the OK button
        DialogUtils.showAlert(
            this,
            title,
            message,
            InternalALPlugin.getStringNoDefaultValue(this, R.string.global_ok_btn_txt),
            goToPumpProceedListener,
            null,
            null,
            R.style.alertDialogThemeCustom
        )

    }

    /**
     * With AUTHORIZE_GCO_WEBSOCKET set the screen just finishes. Otherwise it opens
     * MplPaymentConfirmationActivity with the receipt. Unlike the non-zero path, this intent
     * carries no guest extra and isVatReceiptAvailable is not set.
     */
    private fun handleZeroTransaction(receiptJSONObject: JSONObject, responseJSONObj: JSONObject) {
        AppLog.printLog(
            "FirstFuelApplication",
            AppLog.getClassName(),
            AppLog.getMethodName(),
            AppLog.getLineNumber(),
            "is GCO flow " + PreferenceUtil.instance().getBooleanParam("AUTHORIZE_GCO_WEBSOCKET")
        )
      if (PreferenceUtil.instance().getBooleanParam("AUTHORIZE_GCO_WEBSOCKET")) {
            finish()
            return
        }
        val paymentConfirmationIntent = Intent(
            this,
            MplPaymentConfirmationActivity::class.java
        )

        paymentConfirmationIntent.putExtra(
            "receipt",
            receiptJSONObject.toString()
        )

        // A JSONException while reading the id is logged and the confirmation still opens without
        // it.
        if (responseJSONObj.has("globalTransactionId")) {
            try {
                paymentConfirmationIntent.putExtra(
                    "globalTransactionId",
                    responseJSONObj.getString(
                        "globalTransactionId"
                    )
                )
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

        paymentConfirmationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(paymentConfirmationIntent)
        overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main)
        finish()
    }

     override fun onBackPressed() {
        // back navigation is disabled on this screen
    }

    /**
     * A null failure payload is ignored. Otherwise FUEL_STATUS goes back to INIT so a later
     * connectWebSocket call can connect again. statusCode is read only when the status matches,
     * because && short-circuits; a missing status, statusCode or message key makes getString
     * throw.
     */
    private fun handleFailure(successJSONObject: JSONObject?) {
        if (successJSONObject != null) {
            PreferenceUtil.instance()
                .saveStringParam("FUEL_STATUS", FuellingStatus.INIT.toString())
            if ("Failure".equals(successJSONObject.getString("status"), ignoreCase = true)
                && "505".equals(
                    successJSONObject.getString("statusCode"),
                    ignoreCase = true
                )
            ) {
                AppFlagHolder.getInstance().sTAC_ID = null
                AnalyticsTracker.get().uCOMErrorEvent(successJSONObject)
                CommonUtils.uCOMErrorEvent(this, successJSONObject)
                // OK closes the socket with true and finishes this screen.
                val onClickListener = DialogInterface.OnClickListener { _, _ ->
                    PetroWebSocketDataHolder.instance().webSocketManager?.closeWebSocket(true)
                    finish()
                }
                DialogUtils.showAlert(
                    this,
                    null,
                    successJSONObject.getString("message"),
                    InternalALPlugin.getStringNoDefaultValue(
                        this,
                        R.string.global_ok_btn_txt
                    ),
                    onClickListener,
                    null,
                    null,
                    R.style.alertDialogThemeCustom
                )
            } else {
                AppFlagHolder.getInstance().sTAC_ID = null
                // Every failure other than 505 clears sTAC_ID and goes to
                // PetroWebSocketFailureUtils.
                PetroWebSocketFailureUtils.onFailureResponse(this, successJSONObject)
            }
        }
    }

    /**
     * Shows the top-aligned reminder dialog from dialog_now_fueling, with details text chosen by
     * isSessionExpired. OK dismisses it, and it also dismisses itself after driveOffInterval
     * seconds; an interval of 10 gives 10 * 1000 = 10000 ms.
     */
    private fun showPaymentPopup() {
        val inflater = LayoutInflater.from(this)
        val popupView = inflater.inflate(R.layout.dialog_now_fueling, null)
        alertDialog = DialogUtils.showAlert(
            this,
            popupView,
            null,
            null,
            null,
            null,
            null,
            null,
            true,
            R.style.alertDialogThemeCustom,
            true
        )
        val layoutParams = alertDialog.window?.attributes
        if (layoutParams != null) {
            layoutParams.gravity = Gravity.TOP
        }
        // The attributes are assigned back to the window so the TOP gravity takes effect.
        alertDialog.window?.attributes = layoutParams
        val detailsTxt = alertDialog.findViewById<TextView>(R.id.details_txt)
        val topTxt = alertDialog.findViewById<TextView>(R.id.top_txt)
        topTxt?.text =
            InternalALPlugin.getStringNoDefaultValue(this, R.string.check_you_paid_before_txt)

        if (FirstFuelApplication.getInstance().isSessionExpired) {
            detailsTxt?.text = InternalALPlugin.getStringNoDefaultValue(
                this,
                R.string.details_fueling_gco_dialog_txt
            )
        } else {
            detailsTxt?.text =
                InternalALPlugin.getStringNoDefaultValue(this, R.string.details_fueling_dialog_txt)

        }
        val okBtn = alertDialog.findViewById<View>(R.id.okay_btn)
        okBtn?.setOnClickListener { alertDialog.dismiss() }
        alertDialog.show()

        val interval = ConfigManager.getInteger("framework", "driveOffInterval").toInt()
        // The no-argument Handler uses the current thread's looper, which is the main looper
        // because this runs from onCreate.
        val handler = Handler()
        handler.postDelayed({ alertDialog.dismiss() }, (interval*1000).toLong())
    }

    /**
     * The result is not returned here; it arrives through the transactionStatusResponse LiveData
     * observed in onCreate. In the guest flow the lateinit fields are never set, so this returns
     * without a request.
     */
    private fun transactionStatusCheck() {
        if (!::consumerId.isInitialized || !::authToken.isInitialized) {
            return
        }
        viewModel.transactionStatusCall(consumerId, authToken,mGlobalTx)
    }

    // Routes the polled transaction status; an authorised transaction past the pump timeout is auto-cancelled
    private fun transactionStatusResponse(response: Response<JsonElement>) {
        // The Gson JsonElement body is turned back into text and re-parsed with org.json; a
        // missing responseData or status key throws JSONException.
        val responseJson = JSONObject(response.body().toString())
        val responseData = responseJson.getJSONObject("responseData")
        when (responseData.getString("status")) {
            "AUTHORISED", "AUTHORIZED" -> {
                if (PetroWebSocketDataHolder.instance().isPumpTimeout) {
                    paymentStatusCheck(consumerId, authToken, mGlobalTx, "AUTO_CANCEL")
                    paymentStatusResponse(responseData.getString("message"))
                } else {
                    connectWebSocket()
                }
            }
            "STARTED_FUELING" -> {
                // The inner responseData object is passed, so its own status and
                // globalTransactionId keys are the ones read.
                startedFueling(responseData)
            }
            "TRANSACTION_COMPLETE_SUCCESS" -> {
                transactionComplete(responseData)
            }
            "TRANSACTION_CANCELED" -> {
                PreferenceUtil.instance()
                    .saveStringParam("FUEL_STATUS", FuellingStatus.INIT.toString())
                FirstFuelApplication.getInstance().mPreAuthAmountDuringFueling = null
                PetroWebSocketDataHolder.instance().webSocketManager?.closeWebSocket(true)
                val title =
                    InternalALPlugin.getStringNoDefaultValue(this, R.string.transaction_cancelled_title)
                displayCancelAlert(title, responseJson.getString("message"))
                PetroWebSocketDataHolder.instance().setSocketStatusResponse(null)
                PetroWebSocketDataHolder.instance()
                    .setSocketTransactionCompleteResponse(null)
                onPauseTimer()
            }
        }
    }

    /**
     * Adds a new observer on each call. Only successful responses reset FUEL_STATUS to INIT, clear
     * the pre-auth amount and close the socket; the alert uses the passed message, or the response
     * body's message when the passed one is empty. Error responses are routed by the onClick
     * observer instead.
     */
    private fun paymentStatusResponse(cancelMessage: String) {
        viewModel.paymentStatusResponse.observe(this) { response ->
            if (response.isSuccessful) {
                PreferenceUtil.instance()
                    .saveStringParam("FUEL_STATUS", FuellingStatus.INIT.toString())
                FirstFuelApplication.getInstance().mPreAuthAmountDuringFueling = null
                PetroWebSocketDataHolder.instance().webSocketManager?.closeWebSocket(true)
                val title =
                    InternalALPlugin.getStringNoDefaultValue(this, R.string.transaction_cancelled_title)
                var cancelMessage: String? = cancelMessage
                if (cancelMessage.isNullOrEmpty()) {
                    val statusResponse = response.body()
                    cancelMessage = statusResponse?.message
                }

                displayCancelAlert(title, cancelMessage)
                PetroWebSocketDataHolder.instance().setSocketStatusResponse(null)
                PetroWebSocketDataHolder.instance()
                    .setSocketTransactionCompleteResponse(null)
                onPauseTimer()
            }
        }
    }

    /**
     * Removes the pending timeout task only; the countdown service keeps ticking until onDestroy
     * stops it.
     */
    fun onPauseTimer() {
        removeCallback()
    }

    /**
     * Calling this when nothing is pending has no effect.
     */
    fun removeCallback() {
        if (handler != null && mRunnable != null) {
            handler?.removeCallbacks(mRunnable!!)
        }
    }

    // Utility to display alert for Transaction cancel status
    private fun displayCancelAlert(title: String?, message1: String?) {
        // OK finishes this screen.
        val onClickListener = DialogInterface.OnClickListener { _, _ -> finish() }
        DialogUtils.showAlert(
            this,
            title,
            message1,
            InternalALPlugin.getStringNoDefaultValue(
                this,
                R.string.global_ok_btn_txt
            ),
            onClickListener,
            null,
            null,
            R.style.alertDialogThemeCustom
        )
    }

    override fun onResume() {
        super.onResume()
        // The station name from the held pump info replaces the one taken from the intent in
        // onCreate.
        if (FirstFuelApplication.getPumpInfo() != null) {
            binding.headerLyt.headerStationNameText.text =
                FirstFuelApplication.getPumpInfo().siteName
        }
        // Registered on each resume and unregistered in onPause, so countdown broadcasts are
        // handled only while the screen is resumed.
        registerReceiver(
            broadcastReceiver,
            IntentFilter(CountDownTimerService.COUNTDOWN_BR),
            Context.RECEIVER_EXPORTED
        )
    }

    override fun onStop() {
        // Set before the receiver is unregistered so the first broadcast after the next onResume
        // re-syncs the animation.
        isForeground = true
        try {
            //to prevent exception (IllegalArgumentException: Receiver not registered)
            unregisterReceiver(broadcastReceiver)
        } catch (e: Exception) {
            // Receiver was probably already unregistered
        }
        super.onStop()
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(broadcastReceiver)
    }

    override fun onDestroy() {
        // Removes the timeout task, dismisses the popup so its window is not left attached to a
        // destroyed activity, stops the countdown service and unregisters the network callback.
        removeCallback()
        if (alertDialog.isShowing) {
            alertDialog.dismiss()
        }

        val intent = Intent(this, CountDownTimerService::class.java)
        stopService(intent)
        connectivityManager?.unregisterNetworkCallback(
            networkCallback
        )
        super.onDestroy()
    }

    /**
     * Only the first open starts the timer. The timeout is one second longer than pumpTimeOut;
     * with pumpTimeOut 120 the task is posted for 121000 ms.
     */
    override fun onWebSocketOpen() {
        if (!isTimerIntialised) {
            initializeTimer((PetroWebSocketDataHolder.instance().pumpTimeOut + 1) * 1000)
        }
    }

    /**
     * Turns elapsed seconds into a fraction of the animation's length. With a duration of 90000
     * ms, progressTimeInSec is 90, and 30 elapsed seconds give 30 / 90 ≈ 0.333. Whole-second
     * truncation means a duration under 1000 ms gives a divisor of 0 and a non-finite result.
     */
    private fun saveAnimationProgress(progress: Float) {
        val progressTimeInSec = (binding.animationCountdownTimerLyt.animationViewTimer.duration / 1000)
        val progress1 = progress / progressTimeInSec
        binding.animationCountdownTimerLyt.animationViewTimer.progress = progress1
    }
}
