/*
 * Opens a WebSocket for either a signed-in consumer or a guest device, parses each JSON text
 * frame, and passes it to one listener: success payloads that carry a status field go to
 * onWebSocketMessageReceived, and other payloads go to onWebSocketFailure. connectSocket chooses
 * the connect path, and both paths install the same callbacks. Their onClose either schedules a
 * reconnect with capped backoff, handles the close against the current activity, or resets
 * FUEL_STATUS after an inactivity timeout. Every received frame stamps lastServerPingTime and
 * re-arms a main-looper timer that closes the socket when frames stop for 90 s. Set the listener
 * before connecting, because open and message callbacks that arrive while it is null are dropped.
 */
package com.obrelia.mplframework.manager

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.sydalio.android.`$InternalALPlugin`
import com.obrelia.framework.logger.AppLog
import com.obrelia.mplframework.R
import com.obrelia.mplframework.activity.MplBaseActivity
import com.obrelia.mplframework.activity.MplPaymentConfirmationActivity
import com.obrelia.mplframework.enums.FuellingStatus
import com.obrelia.mplframework.listeners.PetroWebSocketListeners
import com.obrelia.mplframework.utils.AppConstants
import com.obrelia.mplframework.utils.AppFlagHolder
import com.obrelia.mplframework.utils.PetroWebSocketDataHolder
import com.obrelia.mplframework.utils.PetroWebSocketFailureUtils
import com.obrelia.mplframework.utils.PreferenceUtil
import com.obrelia.mplframework.utils.UrlUtility
import com.obrelia.mplframework.utils.Utility
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlin.math.pow
import org.json.JSONException
import org.json.JSONObject
import unnamed.Draft
import unnamed.ReadyState
import unnamed.ServerHandshake
import unnamed.WebSocketClient

class PetroWebSocketManager {
    /**
     * Runs on the main looper; the inactivity runnable and the delayed reconnect posts both run
     * here, and closeWebSocket clears all of them at once.
     */
    private var handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Incremented only in reconnect; onClose compares it with MAX_RECONNECT_ATTEMPTS to decide
     * between reconnecting and handling the close.
     */
    private var reconnectAttempts = 0
    /**
     * Once set in onOpen, nothing in this class clears it, so onWebSocketOpen is delivered only on
     * the first open of this manager and not after a reconnect.
     */
    private var isWebSocketConnected = false
    /**
     * Set by closeWebSocket; when true and the close is not a reconnect case, onClose resets
     * FUEL_STATUS instead of running handleOnCloseSocket.
     */
    private var isConnectionCloseTimeout = false
    /**
     * Zero until the first frame arrives, so resetInactivityTimer does not arm the timer before
     * then.
     */
    private var lastServerPingTime: Long = 0
    private var isGuestUser: Boolean = false

    companion object {
        private const val TAG = "WebSocketManager"
        /**
         * Half of this value, 45 s, is also the freshness limit that resetInactivityTimer uses.
         */
        private const val INACTIVITY_TIMEOUT_MS: Long = 90 * 1000 // 90 sec
        /**
         * Base delay for reconnect: attempt n waits 2^(n-1) times this value, capped by
         * MAX_RECONNECT_DELAY_MS.
         */
        private const val RECONNECT_DELAY_MS: Long = 5_000L
        private const val MAX_RECONNECT_DELAY_MS: Long = 10_000L
        private const val MAX_RECONNECT_ATTEMPTS = 3
    }

    private var webSocketClient: WebSocketClient? = null
    private var webSocketListeners: PetroWebSocketListeners? = null

    /**
     * Fires INACTIVITY_TIMEOUT_MS after it is posted. If no frame arrived within the last 90 s, it
     * closes the socket with the timeout flag. Otherwise it asks resetInactivityTimer to post it
     * again.
     */
    private val runnable = Runnable {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastServerPingTime > INACTIVITY_TIMEOUT_MS) {
            isConnectionCloseTimeout = true
            closeWebSocket(true)
        } else {
            resetInactivityTimer()
        }
    }

    // Platform trust manager used to validate the server certificate chain
    private fun defaultTrustManager(): X509TrustManager {
        // Passing a null KeyStore makes the factory use the platform's default trust store.
        // first() throws if the factory offers no X509TrustManager.
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        return factory.trustManagers.first { it is X509TrustManager } as X509TrustManager
    }

    /**
     * Does nothing once the transaction is marked complete. Otherwise it shows a network-error
     * alert on the UI thread, and its button handler closes the socket without the timeout flag
     * before navigating.
     */
    private fun checkNetworkStatusAndFinish(activity: Activity) {
        if (!PetroWebSocketDataHolder.instance().isTxComplete) {
            activity.runOnUiThread(Runnable {
                Utility.showAlertMessage(activity, `$InternalALPlugin`.getStringNoDefaultValue(activity, R.string.network_error_prompt2),
                    "", { dialog: DialogInterface, _: Int ->
                        closeWebSocket(false)
                        // Branches are tried in order, so an MplPaymentConfirmationActivity gets
                        // the restart even if it also matches the next branch. A base activity
                        // only dismisses the dialog, and any other activity finishes.
                        when (activity) {
                            is MplPaymentConfirmationActivity -> {
                                val intent = Intent(activity, MplBaseActivity::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                activity.startActivity(intent)
                            }
                            is MplBaseActivity -> {
                                dialog.dismiss()
                            }
                            else -> {
                                activity.finish()
                            }
                        }
                    })
            })
        }
    }

    /**
     * Builds the signed-in client with headers from authToken and consumerId. The URI is rendered
     * to a string only to check its scheme, which selects between the TLS path and plain
     * connect().
     */
    private fun connect(consumerId: String, authToken: String, activity: Activity) {
        val headers = AppConstants.getOpenSocketConnectionHeaders(authToken, consumerId)
        val webSocketUrl = UrlUtility.getAuthPumpInfoUri(consumerId).toString()
        webSocketClient = object : WebSocketClient(UrlUtility.getAuthPumpInfoUri(consumerId), Draft(), headers, 0) {
            override fun onClose(code: Int, reason: String?, remote: Boolean) {
                // A remote close retries until three attempts have been scheduled. After that, or
                // for a local close, the outcome depends on whether closeWebSocket was called with
                // the timeout flag.
                if (remote && reconnectAttempts < MAX_RECONNECT_ATTEMPTS) {
                    reconnect(activity)
                } else if (!isConnectionCloseTimeout) {
                    handleOnCloseSocket(activity)
                } else {
                    PreferenceUtil.instance().saveStringParam("FUEL_STATUS", FuellingStatus.INIT.toString())
                    // Passing false resets isConnectionCloseTimeout, so a later close goes back to
                    // handleOnCloseSocket.
                    closeWebSocket(false)
                }
            }

            override fun onError(ex: Exception?) {
                webSocketListeners?.onWebSocketConnectionError()
            }

            override fun onMessage(message: String?) {
                try {
                    // Any frame, even an empty one, counts as server activity for the inactivity
                    // timer.
                    lastServerPingTime = System.currentTimeMillis()
                    resetInactivityTimer()
                    if (message != null && !TextUtils.isEmpty(message)) {
                        onMessageReceived(message)
                    }
                } catch (e: Exception) {
                    AppLog.printLog("Exception", AppLog.getClassName(), AppLog.getMethodName(), AppLog.getLineNumber(), e)
                }
            }

            override fun onOpen(handshake: ServerHandshake?) {
                Utility.setStartTime()
                // Marks a new transaction as not complete, which re-enables the network-error
                // prompt in checkNetworkStatusAndFinish.
                PetroWebSocketDataHolder.instance().isTxComplete = false
                if (!isWebSocketConnected) {
                    isWebSocketConnected = true
                    webSocketListeners?.onWebSocketOpen()
                }
            }
        }

        // For wss, a TLS context is built whose server check defers to the platform default trust
        // manager. Any failure there is rethrown as a CertificateException, which makes the
        // handshake fail. The client check only logs, and no accepted issuers are advertised.
        if (webSocketUrl.startsWith("wss")) {
            try {
                val trustManager = @SuppressLint("CustomX509TrustManager")
                object : X509TrustManager {
                    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
                        AppLog.printLog(TAG, AppLog.getClassName(), AppLog.getMethodName(), AppLog.getLineNumber(), "checkClientTrusted called" )
                    }

                    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
                        try { defaultTrustManager().checkServerTrusted(chain, authType)
                            AppLog.printLog( TAG, AppLog.getClassName(), AppLog.getMethodName(), AppLog.getLineNumber(),
                                "checkServerTrusted called" )
                        } catch (e: Exception) { throw CertificateException("Certificate not valid or trusted.") }
                    }

                    override fun getAcceptedIssuers(): Array<X509Certificate> {
                        AppLog.printLog( TAG, AppLog.getClassName(), AppLog.getMethodName(), AppLog.getLineNumber(),
                            "getAcceptedIssuers called" )
                        return emptyArray()
                    }
                }

                val sslContext = SSLContext.getInstance("TLS")
                sslContext.init(null, arrayOf<TrustManager>(trustManager), SecureRandom())
                webSocketClient!!.setSocketFactory(sslContext.socketFactory)
                // Connection exceptions on this path are only logged in the catch below. Neither
                // this method nor the listener reports them.
                webSocketClient!!.connectBlocking()
            } catch (e: Exception) {
                AppLog.printLog(TAG, PetroWebSocketManager::class.java.simpleName, Thread.currentThread().stackTrace[1].methodName,
                    AppLog.getLineNumber(), e)
            }
        } else {
            webSocketClient!!.connect()
        }
    }

    /**
     * Same flow as connect, except the URI comes from the device id and the headers are built for
     * a guest, so no consumer id or token is used.
     */
    private fun connectGuestSocket(activity: Activity) {
        val deviceId = Utility.getDeviceId(activity)

        val headers = AppConstants.getOpenGCOSocketConnectionHeaders(activity)
        val webSocketUrl: String = UrlUtility.getGCOAuthPumpInfoUri(deviceId).toString()
        AppLog.printLog("Websocket URL", AppLog.getClassName(), AppLog.getMethodName(), AppLog.getLineNumber(), webSocketUrl)
        webSocketClient = object : WebSocketClient(UrlUtility.getGCOAuthPumpInfoUri(deviceId), Draft(), headers, 0) {
            override fun onClose(code: Int, reason: String?, remote: Boolean) {
                if (remote && reconnectAttempts < MAX_RECONNECT_ATTEMPTS) {
                    reconnect(activity)
                } else if (!isConnectionCloseTimeout) {
                    handleOnCloseSocket(activity)
                } else {
                    PreferenceUtil.instance().saveStringParam("FUEL_STATUS", FuellingStatus.INIT.toString())
                    closeWebSocket(false)
                }
            }
            override fun onError(ex: Exception?) {
                webSocketListeners?.onWebSocketConnectionError()
            }

            override fun onMessage(message: String?) {
                try {
                    lastServerPingTime = System.currentTimeMillis()
                    resetInactivityTimer()
                    if (message != null && !TextUtils.isEmpty(message)) {
                        onMessageReceived(message)
                    }
                } catch (e: Exception) {
                    AppLog.printLog("Exception", AppLog.getClassName(), AppLog.getMethodName(), AppLog.getLineNumber(), e)
                }
            }

            override fun onOpen(handshake: ServerHandshake?) {
                Utility.setStartTime()
                PetroWebSocketDataHolder.instance().isTxComplete = false
                AppLog.printLog("Websocket OPEN", AppLog.getClassName(), AppLog.getMethodName(), AppLog.getLineNumber(), "Web Socket Connected")
                if (!isWebSocketConnected) {
                    isWebSocketConnected = true
                    webSocketListeners?.onWebSocketOpen()
                }
            }
        }

        if (webSocketUrl.startsWith("wss")) {
            try {
                val trustManager = @SuppressLint("CustomX509TrustManager")
                object : X509TrustManager {
                    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
                        AppLog.printLog(TAG, AppLog.getClassName(), AppLog.getMethodName(), AppLog.getLineNumber(), "checkClientTrusted called" )
                    }

                    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
                        try { defaultTrustManager().checkServerTrusted(chain, authType)
                            AppLog.printLog( TAG, AppLog.getClassName(), AppLog.getMethodName(), AppLog.getLineNumber(),
                                "checkServerTrusted called" )
                        } catch (e: Exception) { throw CertificateException("Certificate not valid or trusted.") }
                    }

                    override fun getAcceptedIssuers(): Array<X509Certificate> {
                        AppLog.printLog( TAG, AppLog.getClassName(), AppLog.getMethodName(), AppLog.getLineNumber(),
                            "getAcceptedIssuers called" )
                        return emptyArray()
                    }
                }

                val sslContext = SSLContext.getInstance("TLS")
                sslContext.init(null, arrayOf<TrustManager>(trustManager), SecureRandom())
                webSocketClient!!.setSocketFactory(sslContext.socketFactory)
                webSocketClient!!.connectBlocking()
            } catch (e: Exception) {
                AppLog.printLog(TAG, PetroWebSocketManager::class.java.simpleName, Thread.currentThread().stackTrace[1].methodName,
                    AppLog.getLineNumber(), e )
            }
        } else {
            webSocketClient!!.connect()
        }
    }

    /**
     * Always resets FUEL_STATUS to INIT. It then shows the gateway-timeout error if the client
     * never connected, prompts when the network is down, or clears the fingerprint app-state flag
     * and cookies. If none of these apply, nothing more happens.
     */
    internal fun handleOnCloseSocket(activity: Activity) {
        PreferenceUtil.instance().saveStringParam("FUEL_STATUS", FuellingStatus.INIT.toString())
        // The non-null assertion throws if no client has been created yet.
        webSocketClient!!.run {
            if (readyState == ReadyState.NOT_YET_CONNECTED) {
                activity.runOnUiThread {
                    PetroWebSocketFailureUtils.showErrorMessage( activity, `$InternalALPlugin`.getStringNoDefaultValue(activity, R.string.gateway_timeout_common_msg), "100", ""
                    )
                }
            } else if (!Utility.isNetworkAvailable(activity)) {
                checkNetworkStatusAndFinish(activity)
            } else if (Utility.isTouchIdEnabled(activity) && AppFlagHolder.getInstance().isAppStateForFingerprint) {
                AppFlagHolder.getInstance().isAppStateForFingerprint = false
                Utility.clearTwitterCookies()
            }
        }
    }

    /**
     * A success response must contain a responseData object, otherwise getJSONObject throws and
     * onMessageReceived logs the JSONException. Success data without a status key is dropped, with
     * no listener call.
     */
    private fun handleWebSocketMessage(json: JSONObject) {
        if (isSuccessResponse(json)) {
            val data = json.getJSONObject("responseData")
            if (data.has("status")) {
                PetroWebSocketDataHolder.instance().setSocketStatusResponse(data)
                webSocketListeners?.onWebSocketMessageReceived(json, data)
            }
        } else {
            // Clearing the stored response keeps stale status data from outliving a failure.
            PetroWebSocketDataHolder.instance().setSocketStatusResponse(null)
            webSocketListeners?.onWebSocketFailure(json)
        }
    }

    /**
     * The status comparison ignores case, so "SUCCESS" passes. A missing key or any exception
     * while reading counts as failure.
     */
    private fun isSuccessResponse(json: JSONObject): Boolean {
        return try {
            if (json.has("status")) {
                val status = json.getString("status")
                "success".equals(status, ignoreCase = true)
            } else false
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Empty messages are ignored. Parse errors and JSONExceptions thrown by the listener are
     * logged by the inner catch, and any other exception by the outer one, so none reaches the
     * socket callback.
     */
    internal fun onMessageReceived(message: String) {
        try {
            if (!TextUtils.isEmpty(message)) {
                try {
                    val json = JSONObject(message)
                    AppLog.printLog(TAG, AppLog.getClassName(), AppLog.getMethodName(), AppLog.getLineNumber(), message)
                    handleWebSocketMessage(json)
                } catch (e: JSONException) {
                    AppLog.printLog(TAG, AppLog.getClassName(), AppLog.getMethodName(), AppLog.getLineNumber(), e)
                }
            }
        } catch (e: Exception) {
            AppLog.printLog(TAG, AppLog.getClassName(), AppLog.getMethodName(), AppLog.getLineNumber(), e)
        }
    }

    /**
     * Example of the delays: attempt 1 waits 5 000 ms and attempt 2 waits 10 000 ms. Attempt 3
     * would be 20 000 ms but is capped at 10 000 ms.
     */
    internal fun reconnect(activity: Activity) {
        if (reconnectAttempts < MAX_RECONNECT_ATTEMPTS) {
            reconnectAttempts++
            // Exponential backoff based on the attempt count before this increment
            val delay = (2.0.pow(reconnectAttempts - 1).toInt() * RECONNECT_DELAY_MS).coerceAtMost(MAX_RECONNECT_DELAY_MS)
            // The delay runs on the main-looper handler, but the connect runs on a new thread.
            // Credentials are read from preferences when the post fires, and "" is used if they
            // are absent. The guest flag is the one from the last connectSocket call.
            handler.postDelayed({
                Thread {
                    connectSocket(PreferenceUtil.instance().getStringParam("USER_ID") ?: "",
                            PreferenceUtil.instance().getStringParam("LOGGED_IN_USER_AUTH_TOKEN") ?: "", activity, isGuestUser)
                }.start()
            }, delay)
        } else { AppLog.printLog(TAG, AppLog.getClassName(), AppLog.getMethodName(), AppLog.getLineNumber(), "Max reconnection attempts reached") }
    }

    /**
     * Re-arms the 90 s timer only when a frame arrived under 45 s ago. For example, a frame
     * received 30 s ago re-arms it, but a frame 60 s old does not.
     */
    internal fun resetInactivityTimer() {
        val currentTime = System.currentTimeMillis()
        if (lastServerPingTime > 0 && currentTime - lastServerPingTime < (INACTIVITY_TIMEOUT_MS / 2)) {
            handler.removeCallbacks(runnable)
            handler.postDelayed(runnable, INACTIVITY_TIMEOUT_MS)
        }
    }

    /**
     * Closes the client only if it is not already closed, and logs rather than throws any
     * exception from close().
     */
    private fun safeClose(client: WebSocketClient?) {
        client?.let {
            if (!it.isClosed) {
                try { it.close() } catch (e: Exception) {
                    AppLog.printLog(TAG, AppLog.getClassName(), AppLog.getMethodName(), AppLog.getLineNumber(), e)
                }
            }
        }
    }

    /**
     * Returns early when the holder has no manager registered. Throws if no client was ever
     * created. The registration is cleared only if the connection was not already closed.
     */
    fun closeWebSocket(isConnectionCloseTimeout: Boolean) {
        // Stored before anything else so the onClose this close triggers can read it.
        this.isConnectionCloseTimeout = isConnectionCloseTimeout
        // Removing every callback also cancels any reconnect that is still waiting on its delay,
        // not just the inactivity timer.
        handler.removeCallbacksAndMessages(null)
        PetroWebSocketDataHolder.instance().webSocketManager ?: return
        webSocketClient!!.let { client ->
            if (!client.isClosed) {
                client.close()
                safeClose(client)
                PetroWebSocketDataHolder.instance().webSocketManager = null
            }
        }
    }

    fun connectSocket(consumerId: String, authToken: String, activity: Activity, isGuestUser: Boolean) {
        // Stored so that reconnect reopens the same kind of connection.
        this.isGuestUser = isGuestUser
        if (isGuestUser) {
            AppLog.printLog("Websocket Connection", AppLog.getClassName(), AppLog.getMethodName(), AppLog.getLineNumber(), "Guest User True")
            connectGuestSocket(activity)
        } else {
            connect(consumerId, authToken, activity)
        }
    }

    /**
     * Holds a single listener, and a later call replaces the earlier one.
     */
    fun setActivityListener(listener: PetroWebSocketListeners) {
        webSocketListeners = listener
    }
}
