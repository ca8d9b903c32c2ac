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
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obrelia.mpl.R;

import com.obrelia.mpl.model.paypal.AddPayPalRequest;
import com.obrelia.mpl.model.pump.PreAuthRequest;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;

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

import unnamed.ApiClient;
import unnamed.CarWashApi;

/**
 * The fuelling jobs from the counter to the receipt, against the backend stand-in: a signed-in
 * customer with a PayPal account has pump 1 of station 1001 pre-authorised for 20.00, as the
 * authorisation screen asks it, and the stand-in's pump moves one step per status request.
 */
@RunWith(RobolectricTestRunner.class)
public class FuellingJobsTest {

    private String customerId;
    private CarWashApi signedIn;
    private String globalTx;

    @Before
    public void preAuthorised() throws IOException {
        customerId = signIn(launchApp());
        PreferenceStore prefs = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        signedIn = ApiClient.getService(AppConstants.formatAuthToken(prefs.getString("LOGGED_IN_USER_AUTH_TOKEN")));
        AddPayPalRequest payPal = new AddPayPalRequest();
        payPal.setEmail("ann@example.com");
        signedIn.addPayPal(payPal, RequestParams.addPayPalParams(customerId)).execute();
        PreAuthRequest request = new PreAuthRequest();
        request.setLocationId("1001");
        request.setPumpNumber("1");
        request.setPreAuthAmount("20.00");
        globalTx = signedIn.authorisePump(request, RequestParams.buildPreAuthRequest(customerId)).execute().body()
                .getResponseData().getGlobalTransactionId();
    }

    /** Lets the status polls run (3 s apart) until the screen opens the next one; gives that. */
    private static Intent nextScreenAfterPolls(Activity screen) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return null;
    }

    @Test
    public void theCounterMovesOnToNowFuellingWhenThePumpFuels() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MplFuelingCounterActivity.class)
                .putExtra("PreAuthAmount", "20.00").putExtra("PumpTimeOut", "90").putExtra("globalTx", globalTx);
        MplFuelingCounterActivity counter = Robolectric.buildActivity(MplFuelingCounterActivity.class, intent).setup().get();

        Intent next = nextScreenAfterPolls(counter);
        assertEquals(MplNowFuelingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(globalTx, next.getStringExtra("globalTransactionId"));
        assertTrue(counter.isFinishing());
    }

    /** Now-fuelling as the counter opens it. */
    private MplNowFuelingActivity openNowFuelling() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MplNowFuelingActivity.class).putExtra("globalTransactionId", globalTx);
        return Robolectric.buildActivity(MplNowFuelingActivity.class, intent).setup().get();
    }

    /** The payment confirmation as now-fuelling opens it once the transaction is complete. */
    private Intent completedTransaction() {
        return nextScreenAfterPolls(openNowFuelling());
    }

    @Test
    public void nowFuellingShowsUntilTheTransactionCompletesThenItsReceipt() {
        MplNowFuelingActivity nowFuelling = openNowFuelling();
        // AUTHORISED, then STARTED_FUELING twice: 3 s apart, it stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(shadowOf(nowFuelling).getNextStartedActivity());

        Intent next = nextScreenAfterPolls(nowFuelling);
        assertEquals(MplPaymentConfirmationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(globalTx, next.getStringExtra("globalTransactionId"));
        assertTrue(next.getStringExtra("receipt").contains("\"totalTransactionAmount\":\"20.00\""));
    }

    @Test
    public void thePaymentConfirmationShowsTheAmountLitresAndTheFullReceipt() {
        MplPaymentConfirmationActivity confirmation = Robolectric.buildActivity(MplPaymentConfirmationActivity.class, completedTransaction()).setup().get();
        String texts = visibleTexts(confirmation.getWindow().getDecorView());
        assertTrue(texts, texts.contains("|20|") && texts.contains("|.00|") && texts.contains("|13.71 L - 1.459 GBP/L|") && texts.contains("Riverside Service Station"));

        confirmation.findViewById(R.id.payment_confirmation_full_receipt_btn).performClick();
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
        assertTrue(texts, texts.contains("|VAT number: GB 100 2000 01|") && texts.contains("|13.71 L - 1.459 GBP/L|GBP20.00|Pump 1|Receipt number: " + globalTx.substring(2) + "|Riverside Service Station|"));

        fullReceipt.findViewById(R.id.full_receipt_add_note).performClick();
        Intent addNoteIntent = shadowOf(fullReceipt).getNextStartedActivity();
        MplAddNoteActivity addNote = Robolectric.buildActivity(MplAddNoteActivity.class, addNoteIntent).setup().get();
        ((EditText) addNote.findViewById(R.id.add_note_et)).setText("Company car");
        addNote.findViewById(R.id.add_note_save_btn).performClick();
        assertEquals("Your note has been saved", AccountScreens.dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AccountScreens.idle();
        assertTrue(addNote.isFinishing());
        assertEquals("Company car", signedIn.getTransactionHistory(RequestParams.buildTransactionHistoryParams(customerId, 1, 10)).execute().body()
                .getResponseData().getReceipts().get(0).getReceipt().getMemo());
        shadowOf(fullReceipt).receiveResult(addNoteIntent, Activity.RESULT_OK, shadowOf(addNote).getResultIntent());
        assertEquals("Company car", ((TextView) fullReceipt.findViewById(R.id.note_details)).getText().toString());
    }

    @Test
    public void theVatReceiptDownloads() throws IOException {
        MplFullReceiptActivity fullReceipt = openFullReceipt();
        File pdf = new File(fullReceipt.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), ".AcmeApp/Acme_Receipt.pdf");
        fullReceipt.findViewById(R.id.vat_receipt_status).performClick();
        AccountScreens.waitFor(() -> pdfText(pdf).contains("Receipt no: " + globalTx.substring(2) + "\n"));
        assertTrue(pdfText(pdf).contains("Total: 20.00 GBP"));
    }

    private static String pdfText(File pdf) {
        try (PDDocument document = Loader.loadPDF(pdf)) {
            return new PDFTextStripper().getText(document);
        } catch (IOException e) {
            return "";
        }
    }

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
