package com.obrelia.mplframework.nonloggedindashboard.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.obrelia.mpl.TestApplication;
import com.obrelia.mpl.backend.BackendStandIn;
import com.obrelia.mpl.activity.MplBaseActivity;
import com.obrelia.mpl.activity.MplLoginActivity;
import com.obrelia.mpl.activity.MplRegistrationActivity;
import com.obrelia.mpl.activity.MplTwitterWebViewActivity;
import com.obrelia.mpl.common.Constants;
import com.obrelia.mpl.common.config.AppConfigMap;
import com.obrelia.mpl.common.config.ConfigManager;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mplframework.R;
import com.obrelia.mplframework.activity.MplGCOTermsConditionsActivity;
import com.obrelia.mplframework.nonloggedindashboard.viewmodel.MplNonLoggedInViewModel;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.ResponseBody;
import retrofit2.Response;

/** The signed-out dashboard in its host, the shell, as the app shows it to a signed-out user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class MplNonLoggedInDashboardFragmentTest {

    private Application application;
    private ActivityController<MplBaseActivity> shell;

    @BeforeClass
    public static void startBackend() {
        BackendStandIn.start();
    }

    @Before
    public void configure() {
        AppConfigMap.init();
        application = RuntimeEnvironment.getApplication();
        RequestParams.baseUrl = ConfigManager.get(Constants.NETWORK, Constants.APP_BASE_URL);
        // the Facebook button needs an initialised Facebook SDK, which the host starts from an app
        // id the project does not ship: a placeholder id, without Facebook's background calls
        FacebookSdk.setExecutor(task -> { });
        FacebookSdk.setApplicationId("0");
        FacebookSdk.setClientToken("0");
        FacebookSdk.sdkInitialize(application);
    }

    @Test
    public void logInRegisterAndGuestFuellingOpenTheirScreens() {
        ConfigManager.set("featureFlags", "gcoEnabled", "true");
        View dashboard = open();

        dashboard.findViewById(R.id.dashboard_login).performClick();
        assertEquals(MplLoginActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
        dashboard.findViewById(R.id.dashboard_register_btn).performClick();
        assertEquals(MplRegistrationActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
        dashboard.findViewById(R.id.dashboard_start_option_inner_img).performClick();
        assertEquals(MplGCOTermsConditionsActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
        // a guest starts with a card payment and no fuelling yet
        assertEquals("INIT", PreferenceStore.getInstance(application).getString("FUEL_STATUS"));
    }

    @Test
    public void whileGuestFuellingIsOffItsButtonOpensNothing() {
        ConfigManager.set("featureFlags", "gcoEnabled", "false");
        View dashboard = open();
        dashboard.findViewById(R.id.dashboard_start_option_inner_img).performClick();
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    @Test
    public void aSecondAppleSignInShowsItsOwnAnswerOnce() throws InterruptedException {
        // Apple gives the e-mail at the first sign-in only, so the backend refuses these
        PreferenceStore.getInstance(application).putString("Apple Sign In UID", "apple-1");
        MplBaseActivity shell = (MplBaseActivity) open().getContext();
        for (int attempt = 1; attempt <= 2; attempt++) {
            shell.findViewById(R.id.dashboard_register_apple).performClick();
            shadowOf(shell).receiveResult(shadowOf(application).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("REQUEST_CODE", 138));
            // nothing is shown before the backend has answered this attempt
            assertEquals(attempt - 1, refusals());
            for (int i = 0; i < 100 && refusals() < attempt; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertEquals(2, refusals());
    }

    @Test
    public void aTwitterSignInAfterTheScreenTurnedOpensNoPageWithTheLastToken() throws IOException {
        twitterUnreachable();
        MplBaseActivity shell = (MplBaseActivity) open().getContext();
        tapTwitter(shell);
        // Twitter's answer, which the stand-in does not give, opens its page
        viewModel(shell).getRequestTokenResponseLiveData().setValue(Response.success(TOKEN));
        assertNotNull(shadowOf(application).getNextStartedActivity());
        shell = this.shell.recreate().get();
        shadowOf(application).clearNextStartedActivities();
        tapTwitter(shell);
        // the page opens with the token of this sign-in, when Twitter gives one
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    @Test
    public void theTwitterPagesOwnAnswerMovesTheSignInOn() throws IOException, InterruptedException {
        twitterUnreachable();
        MplBaseActivity shell = (MplBaseActivity) open().getContext();
        tapTwitter(shell);
        viewModel(shell).getRequestTokenResponseLiveData().setValue(Response.success(TOKEN));
        Intent started = shadowOf(application).getNextStartedActivity();
        // the page, given Twitter's callback, answers as the system hands it back
        MplTwitterWebViewActivity page = Robolectric.buildActivity(MplTwitterWebViewActivity.class, started).setup().get();
        WebView web = page.findViewById(R.id.in_app_webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://cb/?oauth_token=t-1&oauth_verifier=v-1");
        shadowOf(shell).receiveResult(started, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // the request token's failure, then the access token request's, each shown
        for (int i = 0; i < 100 && failures() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, failures());
    }

    @Test
    public void aLinkedInProfileRequestAnsweredUnauthorisedHidesTheProgressAndShowsTheFailure() throws IOException {
        // LinkedIn's API, over HTTPS, through a proxy that takes the request and never answers
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(silent.getLocalPort()));
            MplBaseActivity shell = (MplBaseActivity) open().getContext();
            shell.findViewById(R.id.dashboard_more).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.layer_linkedIn).performClick();
            // the LinkedIn page hands back an access token, as MplWebViewActivity does
            shadowOf(shell).receiveResult(shadowOf(application).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("REQUEST_CODE", 121).putExtra("LINKED_IN_ACCESS_TOKEN", "li-1"));
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            // LinkedIn's answer, which the stand-in does not give: the token is refused
            viewModel(shell).getLinkedInUserResponseLiveData().setValue(Response.error(401, ResponseBody.create(null, "")));
            assertFalse(progress.isShowing());
            assertEquals(1, failures());
            // the screen goes, so the held request's late failure reaches no observer
            this.shell.pause().stop().destroy();
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    @Test
    public void aGoogleSignInWhoseTokenCannotBeClearedLeavesTheAppRunning() throws Exception {
        Throwable[] uncaught = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught[0] = e);
        try {
            MplBaseActivity shell = (MplBaseActivity) open().getContext();
            // the tests' app has no Google client id for the sign-in options: the page is opened as the button does
            fragment(shell).getActivityResultLauncherGoogle().launch(new Intent("sign-in"));
            // an account with an ID token, whose clearing fails here (no Play services)
            shadowOf(shell).receiveResult(shadowOf(application).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra(
                    "googleSignInAccount", GoogleSignInAccount.zab("{\"tokenId\":\"id-1\",\"email\":\"ann@example.com\","
                            + "\"expirationTime\":\"0\",\"grantedScopes\":[],\"obfuscatedIdentifier\":\"a-1\"}")));
            for (int i = 0; i < 20 && uncaught[0] == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNull(uncaught[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    private static final String TOKEN = "oauth_token=t-1&oauth_token_secret=s-1&oauth_callback_confirmed=true";

    /** Twitter's API, over HTTPS, through a proxy that refuses every connection. */
    private static void twitterUnreachable() throws IOException {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
    }

    @After
    public void forgetTheProxy() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    private static void tapTwitter(MplBaseActivity shell) {
        shell.findViewById(R.id.dashboard_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layer_twitter).performClick();
    }

    private static MplNonLoggedInDashboardFragment fragment(MplBaseActivity shell) {
        return (MplNonLoggedInDashboardFragment) shell.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static MplNonLoggedInViewModel viewModel(MplBaseActivity shell) {
        return new ViewModelProvider(fragment(shell)).get(MplNonLoggedInViewModel.class);
    }

    /** The failed social sign-ins shown so far. */
    private long failures() {
        String message = application.getString(R.string.social_failure_message);
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && message
                .equals(((TextView) d.findViewById(android.R.id.message)).getText().toString())).count();
    }

    /** The backend's refusals of a social sign-in without an e-mail shown so far. */
    private static long refusals() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && "The social account gave no e-mail"
                .equals(((TextView) d.findViewById(android.R.id.message)).getText().toString())).count();
    }

    /** The shell with the signed-out dashboard in its content; the screens it opened are forgotten. */
    private View open() {
        shell = Robolectric.buildActivity(MplBaseActivity.class).setup();
        MplNonLoggedInDashboardFragment fragment = new MplNonLoggedInDashboardFragment();
        shell.get().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitNow();
        shadowOf(application).clearNextStartedActivities();
        return fragment.getView();
    }
}
