package com.obrelia.mplframework.features.pinauth.view

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Base64
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.biometric.BiometricManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import com.sydalio.android.`$InternalALPlugin`
import com.obrelia.framework.logger.AppLog
import com.obrelia.mplframework.FirstFuelApplication
import com.obrelia.mplframework.R
import com.obrelia.mplframework.activity.MplAddLoyaltyCardActivity
import com.obrelia.mplframework.activity.MplAddPaymentCardActivity
import com.obrelia.mplframework.activity.MplAddPaymentMethodActivity
import com.obrelia.mplframework.activity.MplBaseActivity
import com.obrelia.mplframework.activity.MplEnterPasswordActivity
import com.obrelia.mplframework.activity.MplForgotPinActivity
import com.obrelia.mplframework.activity.MplPayInsideQRCodeActivity
import com.obrelia.mplframework.activity.MplPreTransactionSummaryActivity
import com.obrelia.mplframework.activity.MplPumpSelectionActivity
import com.obrelia.mplframework.activity.MplSecurityActivity
import com.obrelia.mplframework.activity.MplTimerActivity
import com.obrelia.mplframework.authorization.view.MplAuthorizationActivity
import com.obrelia.mplframework.features.pinauth.model.AddPinEnrollmentResponse
import com.obrelia.mplframework.features.pinauth.model.AuthorizeSessionResponse
import com.obrelia.mplframework.features.pinauth.model.CommonResponse
import com.obrelia.mplframework.features.pinauth.model.EnrollmentType
import com.obrelia.mplframework.features.pinauth.model.GetChallengeResponse
import com.obrelia.mplframework.features.pinauth.model.GiroPayCommonResponse
import com.obrelia.mplframework.features.pinauth.model.SessionTimeoutResponse
import com.obrelia.mplframework.features.pinauth.viewmodel.MplPinEntryViewModel
import com.obrelia.mplframework.fragments.MplAccountFragment
import com.obrelia.mplframework.fragments.MplDashboardFragment
import com.obrelia.mplframework.giropay.utils.GiroPayNotificationTimer
import com.obrelia.mplframework.giropay.view.MplOneStepAwayGiroPayPaymentActivity
import com.obrelia.mplframework.giropay.view.MplSetupGiroPayPaymentActivity
import com.obrelia.mplframework.listeners.IShowHideErrorView
import com.obrelia.mplframework.listeners.OnSingleClickListener
import com.obrelia.mplframework.utils.AppFlagHolder
import com.obrelia.mplframework.utils.DialogUtils
import com.obrelia.mplframework.utils.FingerPrintUtil
import com.obrelia.mplframework.utils.GsonUtil
import com.obrelia.mplframework.utils.PinEntryUtils
import com.obrelia.mplframework.utils.PreferenceUtil
import com.obrelia.mplframework.utils.Utility
import com.obrelia.mplframework.utils.pinAfterTextChanged
import com.obrelia.mplframework.utils.removeTextChanged
import com.obrelia.mplframework.views.MplTextView

import java.io.IOException

import retrofit2.Response

/**
 * Screen class and the callback target for FingerPrintUtil (onFingerPrintSuccess,
 * onFingerPrintFailed, onFingerPrintError, onPasswordAuthentication) and for PinEntryUtils
 * (pinSet). countDownTimer comes from MplTimerActivity and only keeps running when the screen is
 * opened from the fueling flow.
 */
@Suppress("DEPRECATION", "NAME_SHADOWING")
class MplPinEntryActivity : MplTimerActivity(), View.OnClickListener, IShowHideErrorView, PinEntryUtils.PinResultHandler,
    FingerPrintUtil.BiometricCallback {

    /**
     * Assigned in onCreate before initView and observeApiCallResponse, both of which use it, so no
     * other method may run before onCreate has set it.
     */
    private lateinit var viewModel: MplPinEntryViewModel
    /**
     * Simple class name of the calling screen, taken from the "source_screen" extra. It is
     * compared case-insensitively with class names to choose the header texts, the back behaviour
     * and whether pinSet submits by itself. It stays null when the extra is absent, and every
     * equals check on null is false.
     */
    private var parentName: String? = null
    /**
     * Holds the last joined four-digit entry. It must survive the asynchronous round trip because
     * handleSessionTimeoutResponse sends it to authorizeSession after the temp token arrives, and
     * handleEnrollmentResponse stores it once enrollment succeeds.
     */
    private var mPin: String? = null
    /**
     * The four single-digit boxes, bound in initView. Most methods dereference them with !!, so
     * they may only be called after initView has run.
     */
    private var mPinCode1: EditText? = null
    private var mPinCode2: EditText? = null
    private var mPinCode3: EditText? = null
    private var mPinCode4: EditText? = null
    /**
     * Forwarded to the authorization screen in handlePinSuccessFlow, and only when non-null and
     * non-empty.
     */
    private var preAuth: String? = null
    private var payType: String? = null
    private var mHeaderCancelBtn: TextView? = null
    private var mHeaderText: TextView? = null
    /**
     * When true, the left header cancel finishes with RESULT_OK and a dashboard refresh instead of
     * going back.
     */
    private var fromWhatsNew = false
    private var mPinEntryErrorTv: TextView? = null
    private var mContinueBtn: Button? = null
    private var mFromAccountScreen = false
    private var fingerPrintLayout: ConstraintLayout? = null
    private var mScreenMessage: TextView? = null
    private var biometricCheckBox: CheckBox? = null
    private var logout: MplTextView? = null
    private var mFromDashboard = false
    private var isFromAddCard = false
    private var isFromGiroCard = false
    private var isFirstTime = false
    /**
     * Not used for any decision here; it is only passed on to the security screen.
     */
    private var isContinueClicked = false
    private var mFromProfileScreen: Boolean = false
    /**
     * Forwarded to the next screens. In the card branch of showAlertMessage, a non-empty value
     * triggers callAddProvisionApi instead of opening the setup screen.
     */
    private var logPayID: String? = null
    /**
     * Passed to viewModel.handleLogoutResponse after a logout. It is set to true by the logout
     * link and to the social-login flags by the forgot-PIN alert, so it must be set before
     * logout() is called.
     */
    private var navigateNLID = false
    private var isFromAddPaymentPage = false
    private var isFromGiroPaymentPage = false
    private var isFromWhatsNewPage = false
    /**
     * From the "isSessionTimedOut" extra. It moves the cancel button to the right header, shows
     * the forgot-PIN alert instead of navigating, shows the fingerprint layout, and routes every
     * submit through invalidateSession.
     */
    private var isSessionTimedOut = false
    private var isAppTimedOut = false
    private var doNotWantLogout: ConstraintLayout? = null
    /**
     * Decides what happens after session renewal: true requests and signs a challenge, false
     * authorizes with mPin. onFingerPrintSuccess sets it to true; onContinue without the checkbox,
     * pinSet and the result for request 122 outside a timeout reset it.
     */
    private var isBiometricType = false
    private var mFromFuelingFlow: Boolean = false
    /**
     * Refreshed from the TEMP_TOKEN preference before each renewal call, so the stored preference
     * is the value that counts, not this field.
     */
    private var tempToken: String = ""
    private var mUserEmail: String? = null
    /**
     * Lets validatePinUsingApi send only one verify request at a time. It is cleared by the verify
     * success observer, the verify error observer, the connection-failure observer and the offline
     * branch.
     */
    private var apiCalInProgress: Boolean = false

    /**
     * Registers the biometric public key after PIN enrollment succeeds with the checkbox ticked.
     * USER_ID and the auth token must exist because of the !! operators. The getAddBioEnrollment
     * observers hide the dialog shown here.
     */
    private fun addBiometricEnrollment(publicKey: String) {
        val userID = PreferenceUtil.instance().getStringParam("USER_ID")
        val loggedInUserAuthToken =
            PreferenceUtil.instance().getStringParam("LOGGED_IN_USER_AUTH_TOKEN")
        if (Utility.isNetworkAvailable(this)) {
            Utility.showProgressDialog(this)
            viewModel.biometricAuthEnrollment(userID!!, loggedInUserAuthToken!!, publicKey)
        } else {
            Utility.showAlertMessage(
                this,
                `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.network_error_prompt2)
            )
        }
    }

    /**
     * Sends the new PIN for enrollment. If the IS_APP_TIMEDOUT preference is set, the flag is
     * cleared and the session-expired alert is shown instead. Clearing it first means the alert's
     * reset does not depend on the flag and a later attempt is not blocked by it.
     */
    private fun addPinEnrollment(pin: String) {
        val userID = PreferenceUtil.instance().getStringParam("USER_ID")
        val loggedInUserAuthToken =
            PreferenceUtil.instance().getStringParam("LOGGED_IN_USER_AUTH_TOKEN")
        val isAppTimedOut = PreferenceUtil.instance().getBooleanParam("IS_APP_TIMEDOUT")
        if (Utility.isNetworkAvailable(this)) {
            Utility.showProgressDialog(this)
            if(isAppTimedOut){
                PreferenceUtil.instance().saveBooleanParam("IS_APP_TIMEDOUT",false)
                showSessionExpiredAlert()
            }
            else {
                viewModel.pinAuthEnrollment(userID!!, loggedInUserAuthToken!!, pin)
            }
        } else {
            Utility.showAlertMessage(
                this,
                `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.network_error_prompt2)
            )
        }
    }

    /**
     * Final step of biometric session renewal. It receives the Base64 signature built in
     * handleChallengeResponse and sends it with a fixed algorithm label and the BIOMETRIC
     * enrollment type. No dialog is shown because the challenge observer has already hidden one;
     * the result goes to handleAuthorizeSessionResponse or the biometric error observer.
     */
    private fun authorizeBiometricApiCall(signedChallenge: String) {
        val userID = PreferenceUtil.instance().getStringParam("USER_ID")
        tempToken = PreferenceUtil.instance().getStringParam("TEMP_TOKEN")
        if (Utility.isNetworkAvailable(this)) {
            viewModel.authorizeBiometric(
                userID!!,
                tempToken,
                signedChallenge,
                "SHA512withRSA/PSS",
                EnrollmentType.BIOMETRIC.toString()
            )
        } else {
            Utility.showAlertMessage(
                this,
                `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.network_error_prompt2)
            )
        }
    }

    /**
     * PIN-based session renewal. It uses the temp token that handleSessionTimeoutResponse just
     * saved. A 201 result reaches handleAuthorizeSessionResponse; an error response reaches
     * handleWrongPinResponse.
     */
    private fun authorizeSessionApi(pin: String?) {
        val userID = PreferenceUtil.instance().getStringParam("USER_ID")
        tempToken = PreferenceUtil.instance().getStringParam("TEMP_TOKEN")
        if (Utility.isNetworkAvailable(this)) {
            Utility.showProgressDialog(this)
            viewModel.authorizeSession(userID!!, tempToken, pin)
        } else {
            Utility.showAlertMessage(
                this,
                `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.network_error_prompt2)
            )
        }
    }

    /**
     * Requests a provision for this device using the device id from Utility. The provision
     * observer starts the notification timer and opens the follow-up payment screen.
     */
    private fun callAddProvisionApi() {
        val userID = PreferenceUtil.instance().getStringParam("USER_ID")
        val loggedInUserAuthToken =
            PreferenceUtil.instance().getStringParam("LOGGED_IN_USER_AUTH_TOKEN")
        if (Utility.isNetworkAvailable(this)) {
            Utility.showProgressDialog(this)
            viewModel.addProvisionApiCall(
                userID!!, loggedInUserAuthToken!!,
                Utility.getDeviceId(this)
            )
        } else {
            Utility.showAlertMessage(
                this,
                `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.network_error_prompt2)
            )
        }
    }

    /**
     * The refresh flag is set before navigating so the dashboard reloads. CLEAR_TASK with NEW_TASK
     * removes every activity in the task, so back cannot return to this PIN screen.
     */
    private fun callDashboardNavigation() {
        FirstFuelApplication.getInstance().setDashboardRefresh(true)
        val intent = Intent(this,
            MplBaseActivity::class.java)
        intent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

    /**
     * Moves focus to the first empty box after the filled ones and uses touch locks so only the
     * active box accepts taps. The later blocks override the earlier ones, so the last filled box
     * decides. For example, with boxes 1 and 2 filled, the second block focuses box 3 and locks
     * boxes 1 and 4, while box 2 stays unlocked from the first block. With all boxes empty, only
     * box 1 is unlocked and the others keep their previous state.
     */
    private fun checkValidation() {
        disableTouch(mPinCode1, false)
        if (mPinCode1!!.getText().toString().length == 1) {
            mPinCode2!!.requestFocus()
            disableTouch(mPinCode2, false)
            disableTouch(mPinCode3, true)
            disableTouch(mPinCode4, true)
        }
        if (mPinCode2!!.getText().toString().length == 1) {
            mPinCode3!!.requestFocus()
            disableTouch(mPinCode3, false)
            disableTouch(mPinCode1, true)
            disableTouch(mPinCode4, true)
        }
        if (mPinCode3!!.getText().toString().length == 1) {
            mPinCode4!!.requestFocus()
            disableTouch(mPinCode4, false)
            disableTouch(mPinCode3, true)
            disableTouch(mPinCode2, true)
        }
    }

    /**
     * Installs a touch listener that returns the given value. true consumes every touch, which
     * blocks the box; false lets touches through. Each call replaces the previous listener on that
     * box.
     */
    private fun disableTouch(editText: EditText?, value: Boolean) {
        editText!!.setOnTouchListener(View.OnTouchListener { _, _ -> value })
    }

    /**
     * The fingerprint shortcut is shown only when all four hold: the session timed out,
     * TOUCH_ID_ENABLED is set, USER_ID is not the literal "null" written on logout in
     * handleValidatePinResponse, and a strong biometric is enrolled. It runs on every resume, so
     * changes to device settings apply.
     */
    private fun fingerPrintLayoutValidation() {
        val userID = PreferenceUtil.instance().getStringParam("USER_ID")
        if (isSessionTimedOut && PreferenceUtil.instance().getBooleanParam("TOUCH_ID_ENABLED") && !"null".equals(
                userID, ignoreCase = true
            ) && isFingerPrintEnrolled()
        ) {
            fingerPrintLayout?.visibility = View.VISIBLE
        } else {
            fingerPrintLayout?.visibility = View.GONE
        }
    }

    /**
     * First step of biometric renewal after the temp token is saved. handleChallengeResponse
     * handles the result.
     */
    private fun getChallengeApi() {
        val userID = PreferenceUtil.instance().getStringParam("USER_ID")
        tempToken = PreferenceUtil.instance().getStringParam("TEMP_TOKEN")
        if (Utility.isNetworkAvailable(this)) {
            Utility.showProgressDialog(this)
            viewModel.getChallenge(userID!!, tempToken)
        } else {
            Utility.showAlertMessage(
                this,
                `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.network_error_prompt2)
            )
        }
    }

    /**
     * Reads each extra only when its key is present, so absent keys leave the field defaults
     * (false or null). The "whatsnew" key feeds both fromWhatsNew and isFromWhatsNewPage.
     */
    private fun getIntentExtras(extras: Bundle) {
        if (extras.containsKey("source_screen")) {
            parentName = extras.getString("source_screen")
        }
        if (extras.containsKey("preAuthAmount")) {
            preAuth = extras.getString("preAuthAmount")
        }
        if (extras.containsKey("paytype")) {
            payType = extras.getString("paytype")
        }
        if (extras.containsKey("whatsnew")) {
            fromWhatsNew = extras.getBoolean("whatsnew", false)
        }
        if (extras.containsKey("from_account_screen")) {
            mFromAccountScreen = extras.getBoolean("from_account_screen", false)
        }
        if (extras.containsKey("FROM_DASHBOARD")) {
            mFromDashboard = extras.getBoolean("FROM_DASHBOARD", false)
        }
        if (extras.containsKey("addCard")) {
            isFromAddCard = extras.getBoolean("addCard", false)
        }
        if (extras.containsKey("girocard")) {
            isFromGiroCard = extras.getBoolean("girocard", false)
        }
        if (extras.containsKey("continue")) {
            isContinueClicked = extras.getBoolean("continue", false)
        }
        if (extras.containsKey("FROM_PROFILE_SCREEN")) {
            mFromProfileScreen = extras.getBoolean("FROM_PROFILE_SCREEN", false)
        }
        if (extras.containsKey("from_account_screen")) {
            val extrasBoolean = extras.getBoolean("from_account_screen", false)
            mFromAccountScreen = extrasBoolean
        }
        if (extras.containsKey("")) {
            logPayID = extras.getString("", "")
        }
        if (extras.containsKey("email")) {
            mUserEmail = extras.getString("email")
        }

        if (extras.containsKey("FROM_ADD_PAYMENT_PAGE")) {
            isFromAddPaymentPage =
                extras.getBoolean("FROM_ADD_PAYMENT_PAGE", false)

        }
        if (extras.containsKey("FROM_GIRO_PAYMENT_PAGE")) {
            isFromGiroPaymentPage =
                extras.getBoolean("FROM_GIRO_PAYMENT_PAGE", false)

        }
        if (extras.containsKey("whatsnew")) {
            isFromWhatsNewPage =
                extras.getBoolean("whatsnew", false)

        }
        if (extras.containsKey("First_card")) {
            isFirstTime =
                extras.getBoolean("First_card", false)

        }
        if (extras.containsKey("isSessionTimedOut")) {
            isSessionTimedOut =
                extras.getBoolean("isSessionTimedOut", false)
        }

        if (extras.containsKey("isAppTimedOut")) {
            isAppTimedOut =
                extras.getBoolean("isAppTimedOut", false)
        }
        if (extras.containsKey("FROM_FUELLING_FLOW")) {
            mFromFuelingFlow =
                extras.getBoolean("FROM_FUELLING_FLOW", false)
        }

    }

    /**
     * Shared by PIN and biometric authorization. Only status 201 is success: it stores the new
     * session token, clears both expiry flags and opens the dashboard. Any other status, and a
     * null body (equals on null is false), shows the session-expired alert.
     */
    private fun handleAuthorizeSessionResponse(body: AuthorizeSessionResponse?) {
        Utility.hideProgressDialog()
        if ("201".equals(body?.statusCode, ignoreCase = true)) {
            PreferenceUtil.instance()
                .saveStringParam("LOGGED_IN_USER_AUTH_TOKEN", body?.responseData?.sessionToken)
            PreferenceUtil.instance().saveBooleanParam("session_expired", false)
            PreferenceUtil.instance().saveBooleanParam("IS_APP_TIMEDOUT", false)
            callDashboardNavigation()
        } else {
            showSessionExpiredAlert()
        }
    }

    /**
     * On 201 the success text comes from a local string resource, not from the server message;
     * other statuses show the server message.
     */
    private fun handleBiometricEnrollmentResponse(body: AddPinEnrollmentResponse?) {
        if ("201".equals(body?.statusCode, ignoreCase = true)) {
            val successMsg = `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.esso_pin_success_message)
            viewModel.showPinEnrollmentSuccessDialog(successMsg, this)
        } else {
            Utility.showAlertMessage(this, body?.message)
        }
    }

    /**
     * On 200 the challenge (read from the field named pin) is decrypted and signed by the view
     * model. NO_WRAP keeps line breaks out of the Base64 text sent as signedChallenge.
     */
    private fun handleChallengeResponse(body: GetChallengeResponse?) {
        if ("200".equals(body?.statusCode, ignoreCase = true)) {
            val challenge = body?.responseData?.pin
            var decryptingChallenge = viewModel.decryptChallenge(challenge)
            val sigedbytes = Base64.encodeToString(viewModel.signChallenge(decryptingChallenge), Base64.NO_WRAP)
            authorizeBiometricApiCall(sigedbytes)
        } else {
            Utility.showAlertMessage(this, body?.message)
        }
    }

    /**
     * Sets up click handling. The forgot-PIN link appears only when a PIN is already recorded, and
     * during a timeout it shows the session text. The continue button goes through
     * OnSingleClickListener with 3000 instead of calling onClick directly.
     */
    private fun handleClickListener() {
        mHeaderCancelBtn?.setOnClickListener(this)
        mPinCode1?.setBackgroundResource(R.drawable.edittext_pincode_select_screen)
        mPinCode1?.setOnClickListener(this)
        mPinCode2?.setOnClickListener(this)
        mPinCode3?.setOnClickListener(this)
        mPinCode4?.setOnClickListener(this)
        if (FirstFuelApplication.getInstance().ismIsPinAdded()) {
            val pinEntryForgotPinTxt =
                findViewById<TextView>(R.id.pin_entry_forgot_pin_txt)
            pinEntryForgotPinTxt.visibility = View.VISIBLE
            pinEntryForgotPinTxt.setOnClickListener(this)
            if (isSessionTimedOut) {
                pinEntryForgotPinTxt.text = `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.session_forgot_pin)
            }
        }
        mContinueBtn?.setOnClickListener(OnSingleClickListener(this, 3000))
        // The second argument to biometricAuthentication is true exactly when
        // fingerprint_private_key is missing or empty, and false when a key is stored.
        fingerPrintLayout?.setOnClickListener {
            val privateKeyPref: String? = PreferenceUtil.instance()
                .getStringParam("fingerprint_private_key", null)
            FingerPrintUtil.getInstance().biometricAuthentication(this, privateKeyPref == null || privateKeyPref.isEmpty())
        }
    }

    /**
     * On 201 the PIN is stored under two preference keys and in the application singleton. If
     * touch ID is enabled and the checkbox is ticked, biometric enrollment follows and the method
     * returns early, so the success dialog then comes from handleBiometricEnrollmentResponse.
     * Otherwise the server message is shown in the success dialog.
     */
    private fun handleEnrollmentResponse(body: AddPinEnrollmentResponse?) {
        if ("201".equals(body?.statusCode, ignoreCase = true)) {
            PreferenceUtil.instance().saveStringParam("user_pin", mPin)
            PreferenceUtil.instance().saveStringParam("user_esso_pin", mPin)
            FirstFuelApplication.getInstance().setmIsPinAdded(true)
            FirstFuelApplication.getInstance().setmPin(mPin)
            if (PreferenceUtil.instance().getBooleanParam("TOUCH_ID_ENABLED")) {
                if (biometricCheckBox != null && biometricCheckBox!!.isChecked) {
                    val publicKey =
                        PreferenceUtil.instance().getStringParam("fingerprint_public_key")
                    addBiometricEnrollment(publicKey!!)
                    return
                }
            }
            viewModel.showPinEnrollmentSuccessDialog(body?.message.toString(), this)
        } else {
            Utility.hideProgressDialog()
            Utility.showAlertMessage(this, body?.message)
        }
    }

    /**
     * Three routes. A timed-out session shows the forgot-PIN alert, which logs out. A
     * password-based account with a non-Bene product goes to password entry, marked as fueling
     * flow when the parent is pump selection or pre-transaction summary. Social logins and Bene
     * products go straight to the forgot-PIN screen.
     */
    private fun handleForgotPinButtonClick() {
        if (isSessionTimedOut) {
            showForgotPinAlert()
        } else if (!FirstFuelApplication.getInstance().ismLoginViaSocialFlow() && !PreferenceUtil.instance()
                .getBooleanParam("IS_SOCIAL_LOGGED_IN") && !Utility.isProductTypeBene()
        ) {
            val enterPasswordIntent = Intent(this, MplEnterPasswordActivity::class.java)
            enterPasswordIntent.putExtra("from_pin_entry", true)
            enterPasswordIntent.putExtra("skip_paypal_inter_screen", mFromAccountScreen)
            if (parentName.equals(MplPumpSelectionActivity::class.java.simpleName, ignoreCase = true)
                || parentName
                    .equals(MplPreTransactionSummaryActivity::class.java.simpleName, ignoreCase = true)
            ) {
                enterPasswordIntent.putExtra("FROM_FUELLING_FLOW", true)
                startActivity(enterPasswordIntent)
            } else {
                enterPasswordIntent.putExtra("FROM_FUELLING_FLOW", false)
                startActivity(enterPasswordIntent)
            }
            finish()
        } else {
            navigateToForgotPin()
        }
    }

    @Suppress("SameParameterValue")
    private fun handlePinErrorFlow(body: CommonResponse) {
        resetPinFields()
        val mPinViewList = ArrayList<EditText?>()
        mPinViewList.add(mPinCode1)
        mPinViewList.add(mPinCode2)
        mPinViewList.add(mPinCode3)
        mPinViewList.add(mPinCode4)

        if (body.getResponseData() != null) {
            if ("3".equals(body.getResponseData().getWrongPinCount(), ignoreCase = true)) {
                if (FirstFuelApplication.getInstance().ismLoginViaSocialFlow() || PreferenceUtil.instance()
                        .getBooleanParam("IS_SOCIAL_LOGGED_IN") || Utility.isProductTypeBene()) {
                    val intent = Intent(this, MplForgotPinActivity::class.java)
                    intent.putExtra("from_pin_entry", true)
                    intent.putExtra("skip_paypal_inter_screen", mFromAccountScreen)
                    intent.putExtra("email", mUserEmail)
                    startActivity(intent)
                    finish()
                } else {
                    val intent = Intent(this, MplEnterPasswordActivity::class.java)
                    intent.putExtra("from_pin_entry", true)
                    intent.putExtra("skip_paypal_inter_screen", mFromAccountScreen)
                    startActivity(intent)
                    finish()
                }
                return
            } else {
                Utility.changePinEntryBgWithValidations(this, mPinViewList, mPinEntryErrorTv, body.getResponseData().getInlineError())
            }
        } else if (!TextUtils.isEmpty(body.message)) {
            Utility.changePinEntryBgWithValidations(this, mPinViewList, mPinEntryErrorTv, body.message)
        }
        mPinCode1!!.requestFocus()
    }

    /**
     * Routes after a verified PIN. From the account screen, edit mode is detected by comparing the
     * visible message text with the edit-flow string that setHeaderText sets. Changing that text
     * or that branch therefore changes this routing.
     */
    private fun handlePinSuccessFlow() {
        if (mFromAccountScreen) {
            if (mScreenMessage!!.getText().toString().equals(
                    `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.security_pinentry_editflow_entry_text),
                    ignoreCase = true)) {
                val enterPasswordIntent = Intent(this, MplEditPinActivity::class.java)
                enterPasswordIntent.putExtra("skip_paypal_inter_screen", mFromAccountScreen)
                startActivity(enterPasswordIntent)
                finish()
                return
            }
        }
        // Both branches below set fingerprint fuel mode off on the payment attributes before
        // opening authorization, and they forward preAuth and payType only when non-empty.
        if (PreferenceUtil.instance().getBooleanParam("how_to_fuel_shown")
            && !AppFlagHolder.getInstance().isPayInsideEnabled) {
            if (AppFlagHolder.getInstance().isPayInsideEnabled) {
                startActivity(Intent(this, MplPayInsideQRCodeActivity::class.java))
                finish()
                overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main)
            } else {
                FirstFuelApplication.getInstance().paymentAwsAttributes?.setFingerPrintModeFuel(false)
                val mplAuthorizeIntent = Intent(this,
                    MplAuthorizationActivity::class.java)
                if (preAuth != null && preAuth!!.isNotEmpty()) {
                    mplAuthorizeIntent.putExtra("preAuthAmount", preAuth)
                }
                if (payType != null && payType!!.isNotEmpty()) {
                    mplAuthorizeIntent.putExtra("paytype", payType)
                }
                startActivity(mplAuthorizeIntent)
                finish()
                overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main)
            }
        } else if (AppFlagHolder.getInstance().isPayInsideEnabled) {
            startActivity(Intent(this, MplPayInsideQRCodeActivity::class.java))
            finish()
            overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main)
        } else {
            PreferenceUtil.instance().saveBooleanParam("how_to_fuel_shown", true)
            FirstFuelApplication.getInstance().paymentAwsAttributes?.setFingerPrintModeFuel(false)
            val mApplaunchforMerchant = Intent(this, MplAuthorizationActivity::class.java)
            mApplaunchforMerchant.putExtra("", logPayID)
            startActivity(mApplaunchforMerchant)
            finish()
            overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main)
        }
    }

    /**
     * On 201 the new temp token is stored in both the field and the preference, and the preference
     * is what the next call reads. The next step depends on isBiometricType: a challenge request,
     * or PIN authorization with the saved mPin.
     */
    private fun handleSessionTimeoutResponse(body: SessionTimeoutResponse?) {
        if ("201".equals(body?.statusCode, ignoreCase = true)) {
            tempToken = body?.responseData?.tempToken.toString()
            PreferenceUtil.instance().saveStringParam("TEMP_TOKEN", body?.responseData?.tempToken.toString())
            if (isBiometricType)
                getChallengeApi()
            else
                authorizeSessionApi(mPin)
        } else
            Utility.showAlertMessage(this, body?.message)
    }

    /**
     * Connects each box to onEditTextChanged. The GO action on the fourth box's keyboard submits
     * just like the continue button.
     */
    private fun handleTextWatcher() {
        if (mPinCode1 != null) {
            mPinCode1!!.pinAfterTextChanged { s -> onEditTextChanged(s, mPinCode1!!) }
        }
        if (mPinCode2 != null) {
            mPinCode2!!.pinAfterTextChanged { s -> onEditTextChanged(s, mPinCode2!!) }
        }
        if (mPinCode3 != null) {
            mPinCode3!!.pinAfterTextChanged { s -> onEditTextChanged(s, mPinCode3!!) }
        }
        if (mPinCode4 != null) {
            mPinCode4!!.pinAfterTextChanged { s -> onEditTextChanged(s, mPinCode4!!) }
        }
        mPinCode4?.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_GO -> {
                    onContinue()
                    return@setOnEditorActionListener true
                }
            }
            false
        }
    }

    /**
     * Shared by the success and error observers of verify, so the body's statusCode decides, not
     * the HTTP result. 200 continues to the next screen, 400 shows the wrong-PIN handling, 401
     * forces a full sign-out after OK, and anything else shows the server message.
     */
    private fun handleValidatePinResponse(body: CommonResponse) {
        if ("200".equals(body.statusCode, ignoreCase = true)) {
            handlePinSuccessFlow()
        } else if ("400".equals(body.statusCode, ignoreCase = true)) {
            handlePinErrorFlow(body)
        } else if ("401".equals(body.statusCode, ignoreCase = true)) {
            // The sign-out wipes all preferences but keeps how_to_fuel_shown. It writes USER_ID as
            // the literal "null", which fingerPrintLayoutValidation checks, resets the singleton's
            // PIN, card and offer state, and closes every activity of the task with
            // finishAffinity.
            Utility.showAlertMessage(this, body.message, "",
                DialogInterface.OnClickListener { _, _ ->
                    val howToFuelShown = PreferenceUtil.instance().getBooleanParam("how_to_fuel_shown")
                    PreferenceUtil.instance().clearPreference()
                    PreferenceUtil.instance().saveBooleanParam("how_to_fuel_shown", howToFuelShown)
                    PreferenceUtil.instance().saveBooleanParam("IS_FIRST_TIME", true)
                    PreferenceUtil.instance().saveStringParam("USER_ID", "null")
                    PreferenceUtil.instance().saveBooleanParam("IS_PRE_AUTH_SCREEN_SHOWN", false)
                    PreferenceUtil.instance().saveBooleanParam("LOG_OUT", true)
                    PreferenceUtil.instance().saveBooleanParam("LOGGED_IN_SESSION", false)
                    FirstFuelApplication.getInstance().setSessionValidationResponse(null)
                    FirstFuelApplication.getInstance().setmPin(null)
                    FirstFuelApplication.getInstance().setmIsPinAdded(false)
                    FirstFuelApplication.getInstance().setSessionExpired(true)
                    FirstFuelApplication.getInstance().setmLoyaltyCardAdded(false)
                    FirstFuelApplication.getInstance().setmIsCardAdded(false)
                    FirstFuelApplication.getInstance().setmOfferDetails(null)
                    val intent = Intent(this, MplBaseActivity::class.java)
                    startActivity(intent)
                    finishAffinity()
                })
        } else {
            Utility.showAlertMessage(this, body.message)
        }
    }

    /**
     * Parses the error body of a failed PIN authorization. FAILURE with 400 shows the inline error
     * on the boxes, status 861423 shows the server message through the view model's dialog, and
     * any other parsed or unparsable body shows the session-expired alert. A null error body only
     * clears the boxes.
     */
    private fun handleWrongPinResponse(response: Response<AuthorizeSessionResponse>) {
        resetPinFields()
        val mPinViewList = ArrayList<EditText?>()
        mPinViewList.add(mPinCode1)
        mPinViewList.add(mPinCode2)
        mPinViewList.add(mPinCode3)
        mPinViewList.add(mPinCode4)
        val errorBody = response.errorBody()
        if (errorBody != null) {
            val commonResponse =
                GsonUtil.fromJson<CommonResponse>(
                    errorBody.string(),
                    CommonResponse::class.java
                )
            if (commonResponse != null && ("FAILURE" == commonResponse.status
                        && "400" == commonResponse.statusCode)
            ) {
                Utility.hideProgressDialog()
                Utility.changePinEntryBgWithValidations(
                    this,
                    mPinViewList,
                    mPinEntryErrorTv,
                    commonResponse.responseData?.inlineError
                )
            } else {
                if (commonResponse != null && commonResponse.statusCode.contentEquals("861423")) {
                    Utility.hideProgressDialog()
                    viewModel.showPinVerifyErrorDialog(commonResponse.message, this)
                } else {
                    Utility.hideProgressDialog()
                    showSessionExpiredAlert()
                }
            }
        }
        mPinCode1?.requestFocus()
    }

    /**
     * Binds the views and sets their initial state. Without a timeout, the cancel label goes to
     * the left header, except when the parent is the dashboard fragment. During a timeout it goes
     * to the right header, where onClick treats it as logout. It reads isSessionTimedOut,
     * parentName and viewModel, so it must run after getIntentExtras and after the view model is
     * created.
     */
    private fun initView() {
        mHeaderText = findViewById(R.id.header_text)
        mHeaderText?.text = Utility.updateHeaderTextWithEllip(
            `$InternalALPlugin`.getStringNoDefaultValue(
                resources, R.string.security_set_pin_txt
            )
        )
        if (!isSessionTimedOut) {
            if (!parentName.equals(MplDashboardFragment::class.java.simpleName, ignoreCase = true)) {
                mHeaderCancelBtn = findViewById(R.id.header_left_txt)
                mHeaderCancelBtn?.text = `$InternalALPlugin`.getStringNoDefaultValue(
                    resources, R.string.global_cancel_btn_txt
                )
                mHeaderCancelBtn?.contentDescription =
                    `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.global_cancel_btn_txt)
                mHeaderCancelBtn?.setTextColor(viewModel.getColor(R.color.cancel_text_button_blue))
                mHeaderCancelBtn?.visibility = View.VISIBLE
            }
        }
        if (isSessionTimedOut) {
            mHeaderCancelBtn = findViewById(R.id.header_right_txt)
            mHeaderCancelBtn?.text = `$InternalALPlugin`.getStringNoDefaultValue(
                resources, R.string.global_cancel_btn_txt
            )
            mHeaderCancelBtn?.contentDescription =
                `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.global_cancel_btn_txt)
            mHeaderCancelBtn?.setTextColor(viewModel.getColor(R.color.cancel_text_button_blue))
            mHeaderCancelBtn?.visibility = View.VISIBLE
        }
        mPinEntryErrorTv = findViewById(R.id.pin_entry_attemp_validation_txt)
        mContinueBtn = findViewById(R.id.security_pin_entry_continue_btn)
        fingerPrintLayout = findViewById(R.id.security_pin_finger_container_lyt)
        mScreenMessage = findViewById(R.id.security_pin_entry_title)
        biometricCheckBox = findViewById(R.id.pin_entry_biometric_checkBox)
        doNotWantLogout = findViewById(R.id.logout_layout)
        logout = findViewById(R.id.security_pin_entry_logout_txt)
        mPinCode1 = findViewById(R.id.security_pin_entry_code1)
        mPinCode2 = findViewById(R.id.security_pin_entry_code2)
        mPinCode3 = findViewById(R.id.security_pin_entry_code3)
        mPinCode4 = findViewById(R.id.security_pin_entry_code4)
        // Starts with only box 1 accepting touches.
        disableTouch(mPinCode1, false)
        disableTouch(mPinCode2, true)
        disableTouch(mPinCode3, true)
        disableTouch(mPinCode4, true)
        // The biometric checkbox is offered only during enrollment (no PIN yet) with touch ID
        // enabled. The next block hides it again for timeout, fueling and account flows, which
        // also hide the logout row.
        if (Utility.isTouchIdEnabled(this) && !FirstFuelApplication.getInstance().ismIsPinAdded()) {
            biometricCheckBox?.visibility = View.VISIBLE
        }
        if (!isSessionTimedOut && !mFromFuelingFlow && !mFromAccountScreen) {
            doNotWantLogout?.visibility = View.VISIBLE
            logout?.setOnClickListener(this)
        } else {
            biometricCheckBox?.visibility = View.GONE
        }
        // Watchers and listeners are attached last because they need the boxes bound above.
        handleTextWatcher()
        handleClickListener()
    }

    /**
     * Starts session renewal. The dialog appears at once, and validateSession is posted to the
     * main looper with a 1000 ms delay. Its result goes to handleSessionTimeoutResponse, or to the
     * timeout error observer, which resets the token and shows the expired alert.
     */
    private fun invalidateSession() {
        val userID = PreferenceUtil.instance().getStringParam("USER_ID")
        val loggedInUserAuthToken =
            PreferenceUtil.instance().getStringParam("LOGGED_IN_USER_AUTH_TOKEN")

        if (Utility.isNetworkAvailable(this)) {
            Utility.showProgressDialog(this)
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                viewModel.validateSession(userID!!, loggedInUserAuthToken!!)
            }, 1000L)
        } else {
            Utility.showAlertMessage(
                this,
                `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.network_error_prompt2)
            )
        }
    }

    /**
     * Returns true only when canAuthenticate reports BIOMETRIC_SUCCESS for BIOMETRIC_STRONG.
     * Missing hardware, no enrolled biometric and other statuses all give false.
     */
    private fun isFingerPrintEnrolled(): Boolean {
        val biometricManager = BiometricManager.from(this)
        return biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS
    }

    /**
     * Both the success and the error observer call handleLogoutResponse with navigateNLID, so the
     * local logout goes ahead even if the server call fails.
     */
    private fun logout() {
        val userID = PreferenceUtil.instance().getStringParam("USER_ID")
        val loggedInUserAuthToken =
            PreferenceUtil.instance().getStringParam("LOGGED_IN_USER_AUTH_TOKEN")
        if (Utility.isNetworkAvailable(this)) {
            viewModel.logOutApiCall(userID!!, loggedInUserAuthToken!!)
            Utility.showProgressDialog(this)
        } else {
            Utility.showAlertMessage(
                this,
                `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.network_error_prompt2)
            )
        }
    }

    /**
     * Passes the email from the extras and the account-screen flag, then finishes this screen.
     */
    private fun navigateToForgotPin() {
        val intent = Intent(this, MplForgotPinActivity::class.java)
        intent.putExtra("from_pin_entry", true)
        intent.putExtra("skip_paypal_inter_screen", mFromAccountScreen)
        intent.putExtra("email", mUserEmail)
        startActivity(intent)
        finish()
    }

    /**
     * Registered once in onCreate with this activity as the lifecycle owner. Each observer hides
     * the progress dialog (where it does) before passing the value to the handler for its request.
     */
    private fun observeApiCallResponse() {
        viewModel.getAddPinEnrollmentResponse().observe(this)
        {
            if (it?.body() != null)
                handleEnrollmentResponse(it.body())
        }

        // Any enrollment error ends the session through the expired alert.
        viewModel.getAddPinEnrollmentErrorResponse().observe(this)
        {
            Utility.hideProgressDialog()
            showSessionExpiredAlert()
        }

        viewModel.getGetChallengeResponse().observe(this)
        {
            if (it?.body() != null) {
                Utility.hideProgressDialog()
                handleChallengeResponse(it.body())
            }
        }

        // Challenge errors go to the generic base-response handler in Utility, with no session
        // reset.
        viewModel.getGetchallengeErrorResponse().observe(this)
        {
            Utility.hideProgressDialog()
            Utility.handleErrorForBaseResponseType(this, it)
        }


        viewModel.getSessionTimeoutResponse().observe(this)
        {
            Utility.hideProgressDialog()
            if (it?.body() != null)
                handleSessionTimeoutResponse(it.body())
        }

        // A failed session validation overwrites the stored auth token with the literal "null"
        // before showing the expired alert.
        viewModel.getSessionTimeoutErrorResponse().observe(this)
        {
            Utility.hideProgressDialog()
            PreferenceUtil.instance().saveStringParam(
                "LOGGED_IN_USER_AUTH_TOKEN", "null"
            )
            showSessionExpiredAlert()
        }

        viewModel.getAuthorizeSessionResponse().observe(this)
        {
            if (it?.body() != null) {
                handleAuthorizeSessionResponse(it.body())
            }
        }

        // The error Response is passed on as is; handleWrongPinResponse reads its error body.
        viewModel.getAuthorizeSessionErrorResponse().observe(this)
        {
            handleWrongPinResponse(it!!)
        }

        viewModel.getAuthorizeBiometricResponse().observe(this)
        {
            if (it?.body() != null) {
                handleAuthorizeSessionResponse(it.body())
            }
        }

        viewModel.getAuthorizeBiometricErrorResponse().observe(this)
        {
            PreferenceUtil.instance().saveStringParam(
                "LOGGED_IN_USER_AUTH_TOKEN", "null"
            )
            showSessionExpiredAlert()
        }

        viewModel.getAddBioEnrollmentErrorResponse().observe(this)
        {
            Utility.hideProgressDialog()
            showSessionExpiredAlert()

        }

        viewModel.getAddBioEnrollmentResponse().observe(this)
        {
            Utility.hideProgressDialog()
            if (it?.body() != null) {
                handleBiometricEnrollmentResponse(it.body())
            }

        }

        // The in-progress flag is cleared first, so another submit is possible even when the body
        // is null.
        viewModel.getVerifyPinResponse().observe(this)
        {
            apiCalInProgress = false
            Utility.hideProgressDialog()
            if (it.body() != null) {
                handleValidatePinResponse(it.body()!!)
            }
        }

        // The error body is parsed into a CommonResponse and sent to the same status handling as a
        // success body. An IOException while reading the body is only logged. An unparsable body
        // shows network_error_prompt1.
        viewModel.getVerifyPinErrorResponse().observe(this)
        {
            try {
                apiCalInProgress = false
                Utility.hideProgressDialog()
                it.errorBody()?.let { body ->
                    val commonResponse =
                        GsonUtil.fromJson<CommonResponse>(body.string(),
                            CommonResponse::class.java)
                    if (commonResponse != null) {
                        handleValidatePinResponse(commonResponse)
                    } else {
                        Utility.showAlertMessage(this,
                            `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.network_error_prompt1))
                    }
                }
            }catch (exception: IOException) {
                AppLog.printLog(
                    "Exception",
                    AppLog.getClassName(),
                    AppLog.getMethodName(),
                    AppLog.getLineNumber(),
                    exception
                )
            }
        }

        // A missing deep link becomes an empty string, so the timer and the extra never receive
        // null. If starting the timer throws, the timer is stopped and the flow continues. The
        // provision id is saved before the next screen opens, and this screen is not finished.
        viewModel.getAddProvisionResponse().observe(this)
        {
            Utility.hideProgressDialog()
            if (it.body() != null) {
                val giroPayCommonResponse: GiroPayCommonResponse? = it.body()
                var deepLink: String? = giroPayCommonResponse?.responseData?.giropay?.deepLink
                if (deepLink == null) {
                    deepLink = ""
                }
                try {
                    GiroPayNotificationTimer.getInstance()!!
                        .initCountdownTimer(this, deepLink)
                    GiroPayNotificationTimer.getInstance()!!.startCountDownTimer()
                } catch (e: Exception) {
                    GiroPayNotificationTimer.getInstance()!!
                        .onCountDownTimerStop()
                }
                PreferenceUtil.instance().saveStringParam(
                    "giropay_provision_id",
                    giroPayCommonResponse?.responseData?.provisionId
                )
                startActivity(
                    Intent(
                        this,
                        MplOneStepAwayGiroPayPaymentActivity::class.java
                    ).putExtra("giroPayDeeplink", deepLink)
                        .putExtra("call_required", false)
                )
            }

        }

        viewModel.getAddProvisionErrorResponse().observe(this)
        {
            Utility.hideProgressDialog()
            Utility.handleErrorResponse(this, it)
        }

        // The success and failure of logout lead to the same navigation.
        viewModel.getLogOutResponse().observe(this)
        {
            Utility.hideProgressDialog()
            if (it != null) {
                Utility.hideSoftKeyboard(this)
                viewModel.handleLogoutResponse(this, navigateNLID)
            }
        }

        viewModel.getLogOutErrorResponse().observe(this)
        {
            Utility.hideSoftKeyboard(this)
            viewModel.handleLogoutResponse(this, navigateNLID)

        }

        // A transport failure releases the verify guard, logs the throwable and shows the network
        // failure alert.
        viewModel.getApiConnectionFailureLiveData().observe(this)
        {
            apiCalInProgress = false
            Utility.hideProgressDialog()
            AppLog.printLog(
                "API Failure",
                AppLog.getClassName(),
                AppLog.getMethodName(),
                AppLog.getLineNumber(),
                it
            )
            Utility.showNetworkFailureAlertMessage(this)
        }
    }

    /**
     * Joins the four boxes' texts. Only a result of exactly four characters is submitted. For
     * example, "1","2","","4" joins to "124", length 3, which shows the incomplete-PIN error and
     * moves focus with checkValidation. With the checkbox ticked, the biometric prompt runs first
     * and onFingerPrintSuccess continues the submit.
     */
    private fun onContinue() {
        val pinCode1 = mPinCode1!!.text
        val pinCode2 = mPinCode2!!.text
        val pinCode3 = mPinCode3!!.text
        val pinCode4 = mPinCode4!!.text
        val mPinSequence = "$pinCode1$pinCode2$pinCode3$pinCode4"
        mPin = mPinSequence
        Utility.hideSoftKeyboard(this)
        if (!TextUtils.isEmpty(mPin) && mPin!!.length == 4) {
            Utility.hideSoftKeyboard(this)
            if (biometricCheckBox != null && biometricCheckBox!!.isChecked) {
                FingerPrintUtil.getInstance().biometricAuthentication(this, true)
            } else {
                isBiometricType = false
                validateEnrollmentAPICalls()
            }
        } else {
            val mPinViewList = ArrayList<EditText?>()
            mPinViewList.add(mPinCode1)
            mPinViewList.add(mPinCode2)
            mPinViewList.add(mPinCode3)
            mPinViewList.add(mPinCode4)
            Utility.changePinEntryBgWithValidations(
                this, mPinViewList, mPinEntryErrorTv,
                `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.error_pin_incomplete))
            checkValidation()
        }
    }

    /**
     * Called after each box's text changes. In the fueling flow every keystroke restarts the
     * inactivity timer with 300000. A non-empty box highlights the next box and focuses it; the
     * fourth box keeps its highlight, drops focus and hides the error text.
     */
    private fun onEditTextChanged(selectedPinCode: String, currentPinCode: EditText) {
        if (mFromFuelingFlow) {
            countDownTimer.restartTimer(300000, this)
        }
        if (currentPinCode == mPinCode1) {
            mPinCode1?.setBackgroundResource(R.drawable.edittext_pincode_screen)
            if (selectedPinCode.isNotEmpty()) {
                mPinCode2?.setBackgroundResource(R.drawable.edittext_pincode_select_screen)
                mPinCode2?.requestFocus()
            } else {
                mPinCode2?.setBackgroundResource(R.drawable.edittext_pincode_screen)
            }
        } else if (currentPinCode == mPinCode2) {
            mPinCode1?.setBackgroundResource(R.drawable.edittext_pincode_screen)
            mPinCode2?.setBackgroundResource(R.drawable.edittext_pincode_screen)
            if (selectedPinCode.isNotEmpty()) {
                mPinCode3?.setBackgroundResource(R.drawable.edittext_pincode_select_screen)
                mPinCode3?.requestFocus()
            } else {
                mPinCode3?.setBackgroundResource(R.drawable.edittext_pincode_screen)
            }
        } else if (currentPinCode == mPinCode3) {
            mPinCode1?.setBackgroundResource(R.drawable.edittext_pincode_screen)
            mPinCode2?.setBackgroundResource(R.drawable.edittext_pincode_screen)
            mPinCode3?.setBackgroundResource(R.drawable.edittext_pincode_screen)
            if (selectedPinCode.isNotEmpty()) {
                mPinCode4?.setBackgroundResource(R.drawable.edittext_pincode_select_screen)
                mPinCode4?.requestFocus()
            } else {
                mPinCode4?.setBackgroundResource(R.drawable.edittext_pincode_screen)
            }
        } else if (currentPinCode == mPinCode4) {
            mPinCode1?.setBackgroundResource(R.drawable.edittext_pincode_screen)
            mPinCode2?.setBackgroundResource(R.drawable.edittext_pincode_screen)
            mPinCode3?.setBackgroundResource(R.drawable.edittext_pincode_screen)
            if (selectedPinCode.isNotEmpty()) {
                mPinCode4?.setBackgroundResource(R.drawable.edittext_pincode_select_screen)
                mPinCode4?.clearFocus()
                mPinEntryErrorTv?.visibility = View.GONE
            } else {
                mPinCode4?.setBackgroundResource(R.drawable.edittext_pincode_screen)
            }
        }
    }

    /**
     * Empties all four boxes, then checkValidation unlocks box 1. Since all boxes are now empty,
     * no other lock changes there.
     */
    private fun resetPinFields() {
        mPinCode1!!.setText("")
        mPinCode2!!.setText("")
        mPinCode3!!.setText("")
        mPinCode4!!.setText("")
        checkValidation()
    }

    /**
     * Entry-mode texts are used when the parent is not the add-payment, account or dashboard
     * screen, or when a PIN is already recorded. Otherwise set-PIN texts are used. For example,
     * parent MplAccountFragment without a PIN leads to setPinHeaderText, while parent
     * MplBaseActivity with a PIN, outside fueling and timeout, gets the edit-flow message that
     * handlePinSuccessFlow checks. If no inner case matches, the texts from initView and the
     * layout remain.
     */
    private fun setHeaderText(parentName: String) {
        if (!(parentName.equals(MplAddPaymentMethodActivity::class.java.simpleName, ignoreCase = true)
                    || parentName.equals(MplAccountFragment::class.java.simpleName, ignoreCase = true)
                    || parentName.equals(MplDashboardFragment::class.java.simpleName, ignoreCase = true))
            || FirstFuelApplication.getInstance().ismIsPinAdded()) {
            if (mFromFuelingFlow) {
                mHeaderText!!.text = Utility.updateHeaderTextWithEllip(
                    `$InternalALPlugin`.getStringNoDefaultValue(resources, R.string.enter_pin_text))
                mScreenMessage!!.text =
                    `$InternalALPlugin`.getStringNoDefaultValue(resources, R.string.security_pin_entry_title)
            } else if (isSessionTimedOut) {
                mHeaderText!!.text = Utility.updateHeaderTextWithEllip(
                    `$InternalALPlugin`.getStringNoDefaultValue(resources, R.string.enter_pin_text))
                mScreenMessage!!.text =
                    `$InternalALPlugin`.getStringNoDefaultValue(resources, R.string.setup_pin_description)
            } else if (parentName
                    .equals(MplBaseActivity::class.java.simpleName, ignoreCase = true)
                && FirstFuelApplication.getInstance().ismIsPinAdded()
            ) {
                mHeaderText!!.text = Utility.updateHeaderTextWithEllip(
                    `$InternalALPlugin`.getStringNoDefaultValue(resources, R.string.enter_pin_text))
                mScreenMessage!!.text = `$InternalALPlugin`.getStringNoDefaultValue(
                    resources, R.string.security_pinentry_editflow_entry_text)
            }
        } else {
            setPinHeaderText()
        }
    }

    /**
     * Texts for first-time PIN setup.
     */
    private fun setPinHeaderText() {
        mHeaderText!!.text = Utility.updateHeaderTextWithEllip(
            `$InternalALPlugin`.getStringNoDefaultValue(resources, R.string.security_set_pin_txt))
        mScreenMessage!!.text =
            `$InternalALPlugin`.getStringNoDefaultValue(resources, R.string.security_set_pin_entry_title)
    }

    /**
     * Shows errorType in a dialog, or the server timeout message when it contains either dashboard
     * timeout text. After OK, a timeout text closes every activity of the task. Any other text
     * sends the user on according to the entry flags: the security screen, payment setup,
     * provisioning, a result, or the base activity.
     */
    private fun showAlertMessage(errorType: String?) {
        var message = errorType!!
        if (errorType.contains(`$InternalALPlugin`.getStringNoDefaultValue(this,R.string.time_out_in_dashBoard))){
            message = `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.time_out_server_error)
        }else if(errorType.contains(`$InternalALPlugin`.getStringNoDefaultValue(this,R.string.time_out_in_dashBoard_caps))){
            message = `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.time_out_server_error)
        }
        DialogUtils.showAlert(this, null, message, `$InternalALPlugin`.getStringNoDefaultValue(this,
                R.string.global_ok_btn_txt), { dialog, _ ->
            dialog!!.cancel()
            if (errorType == null) {
                dialog.dismiss()
            } else {
                if (errorType.contains(`$InternalALPlugin`.getStringNoDefaultValue(this,R.string.time_out_in_dashBoard)) || errorType.contains(`$InternalALPlugin`.getStringNoDefaultValue(this,R.string.time_out_in_dashBoard_caps))) {
                    finishAffinity()
                } else {
                    // Card-setup branch: applies when the screen came from account, profile,
                    // add-payment, payment or what's-new, and the parent is add-payment or
                    // dashboard. Touch ID leads to the security screen; otherwise pay-inside, the
                    // isFromGiroCard flag or the add-card screen decide.
                    if (((mFromAccountScreen || mFromProfileScreen) || isFromAddPaymentPage || isFromGiroPaymentPage
                                || isFromWhatsNewPage) && ((parentName.equals(
                            MplAddPaymentMethodActivity::class.java.simpleName, ignoreCase = true))
                                || parentName
                            .equals(MplDashboardFragment::class.java.simpleName, ignoreCase = true))
                    ) {
                        if (Utility.isTouchIdEnabled(this)) {
                            val intent = Intent(this, MplSecurityActivity::class.java)
                            intent.putExtra("from_pin_entry", true)
                            intent.putExtra("girocard", isFromGiroCard)
                            intent.putExtra("addCard", isFromAddCard)
                            intent.putExtra("continue", isContinueClicked)
                            intent.putExtra("First_card", isFirstTime)
                            intent.putExtra("FROM_DASHBOARD", mFromDashboard)
                            intent.putExtra("FROM_PROFILE_SCREEN", mFromProfileScreen)
                            intent.putExtra("from_account_screen", mFromAccountScreen)
                            intent.putExtra("", logPayID)
                            intent.putExtra(
                                MplSecurityActivity.PARENT_NAME,
                                MplAddLoyaltyCardActivity::class.java.simpleName
                            )
                            startActivity(intent)
                            finish()
                        } else if (AppFlagHolder.getInstance().isPayInsideEnabled) {
                            if (FirstFuelApplication.getInstance().ismIsCardAdded()) {
                                setResult(Activity.RESULT_OK, intent)
                                finish()
                            } else {
                                val intent =
                                    Intent(this, MplAddPaymentMethodActivity::class.java)
                                intent.putExtra("continue_btn", true)
                                intent.putExtra("from_pin_entry", true)
                                intent.putExtra("FROM_DASHBOARD", true)
                                intent.putExtra("First_card", true)
                                startActivity(intent)
                                finish()
                            }

                        } else if (isFromGiroCard) {
                            if (logPayID != null && !TextUtils.isEmpty(logPayID)) {
                                callAddProvisionApi()
                            } else {
                                startActivity(
                                    Intent(
                                        this,
                                        MplSetupGiroPayPaymentActivity::class.java
                                    )
                                )
                                finish()
                            }
                        } else {
                            val intent =
                                Intent(this, MplAddPaymentCardActivity::class.java)
                            intent.putExtra("continue_btn", true)
                            intent.putExtra(
                                "FROM_DASHBOARD",
                                mFromDashboard
                            )
                            intent.putExtra("First_card", true)
                            intent.putExtra("from_pin_entry", true)
                            intent.putExtra("FROM_PROFILE_SCREEN", mFromProfileScreen)
                            startActivity(intent)
                            finish()
                        }
                    } else if (mFromAccountScreen || parentName
                            .equals(MplAddPaymentMethodActivity::class.java.simpleName, ignoreCase = true)
                    ) {
                        if (isFromAddCard && Utility.isTouchIdEnabled(this) && !PreferenceUtil.instance()
                                .getBooleanParam("touch_id_user_pref_key_for_cards")
                        ) {
                            val intent = Intent(this, MplSecurityActivity::class.java)
                            intent.putExtra("from_pin_entry", true)
                            intent.putExtra("girocard", isFromGiroCard)
                            intent.putExtra("addCard", isFromAddCard)
                            intent.putExtra("from_account_screen", mFromAccountScreen)
                            intent.putExtra("FROM_PROFILE_SCREEN", mFromProfileScreen)
                            intent.putExtra("First_card", isFirstTime)
                            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                            intent.putExtra("", logPayID)
                            startActivity(intent)
                            finish()
                        } else if (isFromAddCard) {
                            val intent =
                                Intent(this, MplAddPaymentCardActivity::class.java)
                            intent.putExtra("First_card", true)
                            intent.putExtra("from_pin_entry", true)
                            intent.putExtra("skip_paypal_inter_screen", true)
                            if (mFromAccountScreen) {
                                intent.putExtra("from_account_screen", true)
                                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                                startActivity(intent)
                            } else {
                                startActivity(intent)
                            }
                            finish()
                        } else {
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    } else if (mFromDashboard) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        startActivity(
                            Intent(this, MplBaseActivity::class.java)
                        )
                    }
                    overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main)
                }
            }
        }, null, null, R.style.alertDialogThemeCustom)
    }


    /**
     * After OK, navigateNLID takes the social-login state before logout, so the logout observers
     * navigate according to how the user signed in.
     */
    private fun showForgotPinAlert() {
        DialogUtils.showAlert(this,
            `$InternalALPlugin`.getStringNoDefaultValue(
                this, R.string.forgot_pin_alert_title
            ),
            `$InternalALPlugin`.getStringNoDefaultValue(
                this, R.string.forgot_pin_alert_message
            ),
            `$InternalALPlugin`.getStringNoDefaultValue(
                this, R.string.global_ok_btn_txt
            ),
            { dialogInterface: DialogInterface, _: Int ->
                dialogInterface.dismiss()
                navigateNLID =
                    FirstFuelApplication.getInstance().ismLoginViaSocialFlow() || PreferenceUtil.instance().getBooleanParam(
                        "IS_SOCIAL_LOGGED_IN")
                logout()
            }, null, null, R.style.alertDialogThemeCustom
        )
    }

    /**
     * Single dispatch point for submits. A timed-out session renews first; otherwise no recorded
     * PIN means enrollment and a recorded PIN means verification.
     */
    private fun validateEnrollmentAPICalls() {
        if(isSessionTimedOut)
            invalidateSession()
        else {
            if (!FirstFuelApplication.getInstance().ismIsPinAdded()) {
                addPinEnrollment(mPin!!)
            } else {
                validatePinUsingApi(mPin)
            }
        }
    }

    /**
     * Returns at once while a verify request is pending, so a double submit sends only one
     * request. The flag is set before the network check and released in the offline branch so a
     * later attempt is not blocked.
     */
    private fun validatePinUsingApi(pin: String?) {
        if(apiCalInProgress) return
        apiCalInProgress = true
        val userID = PreferenceUtil.instance().getStringParam("USER_ID")
        val loggedInUserAuthToken =
            PreferenceUtil.instance().getStringParam("LOGGED_IN_USER_AUTH_TOKEN")
        if (Utility.isNetworkAvailable(this)) {
            viewModel.verifyPinApiCall(userID!!, loggedInUserAuthToken!!, pin)
            Utility.showProgressDialog(this)
        } else {
            apiCalInProgress = false
            Utility.showAlertMessage(
                this,
                `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.network_error_prompt2)
            )
        }
    }

    override fun attachBaseContext(baseContext: Context) {
        super.attachBaseContext(`$InternalALPlugin`.wrap(baseContext))
    }

    /**
     * Request 122 is the device-credential screen started in onPasswordAuthentication, and only
     * RESULT_OK continues. Outside a timeout, biometrics are turned off and the submit goes ahead
     * with the PIN. During a timeout isBiometricType is left as it is and the submit goes to
     * invalidateSession.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                122 -> {
                    if (!isSessionTimedOut) {
                        isBiometricType = false
                        biometricCheckBox?.isChecked = false
                        PreferenceUtil.instance().saveBooleanParam("TOUCH_ID_ENABLED", false)
                    }
                    validateEnrollmentAPICalls()
                }
            }
        }
    }

    /**
     * From pump selection, back uses a slide animation. From the add-payment screen, that screen
     * is started again with first-card and profile extras instead of simply returning. Every other
     * case uses the default back.
     */
    override fun onBackPressed() {
        if (parentName.equals(MplPumpSelectionActivity::class.java.simpleName, ignoreCase = true)) {
            super.onBackPressed()
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        } else if (parentName == MplAddPaymentMethodActivity::class.java.simpleName) {
            val intent = Intent(this, MplAddPaymentMethodActivity::class.java)
            intent.putExtra("First_card", true)
            intent.putExtra("source_screen", MplPinEntryActivity::class.java.simpleName)
            intent.putExtra("FROM_PROFILE_SCREEN", true)
            startActivity(intent)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Clicks go to the handler for the clicked view id. The right header (timeout mode) runs the
     * view model's logout handling directly, without a server logout call.
     */
    override fun onClick(view: View) {
        when {
            R.id.security_pin_entry_continue_btn == view.id -> {
                onContinue()
            }

            R.id.header_left_txt == view.id -> {
                AppLog.printLog(
                    "headerClick",
                    AppLog.getClassName(),
                    AppLog.getMethodName(),
                    AppLog.getLineNumber(),
                    fromWhatsNew.toString()
                )
                if (fromWhatsNew) {
                    FirstFuelApplication.getInstance().setDashboardRefresh(true)
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    Utility.applyBtnAnimation(this, mHeaderCancelBtn)
                    Utility.hideSoftKeyboard(this)
                    onBackPressed()
                }
            }

            R.id.header_right_txt == view.id -> {
                Utility.hideSoftKeyboard(this)
                viewModel.handleLogoutResponse(this, true)
            }

            // Tapping a box counts as activity in the fueling flow and moves focus to the correct
            // box.
            R.id.security_pin_entry_code1 == view.id
                    || R.id.security_pin_entry_code2 == view.id
                    || R.id.security_pin_entry_code3 == view.id
                    || R.id.security_pin_entry_code4 == view.id -> {
                if (mFromFuelingFlow) {
                    countDownTimer.restartTimer(300000, this)
                }
                checkValidation()
            }

            R.id.pin_entry_forgot_pin_txt == view.id -> {
                Utility.hideSoftKeyboard(this)
                handleForgotPinButtonClick()
            }

            R.id.security_pin_entry_logout_txt == view.id -> {
                navigateNLID = true
                logout()
            }
        }
    }

    /**
     * Order matters here. The view model must exist before initView uses it, the extras must be
     * read before initView and setHeaderText use the flags, and observers must be registered
     * before any request can return. Outside the fueling flow the inherited timer is stopped.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_security_pin_entry_lyt)
        viewModel = ViewModelProvider(this)[MplPinEntryViewModel::class.java]
        if (viewModel.isProductTypeUkAndGermany()) {
            Utility.darkenStatusBar(this, R.color.service_facility_status_bar_color)
        }
        onNewIntent(intent)
        val extras = intent.extras
        if (extras != null) {
            getIntentExtras(extras)
        }
        initView()
        observeApiCallResponse()
        if (parentName != null) {
            setHeaderText(parentName!!)
        }
        if (mFromAccountScreen) {
            mContinueBtn!!.visibility = View.VISIBLE
        }
        if (!mFromFuelingFlow) {
            countDownTimer.stopTimer()
        }
    }

    /**
     * Calls the plugin's onCreateView first, then returns the view created by the superclass.
     */
    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        `$InternalALPlugin`.onCreateView(name, context, attrs)
        return super.onCreateView(name, context, attrs)
    }

    /**
     * Resets the session_expired flag and removes the text watchers from the four boxes before the
     * activity is destroyed.
     */
    override fun onDestroy() {
        PreferenceUtil.instance().saveBooleanParam("session_expired", false)
        if (mPinCode1 != null) {
            mPinCode1!!.removeTextChanged()
        }
        if (mPinCode2 != null) {
            mPinCode2!!.removeTextChanged()
        }
        if (mPinCode3 != null) {
            mPinCode3!!.removeTextChanged()
        }
        if (mPinCode4 != null) {
            mPinCode4!!.removeTextChanged()
        }
        super.onDestroy()
    }

    /**
     * A biometric error turns touch ID off. During a timeout it also clears both expiry flags and
     * finishes, which returns to the screen below.
     */
    override fun onFingerPrintError() {
        PreferenceUtil.instance().saveBooleanParam("TOUCH_ID_ENABLED", false)
        if (isSessionTimedOut) {
            PreferenceUtil.instance().saveBooleanParam("session_expired", false)
            PreferenceUtil.instance().saveBooleanParam("IS_APP_TIMEDOUT", false)
            finish()
        }
    }

    /**
     * Outside a timeout, a failed biometric turns touch ID off, resets the prompt-shown flag and
     * unticks the box, so the next continue uses the PIN only.
     */
    override fun onFingerPrintFailed() {
        if(!isSessionTimedOut) {
            PreferenceUtil.instance().saveBooleanParam("TOUCH_ID_ENABLED", false)
            FirstFuelApplication.getInstance().setmIsFingerprintPromptShown(false)
            biometricCheckBox?.isChecked = false
        }
    }

    /**
     * Turns touch ID on and submits. During a timeout, renewal then uses the signed challenge
     * instead of the PIN.
     */
    override fun onFingerPrintSuccess() {
        PreferenceUtil.instance().saveBooleanParam("TOUCH_ID_ENABLED", true)
        isBiometricType = true
        validateEnrollmentAPICalls()
    }


    /**
     * Delete moves back one box and clears the box it lands in. The checks run from box 2 to box 4
     * and each moves focus to an earlier box, so one key press never moves more than one step. For
     * example, with focus in box 3, box 2 is cleared and focused, and the box 4 check is false. If
     * no box has focus (after the fourth digit), box 4 is cleared and focused.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (mPinCode2!!.isFocused) {
                mPinCode1!!.setText("")
                mPinCode2!!.setBackgroundResource(R.drawable.edittext_pincode_screen)
                mPinCode1!!.requestFocus()
            }
            if (mPinCode3!!.isFocused) {
                mPinCode2!!.setText("")
                mPinCode3!!.setBackgroundResource(R.drawable.edittext_pincode_screen)
                mPinCode2!!.requestFocus()
            }
            if (mPinCode4!!.isFocused) {
                mPinCode3!!.setText("")
                mPinCode4!!.setBackgroundResource(R.drawable.edittext_pincode_screen)
                mPinCode3!!.requestFocus()
            }
            if (!mPinCode4!!.isFocused) {
                if (!mPinCode3!!.isFocused) {
                    if (!mPinCode2!!.isFocused) {
                        if (!mPinCode1!!.isFocused) {
                            mPinCode4!!.setText("")
                            mPinCode4!!.requestFocus()
                        }
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Falls back to the device lock-screen credential through KeyguardManager. The result comes
     * back to onActivityResult under request code 122.
     */
    override fun onPasswordAuthentication() {
        FirstFuelApplication.getInstance().setmIsFingerprintPromptShown(false)
        val km = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        val intent = km.createConfirmDeviceCredentialIntent(null, null)
        FirstFuelApplication.getInstance().setIsshowAuthenticationScreenCalled(true)
        startActivityForResult(intent, 122)
    }

    /**
     * For the UK and Germany product types, the pause and resume calls below are paired around the
     * screen being visible.
     */
    override fun onPause() {
        super.onPause()
        if (viewModel.isProductTypeUkAndGermany()) {
            Utility.makeWindowAccessible(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Focus and touch locks are restored after returning, and the fingerprint shortcut is
        // checked again.
        checkValidation()
        if (!mFromFuelingFlow) {
            countDownTimer.stopTimer()
        }
        if (viewModel.isProductTypeUkAndGermany()) {
            Utility.makeWindowSecured(this)
        }
        fingerPrintLayoutValidation()
    }

    override fun onStop() {
        super.onStop()
        PreferenceUtil.instance().saveBooleanParam("session_expired", false)
    }


    /**
     * PinEntryUtils reports a complete PIN here. The PIN is submitted without the continue button
     * only when that button is hidden, the parent is pump selection or pre-transaction summary,
     * and the PIN has four characters. A visible error text becomes INVISIBLE once four digits are
     * present, so the layout keeps its space.
     */
    override fun pinSet(pin: String) {
        mPin = pin
        if (mContinueBtn!!.visibility == View.GONE && (parentName.equals(MplPumpSelectionActivity::class.java.simpleName, ignoreCase = true) ||
                    parentName.equals(MplPreTransactionSummaryActivity::class.java.simpleName, ignoreCase = true)) && !TextUtils.isEmpty(mPin) && mPin!!.length == 4) {
            if(isSessionTimedOut){
                isBiometricType = false
                invalidateSession()
            }
            else {
                validatePinUsingApi(mPin)
            }
        }
        if (mPinEntryErrorTv!!.visibility == View.VISIBLE && !TextUtils.isEmpty(mPin) && mPin!!.length == 4) {
            mPinEntryErrorTv!!.visibility = View.INVISIBLE
        }
    }

    /**
     * Hides the inline error once a box gets text; boxes 2 and 4 also require Utility.hasNumber to
     * accept the text. The focus and touch locks are then updated.
     */
    override fun showHideErrorViewAfterTextChanged(
        editText: EditText,
        s: Editable,
        errorView: TextView
    ) {
        val i = editText.id
        when (i) {
            R.id.security_pin_entry_code1 -> {
                if (s.isNotEmpty()) {
                    Utility.hidePinErrorValidationText(this, mPinCode1)
                }
            }
            R.id.security_pin_entry_code2 -> {
                if (s.isNotEmpty() && Utility.hasNumber(s.toString())) {
                    Utility.hidePinErrorValidationText(this, mPinCode2)
                }
            }
            R.id.security_pin_entry_code3 -> {
                if (s.isNotEmpty()) {
                    Utility.hidePinErrorValidationText(this, mPinCode3)
                }
            }
            R.id.security_pin_entry_code4 -> {
                if (s.isNotEmpty() && Utility.hasNumber(s.toString())) {
                    Utility.hidePinErrorValidationText(this, mPinCode4)
                }
            }
        }
        checkValidation()
    }

    /**
     * Public so other code can end the session. After OK, the view model clears the preferences
     * and the base activity starts in a new task that replaces this one.
     */
    fun showSessionExpiredAlert() {
        DialogUtils.showAlert(this,
            "",
            `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.session_expired_alert),
            `$InternalALPlugin`.getStringNoDefaultValue(
                this, R.string.global_ok_btn_txt
            ) , { dialogInterface: DialogInterface?, _: Int ->
                dialogInterface!!.dismiss()
                viewModel.clearPreferences()
                val intent = Intent(this, MplBaseActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            }, null,
            null, R.style.alertDialogThemeCustom)
    }

    companion object {
        /**
         * Builds the launch intent for this screen. addCard and from_account_screen are always
         * true, so the continue button is shown, the checkbox and logout row are hidden, and
         * forgot-PIN passes the account flag on.
         */
        fun getIntent (context: Context, parentName: String?, fromWhatsNew: Boolean): Intent {
            return Intent(context, MplPinEntryActivity::class.java).apply {
                putExtra("source_screen", parentName)
                putExtra("addCard", true)
                putExtra("from_account_screen", true)
                putExtra("whatsnew", fromWhatsNew)
            }
        }
    }
}
