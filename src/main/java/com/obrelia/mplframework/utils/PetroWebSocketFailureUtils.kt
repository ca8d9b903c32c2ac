/*
 * Turns a failed websocket response into what the user sees next. onFailureResponse reports the
 * error to analytics, reads statusCode and an optional message, then branches: 401 clears the
 * session and returns to the base screen, 500 and 502 are refined by the "status" field, and any
 * other code shows an alert. Alerts are posted to the UI thread only when an Activity is given,
 * and dismissing one finishes that activity, often after starting another screen. Once a status
 * code has been read, the shared socket responses and the pre-auth amount are cleared after the
 * branch.
 */
package com.obrelia.mplframework.utils

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.sydalio.android.`$InternalALPlugin`
import com.obrelia.framework.logger.AppLog
import com.obrelia.mpl.analytics.AnalyticsTracker
import com.obrelia.mplframework.FirstFuelApplication
import com.obrelia.mplframework.R
import com.obrelia.mplframework.activity.MplBaseActivity
import com.obrelia.mplframework.activity.MplLoginActivity
import com.obrelia.mplframework.authorization.view.MplAuthorizationActivity
import com.obrelia.mplframework.fuelcounter.view.MplFuelingCounterActivity
import org.json.JSONException
import org.json.JSONObject

class PetroWebSocketFailureUtils {

    companion object {

        private const val TAG = "WebSocketFailureUtils"
        /**
         * Response failure is handled in this method
         *
         * @param msgJSONObj
         */
        @Throws(JSONException::class)
        fun onFailureResponse(activity: Activity?, msgJSONObj: JSONObject) {

            //uCOM error event triggering
                AnalyticsTracker.get().uCOMErrorEvent(msgJSONObj)
                CommonUtils.uCOMErrorEvent(activity, msgJSONObj)

            // getString throws JSONException when "statusCode" is missing, so the exception
            // reaches the caller before any holder data is cleared; "message" is optional and
            // falls back to "".
            val statusCode = msgJSONObj.getString("statusCode")
            val statusMsg = if (msgJSONObj.has("message")) msgJSONObj.getString("message") else ""

            if (!TextUtils.isEmpty(statusCode)) {
                when (statusCode) {
                    "401" -> showNonLoggedInDashBoardOnSessionExpiry(activity, statusMsg)
                    "500", "502" -> {
                        // The generic failure event is recorded for both 500 and 502, before the
                        // "status" field picks the alert.
                        AnalyticsTracker.get().errGenericFail()
                        handle500ErrorCodeFromWebSocket(activity, statusCode, statusMsg, msgJSONObj)
                    }
                    else -> showAlertMessageIffAppIsForeground(activity, statusCode, statusMsg, "")
                }
            } else {
                // An empty status code goes to showErrorMessage, which replaces statusMsg with the
                // common gateway timeout text.
                showAlertMessageIffAppIsForeground(activity, statusCode, statusMsg, "")
            }

            //clearing the data in holder on websocket failure  or error.
            PetroWebSocketDataHolder.instance().setSocketStatusResponse(null)
            // These resets run right after the branch, while the dialogs and their dismissal
            // actions run later on the UI thread.
            PetroWebSocketDataHolder.instance().setSocketTransactionCompleteResponse(null)
            FirstFuelApplication.getInstance().setmPreAuthAmountDuringFueling(null)

        }

        /**
         * Does nothing when "status" is absent or holds an unlisted value, so no alert appears for
         * those 500/502 responses. Any exception thrown here, including from the activity!! casts
         * below, is logged and swallowed.
         */
        private fun handle500ErrorCodeFromWebSocket(activity: Activity?, statusCode: String, statusMsg: String, jsonObject: JSONObject) {
            if (jsonObject.has("status")) {
                try {
                    val status = jsonObject.getString("status")
                    if (!TextUtils.isEmpty(status) && status != null) {
                        when (status) {
                            "payment_card_failure" -> if (activity is MplAuthorizationActivity) {
                                // payment_card_failure is handled only for these two activity
                                // types. In the authorization screen, a 502 whose message matches
                                // pump_in_use_message (case-insensitive) shows the pump-in-use
                                // alert with its title. Any other 502 message shows nothing. A 500
                                // shows the transaction failure UI.
                                if (statusCode.equals("502", ignoreCase = true)) {
                                    if (statusMsg.equals(`$InternalALPlugin`.getStringNoDefaultValue(activity as MplAuthorizationActivity,R.string.pump_in_use_message), ignoreCase = true)) {
                                        val errorMessage = `$InternalALPlugin`.getStringNoDefaultValue(activity as MplAuthorizationActivity, R.string.pump_in_use_message)
                                        val alertTitle = `$InternalALPlugin`.getStringNoDefaultValue(activity as MplAuthorizationActivity, R.string.pump_in_use_title)
                                        showAlertMessageIffAppIsForeground(activity, statusCode, errorMessage, alertTitle)
                                    }
                                } else
                                    activity.showTransactionFailureUI()
                                // Runs for both 500 and 502, after the alert or failure UI above
                                // has been requested.
                                activity.finish()
                            } else if (activity is MplFuelingCounterActivity) {
                                // Called directly rather than through runOnUiThread, unlike the
                                // other alert paths.
                                showErrorMessage(activity, statusMsg, statusCode, "")
                            }
                            "pump_in_use" -> {
                                // With a null activity, !! throws here, and the catch below logs
                                // it.
                                val alertTitle = `$InternalALPlugin`.getStringNoDefaultValue(activity!!, R.string.pump_in_use_title)
                                showAlertMessageIffAppIsForeground(activity, statusCode, statusMsg, alertTitle)
                            }
                            "Failure" -> if (statusMsg.equals("We are unable to reserve the pump for you. Please try again in sometime.", ignoreCase = true)) {
                                // Only this exact server text, compared case-insensitively, is
                                // swapped for the localized pump_not_reserved_message; every other
                                // "Failure" message is shown as received.
                                val errorMessage = `$InternalALPlugin`.getStringNoDefaultValue(activity!!, R.string.pump_not_reserved_message)
                                showAlertMessageIffAppIsForeground(activity, statusCode, errorMessage, "")
                            } else
                                showAlertMessageIffAppIsForeground(activity!!, statusCode, statusMsg, "")
                        }
                    }
                } catch (exception: Exception) {
                    AppLog.printLog(TAG, AppLog.getClassName(), AppLog.getMethodName(), AppLog.getLineNumber(), exception)
                }

            }
        }

        /**
         * Alert message should be shown in the activity if the activity is in foreground
         *
         * @param activity
         * @param statusCode
         * @param statusMsg
         */
        private fun showAlertMessageIffAppIsForeground(activity: Activity?, statusCode: String, statusMsg: String, title: String) {
            // With a null activity, no alert is shown and nothing is finished.
            if (activity != null) {
                activity.runOnUiThread { showErrorMessage(activity, statusMsg, statusCode, title) }
            }
        }

        /**
         * Show non-login dashboard on receiving session
         * expiry message from web socket.
         *
         * @param activity  :Context
         * @param statusMsg :error message
         */
        private fun showNonLoggedInDashBoardOnSessionExpiry(activity: Activity?, statusMsg: String) {

            //Session has expired. Displaying non-logged in dashboard
            if (activity != null) {
                activity.runOnUiThread(Runnable {
                    // All of the session reset below happens only when the user dismisses this
                    // alert.
                    Utility.showAlertMessage(activity, statusMsg, "") { dialog, which ->
                        FirstFuelApplication.getInstance().setSessionValidationResponse(null)
                        // Both flags are read before clearPreference so they survive the wipe.
                        // USER_ID is then stored as the literal string "null", and IS_FIRST_TIME
                        // is set to true.
                        val howToFuelScreenShown=PreferenceUtil.instance().getBooleanParam("how_to_fuel_shown")
                        val isPreAuthScreenShown=PreferenceUtil.instance().getBooleanParam("IS_PRE_AUTH_SCREEN_SHOWN")
                        PreferenceUtil.instance().clearPreference()
                        PreferenceUtil.instance().saveBooleanParam("how_to_fuel_shown",howToFuelScreenShown)
                        PreferenceUtil.instance().saveBooleanParam("IS_FIRST_TIME",true)
                        PreferenceUtil.instance().saveStringParam("USER_ID","null")
                        PreferenceUtil.instance().saveBooleanParam("IS_PRE_AUTH_SCREEN_SHOWN",isPreAuthScreenShown)

                        // The in-memory user state on the application and AppFlagHolder is reset
                        // as well, and the session is marked expired.
                        FirstFuelApplication.getInstance().setmPin(null)
                        FirstFuelApplication.getInstance().setmIsPinAdded(false)
                        FirstFuelApplication.getInstance().setSessionExpired(true)
                        FirstFuelApplication.getInstance().setmLoyaltyCardAdded(false)
                        FirstFuelApplication.getInstance().setmIsCardAdded(false)
                        FirstFuelApplication.getInstance().setmFirstName(null)
                        FirstFuelApplication.getInstance().setmLoyaltyNumReplaceMap(null)
                        FirstFuelApplication.getInstance().setmOfferDetails(null)
                        AppFlagHolder.getInstance().setCardPaymentList(null)
                        AppFlagHolder.getInstance().setLoyaltyCardList(null)
                        AppFlagHolder.getInstance().setSTAC_ID(null)

                        val intent = Intent(activity, MplBaseActivity::class.java)
                        // CLEAR_TASK together with NEW_TASK drops the existing back stack, so the
                        // base activity starts as the only screen.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        activity.startActivity(intent)
                        activity.finish()
                    }
                })
            }
        }

        /**
         * Show Error msg to end user based on the Status Code receiived from the server
         * @param activity
         * @param statusMsg
         * *
         * @param statusCode
         */
        fun showErrorMessage(activity: Activity?, statusMsg: String, statusCode: String, title: String) {

            //Without a status code the common gateway timeout message is shown.
            var message: String? = statusMsg
            // For example, statusCode "" gives the gateway_timeout_common_msg text, or a null
            // message when activity is null. Otherwise statusMsg is shown unchanged.
            if (TextUtils.isEmpty(statusCode)) {
                message = if (activity != null) `$InternalALPlugin`.getStringNoDefaultValue(activity,R.string.gateway_timeout_common_msg) else null
            }
            // On dismissal: 401 opens the login screen, and any activity other than
            // MplAuthorizationActivity opens the base screen. In every case the current activity
            // is then finished. Inside this class, 401 goes to the session-expiry path instead, so
            // the login branch applies only to direct calls.
            Utility.showAlertMessage(activity, message, title) { dialog, which ->
                if (statusCode.equals("401", ignoreCase = true)) {
                    val intent = Intent(activity, MplLoginActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity?.startActivity(intent)

                } else if (activity !is MplAuthorizationActivity) {
                    val intent = Intent(activity, MplBaseActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity?.startActivity(intent)
                }

                activity?.finish()
            }
        }
    }

}
