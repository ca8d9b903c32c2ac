/*
 * Shows a notification-consent screen that reveals four icons one after another. On the continue
 * button it asks in a dialog whether notifications are allowed, stores the answer in
 * PreferenceStore and opens MplBaseActivity. When the starting intent carries
 * SOCIAL_SHARE_AVAILABLE set to true, a share dialog is shown first, offering Facebook, Twitter
 * and LinkedIn sharing through web-view activities started for result and through Retrofit calls.
 * Share outcomes arrive in onActivityResult, the Retrofit callbacks and onResume, and they move on
 * through navigateByTransactionCount, which picks the thank-you or base screen from
 * TRANSACTION_COUNT and the build checks. The shareStarted and awaitingShareResult flags decide
 * whether returning to this screen should make it leave.
 */
package com.obrelia.mpl.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.sydalio.android.Sydalio;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.widget.ShareDialog;
import com.obrelia.mpl.R;
import com.obrelia.mpl.oauthconstants.OAuth1AuthorizationHeaderBuilder;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.views.MplTextView;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;

/*
    This activity interacts with the user to take permission for sending notifications.
 */
public class MplNotificationPermissionActivity extends MplCoreActivity implements View.OnClickListener, Animation.AnimationListener {
    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell which launched
     * screen returned; each must differ from the others and from the Facebook SDK share code
     * tested there.
     */
    private static final int REQUEST_CODE_LINKED_IN_LOGIN = 0x79;
    private static final int REQUEST_CODE_FOR_LINKEDIN_SHARE = 0x70;
    private static final int REQUEST_CODE_FOR_TWITTER_SHARE = 0x7f;
    private static final int REQUEST_CODE_FACEBOOK_WEBVIEW = 0x80;
    private static final int REQUEST_CODE_FACEBOOK_SHARE = 0x81;
    private ShareDialog facebookShareDialog;
    private Button continueButton;
    /**
     * Step values for animationStep; valueZero ends the icon chain, because onAnimationEnd has no
     * branch for it.
     */
    private final int valueOne = 1, valueTwo = 2, valueThree = 3, valueZero = 0;
    /**
     * Icons two to four each get their own loaded fade-in instance, and all four animations use
     * this activity as their listener.
     */
    private Animation fadeInAnimationOne = null, fadeInAnimationTwo = null, fadeInAnimationThree = null, zoomInAnimation = null;
    private ImageView notificationIcon1 = null;
    private ImageView notificationIcon2 = null;
    private ImageView notificationIcon3 = null;
    private ImageView notificationIcon4 = null;
    private MplTextView headerText = null;
    private Dialog socialShareDialog;
    private ImageView facebookShareButton, twitterShareButton, linkedinShareButton;
    /**
     * Twitter access token and secret parsed from the access-token response in
     * fetchTwitterAccessToken and handed straight to postTweet.
     */
    private String accessToken, accessTokenSecret;
    /**
     * Which icon the next onAnimationEnd reveals; it starts at 1 because initViews has already
     * started the zoom on icon one.
     */
    private int animationStep = 1;
    private CallbackManager callbackManager;
    /**
     * Read from SOCIAL_SHARE_AVAILABLE; true makes readIntentExtras show the share dialog at
     * start.
     */
    private boolean socialShareAvailable;
    /**
     * Set once a share button passes the restricted-build check; while awaitingShareResult is
     * false, onResume then closes the share dialog and navigates away.
     */
    private boolean shareStarted = false;
    /**
     * TRANSACTION_COUNT extra kept as a string; it stays null when the extra is absent, which
     * sends navigateByTransactionCount to the base screen.
     */
    private String transactionCount;
    /**
     * Set when a share flow launches another activity or gets its tweet outcome, so onResume does
     * not navigate away while a launched screen's result is still due.
     */
    private boolean awaitingShareResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_permision_lyt);
        // Views and the icon animation are set up before the extras are read, so a share dialog
        // shown by readIntentExtras opens over a screen that is already built.
        initViews();
        readIntentExtras();
    }

    /*
        Initialize UI components and set listeners
     */
    private void initViews() {
        // The status bar colour is changed only for the builds or regions these UiUtils checks
        // accept.
        if (UiUtils.isRestrictedBuild() || UiUtils.isThankYouBuild() || UiUtils.isMilestoneBuild() || UiUtils.isAlternateRegion()) {
            UiUtils.setStatusBarColor(this, R.color.service_facility_status_bar_color);
        }
        facebookShareDialog = new ShareDialog(this);
        headerText = findViewById(R.id.header_text);
        continueButton = findViewById(R.id.notification_permission_continue_btn);
        notificationIcon1 = findViewById(R.id.notification_permission_icon1);
        notificationIcon2 = findViewById(R.id.notification_permission_icon2);
        notificationIcon3 = findViewById(R.id.notification_permission_icon3);
        notificationIcon4 = findViewById(R.id.notification_permission_icon4);
        zoomInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
        fadeInAnimationOne = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        fadeInAnimationTwo = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        fadeInAnimationThree = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        // With this activity as the listener of all four animations, onAnimationEnd chains them:
        // the zoom on icon one, then the fades on icons two, three and four in turn.
        zoomInAnimation.setAnimationListener(this);
        fadeInAnimationOne.setAnimationListener(this);
        fadeInAnimationTwo.setAnimationListener(this);
        fadeInAnimationThree.setAnimationListener(this);
        animateIcon(notificationIcon1, zoomInAnimation);
        continueButton.setOnClickListener(this);
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context lets Sydalio supply the strings this screen looks up.
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    /*
        The back button is disabled on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The header text is looked up again on every resume through Sydalio, with an empty string
        // as the second argument to Sydalio.getString.
        Sydalio.setText(headerText, Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(),R.string.social_screen_title),""));
        // Coming back after a share was started: if no launched-screen result is due, the share
        // dialog is dismissed and the screen leaves. socialShareDialog is set here, since the
        // share buttons that set shareStarted live inside it.
        if (shareStarted) {
            if (!awaitingShareResult) {
                socialShareDialog.dismiss();
                navigateByTransactionCount(transactionCount);
            }
        }
    }

    /*
        This method shows the user a dialog asking for consent to send notifications.
     */
    private void showPermissionDialog() {
        // The dialog cannot be cancelled, so the user must press one of its two buttons; each
        // stores IS_NOTIFY_ALLLOWED under that exact key and then opens the base screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alertDialogTheme);
        builder.setTitle(Sydalio.getStringNoDefaultValue(getResources(),R.string.notify_popup_title));
        builder.setMessage(Sydalio.getStringNoDefaultValue(getResources(),R.string.notify_permission_popup_msg));
        builder.setCancelable(false);
        builder.setPositiveButton(Sydalio.getStringNoDefaultValue(getResources(),R.string.loc_prompt_btn2), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // Consent is stored as true before openBaseScreen finishes this activity.
                PreferenceStore.getInstance(MplNotificationPermissionActivity.this).putBoolean("IS_NOTIFY_ALLLOWED", true);
                openBaseScreen();
            }
        });
        builder.setNegativeButton(Sydalio.getStringNoDefaultValue(getResources(),R.string.loc_prompt_btn3), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // A refusal is stored as false, and the user still continues to the base screen.
                PreferenceStore.getInstance(MplNotificationPermissionActivity.this).putBoolean("IS_NOTIFY_ALLLOWED", false);
                openBaseScreen();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /*
        Fetch a new OAuth request token.
     */
    private void retryOAuthRequest() {
        // Reached from postTweet when no usable Twitter token is stored; it starts the
        // request-token step of the Twitter sign-in.
        fetchOAuthToken();
    }

    @Override
    public void onClick(View v) {
        // The continue button lives in this layout, while the three share buttons come from the
        // share dialog and are wired up in bindShareDialogViews.
        switch (v.getId()) {
            case R.id.notification_permission_continue_btn:
                showPermissionDialog();
                break;
            case R.id.facebook_share_btn:
                // On restricted builds each share button only shows a message and returns before
                // shareStarted is set, so onResume will not navigate away.
                if (UiUtils.isRestrictedBuild()) {
                    UiUtils.showMessage(MplNotificationPermissionActivity.this, Sydalio.getStringNoDefaultValue(MplNotificationPermissionActivity.this,R.string.feature_under_work));
                    return;
                }
                // The share dialog is hidden before each flow starts, and the share event is
                // logged with the platform name.
                dismissShareDialog();
                new AnalyticsTracker().init(getApplicationContext());
                new AnalyticsTracker().logShareEvent("facebook", true);
                openFacebookShare();
                shareStarted = true;
                break;
            case R.id.twitter_share_btn:
                if (UiUtils.isRestrictedBuild()) {
                    UiUtils.showMessage(MplNotificationPermissionActivity.this, Sydalio.getStringNoDefaultValue(MplNotificationPermissionActivity.this,R.string.feature_under_work));
                    return;
                }
                dismissShareDialog();
                new AnalyticsTracker().init(getApplicationContext());
                new AnalyticsTracker().logShareEvent("twitter", true);
                // The Twitter share reads the stored token and secret; postTweet falls back to the
                // request-token flow when the token is null, empty or the text "null".
                String twitterOAuthToken = PreferenceStore.getInstance(MplNotificationPermissionActivity.this).getString("TWITTER_OAUTH_TOKEN");
                String twitterOAuthTokenSecret = PreferenceStore.getInstance(MplNotificationPermissionActivity.this).getString("TWITTER_OAUTH_TOKEN_SECRET");
                postTweet(twitterOAuthToken, twitterOAuthTokenSecret);
                shareStarted = true;
                break;
            case R.id.linkedin_share_btn:
                if (UiUtils.isRestrictedBuild()) {
                    UiUtils.showMessage(MplNotificationPermissionActivity.this, Sydalio.getStringNoDefaultValue(MplNotificationPermissionActivity.this,R.string.feature_under_work));
                    return;
                }
                dismissShareDialog();
                new AnalyticsTracker().init(getApplicationContext());
                new AnalyticsTracker().logShareEvent("linkedin", true);
                openLinkedInShare();
                shareStarted = true;
                break;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Example: the zoom ends at step 1, so step becomes 2 and icon two fades in; that end
        // moves to step 3 and icon three; the next end sets step 0 and shows icon four; the last
        // end matches no branch, so the chain stops.
        if (animationStep == valueOne) {
            animationStep = valueTwo;
            animateIcon(notificationIcon2, fadeInAnimationOne);
        } else if (animationStep == valueTwo) {
            animationStep = valueThree;
            animateIcon(notificationIcon3, fadeInAnimationTwo);
        } else if (animationStep == valueThree){
            animationStep = valueZero;
            animateIcon(notificationIcon4, fadeInAnimationThree);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Finishing here removes this screen from the back stack, so the user cannot return to it.
     */
    private void openBaseScreen() {
        Intent baseScreen = new Intent(MplNotificationPermissionActivity.this, MplBaseActivity.class);
        startActivity(baseScreen);
        finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("request code", String.valueOf(requestCode));
        // Progress is hidden for every returning result, because the flows show it before or while
        // launching other screens.
        UiUtils.hideProgress();
        // For RESULT_OK the first chain handles the LinkedIn login, the share results and the
        // Twitter web view; the second chain runs independently and also covers code 111 and the
        // Facebook web view.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_LINKED_IN_LOGIN) {
                handleLinkedInResult(data);
            } else if (FacebookSdk.isFacebookRequestCode(requestCode)
                    && requestCode == CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode()) {
                dismissShareDialogAndProceed();
            } else if (requestCode == REQUEST_CODE_FOR_LINKEDIN_SHARE) {
                dismissShareDialogAndProceed();
            } else if (requestCode == REQUEST_CODE_FOR_TWITTER_SHARE) {
                UiUtils.hideProgress();
                // The Twitter web view returns the request token and verifier, which
                // handleTwitterResult swaps for an access token.
                handleTwitterResult(data);
            } else if (requestCode == REQUEST_CODE_FACEBOOK_SHARE) {
                dismissShareDialogAndProceed();
            }

            if (requestCode == 111) {
                dismissShareDialogAndProceed();
            } else if (requestCode == REQUEST_CODE_FACEBOOK_SHARE) {
                dismissShareDialogAndProceed();
            } else if (requestCode == REQUEST_CODE_FACEBOOK_WEBVIEW) {
                // A successful Facebook web-view result opens the Facebook share web view again.
                openFacebookShare();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == REQUEST_CODE_FOR_LINKEDIN_SHARE) {
                UiUtils.handleShareSuccess(this, transactionCount);
                dismissShareDialogAndProceed();
            } else if (requestCode == REQUEST_CODE_LINKED_IN_LOGIN) {
                dismissShareDialogAndProceed();
            } else if (FacebookSdk.isFacebookRequestCode(requestCode)
                    && requestCode == CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode()) {
                dismissShareDialogAndProceed();
            } else if (requestCode == REQUEST_CODE_FACEBOOK_SHARE) {
                if (data != null) {
                    openFacebookWebView();
                } else {
                    dismissShareDialogAndProceed();
                }
            } else if (requestCode == REQUEST_CODE_FACEBOOK_WEBVIEW) {
                dismissShareDialogAndProceed();
            }

            if (requestCode == 111) {
                dismissShareDialogAndProceed();
            }
        }
    }

    private void animateIcon(ImageView icon, Animation animation) {
        // The icon is made visible before its animation starts so that it shows while animating.
        icon.setVisibility(View.VISIBLE);
        icon.startAnimation(animation);

    }

    private void openThankYouScreen() {
        Intent thankYouScreen = new Intent(MplNotificationPermissionActivity.this, MplThankYouActivity.class);
        startActivity(thankYouScreen);
        finish();
    }

    private void dismissShareDialog() {
        // Checks for null, since the dialog exists only after showSocialShareDialog, and skips
        // dismissing a dialog that is not showing.
        if (socialShareDialog != null && socialShareDialog.isShowing()) {
            socialShareDialog.dismiss();
        }
    }

    private void showSocialShareDialog() {
        // The dialog is built once and reused; its share-button bindings and the share-later
        // listener are attached again on every call.
        if (socialShareDialog == null) {
            socialShareDialog = new Dialog(this);
            socialShareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            socialShareDialog.setContentView(R.layout.social_share_lyt);
            // Neither back nor outside touches close it, so the user must press a share button or
            // share-later.
            socialShareDialog.setCancelable(false);
            socialShareDialog.setCanceledOnTouchOutside(false);
        }
        bindShareDialogViews(socialShareDialog);
        Button dismiss_btn = socialShareDialog.findViewById(R.id.share_later_btn);
        dismiss_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share-later closes the dialog and moves on at once, with no share flow.
                socialShareDialog.dismiss();
                navigateByTransactionCount(transactionCount);
            }
        });
        socialShareDialog.show();
    }

    private void bindShareDialogViews(Dialog shareDialog) {

        facebookShareButton = shareDialog.findViewById(R.id.facebook_share_btn);
        twitterShareButton = shareDialog.findViewById(R.id.twitter_share_btn);
        linkedinShareButton = shareDialog.findViewById(R.id.linkedin_share_btn);
        facebookShareButton.setOnClickListener(this);
        linkedinShareButton.setOnClickListener(this);
        twitterShareButton.setOnClickListener(this);
    }

    private void openFacebookWebView() {
        // This web view is opened after a cancelled Facebook share that returned data; its OK
        // result reopens openFacebookShare, and its cancellation moves on.
        if (UiUtils.isNetworkAvailable(this)) {
            Intent facebookWebViewIntent = new Intent(MplNotificationPermissionActivity.this, MplFBWebViewActivity.class);
            startActivityForResult(facebookWebViewIntent, REQUEST_CODE_FACEBOOK_WEBVIEW);
        } else {
            UiUtils.showMessage(this,Sydalio.getString(Sydalio.getStringNoDefaultValue(this,R.string.network_error_prompt2),""));
        }
    }

    private void openFacebookShare() {
        // Marking the result as due keeps onResume from leaving while the share web view is open.
        awaitingShareResult = true;
        String facebookShareWithAppWebViewURL = "https://www.facebook.com/dialog/share?app_id=" + Sydalio.getStringNoDefaultValue(this,R.string.fb_client_id) + "&quote=" + Sydalio.getStringNoDefaultValue(this,R.string.share_content_desc) + "&href=" + Sydalio.getStringNoDefaultValue(this,R.string.app_play_store_url) + "&redirect_uri=fbconnect://success&display=popup";
        Intent facebookWebViewIntent = new Intent(MplNotificationPermissionActivity.this, MplFacebookShareWebViewActivity.class);
        facebookWebViewIntent.putExtra("URL", facebookShareWithAppWebViewURL);
        startActivityForResult(facebookWebViewIntent, REQUEST_CODE_FACEBOOK_SHARE);
    }

    private void openLinkedInShare() {
        // LinkedIn sharing starts with a login in MplWebViewActivity, flagged as the LinkedIn
        // login flow and given an authorisation URL from RequestParams; its result goes to
        // handleLinkedInResult.
        awaitingShareResult = true;
        Intent baseServiceScreen = new Intent(this, MplWebViewActivity.class);
        baseServiceScreen.putExtra("LINKED_IN_LOGIN_FLOW", true);
        baseServiceScreen.putExtra("URL", RequestParams.buildLinkedInAuthUrl(Sydalio.getStringNoDefaultValue(this,R.string.LINKED_IN_CLIENT_ID), Sydalio.getStringNoDefaultValue(this,R.string.linked_in_redirect_uri), Sydalio.getStringNoDefaultValue(this,R.string.LINKED_IN_SCOPE)));
        MplNotificationPermissionActivity.this.startActivityForResult(baseServiceScreen, REQUEST_CODE_LINKED_IN_LOGIN);
    }

    private void fetchOAuthToken() {
        // Progress is shown before the network check; every branch hides it except a good
        // response, where it stays up until onActivityResult hides it after the Twitter web view
        // returns.
        UiUtils.showProgress(this);
        Call<String> oAuthTokenCall = ApiClient.createTwitterService("", "", "").getRequestToken("");
        if (UiUtils.isNetworkAvailable(this)) {
            oAuthTokenCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // The body is split on '&' and exactly three parts are expected, the first two
                    // read as key=value pairs; for example "a=x&b=y&c=z" gives token x and secret
                    // y. A null body gives zero parts and goes to the error branch, which reports
                    // the HTTP code.
                    String[] oAuthTokenResponseArray = response.body() != null ? response.body().split("&") : new String[0];
                    if (oAuthTokenResponseArray.length == 3) {

                        String[] oAuthTokenStringArray1 = oAuthTokenResponseArray[0].split("=");
                        String oAuthToken = oAuthTokenStringArray1[1].toString();
                        String oAuthTokenSecret = oAuthTokenResponseArray[1].split("=")[1];
                        openTwitterWebView(oAuthToken, oAuthTokenSecret);
                    } else {
                        UiUtils.hideProgress();
                        UiUtils.reportError(MplNotificationPermissionActivity.this, "RequestToken - " + response.code(), "NotificationScreen");
                    }

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    UiUtils.hideProgress();
                    UiUtils.reportError(MplNotificationPermissionActivity.this, t.getMessage(), "NotificationScreen");
                }
            });
        } else {
            UiUtils.hideProgress();
            UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this,R.string.network_error_prompt2));
        }
    }

    private void handleLinkedInResult(Intent intent) {
        // With an access token and a stored LinkedIn URN, the flow goes straight to the share
        // screen; without a URN it first fetches the profile to obtain one. An empty token leads
        // only to the log line.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.containsKey("LINKED_IN_ACCESS_TOKEN")) {

                String liAccessToken = bundle.getString("LINKED_IN_ACCESS_TOKEN");
                if (!TextUtils.isEmpty(liAccessToken)) {
                    if (!TextUtils.isEmpty(PreferenceStore.getInstance(this).getStringOrDefault("LINKED_IN_URN", null))) {
                        Intent intentForSharing = new Intent(MplNotificationPermissionActivity.this, MplLinkedInShareActivity.class);
                        startActivityForResult(intentForSharing, REQUEST_CODE_FOR_LINKEDIN_SHARE);
                    } else {
                        fetchLinkedInProfile(liAccessToken);
                    }
                }
                // Only whether a token arrived is logged, never the token itself
                Logger2.log("liAccessToken", (Object) (TextUtils.isEmpty(liAccessToken) ? "empty" : "received"));
            }
            if (bundle.containsKey("LINKED_IN_EXPIRY_TIME")) {
                // The expiry time is only logged here and is not stored.
                Logger2.log("liExpiryTime", (Object) String.valueOf(bundle.getLong("LINKED_IN_EXPIRY_TIME")));
            }
        }
    }

    private void fetchLinkedInProfile(final String mLiAuthToken) {
        // The profile request sends the token in an authorisation header built by RequestParams;
        // progress is shown just before the call is enqueued.
        Call<JsonObject> getLIProdileData = ApiClient.getService("").getLinkedInProfile(RequestParams.buildAuthorizationHeader(mLiAuthToken));
        UiUtils.showProgress(MplNotificationPermissionActivity.this);
        getLIProdileData.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A successful response with a body goes to handleLinkedInProfile. Any other
                // response only hides progress and the share dialog, so the screen stays put.
                if (response != null) {
                    if (response.isSuccessful() && response.body() != null) {
                        handleLinkedInProfile(response.body(), mLiAuthToken);
                        UiUtils.hideProgress();
                    } else {
                        UiUtils.hideProgress();
                        dismissShareDialog();
                        Logger2.log("userDATA", (Object) "response null");
                    }
                } else {
                    UiUtils.hideProgress();
                    dismissShareDialog();
                    Logger2.log("userDATA", (Object) "response null");
                    new AnalyticsTracker().init(MplNotificationPermissionActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network failure hides the share dialog and moves on through
                // navigateByTransactionCount.
                UiUtils.hideProgress();
                dismissShareDialog();
                Logger2.log("userDATA", (Object) "onFailure");
                dismissShareDialogAndProceed();

                new AnalyticsTracker().init(MplNotificationPermissionActivity.this);
            }
        });

    }

    private void postTweet(String oauthToken, String oauthTokenSecret) {
        // Progress is shown before the token check, so the request-token fallback starts with it
        // already visible.
        UiUtils.showProgress(this);
        if (oauthToken != null && !oauthToken.equals("") && !oauthToken.equalsIgnoreCase("null")) {
            // The share text is followed by the percent-encoded store URL and placed in the status
            // parameter of the update URL.
            String shareContent = Sydalio.getStringNoDefaultValue(this,R.string.share_content_desc) + " " + OAuth1AuthorizationHeaderBuilder.encodeURIComponent(Sydalio.getStringNoDefaultValue(this,R.string.app_play_store_url));
            String status = "https://api.twitter.com/1.1/statuses/update.json?status=" + shareContent;
            Call<JsonObject> shareTweetServiceCall = ApiClient.createTwitterService(oauthToken, oauthTokenSecret, "").post(status);
            if (UiUtils.isNetworkAvailable(this)) {
                shareTweetServiceCall.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // Whatever the response code, a reply marks the result as received and
                        // moves on; a 200 is only logged.
                        awaitingShareResult = true;
                        dismissShareDialogAndProceed();
                        UiUtils.hideProgress();
                        if (response.code() == 200) {
                            Log.e("onResponse", String.valueOf(response.code()));
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // A failed request is reported and the flow still moves on, so a share
                        // error does not keep the user on this screen.
                        awaitingShareResult = true;
                        UiUtils.hideProgress();
                        UiUtils.reportError(MplNotificationPermissionActivity.this, t.getMessage(), "NotificationScreen");
                        dismissShareDialogAndProceed();
                    }
                });
            }else {
                // When offline, the tweet is not sent; the user sees the network message and the
                // flow moves on.
                awaitingShareResult = true;
                UiUtils.hideProgress();
                UiUtils.showMessage(this,Sydalio.getStringNoDefaultValue(this,R.string.network_error_prompt2));
                dismissShareDialogAndProceed();

            }
        } else {
            retryOAuthRequest();
        }
    }

    private void openTwitterWebView(String accessToken, String accessTokenSecret) {
        // The request token and secret go to the Twitter web view; its OK result returns through
        // REQUEST_CODE_FOR_TWITTER_SHARE to handleTwitterResult.
        Intent facebookWebViewIntent = new Intent(MplNotificationPermissionActivity.this, MplTwitterWebViewActivity.class);
        facebookWebViewIntent.putExtra("OAUTH_TOKEN", accessToken);
        facebookWebViewIntent.putExtra("OAUTH_TOKEN_SECRET", accessTokenSecret);
        startActivityForResult(facebookWebViewIntent, REQUEST_CODE_FOR_TWITTER_SHARE);
    }

    private void handleTwitterResult(Intent intent) {

        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Nothing happens unless TWITTER_OAUTH_TOKEN is present; the verifier is passed
                // with it, and the secret is passed as an empty string.
                if (extras.containsKey("TWITTER_OAUTH_TOKEN")) {
                    String accessToken = extras.getString("TWITTER_OAUTH_TOKEN");
                    fetchTwitterAccessToken(accessToken, "", extras.getString("TWITTER_OAUTH_VERIFIER"));
                }
            }
        }
    }

    private void fetchTwitterAccessToken(String accessToken, String accessTokenSecret, String twitterVerifier) {
        // The access-token call is signed with the request token and verifier, and it is enqueued
        // only when a network is available.
        UiUtils.showProgress(this);
        Call<String> accessTokenCall = ApiClient.createTwitterService(accessToken, accessTokenSecret, twitterVerifier).getTwitterAccessToken("");
        if (UiUtils.isNetworkAvailable(this)) {
            accessTokenCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response != null) {
                        if (response.code() == 200) {
                            // On a 200 the body is split on '&' and the value after '=' in the
                            // first two parts becomes the token and secret, which go into fields
                            // and are used at once to post the tweet; they are not written to
                            // PreferenceStore here.
                            String[] accessTokenTokenResponseArray = response.body().split("&");
                            MplNotificationPermissionActivity.this.accessToken = accessTokenTokenResponseArray[0].split("=")[1];
                            MplNotificationPermissionActivity.this.accessTokenSecret = accessTokenTokenResponseArray[1].split("=")[1];
                            postTweet(MplNotificationPermissionActivity.this.accessToken, MplNotificationPermissionActivity.this.accessTokenSecret);
                            // The response body holds the token and secret, so it is not logged
                            Log.e("AccessToken--->", "received");
                        } else {
                            // A non-200 reply is reported with its body and progress is hidden,
                            // leaving the user on this screen.
                            UiUtils.reportError(MplNotificationPermissionActivity.this, "AuthCode - " + response.body(), "NotificationScreen");
                            UiUtils.hideProgress();
                        }
                    } else {
                        UiUtils.reportError(MplNotificationPermissionActivity.this, "AuthCode - " + response.body(), "NotificationScreen");
                        UiUtils.hideProgress();
                    }

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    UiUtils.hideProgress();
                    UiUtils.reportError(MplNotificationPermissionActivity.this, t.getMessage(), "NotificationScreen");

                }
            });
        } else {
            UiUtils.hideProgress();
            UiUtils.showMessage(this,Sydalio.getStringNoDefaultValue(this,R.string.network_error_prompt2));
        }
    }

    private void dismissShareDialogAndProceed() {
        // Common exit for the share flows: the share dialog is closed if it is showing, then
        // navigation follows the transaction count.
        if (socialShareDialog != null && socialShareDialog.isShowing())
            socialShareDialog.dismiss();
        navigateByTransactionCount(transactionCount);
    }

    private void handleLinkedInProfile(JsonObject userProfileJsonObject, String mLiAuthToken) {
        try {
            // The Gson object is turned into its string form and parsed again as org.json, so that
            // has and getString can be used.
            JSONObject userProfileJson = new JSONObject(userProfileJsonObject.toString());
            if (userProfileJson.has("id")) {
                String privateProfileId = userProfileJson.getString("id");
                // The id is stored as LINKED_IN_URN so that later LinkedIn shares skip the profile
                // fetch; a profile without id does nothing further.
                PreferenceStore.getInstance(MplNotificationPermissionActivity.this).putString("LINKED_IN_URN", privateProfileId);
                Intent linkedinShare = new Intent(MplNotificationPermissionActivity.this,MplLinkedInShareActivity.class);
                startActivityForResult(linkedinShare, REQUEST_CODE_FOR_LINKEDIN_SHARE);
            }
        } catch (JSONException e) {
            // A parse failure hides the share dialog without navigating.
            dismissShareDialog();
            e.printStackTrace();
        }
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The share dialog can be shown before TRANSACTION_COUNT is read, because the count is
            // used only after a button press or a returned result.
            if (extras.containsKey("SOCIAL_SHARE_AVAILABLE")) {
                socialShareAvailable = extras.getBoolean("SOCIAL_SHARE_AVAILABLE");
                if (socialShareAvailable) {
                    showSocialShareDialog();
                }
            }
            if (extras.containsKey("TRANSACTION_COUNT")) {
                transactionCount = extras.getString("TRANSACTION_COUNT");
            }
        }
    }

    private void navigateByTransactionCount(String transactionCount) {
        // A null or empty count opens the base screen. Milestone builds open the thank-you screen
        // only when the count equals the one or five string; any other count leaves the user here.
        // Other builds open the thank-you screen for the thank-you build or alternate region, and
        // the base screen otherwise.
        if (!TextUtils.isEmpty(transactionCount)) {
            if(UiUtils.isMilestoneBuild()) {
                if (transactionCount.equalsIgnoreCase(Sydalio.getStringNoDefaultValue(this,R.string.one))) {
                    openThankYouScreen();
                } else if (transactionCount.equalsIgnoreCase(Sydalio.getStringNoDefaultValue(this,R.string.five))) {
                    openThankYouScreen();
                }
            } else {
                if (UiUtils.isThankYouBuild() || UiUtils.isAlternateRegion()) {
                    openThankYouScreen();
                } else {
                    openBaseScreen();
                }
            }
        } else {
            openBaseScreen();
        }
    }
}
