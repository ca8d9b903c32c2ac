/*
 * Parses a Facebook profile response and turns it into a social sign-in or a user-facing error.
 * The handler is built with the access token and the dashboard fragment, then invoked with the
 * response. An email, first name and last name in the body lead to the fragment's social login
 * call. A missing email, empty names or unparseable JSON show a message or error dialog and hide
 * the progress indicator.
 */
package com.obrelia.mplframework.nonloggedindashboard.view

import android.text.TextUtils
import com.sydalio.android.`$InternalALPlugin`
import com.obrelia.mpl.FirstFuelApplication
import com.obrelia.mplframework.R
import com.obrelia.mpl.model.userdata.SocialUserInfo
import com.obrelia.mplframework.utils.Utility
import com.obrelia.mpl.utils.UiUtils
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response

/**
 * Callback handler lambda class for facebook login api
 */
internal class FacebookLoginResponseHandler(
    private val accessToken: String,
    private val fragment: MplNonLoggedInDashboardFragment
) : (Response<String>) -> Unit {
    override fun invoke(response: Response<String>) {
        try {
            // A null body becomes the text "null", which is not a JSON object, so it goes to the
            // catch branch.
            val objEmail = JSONObject(response.body().toString())
            run {
                if (objEmail.has("email")) {
                    val userEmail: String?
                    val socialUserInfo = SocialUserInfo()
                    userEmail = objEmail.getString("email")
                    socialUserInfo.setmEmail(userEmail)
                    // getString throws if "first_name" or "last_name" is absent, which also ends
                    // in the catch branch.
                    socialUserInfo.setmFirstName(objEmail.getString("first_name"))
                    socialUserInfo.setmLastName(objEmail.getString("last_name"))
                    socialUserInfo.accessToken = accessToken
                    socialUserInfo.tokenSecret = ""
                    if (!TextUtils.isEmpty(userEmail)) {
                        // Both names must be non-empty; if either is empty, sign-in stops at the
                        // error dialog.
                        if (!TextUtils.isEmpty(socialUserInfo.getmFirstName()) && !TextUtils.isEmpty(
                                socialUserInfo.getmLastName()
                            )
                        ) {
                            // Progress is not hidden on this path; the fragment's login call takes
                            // over from here.
                            fragment.socialLoginApiCal(socialUserInfo)
                        } else {
                            fragment.showErrorDialog()
                            UiUtils.hideProgress()
                        }
                    } else {
                        UiUtils.clearSocialLogin()
                        // The message is skipped when the fragment is detached or a force-upgrade
                        // prompt is showing, but progress is still hidden below.
                        if (fragment.isAdded && !FirstFuelApplication.getInstance()
                                .isForceUpgradeShown()
                        ) {
                            UiUtils.showMessage(
                                fragment.mMplBaseActivity,
                                `$InternalALPlugin`.getStringNoDefaultValue(
                                    fragment,
                                    R.string.facebook_email_not_found_msg
                                ),
                                ""
                            )
                        }
                        UiUtils.hideProgress()
                    }
                } else {
                    // Without an "email" key, the same message is shown, but social login is not
                    // cleared.
                    UiUtils.showMessage(
                        fragment.mMplBaseActivity,
                        `$InternalALPlugin`.getStringNoDefaultValue(
                            fragment,
                            R.string.facebook_email_not_found_msg
                        ),
                        ""
                    )
                    UiUtils.hideProgress()
                }
            }
        } catch (e: JSONException) {
            // Parse failures are logged, and the error dialog is shown to the user.
            e.printStackTrace()
            fragment.showErrorDialog()
            UiUtils.hideProgress()
        }
    }

}
