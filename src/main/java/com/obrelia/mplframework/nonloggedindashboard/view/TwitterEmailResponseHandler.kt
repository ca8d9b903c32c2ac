/*
 * Builds social sign-in details from a Twitter email response, stores the OAuth token pair, and
 * hands the result to the fragment. The progress indicator is hidden first. Only a 200 response
 * with a body is processed, and any other response is ignored. A missing name, a missing email or
 * bad JSON leads to an error dialog or message instead of login.
 */
package com.obrelia.mplframework.nonloggedindashboard.view

import android.text.TextUtils
import com.sydalio.android.`$InternalALPlugin`
import com.obrelia.mpl.FirstFuelApplication
import com.obrelia.mplframework.R
import com.obrelia.mpl.model.userdata.SocialUserInfo
import com.obrelia.mpl.utils.PreferenceStore
import com.obrelia.mplframework.utils.Utility
import com.obrelia.mpl.utils.UiUtils
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response

/**
 * Callback handler lambda class for twitter email response
 */
internal class TwitterEmailResponseHandler(
    private val oauthToken: String,
    private val oauthSecretToken: String,
    private val fragment: MplNonLoggedInDashboardFragment
) : (Response<String>)-> Unit {
    override fun invoke(response: Response<String>) {
        // This is hidden before any check, so a non-200 or empty response just stops silently with
        // progress already gone.
        UiUtils.hideProgress()
        if (response.code() == 200 && response.body() != null) {
            try {
                val objEmail = JSONObject(response.body().toString())
                val userEmail: String?

                PreferenceStore.getInstance(fragment.context).putString("TWITTER_OAUTH_TOKEN", oauthToken)
                PreferenceStore.getInstance(fragment.context).putString("TWITTER_OAUTH_TOKEN_SECRET", oauthSecretToken)

                val socialUserInfo = SocialUserInfo()
                // getString throws if "email" or "name" is absent, which goes to the catch branch.
                userEmail = objEmail.getString("email")
                socialUserInfo.setmEmail(userEmail)
                socialUserInfo.setmFirstName(objEmail.getString("name"))
                // Twitter supplies one name, so it goes into the first name and the last name is a
                // single space.
                socialUserInfo.setmLastName(" ")
                socialUserInfo.setConsumerKey(
                    FirstFuelApplication.getInstance().getMplTwitterKey())
                socialUserInfo.setConsumerSecret(
                    FirstFuelApplication.getInstance().getMplTwitterSecretKey())
                socialUserInfo.accessToken = oauthToken
                socialUserInfo.tokenSecret = oauthSecretToken
                if (!TextUtils.isEmpty(userEmail)) {
                    // Only the first name is checked, because the last name is always the space
                    // set above.
                    if (!TextUtils.isEmpty(socialUserInfo.getmFirstName())) {
                        fragment.socialLoginApiCal(socialUserInfo)
                    } else {
                        fragment.showErrorDialog()
                    }
                } else {
                    UiUtils.clearSocialLogin()
                    if (fragment.isAdded && !FirstFuelApplication.getInstance()
                            .isForceUpgradeShown()
                    ) {
                        // The message is shown only while the fragment is attached and no
                        // force-upgrade prompt is visible.
                        UiUtils.showMessage(
                            fragment.mMplBaseActivity,
                            `$InternalALPlugin`.getStringNoDefaultValue(
                                fragment,
                                R.string.twitter_email_not_found_err_msg
                            ),
                            ""
                        )
                    }
                }
            } catch (e: JSONException) {
                UiUtils.hideProgress()
                e.printStackTrace()
                fragment.showErrorDialog()
            }
        }
    }

}
