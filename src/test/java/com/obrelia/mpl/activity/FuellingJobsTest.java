/*
 * Drives the fuelling screens end to end under Robolectric against an in-process backend. Setup
 * launches the app, signs a customer in, links a payment account and pre-authorises a pump, and
 * keeps the customer id, an authorised API service and the transaction id in fields that the tests
 * read. Each test builds a screen from an intent shaped like the one the previous screen sends. It
 * then advances the main looper's clock so the screen's status polls reach the backend, and checks
 * the next started intent, a dialog or the shown texts. until and nextScreenAfterPolls keep the
 * clock and the backend in step, and visibleTexts flattens a view tree into one pipe-joined string
 * for containment checks.
 */
package com.obrelia.mpl.activity;

import static com.obrelia.mpl.activity.AccountScreens.launchApp;
import static com.obrelia.mpl.activity.AccountScreens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.obrelia.mpl.FirstFuelApplication;

import com.obrelia.mpl.R;

import com.obrelia.mpl.backend.BackendStandIn;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.customerdetails.requests.LoginRequest;
import com.obrelia.mpl.model.pump.PreAuthRequest;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import unnamed.ApiClient;
import unnamed.CarWashApi;

/**
 * The fuelling jobs from the counter to the receipt, against the backend stand-in: a signed-in
 * customer with a PayPal account (linked outside the app) has pump 1 of station 1001
 * pre-authorised for 20.00, as the authorisation screen asks it, and the stand-in's pump moves one
 * step per status request.
 */
@RunWith(RobolectricTestRunner.class)
public class FuellingJobsTest {

    /**
     * Id of the customer that setup signs in; the history, status and pre-authorisation request
     * params are built from it.
     */
    private String customerId;
    /**
     * API service carrying the signed-in session's token, so tests can drive and read the backend
     * directly, alongside the screens.
     */
    private CarWashApi signedIn;
    /**
     * Global transaction id of setup's pre-authorisation; screens receive it through intent
     * extras, and the receipt number they show is this id without its first two characters.
     */
    private String globalTx;

    /**
     * Runs before each test, so every test starts from a fresh launch with one authorised pump and
     * its own transaction.
     */
    @Before
    public void preAuthorised() throws IOException {
        BackendStandIn backend = launchApp();
        customerId = signIn(backend);
        // linked outside the app, as this build adds no PayPal
        backend.addPayPal(customerId, AccountScreens.EMAIL);
        PreferenceStore prefs = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        // Reads the token that signIn stored in preferences and formats it as the auth header, so
        // this service acts as the same session as the screens.
        signedIn = ApiClient.getService(AppConstants.formatAuthToken(prefs.getString("LOGGED_IN_USER_AUTH_TOKEN")));
        globalTx = preAuthorise();
    }

    /** Pump 1 of station 1001 authorised for 20.00; gives the transaction's id. */
    private String preAuthorise() throws IOException {
        PreAuthRequest request = new PreAuthRequest();
        request.setLocationId("1001");
        request.setPumpNumber("1");
        request.setPreAuthAmount("20.00");
        // The call runs synchronously and reads the body directly, so a refused authorisation
        // makes setup fail before any test runs.
        return signedIn.authorisePump(request, RequestParams.buildPreAuthRequest(customerId)).execute().body()
                .getResponseData().getGlobalTransactionId();
    }

    /**
     * Lets the clock run (the status polls are 3 s apart) and the stand-in answer until done
     * holds, for at most 20 s of the clock.
     */
    private static void until(BooleanSupplier done) {
        // Checking once before idling means a condition that is already true costs no clock time.
        boolean there = done.getAsBoolean();
        // 200 rounds of 100 ms make the 20 s limit; a screen that polls every 3 s gets about six
        // polls in that span.
        for (int i = 0; i < 200 && !there; i++) {
            // Idling the looper fires any poll timers that are due; the short real sleep then
            // gives the backend time to answer calls made on other threads before the condition is
            // read again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling instead of ending the wait.
                Thread.currentThread().interrupt();
            }
            there = done.getAsBoolean();
        }
        assertTrue("the screen did not get there in time", there);
    }

    /** The next screen that the screen opens, once the polls have moved it on. */
    static Intent nextScreenAfterPolls(Activity screen) {
        // The one-slot array lets the lambda keep the intent it finds, because a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the condition must find and
        // store it in the same call.
        until(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void theCounterMovesOnToNowFuellingWhenThePumpFuels() {
        // These are the extras the counter reads: the amount for the instruction text, the timeout
        // in seconds for the countdown, and the transaction to poll.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MplFuelingCounterActivity.class)
                .putExtra("PreAuthAmount", "20.00").putExtra("PumpTimeOut", "90").putExtra("globalTx", globalTx);
        MplFuelingCounterActivity counter = Robolectric.buildActivity(MplFuelingCounterActivity.class, intent).setup().get();
        assertTrue(((TextView) counter.findViewById(R.id.fueling_counter_fuellinginstruction_text)).getText().toString().contains("20.00"));
        // The first status (3 s on) is AUTHORISED: the countdown goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // With a 90 s timeout and 2 s of clock gone, about 88 s remain; the bounds accept 86 to 88
        // to allow for the clock's starting offset.
        int secondsLeft = ((ProgressBar) counter.findViewById(R.id.fueling_counter_progressview_layout)).getProgress();
        assertTrue(secondsLeft > 85 && secondsLeft < 89);
        // Nothing has been started yet, because the pump has not reached fuelling.
        assertNull(shadowOf(counter).getNextStartedActivity());

        // Further polls move the pump on; the first screen started must be now-fuelling, carrying
        // the same transaction.
        Intent next = nextScreenAfterPolls(counter);
        assertEquals(MplNowFuelingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(globalTx, next.getStringExtra("globalTransactionId"));
        assertTrue(counter.isFinishing());
    }

    @Test
    public void cancelOnTheCounterReachesThePumpSocketAndTheCounterLeavesWithoutAReceipt() throws IOException, InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MplFuelingCounterActivity.class)
                .putExtra("PreAuthAmount", "20.00").putExtra("PumpTimeOut", "90").putExtra("globalTx", globalTx);
        MplFuelingCounterActivity counter = Robolectric.buildActivity(MplFuelingCounterActivity.class, intent).setup().get();
        // The header's left text is the counter's cancel control.
        counter.findViewById(R.id.header_left_txt).performClick();
        // The cancel goes over the socket in real time; the clock (and the next poll) waits for it.
        Thread.sleep(2000);
        until(counter::isFinishing);
        // The counter finishes without starting any screen, so no receipt screen follows a cancel.
        assertNull(shadowOf(counter).getNextStartedActivity());
        // The history holds the seed's two receipts only.
        assertEquals(2, signedIn.getTransactionHistory(RequestParams.buildTransactionHistoryParams(customerId, 1, 10))
                .execute().body().getResponseData().getReceipts().size());
    }

    @Test
    public void cancelOnThePayInsideCounterLeavesWithoutOpeningNowFuelling() {
        // In pay-inside mode no amount, timeout or transaction is passed, so cancel runs without a
        // pump transaction to poll.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MplFuelingCounterActivity.class).putExtra("IS_FROM_PAYINSIDE", true);
        MplFuelingCounterActivity counter = Robolectric.buildActivity(MplFuelingCounterActivity.class, intent).setup().get();
        counter.findViewById(R.id.header_left_txt).performClick();
        // Three seconds of clock let the work queued by cancel run before finishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(counter.isFinishing());
        assertNull(shadowOf(counter).getNextStartedActivity());
    }

    @Test
    public void withoutFuellingTheCounterTimesOutAndOkLeavesIt() throws IOException {
        // Another customer, signed in, with no pump authorised: the backend has no transaction.
        String other = BackendStandIn.start().addCustomer("bo@example.com", "s3cret", "Bo", "Ek");
        LoginRequest login = new LoginRequest();
        login.setEmail(UiUtils.encodeValue("bo@example.com"));
        login.setPassword("s3cret");
        // Logs in through a service with an empty token, as a signed-out client does, sending the
        // e-mail encoded the way the app encodes it.
        CommonResponse session = ApiClient.getService("").login(login, RequestParams.getHeaders()).execute().body();
        PreferenceStore prefs = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        // Replacing the stored user id and token makes the counter poll as this customer, for whom
        // the backend holds no transaction.
        prefs.putString("USER_ID", other);
        prefs.putString("LOGGED_IN_USER_AUTH_TOKEN", session.getResponseData().getSessionToken());

        // No PumpTimeOut extra is given here, so the timeout is the counter's own.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MplFuelingCounterActivity.class)
                .putExtra("PreAuthAmount", "20.00").putExtra("globalTx", globalTx);
        MplFuelingCounterActivity counter = Robolectric.buildActivity(MplFuelingCounterActivity.class, intent).setup().get();
        // 80 s of clock, then up to 20 s more inside until, let the timeout pass before the test
        // looks for the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(80));
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("The pump was not used in time.", AccountScreens.dialogMessage());
        assertNull(shadowOf(counter).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work queued by the click run before finishing is checked.
        AccountScreens.idle();
        assertTrue(counter.isFinishing());
    }

    /** Now-fuelling as the counter opens it. */
    private MplNowFuelingActivity openNowFuelling() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MplNowFuelingActivity.class).putExtra("globalTransactionId", globalTx);
        return Robolectric.buildActivity(MplNowFuelingActivity.class, intent).setup().get();
    }

    /** The payment confirmation as now-fuelling opens it once the transaction is complete. */
    private Intent completedTransaction() {
        // Opens now-fuelling and waits through its polls; because the status advances one step per
        // request, the screen moves on once the transaction completes.
        return nextScreenAfterPolls(openNowFuelling());
    }

    @Test
    public void nowFuellingShowsUntilTheTransactionCompletesThenItsReceipt() {
        MplNowFuelingActivity nowFuelling = openNowFuelling();
        // AUTHORISED, then STARTED_FUELING twice: 3 s apart, it stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(shadowOf(nowFuelling).getNextStartedActivity());

        // The remaining polls complete the transaction, and the confirmation is started with the
        // same transaction id.
        Intent next = nextScreenAfterPolls(nowFuelling);
        assertEquals(MplPaymentConfirmationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(globalTx, next.getStringExtra("globalTransactionId"));
        // The receipt travels as a JSON string extra; the check matches the raw field text, so it
        // relies on the serialised form having no spaces.
        assertTrue(next.getStringExtra("receipt").contains("\"totalTransactionAmount\":\"20.00\""));
    }

    @Test
    public void thePaymentConfirmationShowsTheAmountLitresAndTheFullReceipt() {
        MplPaymentConfirmationActivity confirmation = Robolectric.buildActivity(MplPaymentConfirmationActivity.class, completedTransaction()).setup().get();
        String texts = visibleTexts(confirmation.getWindow().getDecorView());
        // The amount shows as separate whole and fraction texts, 20 and .00; 13.71 L at 1.459 per
        // litre is the volume and price of the 20.00 sale (13.71 × 1.459 ≈ 20.00).
        assertTrue(texts, texts.contains("|20|") && texts.contains("|.00|") && texts.contains("|13.71 L - 1.459 GBP/L|") && texts.contains("Riverside Service Station"));

        confirmation.findViewById(R.id.payment_confirmation_full_receipt_btn).performClick();
        // The full-receipt button starts its screen with the transaction id only.
        Intent fullReceipt = shadowOf(confirmation).getNextStartedActivity();
        assertEquals(MplFullReceiptActivity.class.getName(), fullReceipt.getComponent().getClassName());
        assertEquals(globalTx, fullReceipt.getStringExtra("globalTransactionId"));
    }

    /** The full receipt as the payment confirmation opens it. */
    private MplFullReceiptActivity openFullReceipt() {
        MplPaymentConfirmationActivity confirmation = Robolectric.buildActivity(MplPaymentConfirmationActivity.class, completedTransaction()).setup().get();
        confirmation.findViewById(R.id.payment_confirmation_full_receipt_btn).performClick();
        return Robolectric.buildActivity(MplFullReceiptActivity.class, shadowOf(confirmation).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theFullReceiptShowsItsLinesAndANoteAddedIsSaved() throws IOException {
        MplFullReceiptActivity fullReceipt = openFullReceipt();
        String texts = visibleTexts(fullReceipt.getWindow().getDecorView());
        // The pipes pin adjacent texts in order: litres line, total, pump, receipt number, then
        // station.
        assertTrue(texts, texts.contains("|VAT number: GB 100 2000 01|") && texts.contains("|13.71 L - 1.459 GBP/L|GBP20.00|Pump 1|Receipt number: " + globalTx.substring(2) + "|Riverside Service Station|"));

        fullReceipt.findViewById(R.id.full_receipt_add_note).performClick();
        // The add-note screen is started for a result, which the test later hands back itself.
        Intent addNoteIntent = shadowOf(fullReceipt).getNextStartedActivity();
        MplAddNoteActivity addNote = Robolectric.buildActivity(MplAddNoteActivity.class, addNoteIntent).setup().get();
        ((EditText) addNote.findViewById(R.id.add_note_et)).setText("Company car");
        addNote.findViewById(R.id.add_note_save_btn).performClick();
        assertEquals("Your note has been saved", AccountScreens.dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AccountScreens.idle();
        assertTrue(addNote.isFinishing());
        // get(0) takes the newest receipt first; the saved memo is read straight from the backend,
        // not from the screen.
        assertEquals("Company car", signedIn.getTransactionHistory(RequestParams.buildTransactionHistoryParams(customerId, 1, 10)).execute().body()
                .getResponseData().getReceipts().get(0).getReceipt().getMemo());
        // Separately built activities don't pass results to each other here, so the add-note
        // result is delivered to the full receipt by hand before checking that the note is shown.
        shadowOf(fullReceipt).receiveResult(addNoteIntent, Activity.RESULT_OK, shadowOf(addNote).getResultIntent());
        assertEquals("Company car", ((TextView) fullReceipt.findViewById(R.id.note_details)).getText().toString());
    }

    @Test
    public void theVatReceiptDownloads() throws IOException {
        MplFullReceiptActivity fullReceipt = openFullReceipt();
        // The PDF is expected under the app's external downloads directory, at a fixed subfolder
        // and name.
        File pdf = new File(fullReceipt.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), ".AcmeApp/Acme_Receipt.pdf");
        fullReceipt.findViewById(R.id.vat_receipt_status).performClick();
        // The test waits on content rather than on the file existing, because pdfText gives empty
        // text for a missing or partly written file; the trailing newline ensures the whole number
        // has been written.
        AccountScreens.waitFor(() -> pdfText(pdf).contains("Receipt no: " + globalTx.substring(2) + "\n"));
        assertTrue(pdfText(pdf).contains("Total: 20.00 GBP"));
    }

    private static String pdfText(File pdf) {
        try (PDDocument document = Loader.loadPDF(pdf)) {
            return new PDFTextStripper().getText(document);
        } catch (IOException e) {
            // Any read failure counts as empty text, so a waiting condition stays false instead of
            // throwing.
            return "";
        }
    }

    @Test
    public void doneOpensTheThankYouPageWhoseShareChoicesOpenTheirScreens() {
        MplPaymentConfirmationActivity confirmation = Robolectric.buildActivity(MplPaymentConfirmationActivity.class, completedTransaction()).setup().get();
        confirmation.findViewById(R.id.payment_confirmation_done_btn).performClick();
        Intent thankYouIntent = shadowOf(confirmation).getNextStartedActivity();
        assertEquals(MplThankYouActivity.class.getName(), thankYouIntent.getComponent().getClassName());

        // Facebook: its share page in a web view, which reports success on its redirect. (The
        // host's WebView fetches nothing.)
        MplThankYouActivity thankYou = Robolectric.buildActivity(MplThankYouActivity.class, thankYouIntent).setup().get();
        // The share choices are in the dialog that the thank-you screen shows, so the test
        // searches the latest dialog rather than the activity's views.
        ShadowDialog.getLatestDialog().findViewById(R.id.facebook_share_btn).performClick();
        Intent facebook = shadowOf(thankYou).getNextStartedActivity();
        assertEquals(MplFacebookShareWebViewActivity.class.getName(), facebook.getComponent().getClassName());
        assertTrue(facebook.getStringExtra("URL").startsWith("https://www.facebook.com/dialog/share?"));
        MplFacebookShareWebViewActivity facebookShare = Robolectric.buildActivity(MplFacebookShareWebViewActivity.class, facebook).setup().get();
        WebView page = facebookShare.findViewById(R.id.in_app_webview);
        assertEquals(facebook.getStringExtra("URL"), shadowOf(page).getLastLoadedUrl());
        // Simulating the redirect to the success scheme is what makes the share screen set
        // RESULT_OK.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "fbconnect://success");
        assertEquals(Activity.RESULT_OK, shadowOf(facebookShare).getResultCode());

        // LinkedIn: its sign-in page first; "later" goes home.
        thankYou = Robolectric.buildActivity(MplThankYouActivity.class, thankYouIntent).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.linkedin_share_btn).performClick();
        Intent linkedIn = shadowOf(thankYou).getNextStartedActivity();
        assertEquals(MplWebViewActivity.class.getName(), linkedIn.getComponent().getClassName());
        assertTrue(linkedIn.getBooleanExtra("LINKED_IN_LOGIN_FLOW", false));
        thankYou = Robolectric.buildActivity(MplThankYouActivity.class, thankYouIntent).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_later_btn).performClick();
        // Later leads to the main shell activity.
        assertEquals(MplBaseActivity.class.getName(), shadowOf(thankYou).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theHistoryListsTheTransactionsPageByPageAndEmailsTheSelectedReceipts() throws IOException {
        // 24 fuellings and the 2 of the seed: a page of 25, then one more.
        for (int fuelling = 1; fuelling <= 24; fuelling++) {
            // The first fuelling uses the pre-authorisation made in setup.
            if (fuelling > 1) {
                preAuthorise();
            }
            // The backend's pump moves one step per status request, so four requests take each
            // pre-authorisation through to a completed transaction.
            for (int step = 0; step < 4; step++) {
                signedIn.getTransactionStatus(RequestParams.buildTransactionStatusRequest(customerId)).execute();
            }
        }
        MplBaseActivity shell = Robolectric.buildActivity(MplBaseActivity.class).setup().get();
        ((BottomNavigationView) shell.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_third_tab);
        // The list and its adapter exist only once the history has loaded.
        until(() -> shell.findViewById(R.id.transaction_history_list) != null
                && ((RecyclerView) shell.findViewById(R.id.transaction_history_list)).getAdapter() != null);
        RecyclerView list = shell.findViewById(R.id.transaction_history_list);
        // The first page holds 25 of the 26 transactions.
        assertEquals(25, list.getAdapter().getItemCount());
        // Scrolling to the last row triggers the next page load, which adds the one remaining
        // transaction.
        list.smoothScrollToPosition(24);
        until(() -> list.getAdapter().getItemCount() == 26);

        list.scrollToPosition(0);
        // The first tap on the header's right text enters selection; the second, after a row is
        // picked, sends the selected receipts.
        shell.findViewById(R.id.header_right_txt).performClick();
        // Measuring and laying out at 1080 by 1920 by hand gives the RecyclerView child rows to
        // read and click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The top row is the newest fuelling, at the seeded station.
        assertTrue(visibleTexts(list.getChildAt(0)).contains("|Riverside Service Station|Unleaded|20.00|"));
        list.getChildAt(0).performClick();
        shell.findViewById(R.id.header_right_txt).performClick();
        assertEquals("The receipts have been sent to your e-mail", AccountScreens.dialogMessage());
    }

    @Test
    public void leavingThePayInsideWaitingPageAsksFirst() {
        // The waiting screen, as the pump page opens it in pay-inside mode: back asks to leave.
        MplPayInsideQRCodeActivity waiting = Robolectric.buildActivity(MplPayInsideQRCodeActivity.class).setup().get();
        waiting.findViewById(R.id.header_back_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AccountScreens.idle();
        assertTrue(waiting.isFinishing());
    }

    /** Where Done on the payment confirmation of a receipt goes. */
    private static Intent doneAfter(String receipt) {
        // Only the receipt extra is given, so Done decides the next screen from the receipt's
        // transactionSuccessCount field alone.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MplPaymentConfirmationActivity.class).putExtra("receipt", receipt);
        MplPaymentConfirmationActivity confirmation = Robolectric.buildActivity(MplPaymentConfirmationActivity.class, intent).setup().get();
        confirmation.findViewById(R.id.payment_confirmation_done_btn).performClick();
        return shadowOf(confirmation).getNextStartedActivity();
    }

    @Test
    public void doneGoesOnByTheCountOfCompletedTransactions() {
        // The JSON is left unclosed so that each call can append its own count field and closing
        // brace.
        String receipt = "{\"totalTransactionAmount\":\"20.00\",\"fuelUnits\":\"13.71\",\"socialShareAvailable\":true";
        // The first: the notification page, which offers sharing.
        Intent first = doneAfter(receipt + ",\"transactionSuccessCount\":\"1\"}");
        assertEquals(MplNotificationPermissionActivity.class.getName(), first.getComponent().getClassName());
        assertTrue(first.getBooleanExtra("SOCIAL_SHARE_AVAILABLE", false));
        // A count of 5 leads to the thank-you screen, with the count passed on as a string.
        Intent fifth = doneAfter(receipt + ",\"transactionSuccessCount\":\"5\"}");
        assertEquals(MplThankYouActivity.class.getName(), fifth.getComponent().getClassName());
        assertEquals("5", fifth.getStringExtra("TRANSACTION_COUNT"));
        // Without a count: home.
        assertEquals(MplBaseActivity.class.getName(), doneAfter(receipt + "}").getComponent().getClassName());
    }

    @Test
    public void aBlankNoteIsRefusedAndAnUnchangedOneClosesTheNotePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MplAddNoteActivity.class).putExtra("globalTransactionId", globalTx);
        MplAddNoteActivity addNote = Robolectric.buildActivity(MplAddNoteActivity.class, intent).setup().get();
        ((EditText) addNote.findViewById(R.id.add_note_et)).setText("   ");
        addNote.findViewById(R.id.add_note_save_btn).performClick();
        assertEquals("Please enter a note.", AccountScreens.dialogMessage());
        assertTrue(!addNote.isFinishing());

        // Same intent plus memoInfo equal to the typed text: saving the unchanged note closes the
        // page with RESULT_CANCELED.
        addNote = Robolectric.buildActivity(MplAddNoteActivity.class, intent.putExtra("memoInfo", "Company car")).setup().get();
        ((EditText) addNote.findViewById(R.id.add_note_et)).setText("Company car");
        addNote.findViewById(R.id.add_note_save_btn).performClick();
        assertTrue(addNote.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(addNote).getResultCode());
    }

    /**
     * Walks the tree depth first and appends each shown TextView's text followed by a pipe, so
     * texts a and b give a|b|; a hidden group contributes nothing from its children.
     */
    private static String visibleTexts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view.isShown() && view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('|');
        }
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
