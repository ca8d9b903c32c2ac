/*
 * Drives the signed-out home screen: it inflates one of two layouts by market, wires the register,
 * login, guest fuelling and social sign-in buttons, and turns each successful social sign-in into
 * a call to socialLoginApiCal. Google uses the Play services sign-in intent and Facebook uses
 * LoginManager. Apple, LinkedIn and Twitter open screens whose results come back through one
 * launcher, keyed by a REQUEST_CODE extra. A successful login stores the consumer id and session
 * token in PreferenceStore; the preference call then compares terms versions and opens the
 * re-consent screen, the terms screen or the dashboard. Results arrive as LiveData on a view model
 * scoped to the fragment and are observed with viewLifecycleOwner, so observers can only be
 * attached once onCreateView has created the view model and the view. The steps share most of
 * their state through PreferenceStore keys and FirstFuelApplication flags rather than through
 * fields.
 */
package com.obrelia.mplframework.nonloggedindashboard.view

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.helper.widget.Layer
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.sydalio.android.`$InternalALPlugin`
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.obrelia.framework.logger.AppLog
import com.obrelia.mpl.utils.AnalyticsTracker
import com.obrelia.mpl.common.SharedPreferenceManager
import com.obrelia.mpl.common.config.ConfigManager
import com.obrelia.mpl.FirstFuelApplication
import com.obrelia.mplframework.R
import com.obrelia.mplframework.activity.MplAppleSignInActivity
import com.obrelia.mpl.activity.MplBaseActivity
import com.obrelia.mplframework.activity.MplGCOTermsConditionsActivity
import com.obrelia.mpl.activity.MplLoginActivity
import com.obrelia.mplframework.activity.MplReConsentTermsAndConditionActivity
import com.obrelia.mpl.activity.MplRegistrationActivity
import com.obrelia.mpl.activity.MplTermsAndConditionActivity
import com.obrelia.mpl.activity.MplTwitterWebViewActivity
import com.obrelia.mpl.activity.MplWebViewActivity
import com.obrelia.mpl.config.Config
import com.obrelia.mplframework.enums.FuellingStatus
import com.obrelia.mpl.fragments.BaseFragment
import com.obrelia.mpl.fragments.MplDashboardFragment
import com.obrelia.mpl.model.customerdetails.CommonResponse
import com.obrelia.mpl.model.userdata.SocialUserInfo
import com.obrelia.mplframework.nonloggedindashboard.viewmodel.MplNonLoggedInViewModel
import com.obrelia.mplframework.utils.AppFlagHolder
import com.obrelia.mplframework.utils.CommonUtils
import com.obrelia.mpl.utils.JsonUtils
import com.obrelia.mpl.utils.PreferenceStore
import com.obrelia.mpl.utils.RequestParams
import com.obrelia.mplframework.utils.Utility
import com.obrelia.mpl.utils.UiUtils
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.gson.JsonObject

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Response

/**
 * Only an MplBaseActivity can host it, since onAttach casts its context to that type; the fragment
 * calls that activity for the header, the assistant, profile completion and fragment switching.
 */
class MplNonLoggedInDashboardFragment : BaseFragment() {
    /**
     * Set in initUI; the lateinit views must not be touched before onCreateView has run initUI, or
     * they throw UninitializedPropertyAccessException.
     */
    private lateinit var mGoogleSignIn: ImageButton
    /**
     * Set in onAttach from the host context; every later !! on it relies on onAttach having run
     * first.
     */
    internal var mMplBaseActivity: MplBaseActivity? = null
    private lateinit var mFacebookLogin: ImageView
    private lateinit var mMoreOption: ImageView
    /**
     * Created in onCreateView with ViewModelProvider(this), so it is scoped to the fragment rather
     * than to its view and keeps its LiveData values when the view is recreated; the ?. calls do
     * nothing while it is still null.
     */
    private var nonLoggedInViewModel: MplNonLoggedInViewModel? = null
    private lateinit var mAppleSignIn: ImageView
    /**
     * callbackManager and loginManager are created by facebookLogin at each onCreateView;
     * onFacebookLoginClick dereferences both with !!.
     */
    private var callbackManager: CallbackManager? = null
    private var loginManager: LoginManager? = null
    /**
     * The more-options dialog last built, kept so that signInDialogDismiss can close it when a
     * sign-in starts or when the view is destroyed.
     */
    private var signInDialog: AlertDialog? = null
    /**
     * Launcher for the Apple, LinkedIn and Twitter screens; its callback passes the REQUEST_CODE
     * extra of the returned intent to handleActivityResult.
     */
    private var nonLoggedInDashboardFragmentActivityResultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Reset to false at each Google tap and set to true on the worker thread once the cached token
     * has been cleared, which sends the next sign-in result to getGoogleDetails instead of
     * clearing the token again.
     */
    private var isGoogleTokenRefreshed = false
    /**
     * The Twitter token pair from the last access token answer; it is also written to
     * PreferenceStore under the TWITTER_OAUTH keys.
     */
    private var oauthToken: String? = null
    private var oauthSecretToken: String? = null
    /**
     * The USER_ID stored when the view was created, or the text "null" when none is stored;
     * handleSocialLoginResponse passes it with the new consumer id to Utility.clearKeyFlags.
     */
    private var userId: String? = null
    /**
     * Launcher for the Google sign-in intent, registered at each onCreateView; signInGoogle
     * launches it both for the first attempt and for the retry after the token has been cleared.
     */
    var activityResultLauncherGoogle: ActivityResultLauncher<Intent>? = null



    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The launcher is registered here, before the fragment is created, so it exists before any
        // tap can launch it.
        initActivityResult()
        // Any host that is not an MplBaseActivity throws ClassCastException here. The assistant
        // stays hidden from attach until onStart shows it again.
        mMplBaseActivity = context as MplBaseActivity?
        mMplBaseActivity!!.setAppAssistantVisibility(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        var conciergeDashBoardLayout: View? = null
        UiUtils.setStatusBarColor(activity, R.color.notification_status_bar)
        nonLoggedInViewModel = ViewModelProvider(this)[MplNonLoggedInViewModel::class.java]
        // The Nectar market gets its own layout. Each findViewById in initUI is followed by !!, so
        // both layouts must contain every view id it looks up.
        conciergeDashBoardLayout = when {
            UiUtils.isNectarMarket() -> inflater.inflate(R.layout.gco_nlid_dashboard_lyt, container, false)
            else -> inflater.inflate(R.layout.nlid_dashboard_lyt, container, false)
        }
        // initUI must run before any click can arrive, since it fills the lateinit views that the
        // click handlers animate.
        initUI(conciergeDashBoardLayout!!)
        // Creates a fresh CallbackManager and registers a callback for this view before the
        // Facebook button can be tapped.
        facebookLogin()
        showInAppMessageIfAny()
        FirstFuelApplication.getInstance().isFirstLaunch = false
        // The broadcast banner is shown only when the featureFlags config enables it; onPause
        // hides it again.
        if (ConfigManager.getBoolean("featureFlags", "broadcastBannerNLIDEnabled", false)) Utility.showBannerPopup(
            activity)

        // Google sign-in takes two rounds when the first result carries an id token. In the first
        // round, with the flag false, callRefreshToken(T) clears token T on a worker thread, sets
        // the flag and relaunches the sign-in. In the second round, with the flag true, the
        // account details go to getGoogleDetails.
        activityResultLauncherGoogle =
            registerForActivityResult<Intent, ActivityResult>(
                ActivityResultContracts.StartActivityForResult()
            ) { result: ActivityResult ->
                val task =
                    GoogleSignIn.getSignedInAccountFromIntent(result.data)
                try {
                    val account =
                        task.getResult(
                            ApiException::class.java
                        )
                    // The id token decides the round: with a token, the flag chooses between
                    // clearing the token and passing the details on.
                    if (account != null && account.idToken != null) {
                        val idToken = account.idToken
                        if (isGoogleTokenRefreshed) {
                            getGoogleDetails(
                                account.email,
                                account.givenName,
                                account.familyName,
                                account.idToken
                            )
                        } else callRefreshToken(idToken!!)
                    } else {
                        // An account without an id token goes straight to getGoogleDetails with a
                        // null token; a null account leads to nothing.
                        if (account != null) {
                            getGoogleDetails(
                                account.email,
                                account.givenName,
                                account.familyName,
                                account.idToken
                            )
                        }
                    }
                } catch (e: ApiException) {
                    // A failed sign-in surfaces as ApiException from getResult and is only logged;
                    // the user sees no message.
                    AppLog.printLog(
                        "Google Sign In Failed",
                        AppLog.getClassName(),
                        AppLog.getMethodName(),
                        AppLog.getLineNumber(),
                        e.message
                    )
                }
            }
        // Snapshot of the stored user id taken before any login on this view; the login writes the
        // new id later.
        userId = PreferenceStore.getInstance(context)
            ?.getStringOrDefault("USER_ID", "null")
        return conciergeDashBoardLayout
    }

    /**
     * Registers the launcher that receives results from the social login screens
     */
    private fun initActivityResult() {
        // Shared by the Apple, LinkedIn and Twitter screens; each puts its own REQUEST_CODE in the
        // intent it launches.
        nonLoggedInDashboardFragmentActivityResultLauncher =
            registerForActivityResult<Intent, ActivityResult>(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                val resultCode = result.resultCode
                // A result is handled only when its intent carries REQUEST_CODE and the result
                // code is RESULT_OK; a cancelled screen or one returning no data is dropped
                // without a message.
                if (result.data != null && result.data!!.hasExtra("REQUEST_CODE")) {
                    val intentFlag = result.data!!.getIntExtra("REQUEST_CODE", 0)
                    if (resultCode == Activity.RESULT_OK) {
                        handleActivityResult(intentFlag, result.data)
                    }
                }
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FirstFuelApplication.getInstance().isFirstLaunch = false
        // review_accepted is reset to false each time this signed-out view is created.
        PreferenceStore.getInstance(context)
            ?.putBoolean("review_accepted", false)
    }

    /**
     * The codes match the REQUEST_CODE extras of the launched intents: 121 comes from
     * loginUsingLinkedInWebAPI, 127 from goToTwitterWP and 138 from loginViaAppleAPI. 101
     * completes the profile and opens the dashboard, and 122 asks for a session token. The checks
     * are separate ifs, but the values differ, so at most one branch runs.
     */
    private fun handleActivityResult(requestCode: Int, data: Intent?) {
        if (requestCode == 101) {
            // Profile completion is requested before the dashboard replaces this fragment.
            mMplBaseActivity!!.callProfileCompletionApi()
            navigateToDashBoardScreen()
        }
        if (requestCode == 121) {
            UiUtils.hideProgress()
            getAccessTokenFromLinkedInWeb(data)
        }
        if (requestCode == 127) {
            UiUtils.hideProgress()
            getAccessTokenFromTwitterWeb(data)
        }
        if (requestCode == 138) {
            UiUtils.hideProgress()
            handleAppleLoginIntentData()
        }
        if (requestCode == 122) {
            // Takes the stored user id and auth token and exchanges them for a session token.
            generateSessionToken()
        }
    }

    /**
     * USER_ID and LOGGED_IN_USER_AUTH_TOKEN are read with the text "null" as default. A missing
     * user id skips the call without a message, while a missing auth token is passed on as "null".
     * The observers are attached right after the request, through invokeSessionTokenResponse.
     */
    private fun generateSessionToken() {
        val userId = PreferenceStore.getInstance(context).getStringOrDefault("USER_ID", "null")
        val authToken = PreferenceStore.getInstance(context).getStringOrDefault("LOGGED_IN_USER_AUTH_TOKEN", "null")
        if ("null" != userId) {
            if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
                UiUtils.showProgress(activity)
                nonLoggedInViewModel?.invokeSession(userId!!, authToken!!)
                invokeSessionTokenResponse()
            } else {
                UiUtils.showMessage(mMplBaseActivity,
                    `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.network_error_prompt2))
            }
        }
    }

    /**
     * Handle the session token response and move to the dashboard on success
     */
    private fun invokeSessionTokenResponse() {
        // Each call adds a new set of three observers bound to the view; success, failure and
        // error all hide the progress that generateSessionToken showed.
        nonLoggedInViewModel?.invokeSessionTokenResponseLiveData()
            ?.observe(viewLifecycleOwner) { response ->
                UiUtils.hideProgress()
                if (response != null) {
                    val responseBody = response.body()
                    // A response without a body or responseData only hides the progress.
                    if (responseBody != null && responseBody.responseData != null) {
                        // A null session token is stored as an empty string. The flags mark the
                        // user as logged in before the dashboard opens.
                        PreferenceStore.getInstance(context)
                            .putString("LOGGED_IN_USER_AUTH_TOKEN",
                                responseBody.responseData.sessionToken ?: "")
                        FirstFuelApplication.getInstance().setDashboardRefresh(true)
                        PreferenceStore.getInstance(context).putBoolean("LOG_OUT", false)
                        PreferenceStore.getInstance(context).putBoolean("IS_PRE_AUTH_SCREEN_SHOWN", true)
                        PreferenceStore.getInstance(context).putBoolean("LOGGED_IN_SESSION", true)
                        // PROFILE_LIST is seeded from the config response only while none is
                        // stored, that is while the stored value reads "null" in any case.
                        if ("null".equals(PreferenceStore.getInstance(context).getStringOrDefault("PROFILE_LIST", "null"),
                                ignoreCase = true)
                        ) PreferenceStore.getInstance(context).putString("PROFILE_LIST",
                            JsonUtils.toJson(FirstFuelApplication.getInstance().getConfigResponse()
                                .profileCompletionConfigDetailsList))
                        FirstFuelApplication.getInstance().setFingerprintPromptShown(false)
                        mMplBaseActivity!!.callProfileCompletionApi()
                        navigateToDashBoardScreen()
                    }
                }
            }
        nonLoggedInViewModel?.invokeSessionTokenFailureResponseLiveData()
            ?.observe(viewLifecycleOwner) { response ->
                UiUtils.hideProgress()
                // The failure response goes to UiUtils.handleErrorResponse, which shows it to the
                // user.
                UiUtils.handleErrorResponse(mMplBaseActivity, response)
            }
        nonLoggedInViewModel?.invokeSessionTokenErrorResponseLiveData()
            ?.observe(viewLifecycleOwner) {
                UiUtils.hideProgress()
                // An error carries no response, so reportError is called with a null value and
                // this fragment's TAG.
                UiUtils.reportError(mMplBaseActivity, null, TAG)
            }
    }

    private fun handleAppleLoginIntentData() {
        // Goes on only when the Apple screen has left a non-empty "Apple Sign In UID" in
        // PreferenceStore; otherwise the result is ignored.
        if (!TextUtils.isEmpty(PreferenceStore.getInstance(context)
                ?.getStringOrDefault("Apple Sign In UID", null))
        ) {
            UiUtils.showProgress(requireActivity())
            // CommonUtils builds the request from stored data, and it is sent as an ordinary
            // social login.
            val request = CommonUtils.getAppleSignInVerifyUserRequest()
            socialLoginApiCal(request)
        }
    }

    /**
     * Method to invoke Twitter login API
     */
    private fun loginViaTwitterAPI() {
        // First step of the Twitter chain: request token, web page (code 127), access token, email
        // lookup, then social login. The progress is shown before the network check, so the else
        // branch hides it again.
        UiUtils.showProgress(activity)
        if (UiUtils.isNetworkAvailable(activity)) {
            nonLoggedInViewModel?.getRequestToken()
            getRequestTokenResponse()
        } else {
            UiUtils.hideProgress()
            UiUtils.showMessage(mMplBaseActivity,
                `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.network_error_prompt2))
        }
    }

    /**
     * get Login access token response.
     */
    private fun getRequestTokenResponse() {
        // Observed once per view, as the social login answer: a second observer would open the
        // Twitter page twice. Each answer is taken once, as the view model outlives the view: the
        // observer of a new view would get the last token at once and open the page with it.
        if (nonLoggedInViewModel?.getRequestTokenResponseLiveData()?.hasObservers() == true) return
        nonLoggedInViewModel?.getRequestTokenResponseLiveData()
            ?.observe(viewLifecycleOwner) { response ->
                if (response == null) return@observe
                nonLoggedInViewModel?.getRequestTokenResponseLiveData()?.value = null
                UiUtils.hideProgress()
                if (response.body() != null) {
                    // The body is split on "&", with trailing empty parts dropped, and must give
                    // exactly three parts; otherwise nothing follows. The token is the second
                    // "="-separated field of part one and the secret that of part two:
                    // "a=1&b=2&c=3" gives token "1" and secret "2".
                    val result = response.body()?.split("&".toRegex())?.dropLastWhile { it.isEmpty() }
                        ?.toTypedArray()
                    if (result?.size == 3) {
                        val oauthTokenWithCallBack = result[0]
                        // These locals shadow the fields of the same name; the fields are set only
                        // from the access token answer.
                        val oauthToken =
                            oauthTokenWithCallBack.split("=".toRegex())
                                .dropLastWhile { it.isEmpty() }
                                .toTypedArray()[1]
                        val oauthSecretTokenWithForce = result[1]
                        val oauthSecretToken =
                            oauthSecretTokenWithForce.split("=".toRegex())
                                .dropLastWhile { it.isEmpty() }
                                .toTypedArray()[1]
                        goToTwitterWP(oauthToken, oauthSecretToken)
                    }
                }
            }
        nonLoggedInViewModel?.getRequestTokenFailureResponseLiveData()
            ?.observe(viewLifecycleOwner) {
                if (it == null) return@observe
                nonLoggedInViewModel?.getRequestTokenFailureResponseLiveData()?.value = null
                UiUtils.hideProgress()
                // A failed call ends the chain with the general social failure dialog.
                showErrorDialog()
            }
    }

    /**
     * This method will move to Twitter/X web view activity to handle OAuth authentication
     * @param oauthToken
     * @param oauthSecretToken
     */
    private fun goToTwitterWP(oauthToken: String?, oauthSecretToken: String?) {
        // The token pair travels in the intent to the Twitter web screen.
        val twitterWV = Intent(mMplBaseActivity, MplTwitterWebViewActivity::class.java)
        twitterWV.putExtra("OAUTH_TOKEN", oauthToken)
        twitterWV.putExtra("OAUTH_TOKEN_SECRET", oauthSecretToken)
        // handleActivityResult routes the result by this code, so the web screen must return it in
        // its result intent.
        twitterWV.putExtra("REQUEST_CODE", 127)
        nonLoggedInDashboardFragmentActivityResultLauncher!!.launch(twitterWV)
    }

    /**
     * This method invoke method to fetch access token from TWITTER_OAUTH_TOKEN
     * @param data
     */
    private fun getAccessTokenFromTwitterWeb(data: Intent?) {
        // The progress is shown before the data is checked. An answer without TWITTER_OAUTH_TOKEN
        // restarts the whole Twitter login from the request token step.
        UiUtils.showProgress(activity)
        if (data != null) {
            val extras = data.extras
            if (extras != null && extras.containsKey("TWITTER_OAUTH_TOKEN")) {
                // The token and the verifier from the web page are exchanged for an access token.
                getAccessTokenUsingAuthCode(extras.getString("TWITTER_OAUTH_TOKEN"),
                    extras.getString("TWITTER_OAUTH_VERIFIER"))
            } else {
                loginViaTwitterAPI()
            }
        }
    }

    /**
     * This method invokes the api to fetch Auth token using TWITTER oauth token
     * @param oauthToken
     * @param oauthVerifier
     */
    private fun getAccessTokenUsingAuthCode(oauthToken: String?, oauthVerifier: String?) {
        UiUtils.showProgress(activity)
        if (UiUtils.isNetworkAvailable(activity)) {
            nonLoggedInViewModel?.getAccessTokenUsingAuthCode(oauthToken, "", oauthVerifier)
            // The observers are attached after the request; the guard inside keeps them to one set
            // per view.
            getAccessTokenUsingAuthCodeResponse()
        } else {
            UiUtils.hideProgress()
            UiUtils.showMessage(mMplBaseActivity,
                `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.network_error_prompt2))
        }
    }

    /**
     * Get the response of the Auth token fetch
     */
    private fun getAccessTokenUsingAuthCodeResponse() {
        // Observed once per view and each answer taken once, as the request token.
        if (nonLoggedInViewModel?.getAccessTokenResponseLiveData()?.hasObservers() == true) return
        nonLoggedInViewModel?.getAccessTokenResponseLiveData()?.observe(viewLifecycleOwner) { response ->
            if (response == null) return@observe
            nonLoggedInViewModel?.getAccessTokenResponseLiveData()?.value = null
            UiUtils.hideProgress()
            if (response.body() != null) {
                // Same parsing as for the request token, but the parts are read without counting
                // them: "a=1&b=2" gives oauthToken "1" and oauthTokenSecret "2". Both are stored
                // before the email lookup starts.
                val result = response.body()!!.split("&".toRegex())
                    .dropLastWhile { it.isEmpty() }.toTypedArray()
                val oauthTokenWithCallBack = result[0]
                oauthToken = oauthTokenWithCallBack.split("=".toRegex())
                    .dropLastWhile { it.isEmpty() }.toTypedArray()[1]
                val oauthSecretTokenWithForce = result[1]
                oauthSecretToken = oauthSecretTokenWithForce.split("=".toRegex())
                    .dropLastWhile { it.isEmpty() }.toTypedArray()[1]
                PreferenceStore.getInstance(context)
                    ?.putString("TWITTER_OAUTH_TOKEN", oauthToken)
                PreferenceStore.getInstance(context)
                    ?.putString("TWITTER_OAUTH_TOKEN_SECRET", oauthSecretToken)
                getEmailIdFromTwitter(oauthToken!!, oauthSecretToken!!)
            }
        }
        nonLoggedInViewModel?.getAccessTokenFailureResponseLiveData()
            ?.observe(viewLifecycleOwner) {
                if (it == null) return@observe
                nonLoggedInViewModel?.getAccessTokenFailureResponseLiveData()?.value = null
                UiUtils.hideProgress()
                showErrorDialog()
            }
    }

    /**
     * This method fetch email from twitter using Auth token and oauth token secret
     * @param oauthToken
     * @param oauthTokenSecret
     */
    private fun getEmailIdFromTwitter(oauthToken: String, oauthTokenSecret: String) {
        if (UiUtils.isNetworkAvailable(activity)) {
            UiUtils.showProgress(activity)
            // The lookup observers are bound to this token pair, so each lookup replaces the
            // observers of the one before.
            nonLoggedInViewModel?.getEmailIdFromTwitter(oauthToken, oauthTokenSecret)
            getEmailIdFromTwitterResponse(oauthToken, oauthTokenSecret)
        } else {
            UiUtils.hideProgress()
            UiUtils.showMessage(mMplBaseActivity,
                `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.network_error_prompt2))
        }
    }


    /**
     * Method to get response for Twitter email response
     * @param oauthToken
     * @param oauthTokenSecret
     */
    private fun getEmailIdFromTwitterResponse(oauthToken: String, oauthTokenSecret: String) {
        // This lookup's observers hold its token, so they replace the last lookup's; each answer
        // is taken once, as the request token: the observers of the lookup after an invalidation
        // restart would get the last answer at once and invalidate the new token.
        nonLoggedInViewModel?.twitterEmailResponseLiveData?.removeObservers(viewLifecycleOwner)
        nonLoggedInViewModel?.twitterEmailFailureResponseLiveData?.removeObservers(viewLifecycleOwner)
        nonLoggedInViewModel?.twitterEmailResponseLiveData?.observe(viewLifecycleOwner) { response ->
            if (response == null) return@observe
            nonLoggedInViewModel?.twitterEmailResponseLiveData?.value = null
            UiUtils.hideProgress()
            // Only a successful response with a body is parsed. Any other answer, like a failed
            // call, invalidates the token pair, which in turn restarts the login.
            if (response.isSuccessful && response.body() != null) {
                try {
                    val responseObject = JSONObject(response.body().toString())
                    val info = SocialUserInfo()
                    if (responseObject.has("email")) {
                        info.setmEmail(responseObject.getString("email"))
                    }
                    if (responseObject.has("name")) {
                        // Twitter's "name" goes into the first name; no last name is set.
                        info.setmFirstName(responseObject.getString("name"))
                    }
                    // The OAuth token, not its secret, is sent as the access token of the social
                    // login.
                    info.accessToken = oauthToken
                    socialLoginApiCal(info)
                } catch (e: JSONException) {
                    AppLog.printLog("Exception",
                        AppLog.getClassName(),
                        AppLog.getMethodName(),
                        AppLog.getLineNumber(),
                        e)
                }
            } else {
                invalidateTwitterAccessToken(oauthToken, oauthTokenSecret)
            }
        }
        nonLoggedInViewModel?.twitterEmailFailureResponseLiveData?.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            nonLoggedInViewModel?.twitterEmailFailureResponseLiveData?.value = null
            invalidateTwitterAccessToken(oauthToken, oauthTokenSecret)
            UiUtils.hideProgress()
        }
    }

    /**
     * Revokes the token pair. The login restarts only when the revocation answer holds
     * "access_token"; the retry then fetches a new request token.
     */
    private fun invalidateTwitterAccessToken(oauthToken: String, oauthTokenSecret: String) {
        if (UiUtils.isNetworkAvailable(activity)) {
            UiUtils.showProgress(activity)
            nonLoggedInViewModel?.invalidateTwitterAccessToken(oauthToken, oauthTokenSecret)
            invalidateTwitterAccessTokenResponse()
        } else {
            UiUtils.hideProgress()
            UiUtils.showMessage(mMplBaseActivity,
                `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.network_error_prompt2))
        }
    }

    /**
     * Handles the token invalidation response and restarts the Twitter login
     */
    private fun invalidateTwitterAccessTokenResponse() {
        // Observed once per view and each answer taken once, as the request token.
        if (nonLoggedInViewModel?.invalidateTwitterAccessTokenResponseLiveData()?.hasObservers() == true) return
        nonLoggedInViewModel?.invalidateTwitterAccessTokenResponseLiveData()
            ?.observe(viewLifecycleOwner) { response ->
                if (response == null) return@observe
                nonLoggedInViewModel?.invalidateTwitterAccessTokenResponseLiveData()?.value = null
                UiUtils.hideProgress()
                if (response.body() != null) {
                    var `object`: JSONObject? = null
                    try {
                        // A body that is not JSON leaves the object null and ends the chain
                        // without a message.
                        `object` = JSONObject(response.body().toString())
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    if (`object` != null && `object`.has("access_token")) {
                        loginViaTwitterAPI()
                    }
                }
            }
        nonLoggedInViewModel?.invalidateTwitterAccessTokenFailureResponseLiveData()
            ?.observe(viewLifecycleOwner) {
                if (it == null) return@observe
                nonLoggedInViewModel?.invalidateTwitterAccessTokenFailureResponseLiveData()?.value = null
                // A failed revocation only hides the progress; the user sees no message and the
                // login does not restart.
                UiUtils.hideProgress()
            }
    }

    /**
     * Method to open Apple Sign In screen
     */
    private fun loginViaAppleAPI() {
        // No progress is shown here; the Apple screen returns with code 138 and
        // handleAppleLoginIntentData continues.
        if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            val mAppleWebView = Intent(mMplBaseActivity, MplAppleSignInActivity::class.java)
            mAppleWebView.putExtra("REQUEST_CODE", 138)
            nonLoggedInDashboardFragmentActivityResultLauncher!!.launch(mAppleWebView)
        } else {
            UiUtils.showMessage(mMplBaseActivity,
                `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.network_error_prompt2))
        }
    }

    /**
     * Opens the LinkedIn authorization page in a web view
     */
    private fun loginUsingLinkedInWebAPI() {
        if (UiUtils.isNetworkAvailable(activity)) {
            val loginLinkedInWAPI = Intent(mMplBaseActivity, MplWebViewActivity::class.java)
            loginLinkedInWAPI.putExtra("LINKED_IN_LOGIN_FLOW", true)
            // RequestParams builds the authorization URL from the app's LinkedIn client id and the
            // redirect URI and scope strings.
            loginLinkedInWAPI.putExtra("URL", RequestParams.buildLinkedInAuthUrl(
                FirstFuelApplication.getInstance().getMplLinkedInClientId(), `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.linked_in_redirect_uri),
                `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.LINKED_IN_SCOPE)))
            loginLinkedInWAPI.putExtra("REQUEST_CODE", 121)
            // getAccessTokenFromLinkedInWeb reads LINKED_IN_ACCESS_TOKEN and LINKED_IN_EXPIRY_TIME
            // from the result extras of this screen.
            nonLoggedInDashboardFragmentActivityResultLauncher!!.launch(loginLinkedInWAPI)
        } else {
            UiUtils.showMessage(mMplBaseActivity,
                    `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.network_error_prompt2))
        }
    }

    /**
     * This method invoke method to fetch access token from LINKED_IN_ACCESS_TOKEN
     * @param data
     */
    private fun getAccessTokenFromLinkedInWeb(data: Intent?) {
        if (data != null) {
            val extras = data.extras
            if (extras != null) {
                if (extras.containsKey("LINKED_IN_ACCESS_TOKEN")) {
                    val liAccessToken = extras.getString("LINKED_IN_ACCESS_TOKEN")
                    // An empty or absent token stops the chain without a message, and the expiry
                    // time is only logged.
                    if (!TextUtils.isEmpty(liAccessToken)) {
                        getUserDataUsingLinkedinAPI(liAccessToken)
                    }
                    AppLog.printLog("liAccessToken",
                        AppLog.getClassName(),
                        AppLog.getMethodName(),
                        AppLog.getLineNumber(),
                        "LinkedIn access token received")
                }
                if (extras.containsKey("LINKED_IN_EXPIRY_TIME")) {
                    val liExpiryTime = extras.getLong("LINKED_IN_EXPIRY_TIME")
                    AppLog.printLog("liExpiryTime",
                        AppLog.getClassName(),
                        AppLog.getMethodName(),
                        AppLog.getLineNumber(),
                        liExpiryTime.toString())
                }
            }
        }
    }

    /**
     * This method invokes LinkedIn user data api to fetch profile of the user
     * @param liAccessToken
     */
    private fun getUserDataUsingLinkedinAPI(liAccessToken: String?) {
        if (UiUtils.isNetworkAvailable(activity)) {
            // The progress shown here stays up through the profile and email calls, until the
            // email is extracted or an error hides it.
            UiUtils.showProgress(activity)
            nonLoggedInViewModel?.getLinkedInUserData(liAccessToken)
            // The caller has already checked that the token is not empty.
            getLinkedInUserResponse(liAccessToken!!)
        } else {
            UiUtils.showMessage(mMplBaseActivity,
                `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.network_error_prompt2))
        }
    }

    /**
     * This method extracts the response to fetch first name, last name and URN id from LinkedIn
     * @param liAccessToken
     */
    private fun getLinkedInUserResponse(liAccessToken: String) {

        // A successful answer with a body moves on to profile parsing, which leaves the progress
        // shown for the email step.
        nonLoggedInViewModel!!.linkedInUserResponseLiveData.observe(viewLifecycleOwner) { response ->
            if (response.isSuccessful && response.body() != null) getLinkedInUserLiteProfile(response,
                liAccessToken)
            else {
                // An unsuccessful answer (e.g. a refused token) ends the wait as a failed call does.
                UiUtils.hideProgress()
                showErrorDialog()
            }
        }
        // A failed call hides the progress, shows the social failure dialog and logs it.
        nonLoggedInViewModel!!.linkedInUserFailureResponseLiveData.observe(viewLifecycleOwner) {
            UiUtils.hideProgress()
            showErrorDialog()
            AppLog.printLog("MplNonLoggedInDashboardFragment",
                AppLog.getClassName(),
                AppLog.getMethodName(),
                AppLog.getLineNumber(),
                "response null")
        }
    }

    /**
     * This method extracts profile user id, first name and last name of the linkedin profile
     * @param response
     * @param liAccessToken
     */
    private fun getLinkedInUserLiteProfile(response: Response<JsonObject>, liAccessToken: String) {
        // firstName and lastName are nested objects whose text
        // CommonUtils.extractDataFromJsonResponse pulls out; a missing one is passed on as null.
        // The names and the token travel in info to the email step, which adds the address.
        var liFirstNameObj: JSONObject? = null
        var liLastNameObj: JSONObject? = null
        val info = SocialUserInfo()
        var responseObject: JSONObject? = null
        try {
            if (response.body() != null) {
                responseObject = JSONObject(response.body().toString())
                if (responseObject?.has("firstName") == true) {
                    liFirstNameObj =
                        responseObject.getJSONObject("firstName")
                }
                if (responseObject?.has("lastName") == true) {
                    liLastNameObj = responseObject.getJSONObject("lastName")
                }
                if (responseObject?.has("id") == true) {
                    val id = responseObject.getString("id")
                    // The profile id is kept in PreferenceStore as LINKED_IN_URN.
                    PreferenceStore.getInstance(context)
                        ?.putString("LINKED_IN_URN", id)
                }
                val liFirstName = CommonUtils.extractDataFromJsonResponse(liFirstNameObj)
                val liLastName = CommonUtils.extractDataFromJsonResponse(liLastNameObj)
                info.setmFirstName(liFirstName)
                info.setmLastName(liLastName)
                info.accessToken = liAccessToken
                getEmailAddress(liAccessToken, info)
            }
        } catch (e: JSONException) {
            AppLog.printLog("Exception",
                AppLog.getClassName(),
                AppLog.getMethodName(),
                AppLog.getLineNumber(),
                e)
        }
    }

    /**
     * This method requests the LinkedIn email address of the user using the access token
     * @param liAccessToken
     * @param info
     */
    private fun getEmailAddress(liAccessToken: String, info: SocialUserInfo) {
        if (UiUtils.isNetworkAvailable(activity)) {
            // The observers are attached after the request, and the email step keeps the same info
            // object to finish it.
            nonLoggedInViewModel?.getLinkedInUserEmailAddress(liAccessToken)
            getLinkedInUserEmailAddressResponse(info)
        } else if (mMplBaseActivity != null && isAdded) {
            // Without a network the message is shown only while the fragment is still attached to
            // its activity.
            UiUtils.showMessage(mMplBaseActivity,
                `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.network_error_prompt2))
        }
    }

    /**
     * This method generate response to fetch email id from LinkedIn account
     * @param info
     */
    private fun getLinkedInUserEmailAddressResponse(info: SocialUserInfo) {
        nonLoggedInViewModel?.linkedInUserEmailAddressResponseLiveData?.observe(viewLifecycleOwner) { response ->
            if (response.isSuccessful && response.body() != null) {
                try {
                    val fullResponse = response.body().toString()
                    val jsonObject = JSONObject(fullResponse)
                    // Extraction both fills the email and starts the social login, so the response
                    // log below runs after that call.
                    extractLinkedInEmailAddressFromJson(jsonObject, info)
                } catch (e: JSONException) {
                    AppLog.printLog("Exception",
                        AppLog.getClassName(),
                        AppLog.getMethodName(),
                        AppLog.getLineNumber(),
                        e)
                }
                AppLog.printLog("MplNonLoggedInDashboardFragment",
                    AppLog.getClassName(),
                    AppLog.getMethodName(),
                    AppLog.getLineNumber(),
                    response.body().toString())
            } else {
                // As for the profile: an unsuccessful answer ends the wait as a failed call does.
                UiUtils.hideProgress()
                showErrorDialog()
            }
        }
        nonLoggedInViewModel?.linkedInUserEmailAddressFailureResponseLiveData?.observe(
            viewLifecycleOwner
        ) {
            UiUtils.hideProgress()
            showErrorDialog()
        }
    }

    /**
     * Method to show error message in case of data not available/failure
     */
    internal fun showErrorDialog() {
        // Shows nothing once the fragment is no longer added.
        if (isAdded) UiUtils.showMessage(
            mMplBaseActivity,
            `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.social_failure_message),
            `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.social_failure_title)
        )
    }

    /**
     * Extracts the email address of the user from the LinkedIn response and starts the social login
     * @param responseObject
     * @param info
     */
    private fun extractLinkedInEmailAddressFromJson(
        responseObject: JSONObject?,
        info: SocialUserInfo,
    ) {
        // Reads the email along elements[0] then "handle~" then "emailAddress":
        // {"elements":[{"handle~":{"emailAddress":"x@y"}}]} gives "x@y". With no "elements" key,
        // or on malformed JSON, the general failure dialog is shown. An empty array, a missing key
        // further down or an empty address gives the LinkedIn no-email message instead.
        if (responseObject != null && responseObject.has("elements")) try {
            val elements = responseObject.getJSONArray("elements")
            if (elements.length() > 0) {
                val `object` = elements.getJSONObject(0)
                if (`object` != null && `object`.has("handle~")) {
                    val handle = `object`.getJSONObject("handle~")
                    if (handle.has("emailAddress")) {
                        val emailAddress = handle.getString("emailAddress")
                        if (!TextUtils.isEmpty(emailAddress)) {
                            info.setmEmail(emailAddress)
                            UiUtils.hideProgress()
                            // KEY_SSO_TYPE is written again right before the login request is
                            // built.
                            PreferenceStore.getInstance(context)
                                ?.putString("KEY_SSO_TYPE", "LinkedIn")
                            socialLoginApiCal(info)
                            AppLog.printLog("emailAddress",
                                AppLog.getClassName(),
                                AppLog.getMethodName(),
                                AppLog.getLineNumber(),
                                emailAddress)
                        } else {
                            showLinkedInNoEmailError()
                        }
                    } else {
                        showLinkedInNoEmailError()
                    }
                } else {
                    showLinkedInNoEmailError()
                }
            } else {
                showLinkedInNoEmailError()
            }
        } catch (e: JSONException) {
            UiUtils.hideProgress()
            showErrorDialog()
            AppLog.printLog("Exception",
                AppLog.getClassName(),
                AppLog.getMethodName(),
                AppLog.getLineNumber(),
                e)
        } else {
            UiUtils.hideProgress()
            showErrorDialog()
        }
    }

    /**
     * This method shows a pop up error with the dialog
     */
    private fun showLinkedInNoEmailError() {
        // Clears the social login state and the stored LinkedIn token, so the next attempt starts
        // from the web page again.
        UiUtils.hideProgress()
        UiUtils.clearSocialLogin()
        PreferenceStore.getInstance(context)?.putString("LINKED_IN_ACCESS_TOKEN", null)
        // The message is skipped while a force upgrade prompt is shown.
        if (!FirstFuelApplication.getInstance().isForceUpgradeShown()) UiUtils.showMessage(
            mMplBaseActivity,
            `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.linkedin_email_not_found_err_msg),
            ""
        )
    }

    private fun initUI(conciergeDashBoardLayout: View) {
        // The signed-out screen has no header.
        mMplBaseActivity!!.setHeaderViewVisibility(false)
        val arrow = conciergeDashBoardLayout.findViewById<ImageView>(R.id.dashboard_start_option_inner_img)!!
        arrow.setOnClickListener { onGCOButtonClicked() }
        val register = conciergeDashBoardLayout.findViewById<Button>(R.id.dashboard_register_btn)!!
        val mLoginBtn = conciergeDashBoardLayout.findViewById<Button>(R.id.dashboard_login)!!
        mAppleSignIn = conciergeDashBoardLayout.findViewById<ImageView>(R.id.dashboard_register_apple)!!
        val isAppleSignInEnabled = Config.isAppleSignInEnabled()
        // Each social button is shown only when its Config switch is on; the more-options dialog
        // applies the same switches.
        mAppleSignIn.visibility = if (isAppleSignInEnabled) View.VISIBLE else View.GONE
        mFacebookLogin = conciergeDashBoardLayout.findViewById<ImageView>(R.id.dashboard_register_facbook)!!
        mFacebookLogin.visibility =
            if (Config.isFacebookEnabled()) View.VISIBLE else View.GONE
        mMoreOption = conciergeDashBoardLayout.findViewById<ImageView>(R.id.dashboard_more)!!
        mMoreOption.setOnClickListener { ssoLoginOptionClick() }
        mGoogleSignIn = conciergeDashBoardLayout.findViewById<ImageButton>(R.id.dashboard_register_google)!!
        if (UiUtils.isNectarMarket()) {
            val orLoginWith = conciergeDashBoardLayout.findViewById<TextView>(R.id.or_login_with_text_view)!!
            // On the Nectar layout the "or login with" text is lowercased with the device's
            // default locale.
            orLoginWith.text = `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.or_login_with)
                .lowercase(Locale.getDefault())
        }
        mGoogleSignIn.visibility =
            if (Config.isGoogleSignInEnabled()) View.VISIBLE else View.GONE
        register.setOnClickListener { onRegisterBtnClick() }
        mGoogleSignIn.setOnClickListener { onGoogleLoginClick() }
        mLoginBtn.setOnClickListener { view: View -> onLoginBtnClick(view) }
        mAppleSignIn.setOnClickListener { onAppleSignInClick() }
        mFacebookLogin.setOnClickListener { onFacebookLoginClick() }
        val textViewGreeting = conciergeDashBoardLayout.findViewById<TextView>(R.id.dashboard_greeting_msg)!!
        // The greeting text comes from Utility.getGreetingMsg.
        textViewGreeting.text = Utility.getGreetingMsg(isAdded, context, false)
        // Entering this screen marks the user as logged out and clears the timed-out and websocket
        // flags; the session token flow and handleSocialLoginResponse set LOG_OUT back to false.
        PreferenceStore.getInstance(context)?.putBoolean("AUTHORIZE_GCO_WEBSOCKET", false)
        PreferenceStore.getInstance(context)?.putBoolean("IS_APP_TIMEDOUT", false)
        PreferenceStore.getInstance(context)?.putBoolean("LOG_OUT", true)
    }

    private fun onGCOButtonClicked() {
        // With the gcoEnabled feature flag off, the arrow only shows an alert.
        if (!ConfigManager.getBoolean("featureFlags", "gcoEnabled", false)) {
            val buttonText = `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.ok_btn)
            UiUtils.showMessage(
                mMplBaseActivity,
                `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.text_disable_gco_alert),
                "",
                buttonText)
        } else {
            AnalyticsTracker.get().guestFuelling()
            // Guest fuelling starts with credit payment, no PREAUTH value and FUEL_STATUS INIT
            // before the terms screen opens.
            FirstFuelApplication.getInstance().setPaymentMethod("CREDIT")
            PreferenceStore.getInstance(context)?.putString("PREAUTH", null)
            PreferenceStore.getInstance(context)
                ?.putString("FUEL_STATUS", FuellingStatus.INIT.toString())
            startActivity(Intent(mMplBaseActivity, MplGCOTermsConditionsActivity::class.java))
        }
    }

    /**
     * This method opens the Log in screen
     * @param view
     */
    private fun onLoginBtnClick(view: View) {
        AnalyticsTracker.get().NLIDLogin()
        UiUtils.animatePress(view)
        // The login screen opens with a pull-up transition applied right after startActivity.
        startActivity(Intent(mMplBaseActivity, MplLoginActivity::class.java))
        mMplBaseActivity!!.overridePendingTransition(R.anim.pull_up,
            R.anim.tutorial_push_up_unvisible)
    }

    /**
     * This method tracks the register tap and opens the MPL Registration screen
     */
    private fun onRegisterBtnClick() {
        AnalyticsTracker.get().nonLoggedInRegisterBtn()
        // Opens the registration screen through launchRegisterActivity, which adds a slide
        // transition.
        launchRegisterActivity()
    }

    /**
     * This Method will open MPL Registration screen
     */
    private fun launchRegisterActivity() {
        AnalyticsTracker.get().nonLoggedInRegisterBtn()
        startActivity(Intent(mMplBaseActivity, MplRegistrationActivity::class.java))
        mMplBaseActivity!!.overridePendingTransition(R.anim.slide_in_right,
            R.anim.slide_out_left)
    }

    /**
     * Method invokes the function that starts the Google sign in
     */
    private fun onGoogleLoginClick() {
        // The dialog is closed first, since this handler is also reached from the more-options
        // dialog.
        signInDialogDismiss()
        UiUtils.animatePress(mGoogleSignIn)
        //If G+ selected we will not show Fingerprint dialog
        FirstFuelApplication.getInstance().setFingerprintPromptShown(false)
        AppFlagHolder.getInstance().isAppStateForFingerprint = false
        FirstFuelApplication.getInstance().setSocialLoginFlow(true)
        // Reset at each tap, so every Google sign-in goes through the token clearing round again.
        isGoogleTokenRefreshed = false
        signInGoogle()
    }

    /**
     * This method attempts signin operation through GMS
     */
    private fun signInGoogle() {
        val gso =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(
                FirstFuelApplication.getInstance().getMplGoogleClientId()).requestProfile()
                .requestEmail().build()
        val mGoogleSignInClient = GoogleSignIn.getClient(requireActivity(), gso)
        val signInIntent = mGoogleSignInClient.signInIntent
        activityResultLauncherGoogle!!.launch(signInIntent)
    }

    /**
     * This method makes use of the Google account details to start the social login
     * @param mEmail
     * @param mFirstName
     * @param mLastName
     * @param tokenId
     */
    private fun getGoogleDetails(
        mEmail: String?,
        mFirstName: String?,
        mLastName: String?,
        tokenId: String?,
    ) {
        // The sign-in type is recorded even when the email turns out empty.
        PreferenceStore.getInstance(context)?.putString("KEY_SSO_TYPE", "google")
        val info = SocialUserInfo()
        info.setmEmail(mEmail)
        info.setmFirstName(mFirstName)
        info.setmLastName(mLastName)
        info.accessToken = tokenId
        // Without an email no login request is sent and the user sees no message.
        if (!TextUtils.isEmpty(mEmail)) socialLoginApiCal(info)
    }

    /**
     * This method clears the cached Google token once and
     * restarts the Google sign in.
     * @param string
     */
    private fun callRefreshToken(string: String) {

        // GoogleAuthUtil.clearToken is a blocking call, so it runs on a worker thread. The
        // relaunch of the sign-in intent is posted back to the UI thread. A failed clearing (a
        // network or auth error) and a fragment detached by the time the thread runs, where
        // requireContext and requireActivity throw IllegalStateException, are only logged, as a
        // failed sign-in above: the sign-in stops there.
        val thread = java.lang.Thread {
            // The flag is checked again on the worker thread, so a result that arrives after the
            // token is cleared does not clear it twice.
            if (!isGoogleTokenRefreshed) {
                try {
                    GoogleAuthUtil.clearToken(requireContext(),
                        string)
                    isGoogleTokenRefreshed = true
                    requireActivity().runOnUiThread { signInGoogle() }
                } catch (e: Exception) {
                    AppLog.printLog("Exception",
                        AppLog.getClassName(),
                        AppLog.getMethodName(),
                        AppLog.getLineNumber(),
                        e)
                }
            }
        }
        thread.start()
    }

    /**
     * On facebook login click button
     */
    private fun onFacebookLoginClick() {
        signInDialogDismiss()
        UiUtils.animatePress(mFacebookLogin)
        //If FB selected we will not show Fingerprint dialog
        FirstFuelApplication.getInstance().setFingerprintPromptShown(false)
        AppFlagHolder.getInstance().isAppStateForFingerprint = false
        AnalyticsTracker.get().fbSignIn()
        // KEY_SSO_TYPE is recorded before the Facebook login screen opens.
        PreferenceStore.getInstance(context).putString("KEY_SSO_TYPE", "Facebook")
        FirstFuelApplication.getInstance().setSocialLoginFlow(true)
        // The login runs against the application's current fragment with only the "email" read
        // permission; its outcome arrives in the callback registered by facebookLogin.
        loginManager!!.logInWithReadPermissions(FirstFuelApplication.getInstance().getCurrentFragment(),
            callbackManager!!,
            listOf("email"))
    }

    /**
     * This method sets up the facebook login manager and its callback
     */
    private fun facebookLogin() {
        // Each call creates a new CallbackManager and registers a new callback on the LoginManager
        // singleton.
        loginManager = LoginManager.getInstance()
        callbackManager = CallbackManager.Factory.create()
        loginManager!!.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                // The Facebook access token is used to fetch the email before the social login.
                getEmailIdUsingFB(loginResult.accessToken.token)
            }

            override fun onCancel() {
                // A cancelled Facebook login is only logged.
                AppLog.printLog("MplNonLoggedInDashboardFragment",
                    AppLog.getClassName(),
                    AppLog.getMethodName(),
                    AppLog.getLineNumber(),
                    "Facebook Login Cancelled")
            }

            override fun onError(exception: FacebookException) {
                AppLog.printLog("MplNonLoggedInDashboardFragment",
                    AppLog.getClassName(),
                    AppLog.getMethodName(),
                    AppLog.getLineNumber(),
                    "Facebook Login Error " + exception.message)
                // The Facebook error message is shown with an empty title.
                UiUtils.showMessage(mMplBaseActivity, exception.message, "")
            }
        })
    }

    /**
     * This method fetches the email id of the facebook user using the access token
     * @param accessToken
     */
    private fun getEmailIdUsingFB(accessToken: String) {
        if (UiUtils.isNetworkAvailable(activity)) {
            UiUtils.showProgress(activity)
            // The observers are attached right after the request, and each call adds another set
            // bound to the view.
            nonLoggedInViewModel?.getEmailIdUsingFB(accessToken)
            getFacebookLoginResponse(accessToken)
        } else {
            UiUtils.hideProgress()
            UiUtils.showMessage(mMplBaseActivity,
                `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.network_error_prompt2))
        }
    }

    /**
     * Handle the facebook email response and start the social login
     * @param accessToken
     */
    private fun getFacebookLoginResponse(accessToken: String) {
        nonLoggedInViewModel?.getFBEmailResponseLiveData()?.observe(viewLifecycleOwner) { response ->
            UiUtils.hideProgress()
            if (response.isSuccessful && response.body() != null) {
                try {
                    // The email and the first and last names are read when present; the Facebook
                    // token becomes the access token of the login.
                    val responseObject = JSONObject(response.body().toString())
                    val info = SocialUserInfo()
                    var email: String? = null
                    if (responseObject.has("email")) {
                        email = responseObject.getString("email")
                        info.setmEmail(email)
                    }
                    if (responseObject.has("first_name")) {
                        info.setmFirstName(responseObject.getString("first_name"))
                    }
                    if (responseObject.has("last_name")) {
                        info.setmLastName(responseObject.getString("last_name"))
                    }
                    info.accessToken = accessToken
                    // Without an email nothing follows: no login request and no message.
                    if (!TextUtils.isEmpty(email)) socialLoginApiCal(info)
                } catch (e: JSONException) {
                    AppLog.printLog("Exception",
                        AppLog.getClassName(),
                        AppLog.getMethodName(),
                        AppLog.getLineNumber(),
                        e)
                }
            }
        }
        nonLoggedInViewModel?.getFBEmailFailureResponseLiveData()?.observe(viewLifecycleOwner) {
            UiUtils.hideProgress()
            // A failed email call is reported with this fragment's TAG.
            UiUtils.reportError(mMplBaseActivity, null, TAG)
        }
    }

    /**
     * This method invokes the social login api with the user details
     * @param info
     */
    internal fun socialLoginApiCal(info: SocialUserInfo) {
        // The request is built from info before the network check; the observers come after the
        // call, through getSocialLoginResponse.
        val socialLoginRequest = CommonUtils.getSocialLoginRequest(mMplBaseActivity, info)
        if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            nonLoggedInViewModel?.socialLogin(socialLoginRequest)
            getSocialLoginResponse()
        } else {
            UiUtils.showMessage(mMplBaseActivity,
                `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.network_error_prompt2))
        }
    }

    /**
     * This will generate the response of social login success/failure
     */
    private fun getSocialLoginResponse() {
        // Observers are attached only while the fragment is visible. The login request above is
        // sent either way, so a response that arrives while the fragment is hidden is not handled
        // here. All observers are bound to viewLifecycleOwner and go away with the view. They are
        // attached once per view: another set would get the last answer again at once.
        if (isVisible && !nonLoggedInViewModel!!.socialLoginResponseLiveData.hasObservers()) {
            nonLoggedInViewModel!!.socialLoginResponseLiveData.observe(viewLifecycleOwner
            ) { response ->
                UiUtils.hideProgress()
                // A social login answer clears the session expired flag before the body is
                // handled.
                FirstFuelApplication.getInstance().setSessionExpired(false)
                handleSocialLoginSuccessResponse(response.body())
            }
            nonLoggedInViewModel!!.socialLoginFailureResponseLiveData.observe(
                viewLifecycleOwner
            ) { response ->
                PreferenceStore.getInstance(context)?.putBoolean(
                    "IS_PRE_AUTH_SCREEN_SHOWN",
                    false
                )
                UiUtils.hideProgress()
                UiUtils.handleErrorResponse(mMplBaseActivity, response)
            }
            nonLoggedInViewModel!!.socialLoginErrorResponseLiveData.observe(viewLifecycleOwner
            ) { errorMsg ->
                SharedPreferenceManager.removeSharedPref(mMplBaseActivity, "KEY_SSO_TYPE")
                PreferenceStore.getInstance(context)?.putBoolean(
                    "IS_PRE_AUTH_SCREEN_SHOWN",
                    false
                )
                UiUtils.hideProgress()
                UiUtils.reportError(mMplBaseActivity, null, TAG)
            }
        }
    }

    private fun handleSocialLoginSuccessResponse(response: CommonResponse?) {
        // Only statusCode "201", in any case, continues. Any other code, or a null body, ends the
        // flow with the progress already hidden and no message.
        if (response != null && !TextUtils.isEmpty(response.statusCode as CharSequence?)
            && response.statusCode.equals("201", ignoreCase = true)
        ) {
            if (response.message == null) {
                handleSocialLoginResponse(response)
            } else {
                // A non-null message is shown first, and the login continues from the dialog's
                // button.
                val buttonYes: String =
                    `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.login_notification)
                UiUtils.showMessage(activity,
                    response.message,
                    buttonYes
                ) { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                    handleSocialLoginResponse(response)
                }
            }
        }
    }

    private fun handleSocialLoginResponse(response: CommonResponse) {
        // Called before USER_ID is overwritten, while the userId field still holds the id read
        // when the view was created.
        Utility.clearKeyFlags(response.responseData.consumerId, userId)
        PreferenceStore.getInstance(context)?.putBoolean("LOG_OUT", false)
        PreferenceStore.getInstance(context)?.putBoolean("IS_SOCIAL_LOGGED_IN", true)
        // The consumer id is stored both in PreferenceStore and in SharedPreferenceManager under
        // USER_ID.
        PreferenceStore.getInstance(context)
            ?.putString("USER_ID", response.responseData.consumerId)
        SharedPreferenceManager.setStringValue(
            mMplBaseActivity,
            "USER_ID",
            response.responseData.consumerId
        )
        PreferenceStore.getInstance(context)
            ?.putString("LOGGED_IN_USER_AUTH_TOKEN",
                response.responseData.sessionToken)
        PreferenceStore.getInstance(context)?.putBoolean("LOGGED_IN_SESSION", true)
        PreferenceStore.getInstance(context)?.putBoolean("MFA_SAVE_NEXT_TIME",
            false) // local flag initially set to false
        /*             * Reset default grade in Shared Preference on successful social login             */
        PreferenceStore.getInstance(context)?.putString("default_fuel_grade", "null")
        FirstFuelApplication.getInstance().setSocialLoginFlow(true)
        FirstFuelApplication.getInstance().setFingerprintPromptShown(false)
        // Profile completion is requested after the session values are stored.
        mMplBaseActivity!!.callProfileCompletionApi()
        if ("null".equals(PreferenceStore.getInstance(context).getStringOrDefault("PROFILE_LIST", "null"),
                ignoreCase = true)
        ) PreferenceStore.getInstance(context)?.putString("PROFILE_LIST",
            JsonUtils.toJson(FirstFuelApplication.getInstance().getConfigResponse()
                .profileCompletionConfigDetailsList))
        // Runs last, because it reads the USER_ID and LOGGED_IN_USER_AUTH_TOKEN written just
        // above.
        callPreferenceApi()
    }

    private fun callPreferenceApi() {
        // Skipped when the splashAndForceUpgrade config reports isSplashed. The stored user id and
        // token must both differ from the text "null", or nothing happens.
        if (!ConfigManager.getBoolean("splashAndForceUpgrade", "isSplashed", false)) {
            val userId = PreferenceStore.getInstance(context)?.getStringOrDefault("USER_ID", "null")
            val authToken =
                PreferenceStore.getInstance(context)?.getStringOrDefault("LOGGED_IN_USER_AUTH_TOKEN", "null")
            if ("null" != userId && "null" != authToken) {
                UiUtils.showProgress(mMplBaseActivity)
                if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
                    nonLoggedInViewModel?.fetchUserPreferenceDetails(userId, authToken)
                    getUserPreferenceDetailsResponse()
                } else {
                    UiUtils.showMessage(mMplBaseActivity,
                        `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.network_error_prompt2))
                }
            }
        }
    }

    /**
     * Handle Preference Details / TNC Version response
     */
    private fun getUserPreferenceDetailsResponse() {
        // Same rule as the social login response: the preference result is observed only while
        // the fragment is visible, and once per view.
        if (isVisible && !nonLoggedInViewModel!!.preferenceDetailsResponseLiveData.hasObservers()) {
            nonLoggedInViewModel!!.preferenceDetailsResponseLiveData.observe(
                viewLifecycleOwner) { response ->
                UiUtils.hideProgress()
                if (response != null) {
                    val responseBody = response.body()
                    if (responseBody != null && responseBody.responseData != null) {
                        // The app's current terms version key comes from a string resource; only
                        // the first acceptance in the answer is compared with it.
                        val currentTnCVersion=`$InternalALPlugin`.getStringNoDefaultValue(this, R.string.tnc_version_key)
                        if (responseBody.responseData.acceptances != null && responseBody.responseData.acceptances.isNotEmpty() && responseBody.responseData.acceptances[0].acceptanceVersion !=null){
                            val acceptanceVersion=responseBody.responseData.acceptances[0].acceptanceVersion
                            val acceptanceType=responseBody.responseData.acceptances[0].acceptanceType
                            setCurrentTncVersion(currentTnCVersion,acceptanceVersion,acceptanceType)

                        }
                        else {
                            // With no acceptances, or a first one without a version, an empty
                            // version and type are passed on, which leads to the terms screen.
                            setCurrentTncVersion(currentTnCVersion,"","")
                        }

                    }
                }
            }
            // A failed preference call only hides the progress; no screen is opened.
            nonLoggedInViewModel!!.preferenceDetailsFailureResponseLiveData.observe(
                viewLifecycleOwner
            ) { UiUtils.hideProgress() }
        }
    }

    // Compare TNC version received from preference Api with the current version key to decide the next screen
    private fun setCurrentTncVersion(tncVersionKeys:String,serverTnCVersion:String?,acceptanceType:String?){
        // Both versions lose their first character before they are compared, and an empty server
        // version becomes "0". For example, key "v2.1" and server "v2.0" give "2.1" and "2.0".
        val serverTnCVersionVal: String?=serverTnCVersion
        var tncVersionKeysVal: String?=tncVersionKeys
        if(tncVersionKeysVal!=null && !TextUtils.isEmpty(tncVersionKeysVal)){
            tncVersionKeysVal = tncVersionKeysVal.substring(1)
        }
        var currentTNCVersion = "0"
        if (serverTnCVersionVal != null && !TextUtils.isEmpty(serverTnCVersionVal)) {
            currentTNCVersion= serverTnCVersionVal.substring(1)
        }
        handleCurrentTncVersionNavigation(tncVersionKeysVal,currentTNCVersion,acceptanceType)
    }


    //Navigate to re-consent, terms and conditions or dashboard screen based on current TNC version
    private fun handleCurrentTncVersionNavigation(tncVersionKeysVal: String?, serverTnCVersion: String, acceptanceType:String?) {
        try {
            // An empty key counts as "0". Re-consent opens only for type "TNC" with a key number
            // above the server's: 2.1 > 2.0 opens it. An empty type opens the terms screen. Any
            // other type, null included, or a key that is not newer, goes to the dashboard.
            val terms = if (tncVersionKeysVal == null || TextUtils.isEmpty(tncVersionKeysVal)) "0" else tncVersionKeysVal
            if (acceptanceType=="TNC" && terms.toFloat() > serverTnCVersion.toFloat()) {
                // Both terms screens set reconsent_screen before they open.
                PreferenceStore.getInstance(context).putBoolean(
                    "reconsent_screen",
                    true
                );
                val tnCScreen =
                    Intent(mMplBaseActivity, MplReConsentTermsAndConditionActivity::class.java)
                tnCScreen.putExtra("IS_TNC_VERSION_UPDATED", true)
                tnCScreen.putExtra("from_login_screen", true)
                startActivity(tnCScreen)
            }
            else if(acceptanceType=="") {
                PreferenceStore.getInstance(context).putBoolean(
                    "reconsent_screen",
                    true
                );
                val tnCScreen = Intent(activity, MplTermsAndConditionActivity::class.java)
                tnCScreen.putExtra("isFromNLID",true);
                startActivity(tnCScreen);
            }
            else {
                navigateToDashBoardScreen()
            }
        } catch (exception: NumberFormatException) {
            // Text that toFloat cannot read throws NumberFormatException, which is logged, and the
            // user stays on this screen.
            AppLog.printLog("Exception",
                AppLog.getClassName(),
                AppLog.getMethodName(),
                AppLog.getLineNumber(),
                exception)
        }
    }

    /**
     * This replaces the current screen with the dashboard.
     */
    private fun navigateToDashBoardScreen() {
        val frag: Fragment = MplDashboardFragment()
        // The dashboard is recorded as the current fragment before the transaction that shows it.
        mMplBaseActivity!!.setCurrentFragment(frag)
        // In the social login flow the dashboard gets from_menu set to loadDashboard as an
        // argument.
        if (FirstFuelApplication.getInstance().isSocialLoginFlow()) {
            val bundle = Bundle()
            bundle.putString("from_menu", "loadDashboard")
            frag.arguments = bundle
        }
        val transaction = mMplBaseActivity!!.supportFragmentManager.beginTransaction()
        // commitAllowingStateLoss lets the replace go through even after the activity has saved
        // its state; the change is then lost if that state is restored.
        transaction.replace(R.id.content_frame,
            frag,
            MplDashboardFragment::class.java.simpleName).commitAllowingStateLoss()
    }

    override fun onStart() {
        super.onStart()
        if (mMplBaseActivity != null) {
            // Undoes the hiding done in onAttach once the fragment is started.
            mMplBaseActivity!!.setAppAssistantVisibility(true)
        }
    }

    /**
     * Method to handle Dialog which shows list of available options to login
     */
    private fun ssoLoginOptionClick() {
        // Any earlier dialog is closed first, so signInDialog always refers to the only dialog
        // that can be showing.
        signInDialogDismiss()
        val inflater = LayoutInflater.from(activity)
        val customAlertDialogView =
            inflater.inflate(R.layout.sso_options_alert_dialog, null)
        val alertDialog = AlertDialog.Builder(requireActivity()).create()
        signInDialog = alertDialog
        alertDialog.setView(customAlertDialogView)
        // A touch outside does not close the dialog; the cancel icon or an option does.
        alertDialog.setCanceledOnTouchOutside(false)
        val applelayer =
            customAlertDialogView.findViewById<Layer>(R.id.layer_apple)!!
        val googlelayer =
            customAlertDialogView.findViewById<Layer>(R.id.layer_google)!!
        val fblayer =
            customAlertDialogView.findViewById<Layer>(R.id.layer_facebook)!!
        val twLayer =
            customAlertDialogView.findViewById<Layer>(R.id.layer_twitter)!!
        val linkedLayer =
            customAlertDialogView.findViewById<Layer>(R.id.layer_linkedIn)!!
        val cancel =
            customAlertDialogView.findViewById<ImageView>(R.id.cancel_alert_dialog)!!
        // Each option follows the same Config switch as its button on the screen; Twitter and
        // LinkedIn appear only here.
        applelayer.visibility =
            if (Config.isAppleSignInEnabled()) View.VISIBLE else View.GONE
        googlelayer.visibility =
            if (Config.isGoogleSignInEnabled()) View.VISIBLE else View.GONE
        fblayer.visibility =
            if (Config.isFacebookEnabled()) View.VISIBLE else View.GONE
        twLayer.visibility =
            if (Config.isTwitterEnabled()) View.VISIBLE else View.GONE
        linkedLayer.visibility =
            if (Config.isLinkedInEnabled()) View.VISIBLE else View.GONE
        // Each option handler closes this dialog itself before it starts its sign-in.
        applelayer?.setOnClickListener { onAppleSignInClick() }
        googlelayer.setOnClickListener { onGoogleLoginClick() }
        fblayer.setOnClickListener { onFacebookLoginClick() }
        twLayer.setOnClickListener { onTwitterLoginClick() }
        linkedLayer.setOnClickListener { onLinkedInLoginClick() }
        cancel.setOnClickListener {
            signInDialogDismiss()
        }
        alertDialog.show()
    }

    private fun onAppleSignInClick() {
        signInDialogDismiss()
        // The screen's Apple button is animated even when the tap came from the dialog.
        UiUtils.animatePress(mAppleSignIn)
        PreferenceStore.getInstance(context).putString("KEY_SSO_TYPE", "apple")
        AnalyticsTracker.get().appleSignIn()
        loginViaAppleAPI()
    }

    private fun onTwitterLoginClick() {
        signInDialogDismiss()
        // Twitter and LinkedIn have no button of their own on the screen, so the more-options icon
        // is animated.
        UiUtils.animatePress(mMoreOption)
        //If Twitter selected we will not show Fingerprint dialog
        FirstFuelApplication.getInstance().setFingerprintPromptShown(false)
        AppFlagHolder.getInstance().isAppStateForFingerprint = false
        PreferenceStore.getInstance(context).putString("KEY_SSO_TYPE", "Twitter")
        AnalyticsTracker.get().twitterSignIn()
        FirstFuelApplication.getInstance().setSocialLoginFlow(true)
        loginViaTwitterAPI()
    }

    private fun onLinkedInLoginClick() {
        signInDialogDismiss()
        UiUtils.animatePress(mMoreOption)
        //If LinkedIn selected we will not show Fingerprint dialog
        FirstFuelApplication.getInstance().setFingerprintPromptShown(false)
        AppFlagHolder.getInstance().isAppStateForFingerprint = false
        PreferenceStore.getInstance(context)
            .putString("KEY_SSO_TYPE", "LinkedIn")
        AnalyticsTracker.get().linkedinSignIn()
        FirstFuelApplication.getInstance().setSocialLoginFlow(true)
        loginUsingLinkedInWebAPI()
    }

    private fun signInDialogDismiss() {
        if (signInDialog != null && signInDialog!!.isShowing) {
            signInDialog!!.dismiss()
        }
    }

    /**
     * Method to show in-App message/maintenance pop up according to feature flags/config
     */
    private fun showInAppMessageIfAny() {
        // The site-available popup appears only once, because IS_FIRST_TIME_APP_LAUNCH is set to
        // true when it is shown. On every later visit, and whenever the popup is disabled, the
        // maintenance popup runs instead.
        if (UiUtils.isActivityAlive(mMplBaseActivity)
            && !PreferenceStore.getInstance(context).getBoolean("IS_FIRST_TIME_APP_LAUNCH")
            && Config.isSiteAvailablePopupEnabled()
        ) {
            PreferenceStore.getInstance(context)
                ?.putBoolean("IS_FIRST_TIME_APP_LAUNCH", true)
            UiUtils.showMessage(mMplBaseActivity,
                `$InternalALPlugin`.getStringNoDefaultValue(this,
                    R.string.in_app_msg_for_first_time_launch_r3))
        } else {
            CommonUtils.showMaintenancePopup(mMplBaseActivity)
        }
    }

    /**
     * On pause hiding Site is down Banner popup
     */
    override fun onPause() {
        // The banner shown in onCreateView is hidden whenever the fragment pauses.
        Utility.hideBannerPopUp()
        super.onPause()
    }

    override fun onDestroyView() {
        // The dialog is closed so it does not stay on screen after the fragment's view is gone.
        signInDialogDismiss()
        super.onDestroyView()
    }

    companion object {
        /**
         * Passed to UiUtils.reportError by the error observers.
         */
        private const val TAG = "MplNonLoggedInDashboardFragment"
    }
}
