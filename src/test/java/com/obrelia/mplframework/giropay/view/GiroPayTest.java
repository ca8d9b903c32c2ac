/*
 * Runs the giropay set-up form, the bank-step page and the outcome screens in Robolectric, against
 * a local HTTP backend started once for the class. Before each test, the backend is reset and
 * config loaded. The test points RequestParams at the configured base URL, creates a customer,
 * logs in over the API, and stores the consumer id and session token. The form posts a set-up,
 * stores the provision id and opens the bank page with a deep link. The bank's return is simulated
 * by starting that page with a VIEW intent whose host names the outcome. nextActivity pumps the
 * main looper and polls, because screen starts follow backend answers that arrive asynchronously.
 */
package com.obrelia.mplframework.giropay.view;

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
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obrelia.mpl.TestApplication;
import com.obrelia.mpl.backend.BackendStandIn;
import com.obrelia.mpl.common.Constants;
import com.obrelia.mpl.common.config.AppConfigMap;
import com.obrelia.mpl.common.config.ConfigManager;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.customerdetails.requests.LoginRequest;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mplframework.R;
import com.obrelia.mplframework.giropay.utils.GiroPayDateValidation;
import com.obrelia.mplframework.giropay.utils.GiroPayNotificationTimer;
import com.obrelia.mplframework.utils.AppFlagHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import unnamed.ApiClient;

/**
 * giropay's set-up form and one-step-away page, opened as the host opens them, against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class GiroPayTest {

    /**
     * Static, so one server serves every test; it is reset before each one.
     */
    private static BackendStandIn backend;
    private Application application;
    private PreferenceStore store;

    @BeforeClass
    public static void startBackend() {
        backend = BackendStandIn.start();
    }

    @Before
    public void signIn() throws IOException {
        backend.reset();
        AppConfigMap.init();
        // RequestParams.baseUrl is a static field, so it is set again each test; the raw customer
        // request later builds its URL from it too.
        RequestParams.baseUrl = ConfigManager.get(Constants.NETWORK, Constants.APP_BASE_URL);
        backend.addCustomer("ann@example.com", "s3cret", "Ann", "Lee");
        LoginRequest login = new LoginRequest();
        // The email goes through UiUtils.encodeValue, while the password is sent as typed.
        login.setEmail(UiUtils.encodeValue("ann@example.com"));
        login.setPassword("s3cret");
        // An empty token is enough here because logging in needs no session.
        CommonResponse session = ApiClient.getService("").login(login, RequestParams.getHeaders()).execute().body();
        application = RuntimeEnvironment.getApplication();
        // a device has its Android id; Robolectric's has none until it is set
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "4f2a9c01");
        store = PreferenceStore.getInstance(application);
        // Stored under the keys the screens read for the signed-in customer.
        store.putString("USER_ID", session.getResponseData().getConsumerId());
        store.putString("LOGGED_IN_USER_AUTH_TOKEN", session.getResponseData().getSessionToken());
    }

    @After
    public void clearFlags() {
        // Clears state held by singletons: a progress dialog, the timeout flag and the
        // notification timer would otherwise carry into the next test.
        UiUtils.hideProgress();
        AppFlagHolder.getInstance().setGiroPaySessionTimeout(false);
        GiroPayNotificationTimer.getInstance().onCountDownTimerStop();
    }

    @Test
    public void theSetUpFormSendsTheSetUpAndOpensTheBanksStep() throws InterruptedException {
        Activity form = Robolectric.setupActivity(MplSetupGiroPayPaymentActivity.class);
        // All seven fields are filled with valid values; only the first name and the date vary
        // between tests.
        fill(form, "Ann", "07/03/1990");
        ((CheckBox) form.findViewById(R.id.giro_privacy_check_box)).setChecked(true);
        // The privacy box is ticked first; without it the form shows an alert instead, as the next
        // test checks.
        form.findViewById(R.id.continue_button).performClick();

        Intent next = nextActivity();
        assertEquals(MplOneStepAwayGiroPayPaymentActivity.class.getName(), next.getComponent().getClassName());
        String provisionId = store.getString("giropay_provision_id");
        // The deep link is the backend origin, then "giropay/bank/", then the provision id the
        // form stored.
        assertEquals(backend.origin() + "giropay/bank/" + provisionId, next.getStringExtra("giroPayDeeplink"));
        assertTrue(form.isFinishing());
    }

    @Test
    public void theFormSendsNothingUntilEveryFieldAndThePrivacyBoxAreRight() throws InterruptedException {
        Activity form = Robolectric.setupActivity(MplSetupGiroPayPaymentActivity.class);
        // On an empty form, every field's validation text turns visible.
        form.findViewById(R.id.continue_button).performClick();
        for (int error : new int[]{R.id.first_name_validation_text, R.id.last_name_validation_text, R.id.dob_validation_text,
                R.id.email_validation_text, R.id.street_name_validation_text, R.id.post_code_validation_text, R.id.city_validation_text}) {
            assertEquals(View.VISIBLE, form.findViewById(error).getVisibility());
        }

        // a name of other than printable ASCII letters, and a date that is no date
        fill(form, "Zoë", "31/02/1990");
        // With every field filled, only the faulty fields keep an error: "ë" is not an allowed
        // character, 31/02 is not a real day, and the valid email's error is GONE.
        form.findViewById(R.id.continue_button).performClick();
        assertEquals(form.getString(R.string.invalid_characters_txt), text(form, R.id.first_name_validation_text));
        assertEquals(form.getString(R.string.giro_pay_incorrect_dob_error), text(form, R.id.dob_validation_text));
        assertEquals(View.GONE, form.findViewById(R.id.email_validation_text).getVisibility());

        // The values are valid but the privacy box is unticked, so an alert appears and nothing is
        // started.
        fill(form, "Zoe", "28/02/1990");
        form.findViewById(R.id.continue_button).performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(form.getString(R.string.giro_pay_privacy_error), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // A null here takes the full 100 polls of 50 ms, about 5 s.
        assertNull(nextActivity());
    }

    @Test
    public void aContinueThatSentNothingLeavesTheNextOneOpeningTheBanksStepOnce() throws InterruptedException {
        Activity form = Robolectric.setupActivity(MplSetupGiroPayPaymentActivity.class);
        fill(form, "Ann", "07/03/1990");
        // This first continue has the box unticked, so it sends nothing.
        form.findViewById(R.id.continue_button).performClick();
        ((CheckBox) form.findViewById(R.id.giro_privacy_check_box)).setChecked(true);
        form.findViewById(R.id.continue_button).performClick();

        assertNotNull(nextActivity());
        // getNextStartedActivity removes the intent it returns, so a second bank-step start would
        // appear here.
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    @Test
    public void theDateOfBirthIsARealDayNotAfterToday() {
        // 2000 is a leap year because it is divisible by 400, while 2001 is not; the ISO format
        // and a future date are both rejected.
        assertTrue(GiroPayDateValidation.isValid("29/02/2000"));
        assertFalse(GiroPayDateValidation.isValid("29/02/2001"));
        assertFalse(GiroPayDateValidation.isValid("1990-03-07"));
        assertFalse(GiroPayDateValidation.isValid("01/01/2999"));
    }

    @Test
    public void theBanksSuccessConfirmsTheSetUpAndMakesGiroPayTheDefault() throws Exception {
        provision();
        bankReturns("opengiropaysuccess");

        Intent outcome = nextActivity();
        assertEquals(MplGiroPayResponseActivity.class.getName(), outcome.getComponent().getClassName());
        assertTrue(outcome.getBooleanExtra("success", false));
        // The stored id then reads as the text "null", not the empty string a missing key returns.
        assertEquals("null", store.getString("giropay_provision_id"));
        // Reads the customer record straight from the backend to check the saved giropay account,
        // without going through any screen.
        String cards = new OkHttpClient().newCall(new Request.Builder()
                .url(RequestParams.baseUrl + RequestParams.buildCustomerRequest(store.getString("USER_ID")))
                .header("Authorization", store.getString("LOGGED_IN_USER_AUTH_TOKEN")).build()).execute().body().string();
        // The body is the assertion message, so a failure shows the account list.
        assertTrue(cards, cards.contains("\"accountType\":\"GIROPAY\",\"status\":\"ACTIVE\",\"isDefault\":true"));
    }

    @Test
    public void theBanksCancelAndErrorEndTheSetUpWithoutAskingTheBackend() throws InterruptedException {
        // Cancel and error each get a fresh provision, since each outcome clears the stored id.
        provision();
        bankReturns("opengiropaycancel");
        Intent cancelled = nextActivity();
        assertEquals(MplGiroPayResponseActivity.class.getName(), cancelled.getComponent().getClassName());
        assertTrue(cancelled.getBooleanExtra("cancel", false));
        assertEquals("null", store.getString("giropay_provision_id"));

        // Building the outcome screen from the cancel intent shows that it picks the cancel
        // message.
        Activity outcome = Robolectric.buildActivity(MplGiroPayResponseActivity.class, cancelled).setup().get();
        assertEquals(outcome.getString(R.string.giropay_cancel_message), text(outcome, R.id.giro_pay_response_message));

        provision();
        bankReturns("opengiropayerror");
        Intent failed = nextActivity();
        // Only the error flag is checked for this outcome.
        assertTrue(failed.getBooleanExtra("error", false));
    }

    @Test
    public void anUnknownSetUpOrARunOutTimeEndsInTheirOwnScreens() throws InterruptedException {
        // The backend does not know this id, so confirming the success fails and the failure
        // screen opens.
        store.putString("giropay_provision_id", "no-such-provision");
        bankReturns("opengiropaysuccess");
        assertEquals(MplGiroPayFailureActivity.class.getName(), nextActivity().getComponent().getClassName());

        Activity page = Robolectric.buildActivity(MplOneStepAwayGiroPayPaymentActivity.class,
                new Intent(application, MplOneStepAwayGiroPayPaymentActivity.class).putExtra("giroPayDeeplink", "http://127.0.0.1/bank")).setup().get();
        // The timeout flag is set before the continue, so the page opens the timeout screen and
        // clears the provision id.
        AppFlagHolder.getInstance().setGiroPaySessionTimeout(true);
        page.findViewById(R.id.continue_btn).performClick();
        assertEquals(MplGiroPayTimeOutActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals("null", store.getString("giropay_provision_id"));
    }

    /** A set-up through the form, as the first test makes it; its provision id. */
    private String provision() throws InterruptedException {
        Activity form = Robolectric.setupActivity(MplSetupGiroPayPaymentActivity.class);
        fill(form, "Ann", "07/03/1990");
        ((CheckBox) form.findViewById(R.id.giro_privacy_check_box)).setChecked(true);
        form.findViewById(R.id.continue_button).performClick();
        // Stops here if the bank step did not open, so the caller never sees a missing provision.
        assertNotNull(nextActivity());
        return store.getString("giropay_provision_id");
    }

    /** The bank sends the user back to the app with the given outcome. */
    private void bankReturns(String outcome) {
        // The outcome is carried as the host of the app's own deep-link scheme.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("essogermany://" + outcome));
        // setClass pins the intent to the bank page, so that page handles the return.
        link.setClass(application, MplOneStepAwayGiroPayPaymentActivity.class);
        // setup runs create, start and resume, during which the page reads the link.
        Robolectric.buildActivity(MplOneStepAwayGiroPayPaymentActivity.class, link).setup();
    }

    /**
     * Fills every field; the last name, email, street, post code and city are always the same
     * valid values.
     */
    private static void fill(Activity form, String firstName, String dateOfBirth) {
        type(form, R.id.first_name_edit_text, firstName);
        type(form, R.id.last_name_edit_text, "Lee");
        type(form, R.id.dob_edit_text, dateOfBirth);
        type(form, R.id.email_edit_text, "ann@example.com");
        type(form, R.id.street_name_edit_text, "Hauptstrasse 1");
        type(form, R.id.post_code_edit_text, "10115");
        type(form, R.id.city_edit_text, "Berlin");
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The next screen started, once the backend has answered (up to 5 s); null without one. */
    private Intent nextActivity() throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 s: each round runs the queued main-thread work,
        // such as backend callbacks, before it looks for a started screen.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(application).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }
}
