/*
 * Drives the screen shown while a pump dispenses fuel: it plays a looping animation, waits for a
 * websocket message that the transaction is complete, and then opens the payment confirmation
 * screen. onCreate starts an authorization countdown. When the countdown runs out, the socket is
 * closed. Outside pay-inside mode the screen then polls a status API through the view model on a
 * fixed interval, with a sorry screen posted as a final timeout. Websocket callbacks and poll
 * responses both lead into handleTxnCompletion, and removeCallback cancels the polling chain and
 * the timeout. onStop and onStart pause and resume that chain, a network callback alerts on loss
 * and re-checks status on recovery, and PetroWebSocketDataHolder carries the socket and its flags
 * across the flow.
 */
package com.obrelia.mplframework.nowfuel.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.sydalio.android.`$InternalALPlugin`
import com.obrelia.framework.logger.AppLog
import com.obrelia.mpl.analytics.AnalyticsTracker
import com.obrelia.mplframework.FirstFuelApplication
import com.obrelia.mplframework.R
import com.obrelia.mplframework.activity.MplCoreActivity
import com.obrelia.mplframework.activity.MplPaymentConfirmationActivity
import com.obrelia.mplframework.activity.MplSorryScreenActivity
import com.obrelia.mplframework.config.Config
import com.obrelia.mplframework.databinding.ActivityNowFuelingLytBinding
import com.obrelia.mplframework.databinding.ActivityPayinsideFuellingBinding
import com.obrelia.mplframework.enums.FuellingStatus
import com.obrelia.mplframework.listeners.PetroWebSocketListeners
import com.obrelia.mplframework.manager.PetroWebSocketManager
import com.obrelia.mplframework.nowfuel.viewmodel.MplNowFuelViewModel
import com.obrelia.mplframework.utils.AppFlagHolder
import com.obrelia.mplframework.utils.CommonUtils
import com.obrelia.mplframework.utils.DialogUtils
import com.obrelia.mplframework.utils.PetroWebSocketDataHolder
import com.obrelia.mplframework.utils.PetroWebSocketFailureUtils
import com.obrelia.mplframework.utils.PreferenceUtil
import com.obrelia.mplframework.utils.Utility

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * The activity implements the media and socket listener interfaces itself, so it is passed
 * directly as the video's prepared listener and as the socket manager's activity listener.
 */
@Suppress("DEPRECATION")
class MplNowFuelingActivity : MplCoreActivity(), MediaPlayer.OnPreparedListener, View.OnTouchListener,
    PetroWebSocketListeners, View.OnScrollChangeListener {
    /**
     * Registered in onCreate with a default NetworkRequest and unregistered in onDestroy; its
     * callbacks arrive off the main thread, which is why showNetworkAlert switches to the UI
     * thread.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Read from the intent and passed to connectSocket when onResume opens a new socket.
     */
    private var mIsFromGCOFlow = false
    private var mCountDownTimer: CountDownTimer? = null
    private var mHeaderText: TextView? = null
    /**
     * Sent with every status poll; stays null when the intent lacks it, and in pay-inside mode,
     * where getDataFromIntent is never called.
     */
    private var globalTxId: String? = null
    /**
     * Polling has its own handler so that clearing it, as the sorry-screen runnable does, leaves
     * the timeout posted on handler untouched.
     */
    private var pollingHandler: Handler? = Handler(Looper.getMainLooper())
    /**
     * Only the sorry-screen timeout is posted here; removeCallback clears all of its messages.
     */
    private var handler: Handler? = Handler(Looper.getMainLooper())
    /**
     * Kept so onAvailable can dismiss the network-loss alert once connectivity returns.
     */
    private var mDialog: AlertDialog? = null
    /**
     * Station name from the intent, shown in the header and forwarded to the sorry screen.
     */
    private var siteName: String? = null
    private var connectivityManager: ConnectivityManager? = null
    /**
     * Defaults to false, so without the extra the pump number is taken from preferences.
     */
    private var isFromPayInside: Boolean = false

    /**
     * Only one of the two bindings is inflated in onCreate, chosen by the pay-inside flag; this
     * one exists only when pay-inside is disabled, so code touching it must stay on that path or
     * the lateinit access throws.
     */
    private lateinit var binding: ActivityNowFuelingLytBinding
    /**
     * Content view for pay-inside mode, where no video, header or intent data are set up.
     */
    private lateinit var bindingPayinsideFuellingBinding: ActivityPayinsideFuellingBinding
    private lateinit var viewModel: MplNowFuelViewModel

    /**
     * True after a network loss and reset when a network returns, so onAvailable does nothing for
     * the networks reported at registration.
     */
    private var networkStatus=false

    /**
     * Pending sorry-screen timeout while polling runs, and the elapsed-realtime at which it is due.
     */
    private var sorryScreenTimeout: Runnable? = null
    /**
     * Zero until the authorization timer finishes; onStart uses it to post only the time still
     * left.
     */
    private var sorryScreenDeadline = 0L



    /**
     * Initializing views
     */
    private fun initView() {
        mHeaderText = findViewById(R.id.header_text)
        Utility.darkenStatusBar(this, R.color.notification_status_bar)
        val lytCommonHeader = findViewById<ViewGroup?>(R.id.common_header)
        // For the listed product types, or when the configured product type is 1, an animation
        // loads into the web view; otherwise the bundled raw video plays.
        if (Utility.isProductTypeUk() || Utility.isProductTypeGermany() || Utility.isProductTypeBene() || Utility.isProductTypeNorway() || FirstFuelApplication.getInstance().sdkConfig.productType == (1)) {
            binding.gifWebView.visibility = android.view.View.VISIBLE
            viewModel.loadWeView(binding.gifWebView, this)
        } else {
            binding.videoView.visibility = android.view.View.VISIBLE
            playVideo()
        }


        // The header is optional in the layout, so its background is replaced only when it is
        // found.
        if (lytCommonHeader != null) {
            lytCommonHeader.background = ContextCompat.getDrawable(
                lytCommonHeader.context, R.drawable.transparent_bg
            )
        }
    }




    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The same flag also decides below whether views and intent data are set up at all.
        if (AppFlagHolder.getInstance().isPayInsideEnabled) {
            bindingPayinsideFuellingBinding =
                ActivityPayinsideFuellingBinding.inflate(layoutInflater)
            setContentView(bindingPayinsideFuellingBinding.root)
        } else {
            binding =
                ActivityNowFuelingLytBinding.inflate(layoutInflater)
            setContentView(binding.root)
        }
        viewModel = ViewModelProvider(this).get(MplNowFuelViewModel::class.java)
        // initView must run after viewModel exists because it may load the web view through it,
        // and before getDataFromIntent, which writes to the header view initView finds.
        if (!AppFlagHolder.getInstance().isPayInsideEnabled) {
            initView()
            getDataFromIntent()
        }
        //Track that the user entered the Now Fueling screen
        AnalyticsTracker.get().nowFuellingScreen()
        CommonUtils.updateMWise("FuellingEvent",null)
        //init and start timer
        mCountDownTimer = object :
            CountDownTimer(Config.getAuthorizationTimer().toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                AppLog.printLog("Timer",
                    AppLog.className,
                    AppLog.methodName,
                    AppLog.lineNumber,
                    millisUntilFinished.toString()
                )
            }

            // When the timer ends, close the socket
            override fun onFinish() {
                AppLog.printLog("Timer Finished",
                    AppLog.className,
                    AppLog.methodName,
                    AppLog.lineNumber,
                    "Timer Finished close Websocket"
                )

                // The socket is closed before either branch, so what follows relies on polling or
                // the timeout message rather than socket events.
                PetroWebSocketDataHolder.instance().webSocketManager?.closeWebSocket(true)

                // In pay-inside mode the timeout ends with an error message through the view
                // model, with no polling and no sorry screen.
                if (AppFlagHolder.getInstance().isPayInsideEnabled) {
                    viewModel.showTimeOutErrorMessageWithZeroAmount(
                        `$InternalALPlugin`.getStringNoDefaultValue(this@MplNowFuelingActivity,R.string.pay_inside_timeout),
                        `$InternalALPlugin`.getStringNoDefaultValue(this@MplNowFuelingActivity,R.string.request_timeout), this@MplNowFuelingActivity)
                } else {
                    displayPollingText()
                    PreferenceUtil.instance()
                        .saveStringParam(
                            "FUEL_STATUS",
                            FuellingStatus.POLLING_STARTED.toString()
                        )
                    // This flag makes the first doPolling call query at once instead of waiting
                    // one polling interval.
                    PetroWebSocketDataHolder.instance().isFirstTimePoll = true
                    doPolling()
                    // Example: a fueling timer of 60000 ms puts the deadline 80000 ms after the
                    // authorization timer ends; elapsedRealtime keeps counting during sleep, so
                    // the deadline holds while the screen is stopped.
                    sorryScreenDeadline = SystemClock.elapsedRealtime() + Config.getFuelingTimer().toLong() + 20000
                    sorryScreenTimeout = Runnable {
                        // Polling stops before leaving, so no status check runs after the sorry
                        // screen opens.
                        pollingHandler?.removeCallbacksAndMessages(null)
                        val intent =
                            Intent(this@MplNowFuelingActivity, MplSorryScreenActivity::class.java)
                        intent.putExtra("station_name", siteName)
                        intent.putExtra(
                            "From Guest Checkout Flow",
                            PreferenceUtil.instance().getBooleanParam(
                                "AUTHORIZE_GCO_WEBSOCKET"
                            )
                        )
                        startActivity(intent)
                        finish()
                    }
                    // The delay matches the deadline offset above, so onStart can recompute the
                    // remainder from sorryScreenDeadline.
                    handler?.postDelayed(sorryScreenTimeout!!, Config.getFuelingTimer().toLong() + 20000)
                }


            }
        }.start()
        connectivityManager =
            getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager

         networkCallback =  object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    // Acts only after a loss that onLost recorded: it dismisses the alert and
                    // polls once to catch a completion missed while offline.
                    if (networkStatus) {
                        if (mDialog != null) {
                            if (mDialog?.isShowing == true) {
                                mDialog?.dismiss()
                            }
                        }
                        networkStatus= false
                        transactionStatusCheck()
                    }
                }

                override fun onLost(network: Network) {

                    super.onLost(network)
                    networkStatus=true
                    // The alert is shown on every loss; the next loss builds a new dialog.
                    showNetworkAlert()

                }


        }

        val builder = NetworkRequest.Builder()
        val request = builder.build()
        connectivityManager!!.registerNetworkCallback(request, networkCallback!!)


        // Each poll result is parsed from the string form of the body, which must hold
        // responseData.status or the JSON calls throw.
        viewModel.transactionStatusResponse.observe(this, { response ->
            val responseBody =
                JSONObject(response.body().toString())
            AppLog.printLog(
                "Polling Response",
                AppLog.className,
                AppLog.methodName,
                AppLog.lineNumber,
                responseBody.toString()
            )

            val responseData = responseBody.getJSONObject("responseData")
            // Any other status is ignored, so polling continues until completion or the
            // sorry-screen timeout.
            if ("TRANSACTION_COMPLETE_SUCCESS".equals(
                    responseData.getString(
                        "status"
                    ), ignoreCase = true
                )
            ) {
                // Cancels polling and the timeout before navigating; handleTxnCompletion repeats
                // this for its socket callers.
                removeCallback()
                handleTxnCompletion(responseData)
            }

        })
        // An error shows the alert but leaves the polling chain running, so the next scheduled
        // poll still goes out.
        viewModel.transactionStatusErrorResponse.observe(this) {
            Utility.showNetworkFailureAlertMessage(this)
        }


    }

    /**
     * Initialize the intent values
     */
    private fun getDataFromIntent() {
        val intentData = intent
        if (intentData != null) {
            val intentExtra = intentData.extras
            if (intentExtra != null) {
                // Read first because the pump-number choice at the end depends on it.
                if (intentExtra.containsKey("IS_FROM_PAYINSIDE")) {
                    isFromPayInside = intentExtra.getBoolean("IS_FROM_PAYINSIDE")
                }
                // This value is overwritten below unless the screen came from pay-inside.
                if (intentExtra.containsKey("PUMP_NUMBER")) {
                    binding.fuelingPumpNumber.text =
                        intentExtra.getString("PUMP_NUMBER")
                }
                //Get Station name
                if (intentExtra.containsKey("station_name")) {
                    siteName = intentExtra.getString("station_name")
                    mHeaderText!!.text = siteName
                }
                if (intentExtra.containsKey("globalTransactionId")) {
                    globalTxId = intentExtra.getString("globalTransactionId")
                }
                if (intentExtra.containsKey("From Guest Checkout Flow")) {
                    mIsFromGCOFlow = intentExtra.getBoolean("From Guest Checkout Flow", false)
                }
                // Example: with IS_FROM_PAYINSIDE absent or false, the intent's PUMP_NUMBER is
                // replaced by the stored PUMP_NUMBER preference.
                if (!isFromPayInside) {
                    binding.fuelingPumpNumber.text =
                        PreferenceUtil.instance().getStringParam("PUMP_NUMBER")
                }

            }
        }
    }

    private fun playVideo() {
        try {
            // Points at the bundled raw video through an android.resource URI built from the
            // package name and resource id.
            val uri =
                Uri.parse("android.resource://" + packageName + "/" + R.raw.now_fuelling)
            // No media controller is attached, so no playback controls appear over the video.
            binding.videoView.setMediaController(null)
            binding.videoView.setVideoURI(uri)
            binding.videoView.requestFocus()
            binding.videoView.start()
            binding.videoView.setOnPreparedListener(this)
            // Returning true marks the error as handled, so VideoView shows no error dialog; only
            // the placeholder is hidden.
            binding.videoView.setOnErrorListener { _, _, _ ->
                binding.llDummy.visibility = android.view.View.GONE
                true
            }


        } catch (ex: Exception) {
            // Any exception during setup falls back to the web-view animation.
            showWebViewOnException(ex)
        }
    }

    /**
     * Hides the placeholder and the whole video container before loading the animation into the
     * web view.
     */
    private fun showWebViewOnException(ex: Exception) {
        AppLog.printLog(
            "Exception",
            AppLog.className,
            AppLog.methodName,
            AppLog.lineNumber,
            ex
        )
        binding.llDummy.visibility = android.view.View.GONE
        binding.videoViewLyt.visibility = android.view.View.GONE
        binding.gifWebView.visibility = android.view.View.VISIBLE
        viewModel.loadWeView(binding.gifWebView, this)
    }

    /**
     * Polls the transaction status at the configured interval
     */
    private fun doPolling() {
        // The first call after the flag is set queries at once; later calls only schedule.
        if (PetroWebSocketDataHolder.instance().isFirstTimePoll) {
            AppLog.printLog(
                "Polling API",
                AppLog.className,
                AppLog.methodName,
                AppLog.lineNumber,
                "Polling API Initiated"
            )
            transactionStatusCheck()
            PetroWebSocketDataHolder.instance().isFirstTimePoll = false
        }
        // Each scheduled run polls and then calls doPolling again, which posts the next run, so
        // the chain repeats every Config.getPollingTimer() until pollingHandler's messages are
        // removed.
        pollingHandler?.postDelayed({
            transactionStatusCheck()
            AppLog.printLog(
                "Polling API 2",
                AppLog.className,
                AppLog.methodName,
                AppLog.lineNumber,
                "Polling API Called Again"
            )
            doPolling()
        }, Config.getPollingTimer())
    }

    /**
     * Handling websocket transaction completion
     */
    private fun handleTxnCompletion(json: JSONObject) {
        // Cleared first so neither polling nor the sorry timeout fires while this method navigates
        // or shows an error.
        removeCallback()
        // Stores the status upper-cased, e.g. transaction_complete_success is saved as
        // TRANSACTION_COMPLETE_SUCCESS.
        PreferenceUtil.instance()
            .saveStringParam(
                "FUEL_STATUS",
                json.getString("status").toUpperCase(Locale.ROOT)
            )
        if (json.has("receipt")) {
            val receiptObj = json.getJSONObject("receipt")
            if (receiptObj.has("totalTransactionAmount")) {
                PetroWebSocketDataHolder.instance().socketStatusResponse = null
                // If RECEIPT_AVAILABLE has already arrived, this message is the second of the
                // pair, so the socket closes here; otherwise it stays open for that message.
                if (PetroWebSocketDataHolder.instance().isReceiptAvailableReceived) {
                    PetroWebSocketDataHolder.instance().webSocketManager
                        ?.closeWebSocket(false)
                }
                if (receiptObj.has("totalTransactionAmount")) {
                    val intent =
                        Intent(this, MplPaymentConfirmationActivity::class.java)
                    intent.putExtra("receipt", receiptObj.toString())
                    if (json.has("globalTransactionId")) {
                        intent.putExtra("globalTransactionId", json.getString("globalTransactionId"))
                    }
                    if (PreferenceUtil.instance()
                            .getBooleanParam("AUTHORIZE_GCO_WEBSOCKET")
                    ) {
                        intent.putExtra("From Guest Checkout Flow", true)
                    }
                    // The confirmation screen opens with the new-task flag and a fade, and this
                    // screen finishes.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main)
                    finish()
                }
            }
            // Checked apart from the block above, so it runs even after navigation has been
            // started.
            if (receiptObj.has("fuelTotalAmount")) {
                // Example: a fuelTotalAmount of "0,00" becomes "0.00", parses to 0.0 and closes
                // the socket.
                val fuelAmount: String = Utility.convertCommaToDot(
                    receiptObj
                        .optString(
                            "fuelTotalAmount",
                            "0"
                        )
                )
                try {
                    if (fuelAmount.toDouble() <= 0) {
                        PetroWebSocketDataHolder.instance().webSocketManager
                            ?.closeWebSocket(false)
                    }
                } catch (ex: NumberFormatException) {
                    PetroWebSocketDataHolder.instance().webSocketManager
                        ?.closeWebSocket(false)
                    AppLog.printLog(
                        "Exception",
                        AppLog.className,
                        AppLog.methodName,
                        AppLog.lineNumber, ex
                    )
                }
            }
        } else {
            // A completion without a receipt ends in a gateway-timeout error with code 100 instead
            // of navigation.
            val message = `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.gateway_timeout_common_msg)
            PetroWebSocketFailureUtils.showErrorMessage(this, message, "100", "")
        }
    }

    /**
     * Handling web socket failure response
     */
    private fun handleFailure(json: JSONObject?) {


        // Fails before any state changes: a null message throws NullPointerException and a missing
        // status throws JSONException.
        json!!.getString("status")
        removeCallback()
        // Every failure resets the stored fuel status to INIT.
        PreferenceUtil.instance().saveStringParam(
            "FUEL_STATUS",
            FuellingStatus.INIT.toString()
        )
        // Only a Failure status with statusCode 505 gets this alert built from the server message;
        // every other failure goes to the shared failure handler.
        if ("Failure".equals(
                json.getString("status"),
                ignoreCase = true
            ) && "505".equals(
                json.getString("statusCode"), ignoreCase = true)
        ) {
            AppFlagHolder.getInstance().setSTAC_ID(null)
            AnalyticsTracker.get().uCOMErrorEvent(json)
            CommonUtils.uCOMErrorEvent(this, json)
            // Tapping OK closes the socket and leaves this screen.
            val onClickListener =
                DialogInterface.OnClickListener { _, _ ->
                    PetroWebSocketDataHolder.instance().webSocketManager?.closeWebSocket(true)
                    finish()
                }
            DialogUtils.showAlert(
                this, null,
                json.getString("message"),
                `$InternalALPlugin`.getStringNoDefaultValue(this,R.string.global_ok_btn_txt), onClickListener, null, null,
                R.style.alertDialogThemeCustom
            )


        } else {
            AppFlagHolder.getInstance().setSTAC_ID(null)
            // Both branches clear the STAC_ID before reporting the failure.
            PetroWebSocketFailureUtils.onFailureResponse(this, json)
        }

    }

    /**
     * Handling the touch listener
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        // Consuming ACTION_MOVE stops drag gestures on a view this listener is attached to; all
        // other events pass through.
        return if (event.action == MotionEvent.ACTION_MOVE) {
            true
        } else false
    }

    /**
     *  API call to fetch the transaction status
     */
    private fun transactionStatusCheck() {
        // Both preferences are asserted non-null, so a missing user id or token throws before the
        // call; the results reach the observers set up in onCreate.
        val userId: String? = PreferenceUtil.instance().getStringParam("USER_ID")
        val authToken: String? =
            PreferenceUtil.instance().getStringParam("LOGGED_IN_USER_AUTH_TOKEN")
        viewModel.transactionStatusCall(userId!!, authToken!!, globalTxId)

    }


    /**
     * Two separate checks run on each message: a completion is handed to handleTxnCompletion, and
     * RECEIPT_AVAILABLE navigates using
     * PetroWebSocketDataHolder.socketTransactionCompleteResponse.
     */
    override fun onWebSocketMessageReceived(instance: JSONObject?, message: JSONObject?) {
        if (message?.getString("status")
                ?.toUpperCase(Locale.ROOT) == "TRANSACTION_COMPLETE_SUCCESS"
        ) {
            // Marking the transaction complete keeps onResume from opening a new socket.
            PetroWebSocketDataHolder.instance().isTxComplete = true
            PetroWebSocketDataHolder.instance().isTxnCompleteReceived = true
            AppFlagHolder.getInstance().setSTAC_ID(null)
            message?.let { handleTxnCompletion(it) }
            // Assigned after handleTxnCompletion, so it replaces the null that method may have
            // set.
            PetroWebSocketDataHolder.instance().socketStatusResponse = message
        }

        message?.let {
            // getString throws JSONException for a message without status, so both checks expect
            // the field.
            if (message.getString("status").toUpperCase(Locale.ROOT) == "RECEIPT_AVAILABLE") {
                PreferenceUtil.instance().saveStringParam("FUEL_STATUS", message.getString("status").toUpperCase(Locale.ROOT))
                // Mirrors the check in handleTxnCompletion: whichever of completion and receipt
                // arrives second closes the socket.
                if (PetroWebSocketDataHolder.instance().isTxnCompleteReceived) {
                    PetroWebSocketDataHolder.instance().webSocketManager?.closeWebSocket(false)
                }
                PetroWebSocketDataHolder.instance().isTxComplete = true
                PetroWebSocketDataHolder.instance().isReceiptAvailableReceived = true
                var socketTxResponse =
                    PetroWebSocketDataHolder.instance().socketTransactionCompleteResponse
                var receiptObj: JSONObject? = null
                // Without a stored completion response, or one lacking a receipt, this message
                // only updates flags and nothing navigates.
                if (socketTxResponse != null) {
                    if (socketTxResponse.has("receipt")) {
                        // A receipt that is not a JSON object is logged, and the confirmation
                        // screen opens without a receipt extra.
                        try {
                            receiptObj = socketTxResponse.getJSONObject("receipt")
                        } catch (ex: JSONException) {
                            AppLog.printLog("Exception", AppLog.className, AppLog.methodName, AppLog.lineNumber, ex)
                        }
                        val intent = Intent(this, MplPaymentConfirmationActivity::class.java)
                        if (receiptObj != null) {
                            intent.putExtra("receipt", receiptObj.toString())
                        }
                        if (PreferenceUtil.instance().getBooleanParam("AUTHORIZE_GCO_WEBSOCKET")) {
                            intent.putExtra("From Guest Checkout Flow", true)
                        }
                        if (socketTxResponse != null && socketTxResponse.has("globalTransactionId")) {
                            try {
                                intent.putExtra("globalTransactionId", socketTxResponse.getString("globalTransactionId"))
                            } catch (ex: JSONException) {
                                AppLog.printLog("Exception", AppLog.className, AppLog.methodName, AppLog.lineNumber, ex)
                            }
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main)
                        finish()
                        // finish does not return early, so the holder fields and application
                        // values below are still reset after navigation is requested.
                        FirstFuelApplication.getInstance().setVatReceiptAvailable(true)
                        PetroWebSocketDataHolder.instance().socketStatusResponse = null
                        PetroWebSocketDataHolder.instance().socketTransactionCompleteResponse = null
                        PetroWebSocketDataHolder.instance().loyaltyResponseData = null
                        PetroWebSocketDataHolder.instance().globalTransactionId = null
                        FirstFuelApplication.getInstance().setmPreAuthAmountDuringFueling(null)
                    }
                }
            }
        }
    }

    /**
     * A connection error marks the transaction complete, which blocks reconnection in onResume,
     * and cancels polling and the timeout.
     */
    override fun onWebSocketConnectionError() {
        PetroWebSocketDataHolder.instance().isTxComplete = true
        removeCallback()
    }

    override fun onWebSocketOpen() {}
    override fun onWebSocketFailure(message: JSONObject?) {
        PetroWebSocketDataHolder.instance().isTxComplete = true
        // The socket is closed before handleFailure parses the message, so it closes even when
        // parsing throws.
        PetroWebSocketDataHolder.instance().webSocketManager?.closeWebSocket(true)
        handleFailure(message)
    }


    /**
     *  display polling text when the authorization timer ends
     */
     fun displayPollingText() {
        // Called only on the non-pay-inside path, where binding is inflated.
        AnalyticsTracker.get().nowFuellingScreenTimer()
        binding.firstPopUp.visibility = View.VISIBLE
    }

    /**
     * media player prepared listener, loops the video and hides the placeholder
     */
    override fun onPrepared(mp: MediaPlayer) {
        if (!AppFlagHolder.getInstance().isPayInsideEnabled) {
            // Looping keeps the animation running for the whole fueling wait.
            mp.isLooping = true
            // The 200 ms delay keeps the placeholder over the video briefly after preparation.
            binding.llDummy.postDelayed({
                binding.llDummy.visibility = android.view.View.GONE
            }, 200)
        }

    }

    /**
     * Override method to restrict pressing back button
     */
    @Suppress("DEPRECATION")
    override fun onBackPressed() {

    }

    /**
     * Handling onResume state of the activity
     */
    override fun onResume() {
        super.onResume()
        // A new socket opens only when none exists and no completion, failure or connection error
        // has marked the transaction complete.
        if (PetroWebSocketDataHolder.instance().webSocketManager == null &&
            !PetroWebSocketDataHolder.instance().isTxComplete) {
            PetroWebSocketDataHolder.instance().webSocketManager = PetroWebSocketManager()
            val userID = PreferenceUtil.instance().getStringParam("USER_ID")
            val authToken = PreferenceUtil.instance().getStringParam("LOGGED_IN_USER_AUTH_TOKEN")
            // User id and token are asserted non-null; a missing preference throws here.
            PetroWebSocketDataHolder.instance().webSocketManager.connectSocket(userID!!,authToken!!,this,mIsFromGCOFlow)
            PetroWebSocketDataHolder.instance().webSocketManager?.setActivityListener(this)
        }
        // Re-attaching on every resume makes this activity the receiver of socket events even when
        // the manager already existed.
        if (PetroWebSocketDataHolder.instance().webSocketManager != null) {
            PetroWebSocketDataHolder.instance().webSocketManager?.setActivityListener(this)
        }

    }

    override fun onStart() {
        super.onStart()
        // Restart polling and the remaining sorry-screen timeout that onStop paused; the timer
        // may have started them while stopped, so a pending run is dropped first.
        sorryScreenTimeout?.let {
            // Clearing first avoids two polling chains when the timer started one while the screen
            // was stopped.
            pollingHandler?.removeCallbacksAndMessages(null)
            handler?.removeCallbacks(it)
            doPolling()
            // Example: a deadline of 100000 with now at 70000 posts the timeout with 30000 ms;
            // with now at 120000 the difference is negative, maxOf makes it 0 and it runs at once.
            handler?.postDelayed(it, maxOf(0L, sorryScreenDeadline - SystemClock.elapsedRealtime()))
        }
    }

    /**
     * Remove handler postdelay tasks on activity stops
     */
    override fun onStop() {
        super.onStop()
        try {
            // After the activity stops, pending polling and the sorry-screen timeout no longer
            // fire until it starts again.
            val pendingTimeout = sorryScreenTimeout
            removeCallback()
            // Restored because removeCallback nulls it; onStart treats a non-null value as the
            // sign to resume polling and the timeout.
            sorryScreenTimeout = pendingTimeout
        } catch (ex: Exception) {
            AppLog.printLog(
                "Exception",
                AppLog.className,
                AppLog.methodName,
                AppLog.lineNumber,
                ex
            )
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // The base context is replaced by the one `$InternalALPlugin`.wrap returns.
        super.attachBaseContext(`$InternalALPlugin`.wrap(newBase))
    }


    /**
     * Nulling sorryScreenTimeout also tells onStart not to resume anything;
     * removeCallbacksAndMessages(null) drops only what was posted through these two handler
     * instances.
     */
    fun removeCallback(){
        sorryScreenTimeout = null
        pollingHandler?.removeCallbacksAndMessages(null)
        handler?.removeCallbacksAndMessages(null)
    }

    fun showNetworkAlert(){
        val onClickListener =
            DialogInterface.OnClickListener { dialogInterface, _ ->
                if (Utility.isNetworkAvailable(this)) {
                    transactionStatusCheck()
                }else{
                    dialogInterface.dismiss()
                    FirstFuelApplication.getInstance().navigateToDashBoardScreen()
                }
            }

        // The network callback runs off the main thread, so the dialog is built on the UI thread.
        runOnUiThread {
        // Each new alert replaces mDialog, so onAvailable dismisses only the latest one.
        mDialog = DialogUtils.showAlert(
            this, "",
            `$InternalALPlugin`.getStringNoDefaultValue(this,R.string.gateway_timeout_common_msg),
            `$InternalALPlugin`.getStringNoDefaultValue(this,R.string.global_ok_btn_txt), onClickListener, null, null,
            R.style.alertDialogThemeCustom
        )}
    }

    override fun onDestroy() {
        // Cancelling the countdown prevents onFinish from closing the socket or starting polling
        // after this screen is gone.
        mCountDownTimer?.cancel()
        removeCallback()
        if (networkCallback != null){
            // Unregistered only when the callback was created, which onCreate always does before
            // registering it.
            connectivityManager?.unregisterNetworkCallback(networkCallback!!)
        }
        super.onDestroy()

    }

    override fun onScrollChange(v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // Any scroll is undone by snapping the animation web view back to its origin.
        binding.gifWebView.scrollTo(0, 0)
    }

    override fun onCreateView(name: String?, context: Context, attrs: AttributeSet): View? {
        // Inflation is passed to `$InternalALPlugin` first, and the framework's view is returned
        // unchanged.
        `$InternalALPlugin`.onCreateView(name, context, attrs)
        return super.onCreateView(name, context, attrs)
    }


}
