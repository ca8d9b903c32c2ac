/*
 * Exercises UiUtils helpers inside a bare AppCompatActivity: password rules, check digits, error
 * and network dialogs, cancelling the progress dialog, market checks driven by the locale, and the
 * emoji input filter. The setup sets an AppCompat theme, which AppCompatActivity needs in order to
 * build. It also registers the application context and loads the config that the helpers read. The
 * teardown puts the locale back to en-GB because the market test changes it. Helpers that show
 * dialogs are checked through the message view of the latest ShadowDialog.
 */
package com.obrelia.mpl.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obrelia.mpl.R;
import com.obrelia.mpl.common.ContextUtils;
import com.obrelia.mpl.common.config.AppConfigMap;
import com.obrelia.mpl.common.config.ConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UiUtilsTest {

    /**
     * Host for the dialogs that the helpers show.
     */
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        app.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        ContextUtils.setApplicationContext(app);
        // Loads the config whose locale the market test expects at its start, one for which
        // isNectarMarket is true.
        AppConfigMap.init();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        ConfigManager.set("network", "appLocale", "en-GB");
    }

    @Test
    public void registrationPasswordNeedsEveryRule() {
        // Passes length, mixed case and special character, and has no run of three equal
        // characters and no rising or falling sequence of three.
        assertTrue(UiUtils.isValidPassword("Fuel#2go!Pump"));
        assertFalse("short", UiUtils.isValidPassword("Fu#2go"));
        assertFalse("one case", UiUtils.isValidPassword("fuel#2go!pump"));
        assertFalse("no special character", UiUtils.isValidPassword("Fuel2goPump"));
        // "ooo" is three equal characters in a row.
        assertFalse("three in a row", UiUtils.isValidPassword("Fuel#2gooo!"));
        // "Abc" counts as letters in order even though the case is mixed.
        assertFalse("letters in order", UiUtils.isValidPassword("Fuel#2go!Abc"));
        assertFalse("digits down", UiUtils.isValidPassword("Fuel#2go!321"));
        // The "ss" pair shows that a run of two is allowed.
        assertTrue("two in a row are fine", UiUtils.isValidPassword("Fuel#2go!Pass"));
    }

    @Test
    public void loyaltyCardNumbersGetTheirCheckDigits() {
        // GS1 (EAN-13 4006381333931) and Luhn (79927398713).
        assertEquals('1', UiUtils.loyaltyCheckDigit("400638133393"));
        // Doubling every second digit from the right, starting with the last, gives 2+7+6+4+9=28;
        // the rest add to 39; 67 leaves 3 to reach 70.
        assertEquals('3', UiUtils.binCheckDigit("7992739871"));
    }

    @Test
    public void errorAnswersShowTheServerMessageAndStayReadable() throws IOException {
        // Error body in the JSON shape that the helpers read: a statusCode and a message.
        Response<Object> answer = Response.error(400, ResponseBody.create(MediaType.get("application/json"),
                "{\"statusCode\":\"2000\",\"message\":\"Card already added\"}"));

        UiUtils.handleErrorResponse(activity, answer);

        assertEquals("Card already added", shownMessage());
        // The code comes from the body's statusCode, not from the HTTP status.
        assertEquals("2000", UiUtils.getErrorCode(answer));
        // The caller still parses the body after the helpers read it.
        assertTrue(answer.errorBody().string().contains("Card already added"));
        // With an empty body and no media type, the HTTP status is returned as text instead.
        assertEquals("503", UiUtils.getErrorCode(Response.error(503, ResponseBody.create(null, ""))));
    }

    @Test
    public void failedCallsTellOfflineFromOtherFailures() {
        UiUtils.reportError(activity, "timeout", "LoginScreen");
        // While a network is active, a failure reports the first prompt.
        assertEquals(activity.getString(R.string.network_error_prompt1), shownMessage());

        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // A null active network makes the device look offline, which selects the second prompt.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        UiUtils.reportError(activity, "timeout", "LoginScreen");
        assertEquals(activity.getString(R.string.network_error_prompt2), shownMessage());
    }

    @Test
    public void cancellingTheProgressCancelsItsCall() {
        Call<Void> call = call();
        // The progress dialog is tied to the call, so a user's cancel can reach it.
        UiUtils.showProgress(activity, call, true);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // cancel() hands its listener to the main looper, so the looper is idled before the call
        // is checked.
        progress.cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(call.isCanceled());

        Call<Void> kept = call();
        UiUtils.showProgress(activity, kept, true);
        // hideProgress dismisses without cancelling, so the call stays live.
        UiUtils.hideProgress();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(kept.isCanceled());
    }

    @Test
    public void theMarketFollowsTheConfiguredLocale() {
        assertTrue(UiUtils.isNectarMarket());
        assertFalse(UiUtils.isDeutschlandCardMarket() || UiUtils.isTrumfMarket());
        assertFalse(UiUtils.isSuffixCurrencyMarket());

        // de-DE switches to the DeutschlandCard market with the currency after the amount, as the
        // message's example shows.
        ConfigManager.set("network", "appLocale", "de-DE");
        assertTrue(UiUtils.isDeutschlandCardMarket());
        assertFalse(UiUtils.isNectarMarket());
        assertTrue("2,50 €", UiUtils.isSuffixCurrencyMarket());
    }

    @Test
    public void textFieldsDropPictographs() {
        // The pictograph is one supplementary character written as a surrogate pair.
        SpannableStringBuilder typed = new SpannableStringBuilder("Home \uD83C\uDFE0 12");
        // Under the InputFilter contract, the return value replaces the typed range and null keeps
        // it unchanged.
        CharSequence kept = UiUtils.TEXT_INPUT_FILTER.filter(typed, 0, typed.length(), new SpannableStringBuilder(), 0, 0);
        // Both halves of the pair are removed, so the two spaces around it remain.
        assertEquals("Home  12", kept.toString());
        assertNull(UiUtils.TEXT_INPUT_FILTER.filter("Flat 2, Hill Rd.", 0, 16, new SpannableStringBuilder(), 0, 0));
        // isValidInput also rejects a single-char symbol that is not a surrogate pair.
        assertFalse(UiUtils.isValidInput("Note \u2764"));
    }

    /**
     * Minimal Retrofit interface, present only to obtain a Call object.
     */
    private interface Backend {
        @GET("cards")
        Call<Void> cards();
    }

    /** A call that is never sent; cancelling it marks it cancelled. */
    private static Call<Void> call() {
        // The call is never executed, so nothing needs to listen on the loopback address.
        return new Retrofit.Builder().baseUrl("http://127.0.0.1/").build().create(Backend.class).cards();
    }

    /**
     * Throws if no dialog has been shown or the dialog has no standard message view.
     */
    private static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
