package unnamed;

import com.google.gson.JsonObject;
import com.obrelia.mpl.model.BaseResponse;
import com.obrelia.mpl.model.addresslookup.AddressLookUp;
import com.obrelia.mpl.model.addresslookup.AutoCompleteResults;
import com.obrelia.mpl.model.card.AddLoyaltyRequest;
import com.obrelia.mpl.model.card.addcard.AddCardRequest;
import com.obrelia.mpl.model.card.cardAuth.CardAuthRequest;
import com.obrelia.mpl.model.carwash.UpdateWashCodeRequest;
import com.obrelia.mpl.model.configurations.Configurations;
import com.obrelia.mpl.model.customerdetails.CarWash;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.customerdetails.accounts.AccountDetails;
import com.obrelia.mpl.model.customerdetails.requests.AddPinRequest;
import com.obrelia.mpl.model.customerdetails.requests.AuthoriseUserRequest;
import com.obrelia.mpl.model.customerdetails.requests.ChangePasswordRequest;
import com.obrelia.mpl.model.customerdetails.requests.ForgotPasswordReq;
import com.obrelia.mpl.model.customerdetails.requests.LoginRequest;
import com.obrelia.mpl.model.customerdetails.requests.LogoutRequest;
import com.obrelia.mpl.model.customerdetails.requests.RegistrationRequest;
import com.obrelia.mpl.model.customerdetails.requests.ResendEmailRequest;
import com.obrelia.mpl.model.customerdetails.requests.UpdateCardPreferenceRequest;
import com.obrelia.mpl.model.customerdetails.requests.UpdateCreditCardRequest;
import com.obrelia.mpl.model.customerdetails.requests.UpdatePinRequest;
import com.obrelia.mpl.model.customerdetails.requests.UserNameUpdateRequest;
import com.obrelia.mpl.model.faqnew.FAQCommonResponse;
import com.obrelia.mpl.model.fuelfinder.Stations;
import com.obrelia.mpl.model.fuelstationdetails.StationDetails;
import com.obrelia.mpl.model.giftcard.AddGiftCardFundRequest;
import com.obrelia.mpl.model.giftcard.GiftCardHistoryResponse;
import com.obrelia.mpl.model.linkedin.AccessTokenObject;
import com.obrelia.mpl.model.offers.RedemptionOffers;
import com.obrelia.mpl.model.paypal.AddPayPalRequest;
import com.obrelia.mpl.model.paypal.UpdateNickNameRequest;
import com.obrelia.mpl.model.pump.PumpInfo;
import com.obrelia.mpl.model.pushtoken.UpdatePushTokenRequest;
import com.obrelia.mpl.model.receipt.SendReceiptsRequest;
import com.obrelia.mpl.model.receipt.UpdateMemoRequest;
import com.obrelia.mpl.model.reversegeocoding.GeocodingResult;
import com.obrelia.mpl.model.social.SocialLoginRequest;
import com.obrelia.mpl.model.survey.UpdateSurveyDetailsRequest;
import com.obrelia.mpl.model.userdata.IsUserRegistered;
import com.obrelia.mpl.model.userdata.UserRequest;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mplframework.model.card.getnounce.GetNounceRequest;
import com.obrelia.mplframework.model.card.getnounce.GetNounceResponse;

import java.util.Map;

import com.obrelia.mpl.model.pump.PreAuthRequest;
import com.obrelia.mpl.model.pump.PreAuthResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;
import com.obrelia.mplframework.giropay.model.GiroPayOnboardRequest;
import com.obrelia.mplframework.giropay.model.GiroPayPatchRequest;
import com.obrelia.mplframework.giropay.model.GiroPayPatchResponse;
import com.obrelia.mplframework.giropay.model.GiroPayResponse;
import retrofit2.http.PATCH;
import com.obrelia.mplframework.model.preference.PreferenceDetailsResponse;

/**
 * The app's backend, as made by ApiClient.getService. Calls of a customer take their path from
 * the RequestParams builder named in the comment ({u} is the customer id); the others have a
 * fixed path. The last group reaches the sign-in and map services that the app shares with.
 */
public interface CarWashApi {

    // Sign-up and sign-in (RequestParams.getHeaders)

    @POST("customers")
    Call<CommonResponse> register(@Body RegistrationRequest request, @HeaderMap Map<String, String> headers);

    @POST("customers/login")
    Call<CommonResponse> login(@Body LoginRequest request, @HeaderMap Map<String, String> headers);

    @POST("customers/sociallogin")
    Call<CommonResponse> socialLogin(@Body SocialLoginRequest request, @HeaderMap Map<String, String> headers);

    @POST("customers/passwordreset")
    Call<BaseResponse> forgotPassword(@Body ForgotPasswordReq request, @HeaderMap Map<String, String> headers);

    /** Whether the e-mail of a social sign-in already has an account. */
    @POST("customers/registration")
    Call<IsUserRegistered> checkUserRegistered(@Body UserRequest request, @Header(RequestParams.HEADER_DEVICE_ID) String deviceId);

    // The customer

    /** customers/{u}, with the onboarding flags when the session is validated. */
    @GET
    Call<CommonResponse> getCustomerDetails(@Url String path);

    /** customers/{u} */
    @PUT
    Call<CommonResponse> updateUserDetails(@Body UserNameUpdateRequest request, @Url String path);

    /** customers/{u}: the same change, answered with the status alone. */
    @PUT
    Call<BaseResponse> updateName(@Body UserNameUpdateRequest request, @Url String path);

    /** customers/{u}/session: a session token for the next change. */
    @GET
    Call<CommonResponse> getSessionToken(@Url String path);

    /** customers/{u}/password */
    @PUT
    Call<CommonResponse> changePassword(@Body ChangePasswordRequest request, @Url String path);

    /** customers/{u}/authorisation: checks the password. */
    @POST
    Call<CommonResponse> authoriseUser(@Body AuthoriseUserRequest request, @Url String path);

    /** customers/{u}/logout */
    @POST
    Call<BaseResponse> logout(@Body LogoutRequest request, @Url String path);

    /** customers/{u}/verificationemail */
    @POST
    Call<CommonResponse> resendEmail(@Body ResendEmailRequest request, @Url String path);

    /** customers/{u}/pushtoken */
    @PUT
    Call<BaseResponse> updatePushToken(@Body UpdatePushTokenRequest request, @Url String path);

    /** customers/{u}/survey */
    @GET
    Call<CommonResponse> getSurveyDetails(@Url String path);

    /** customers/{u}/survey */
    @PUT
    Call<BaseResponse> updateSurveyDetails(@Body UpdateSurveyDetailsRequest request, @Url String path);

    /** customers/{u}/preferredstation */
    @PUT
    Call<BaseResponse> updatePreferredStation(@Body StationDetails station, @Url String path);

    // PIN

    /** customers/{u}/pin */
    @POST
    Call<BaseResponse> createPin(@Body AddPinRequest request, @Url String path);

    /** customers/{u}/pin/verification */
    @POST
    Call<CommonResponse> verifyPin(@Body AddPinRequest request, @Url String path);

    /** customers/{u}/pin */
    @PUT
    Call<BaseResponse> updatePin(@Body UpdatePinRequest request, @Url String path);

    // Payment methods, loyalty and gift cards

    /** customers/{u}/accounts?type=... */
    @GET
    Call<AccountDetails> getAccountDetails(@Url String path);

    /** customers/{u}/accounts?type=LOYALTY, read as a common response. */
    @GET
    Call<CommonResponse> lookupLoyaltyAccount(@Url String path);

    /** customers/{u}/accounts/{accountId}/nickname */
    @PUT
    Call<CommonResponse> updateNickName(@Body UpdateNickNameRequest request, @Url String path);

    /** customers/{u}/cards */
    @GET
    Call<CommonResponse> getCustomerCards(@Url String path);

    /** customers/{u}/cards */
    @POST
    Call<CommonResponse> addCard(@Body AddCardRequest request, @Url String path);

    /** customers/{u}/cards/{cardId} */
    @PUT
    Call<CommonResponse> updateCard(@Body UpdateCreditCardRequest request, @Url String path);

    /** customers/{u}/cards/{cardId} */
    @DELETE
    Call<BaseResponse> deleteCard(@Url String path);

    /** customers/{u}/cards/{cardId}/preference */
    @PUT
    Call<BaseResponse> updateCardPreference(@Body UpdateCardPreferenceRequest request, @Url String path);

    /** customers/{u}/cards/authorisation */
    @POST
    Call<CommonResponse> authorizeCard(@Body CardAuthRequest request, @Url String path);

    /** customers/{u}/paypal/eligibility */
    @GET
    Call<BaseResponse> checkPayPalEligibility(@Url String path);

    /** customers/{u}/paypal */
    @POST
    Call<CommonResponse> addPayPal(@Body AddPayPalRequest request, @Url String path);

    /** customers/{u}/paypal/{accountId} */
    @DELETE
    Call<CommonResponse> deletePaypalAccount(@Url String path);

    /** customers/{u}/loyalty */
    @POST
    Call<CommonResponse> addLoyaltyCard(@Body AddLoyaltyRequest request, @Url String path);

    /** customers/{u}/giftcards/{giftCardId}/transactions */
    @GET
    Call<GiftCardHistoryResponse> getGiftCardHistory(@Url String path);

    /** customers/{u}/giftcards/funds */
    @POST
    Call<CommonResponse> addGiftCardFund(@Url String path, @Body AddGiftCardFundRequest request);

    // Transactions, receipts and car wash

    /** customers/{u}/transactions?page=...&pageSize=... */
    @GET
    Call<CommonResponse> getTransactionHistory(@Url String path);

    /** customers/{u}/receipts */
    @POST
    Call<BaseResponse> sendReceipts(@Body SendReceiptsRequest request, @Url String path);

    /** customers/{u}/receipts/memo */
    @PUT
    Call<BaseResponse> updateMemo(@Body UpdateMemoRequest request, @Url String path);

    /** customers/{u}/washcodes */
    @GET
    Call<CommonResponse> getWashCodes(@Url String path);

    /** customers/{u}/washcodes, read as the car wash model. */
    @GET
    Call<CarWash> getCarWashCodes(@Url String path);

    /** customers/{u}/washcodes/{siteId} */
    @PUT
    Call<BaseResponse> updateWashCode(@Body UpdateWashCodeRequest request, @Url String path);

    // Offers

    /** customers/{u}/offers */
    @GET
    Call<CommonResponse> getOffers(@Url String path);

    /** customers/{u}/redemptionoffers */
    @GET
    Call<RedemptionOffers> getRedeemOffers(@Url String path);

    /** customers/{u}/offers/{offerId}/optin */
    @PUT
    Call<CommonResponse> optInOffer(@Url String path);

    // Stations, pumps and the app's data

    /** stations/{siteId} */
    @GET
    Call<Stations> getStationDetails(@Url String path);

    /** stations/{siteId}/pumps */
    @GET
    Call<PumpInfo> getPumpInfo(@Url String path);

    /** configurations */
    @GET
    Call<Configurations> getConfigurations(@Url String path);

    /** The FAQ in the locale of RequestParams.createHeader. */
    @GET("faqcategories")
    Call<FAQCommonResponse> getFaqCategories(@HeaderMap Map<String, String> headers);

    /** addresses?query=... */
    @GET
    Call<AddressLookUp> lookupAddress(@Url String path);

    // Other services: the callers give the full URL or the service's own path

    @GET
    Call<AutoCompleteResults> getAutocompleteResults(@Url String url);

    @GET
    Call<GeocodingResult> getGeocodingResult(@Url String url);

    /** Twitter (ApiClient.createTwitterService): a request token, as "oauth_token=..&oauth_token_secret=..". */
    @POST("oauth/request_token")
    Call<String> getRequestToken(@Body String body);

    /** Twitter: the access token for the verifier of the sign-in page, in the same form. */
    @POST("oauth/access_token")
    Call<String> getTwitterAccessToken(@Body String body);

    /** Twitter: a POST to an API URL (a status update, a token invalidation). */
    @POST
    Call<JsonObject> post(@Url String url);

    /** Twitter: the signed-in account with its e-mail. */
    @GET("1.1/account/verify_credentials.json?include_email=true")
    Call<String> toCall();

    @GET
    Call<String> getFacebookAccessToken(@Url String url);

    @GET
    Call<String> getUserInfo(@Url String url);

    /** LinkedIn: RequestParams.buildAccessTokenRequest. */
    @POST
    Call<AccessTokenObject> getAccessToken(@Url String url);

    @GET("https://api.linkedin.com/v2/me")
    Call<JsonObject> getLinkedInProfile(@Header("Authorization") String authorization);

    @GET("https://api.linkedin.com/v2/emailAddress?q=members&projection=(elements*(handle~))")
    Call<JsonObject> getLinkedInEmail(@Header("Authorization") String authorization);

    @POST("https://api.linkedin.com/v2/ugcPosts")
    Call<JsonObject> shareOnLinkedIn(@Header("Authorization") String authorization, @Body JsonObject post);

    // --- the pump's pre-authorisation ---

    /** Authorises the pump for the payment: RequestParams.buildPreAuthRequest. */
    @POST
    Call<PreAuthResponse> authorisePump(@Body PreAuthRequest request, @Url String path);

    // --- PAYMENT: the card token service (a new card is then added with addCard) ---

    /** The token service's public key and the customer's reference for a new card. */
    @GET
    Call<CommonResponse> getCardToken(@Url String path);

    /** A one-time token (nonce) for an encrypted card. */
    @POST
    Call<GetNounceResponse> getNounce(@Body GetNounceRequest request, @Url String path);

    // --- the transaction the pump follows ---

    /** The status of the customer's transaction: {globalTransactionId, status[, receipt]}. */
    @GET
    Call<JsonObject> getTransactionStatus(@Url String path);

    // --- FINDER: the stations around a position (responseData.stationsList) ---

    /** RequestParams.stationListParams. */
    @GET
    Call<Stations> getStationList(@Url String path);

    // --- FRAMEWORK: giropay, set up by the customer and confirmed with the bank ---

    /** Sets giropay up: RequestParams.giroPayParams; the answer names the bank's page. */
    @POST
    Call<GiroPayResponse> addGiroPay(@Body GiroPayOnboardRequest request, @Url String path);

    /** The outcome of a set-up after the bank: RequestParams.giroPayStatusParams. */
    @PATCH
    Call<GiroPayPatchResponse> patchGiroPayStatus(@Body GiroPayPatchRequest request, @Url String path);

    // --- FRAMEWORK: the signed-out dashboard's check of the accepted terms ---

    /** The notices the customer accepted: RequestParams.preferenceDetailsParams. */
    @GET
    Call<PreferenceDetailsResponse> getPreferenceDetails(@Url String path);
}
