/*
 * Each call enqueues one Retrofit request and routes its outcome into live data through one of two
 * helpers. all sends every answer, whatever its status, to one data and a failed call to another.
 * split divides answers by status and sends failed calls to a third data. The Twitter and Facebook
 * data are private and reached through the get and invoke functions, while the rest are public
 * fields. Either way, an observer gets the same object each time and sees the latest value, which
 * a later call replaces.
 */
package com.obrelia.mplframework.nonloggedindashboard.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.obrelia.mpl.model.customerdetails.CommonResponse
import com.obrelia.mpl.model.social.SocialLoginRequest
import com.obrelia.mpl.utils.AppConstants
import com.obrelia.mpl.utils.RequestParams
import com.obrelia.mplframework.model.preference.PreferenceDetailsResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import unnamed.ApiClient

/**
 * The calls of the signed-out dashboard: the social sign-in and the services it goes through
 * (Twitter, Facebook, LinkedIn), a new session for a stored user, and the terms the user accepted.
 * Where the dashboard reads the status itself, every answer goes to the response data and only a
 * failed call to the failure data; elsewhere an error answer has its own data.
 */
class MplNonLoggedInViewModel : ViewModel() {

    /**
     * Reached through the accessor functions below, which return these same objects.
     */
    private val sessionToken = MutableLiveData<Response<CommonResponse>>()
    private val sessionTokenFailure = MutableLiveData<Response<CommonResponse>>()
    private val sessionTokenError = MutableLiveData<Throwable>()
    private val requestToken = MutableLiveData<Response<String>>()
    private val requestTokenFailure = MutableLiveData<Throwable>()
    private val accessToken = MutableLiveData<Response<String>>()
    private val accessTokenFailure = MutableLiveData<Throwable>()
    private val invalidateToken = MutableLiveData<Response<JsonObject>>()
    private val invalidateTokenFailure = MutableLiveData<Throwable>()
    private val fbEmail = MutableLiveData<Response<String>>()
    private val fbEmailFailure = MutableLiveData<Throwable>()

    val twitterEmailResponseLiveData = MutableLiveData<Response<String>>()
    val twitterEmailFailureResponseLiveData = MutableLiveData<Throwable>()
    val linkedInUserResponseLiveData = MutableLiveData<Response<JsonObject>>()
    val linkedInUserFailureResponseLiveData = MutableLiveData<Throwable>()
    val linkedInUserEmailAddressResponseLiveData = MutableLiveData<Response<JsonObject>>()
    val linkedInUserEmailAddressFailureResponseLiveData = MutableLiveData<Throwable>()
    val socialLoginResponseLiveData = MutableLiveData<Response<CommonResponse>>()
    val socialLoginFailureResponseLiveData = MutableLiveData<Response<CommonResponse>>()
    val socialLoginErrorResponseLiveData = MutableLiveData<Throwable>()
    val preferenceDetailsResponseLiveData = MutableLiveData<Response<PreferenceDetailsResponse>>()
    /**
     * Typed Any because split puts both the error answer and the Throwable of a failed call here,
     * so an observer has to check which one arrived.
     */
    val preferenceDetailsFailureResponseLiveData = MutableLiveData<Any>()

    fun invokeSessionTokenResponseLiveData(): MutableLiveData<Response<CommonResponse>> = sessionToken
    fun invokeSessionTokenFailureResponseLiveData(): MutableLiveData<Response<CommonResponse>> = sessionTokenFailure
    fun invokeSessionTokenErrorResponseLiveData(): MutableLiveData<Throwable> = sessionTokenError
    fun getRequestTokenResponseLiveData(): MutableLiveData<Response<String>> = requestToken
    fun getRequestTokenFailureResponseLiveData(): MutableLiveData<Throwable> = requestTokenFailure
    fun getAccessTokenResponseLiveData(): MutableLiveData<Response<String>> = accessToken
    fun getAccessTokenFailureResponseLiveData(): MutableLiveData<Throwable> = accessTokenFailure
    fun invalidateTwitterAccessTokenResponseLiveData(): MutableLiveData<Response<JsonObject>> = invalidateToken
    fun invalidateTwitterAccessTokenFailureResponseLiveData(): MutableLiveData<Throwable> = invalidateTokenFailure
    fun getFBEmailResponseLiveData(): MutableLiveData<Response<String>> = fbEmail
    fun getFBEmailFailureResponseLiveData(): MutableLiveData<Throwable> = fbEmailFailure

    /** A new session for the stored user, with the user's last session token. */
    fun invokeSession(userId: String, authToken: String) {
        // split sends a 2xx answer to sessionToken, any other status to sessionTokenFailure and a
        // failed call to sessionTokenError.
        ApiClient.getService(AppConstants.formatAuthToken(authToken))
            .getSessionToken(RequestParams.sessionTokenParams(userId))
            .enqueue(split(sessionToken, sessionTokenFailure, sessionTokenError))
    }

    fun socialLogin(request: SocialLoginRequest) {
        // Sent with the common headers from RequestParams.getHeaders, and split across the three
        // social login data in the same way as the session call.
        ApiClient.getService("").socialLogin(request, RequestParams.getHeaders())
            .enqueue(split(socialLoginResponseLiveData, socialLoginFailureResponseLiveData, socialLoginErrorResponseLiveData))
    }

    /** The terms and notices the customer accepted. */
    fun fetchUserPreferenceDetails(userId: String?, authToken: String?) {
        // Both failure parameters get the same data, because split's in-projected types accept
        // MutableLiveData<Any> for a Response and for a Throwable. A 401 answer arrives there as a
        // Response, and a timeout arrives as a Throwable.
        ApiClient.getService(AppConstants.formatAuthToken(authToken))
            .getPreferenceDetails(RequestParams.preferenceDetailsParams(userId))
            .enqueue(split(preferenceDetailsResponseLiveData, preferenceDetailsFailureResponseLiveData, preferenceDetailsFailureResponseLiveData))
    }

    /** Twitter's request token, which its sign-in page takes. */
    fun getRequestToken() {
        // all puts even an error answer in requestToken, so its observer has to check isSuccessful
        // itself.
        ApiClient.createTwitterService(null, null, null).getRequestToken("").enqueue(all(requestToken, requestTokenFailure))
    }

    /** Trades the request token that the sign-in page confirmed for the user's access token. */
    fun getAccessTokenUsingAuthCode(oauthToken: String?, tokenSecret: String?, oauthVerifier: String?) {
        // The three values reach createTwitterService as given, with no check here, and the answer
        // is routed as for the request token.
        ApiClient.createTwitterService(oauthToken, tokenSecret, oauthVerifier).getTwitterAccessToken("")
            .enqueue(all(accessToken, accessTokenFailure))
    }

    fun getEmailIdFromTwitter(oauthToken: String, oauthTokenSecret: String) {
        // Signed with the access token and its secret; the verifier is passed as null.
        ApiClient.createTwitterService(oauthToken, oauthTokenSecret, null).toCall()
            .enqueue(all(twitterEmailResponseLiveData, twitterEmailFailureResponseLiveData))
    }

    fun invalidateTwitterAccessToken(oauthToken: String, oauthTokenSecret: String) {
        // Posts to the relative path in TWITTER_INVALIDATE_TOKEN with the same token and secret;
        // every answer lands in invalidateToken.
        ApiClient.createTwitterService(oauthToken, oauthTokenSecret, null).post(TWITTER_INVALIDATE_TOKEN)
            .enqueue(all(invalidateToken, invalidateTokenFailure))
    }

    /** The Facebook user's e-mail and names, read with the user's access token. */
    fun getEmailIdUsingFB(accessToken: String) {
        // The access token is appended as the last query parameter of FACEBOOK_ME, whose field
        // list asks for the e-mail and both names.
        ApiClient.getService("").getUserInfo(FACEBOOK_ME + accessToken).enqueue(all(fbEmail, fbEmailFailure))
    }

    fun getLinkedInUserData(accessToken: String?) {
        // The header is built by RequestParams.buildAuthorizationHeader from the token; the
        // profile and the e-mail address come from separate calls with their own data.
        ApiClient.getService("").getLinkedInProfile(RequestParams.buildAuthorizationHeader(accessToken))
            .enqueue(all(linkedInUserResponseLiveData, linkedInUserFailureResponseLiveData))
    }

    fun getLinkedInUserEmailAddress(accessToken: String) {
        ApiClient.getService("").getLinkedInEmail(RequestParams.buildAuthorizationHeader(accessToken))
            .enqueue(all(linkedInUserEmailAddressResponseLiveData, linkedInUserEmailAddressFailureResponseLiveData))
    }

    /** Every answer to response, a failed call to failure. */
    private fun <T> all(response: MutableLiveData<Response<T>>, failure: MutableLiveData<Throwable>): Callback<T> =
        object : Callback<T> {
            // The status is not checked, so a 404 answer arrives in response just as a 200 does.
            override fun onResponse(call: Call<T>, answer: Response<T>) {
                response.value = answer
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                failure.value = t
            }
        }

    /** A successful answer to response, an error answer to failure, a failed call to error. */
    private fun <T> split(
        response: MutableLiveData<Response<T>>,
        failure: MutableLiveData<in Response<T>>,
        error: MutableLiveData<in Throwable>
    ): Callback<T> =
        object : Callback<T> {
            override fun onResponse(call: Call<T>, answer: Response<T>) {
                // isSuccessful means 200 to 299: a 201 goes to response, a 400 to failure.
                if (answer.isSuccessful) response.value = answer else failure.value = answer
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                error.value = t
            }
        }

    private companion object {
        /**
         * A relative path, taken by the post call of the Twitter service.
         */
        const val TWITTER_INVALIDATE_TOKEN = "1.1/oauth/invalidate_token"
        const val FACEBOOK_ME = "https://graph.facebook.com/me?fields=email,first_name,last_name&access_token="
    }
}
