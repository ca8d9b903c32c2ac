/*
 * Drives the account page's payment-method flows end to end under Robolectric. These cover adding,
 * defaulting, editing and deleting cards, the add-card screen's local checks and postcode look-up,
 * the bank-challenge path, and the PayPal, Google Pay and Samsung Pay choosers. Each test starts
 * from a signed-in shell on the account tab, built by the @Before method. Screens are reached by
 * taking the intent the previous screen started, building that activity with it, and handing its
 * result back through receiveResult. Outcomes are checked on screen, through dialog messages and
 * the recursive showing search, and against the backend's card list, which cards() reads over HTTP
 * with the stored user id and token.
 */
package com.obrelia.mpl.activity;

import static com.obrelia.mpl.activity.AccountScreens.dialogMessage;
import static com.obrelia.mpl.activity.AccountScreens.idle;
import static com.obrelia.mpl.activity.AccountScreens.launchApp;
import static com.obrelia.mpl.activity.AccountScreens.nextScreen;
import static com.obrelia.mpl.activity.AccountScreens.signIn;
import static com.obrelia.mpl.activity.AccountScreens.text;
import static com.obrelia.mpl.activity.AccountScreens.type;
import static com.obrelia.mpl.activity.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.fragments.AccountPickerDialogFragment;
import com.obrelia.mpl.model.paypal.AddPayPalRequest;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mplframework.activity.MplAddPaymentCardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;
import unnamed.ApiClient;
import unnamed.MonthYearPicker;

/** The payment-method jobs, from the account page, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    /**
     * The signed-in activity that hosts the account page; openAddCard and openEditor start screens
     * from it, and card results are delivered back to it.
     */
    private MplBaseActivity shell;
    /**
     * Intent of the latest add-card screen, set only by openAddCard, kept so that screen's result
     * can be delivered against the same intent.
     */
    private Intent addCard;

    /**
     * The card flag is a static field, so it outlives a test; resetting it keeps the next test's
     * setup from starting with cards already on.
     */
    @After
    public void cardsOff() {
        AppConstants.creditCardAllowed = false;
    }

    @Before
    public void signedIn() {
        signIn(launchApp());
        // This build's configuration (AppUtil) turns cards off on the account page; the card
        // variant turns them on.
        FirstFuelApplication.getInstance().getSdkConfig().setCreditCardEnabled(true);
        // Both card settings are made before buildActivity below, so they are in place when the
        // shell and its account page are created.
        AppConstants.creditCardAllowed = true;
        // setup() takes the shell through create, start and resume, so it is on screen before the
        // account tab is opened.
        shell = Robolectric.buildActivity(MplBaseActivity.class).setup().get();
        // The dashboard's calls answer before the account tab replaces it.
        MplBaseActivityTest.settle();
        AccountScreens.openFromMore(shell, "Account");
        // Blocks until the account tab has replaced the dashboard's views, so id lookups on shell
        // reach the account page.
        waitFor(() -> shell.findViewById(R.id.account_add_card) != null);
    }

    /** The add-card screen, opened by the account page's "add card". */
    private MplAddPaymentCardActivity openAddCard() {
        // The click only records the intent the shell started; nextScreen takes it, and the class
        // check confirms the target before the activity is built by hand with that same intent.
        shell.findViewById(R.id.account_add_card).performClick();
        addCard = nextScreen(shell);
        assertEquals(MplAddPaymentCardActivity.class.getName(), addCard.getComponent().getClassName());
        return Robolectric.buildActivity(MplAddPaymentCardActivity.class, addCard).setup().get();
    }

    /** Taps the expiry field, turns the picker to month/year and taps OK. */
    private static void pickExpiry(Activity screen, int field, int year, int month) {
        screen.findViewById(field).performClick();
        // The main looper is run after the tap so the picker dialog exists before getLatestDialog
        // reads it, and again after OK so the field is filled before returning.
        idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The wheels are the first child of AlertDialog's custom-view frame. The month is
        // zero-based as callers pass it: 4 yields May, shown as 05, and 0 yields January, stored
        // as "01".
        MonthYearPicker wheels = (MonthYearPicker) ((ViewGroup) picker.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        wheels.setDate(year, month);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Types the card number, name and CVV and picks May, three years on, as expiry; gives the year. */
    private static int enterCard(MplAddPaymentCardActivity screen, String number) {
        type(screen, R.id.payment_cardno_et, number);
        type(screen, R.id.payment_name_et, "Ann Lee");
        // Three years ahead of the current year keeps the expiry in the future whenever the test
        // runs; the year is returned so callers can check how it is shown.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 3;
        pickExpiry(screen, R.id.payment_expdate_et, year, 4);
        type(screen, R.id.payment_security_code_et, "123");
        return year;
    }

    @Test
    public void aCardIsAddedWithItsExpiryAndLookedUpAddressStoredAndShown() {
        MplAddPaymentCardActivity screen = openAddCard();
        int year = enterCard(screen, "4111 1111 1111 1111");
        // year % 100 with %02d keeps a leading zero, so a year ending in 07 is shown as "05/07".
        assertEquals(String.format("05/%02d", year % 100), text(screen, R.id.payment_expdate_et));

        type(screen, R.id.payment_bill_address_postcode, "SE1 7PB");
        screen.findViewById(R.id.search_icon).performClick();
        // The look-up is started by the add-card screen, not the shell, so its intent is read
        // there; the same intent is passed to receiveResult below so the screen matches the reply
        // to its request.
        Intent lookUp = nextScreen(screen);
        MplAddressLookUpActivity addresses = Robolectric.buildActivity(MplAddressLookUpActivity.class, lookUp).setup().get();
        RecyclerView list = addresses.findViewById(R.id.address_lookup_list);
        // The list fills after the look-up call answers; this postcode is expected to give exactly
        // two addresses, and the second is picked.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Measuring and laying the list out at a fixed size makes it bind its rows, so
        // findViewHolderForAdapterPosition(1) has a view to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        addresses.findViewById(R.id.address_lookup_select_btn).performClick();
        // The chosen address comes back as the look-up activity's result intent, and the add-card
        // screen fills street and city from it.
        shadowOf(screen).receiveResult(lookUp, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
        assertEquals("3 River Road", text(screen, R.id.payment_bill_address_street));
        assertEquals("London", text(screen, R.id.payment_bill_address_city));

        ((CheckBox) screen.findViewById(R.id.card_consent_checkBox)).setChecked(true);
        screen.findViewById(R.id.payment_done_btn).performClick();
        assertEquals("Your card has been added", dialogMessage());
        assertEquals(1, cards().size());
        // Returning the add-card result to the shell makes the account page show the new card's
        // masked label; waitFor allows for that happening later.
        shadowOf(shell).receiveResult(addCard, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        waitFor(() -> showing(shell.getWindow().getDecorView(), "VISA ****1111") != null);
    }

    /** Enters the card, types a billing address, agrees to storing the card and taps Done. */
    private static void submit(MplAddPaymentCardActivity screen, String number) {
        // The address is typed rather than looked up, so tests that do not exercise the look-up
        // skip its screens.
        enterCard(screen, number);
        type(screen, R.id.payment_bill_address_postcode, "SE1 7PB");
        type(screen, R.id.payment_bill_address_street, "1 River Road");
        type(screen, R.id.payment_bill_address_city, "London");
        ((CheckBox) screen.findViewById(R.id.card_consent_checkBox)).setChecked(true);
        screen.findViewById(R.id.payment_done_btn).performClick();
    }

    /** Taps Done again, once the 3 s in which it takes one tap are over. */
    private static void doneAgain(MplAddPaymentCardActivity screen) {
        // Moves the main looper's clock on by 3 s so Done's one-tap window has passed; without it,
        // the second tap would be ignored and the next checks would read stale state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        screen.findViewById(R.id.payment_done_btn).performClick();
    }

    /** Adds a card on the add-card screen, billed to a typed address, and goes back to the account. */
    private void addCard(String number, String shown) {
        MplAddPaymentCardActivity screen = openAddCard();
        submit(screen, number);
        assertEquals("Your card has been added", dialogMessage());
        // The confirmation is dismissed before returning, so the next addCard's checks meet its
        // own dialog; tapOk acts only on the newest dialog.
        tapOk();
        shadowOf(shell).receiveResult(addCard, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        waitFor(() -> showing(shell.getWindow().getDecorView(), shown) != null);
    }

    /** The customer's payment cards as the backend holds them. */
    private JsonArray cards() {
        // Reads the card list from the backend rather than the UI, with a fresh OkHttpClient and a
        // blocking call, using the user id and auth token stored at sign-in.
        PreferenceStore store = PreferenceStore.getInstance(shell);
        try {
            String body = new OkHttpClient().newCall(new Request.Builder()
                    .url(RequestParams.baseUrl + RequestParams.buildCustomerRequest(store.getString("USER_ID")))
                    .header("Authorization", store.getString("LOGGED_IN_USER_AUTH_TOKEN")).build()).execute().body().string();
            // Expects responseData.cards in a JSON object; a body of another shape throws here and
            // fails the test, as an IOException does below as an AssertionError.
            return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("responseData").getAsJsonArray("cards");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The card editor, opened by a tap on the card's row of the account page. */
    private MplEditPaymentCardActivity openEditor(String shown) {
        ((View) showing(shell.getWindow().getDecorView(), shown).getParent()).performClick();
        // The tapped view is the parent of the label that showing found, i.e. the card's row; if
        // the label is not visible, showing gives null and the cast call above fails with a
        // NullPointerException.
        Intent intent = nextScreen(shell);
        return Robolectric.buildActivity(MplEditPaymentCardActivity.class, intent).setup().get();
    }

    @Test
    public void aCardIsMadeTheDefaultEditedAndDeleted() {
        addCard("4111 1111 1111 1111", "VISA ****1111");
        addCard("5555 5555 5555 4444", "MASTERCARD ****4444");

        shell.findViewById(R.id.account_paycard_default).performClick();
        idle();
        // The default-card picker is found by its "account_picker" tag through the platform
        // fragment manager.
        AccountPickerDialogFragment picker = (AccountPickerDialogFragment) shell.getFragmentManager().findFragmentByTag("account_picker");
        NumberPickerView wheel = picker.getDialog().findViewById(R.id.picker);
        wheel.setValue(1);
        // onValueChange is called directly with old 0 and new 1, so the fragment records the
        // second row that the wheel now shows.
        picker.onValueChange(wheel, 0, 1);
        picker.getDialog().findViewById(R.id.defaultpicket_ok_btn).performClick();
        // Waits until the backend marks the entry at index 1 as the default, since the change is
        // saved after the OK tap.
        waitFor(() -> cards().get(1).getAsJsonObject().get("isDefault").getAsBoolean());

        MplEditPaymentCardActivity editor = openEditor("VISA ****1111");
        assertEquals("****1111", text(editor, R.id.edit_payment_cardNumber_tv));
        int year = Calendar.getInstance().get(Calendar.YEAR) + 5;
        // January of a year five years ahead; the backend then stores expMonth "01" and expYear as
        // the last two digits of the year.
        pickExpiry(editor, R.id.edit_payment_expdate_et, year, 0);
        type(editor, R.id.edit_payment_security_code_et, "321");
        ((CheckBox) editor.findViewById(R.id.card_consent_checkBox)).setChecked(true);
        editor.findViewById(R.id.edit_payment_done_btn).performClick();
        assertEquals("Your card has been updated", dialogMessage());
        // Index 0 is read as the edited VISA card; its year is compared as String.valueOf(year %
        // 100).
        assertEquals(String.valueOf(year % 100), cards().get(0).getAsJsonObject().get("expYear").getAsString());
        assertEquals("01", cards().get(0).getAsJsonObject().get("expMonth").getAsString());

        // The editor is reopened from a fresh intent for the same card, this time to delete it.
        editor = openEditor("VISA ****1111");
        editor.findViewById(R.id.edit_payment_delete_btn).performClick();
        idle();
        // Delete first asks for confirmation; tapOk confirms it, and the backend is then left with
        // the other card alone.
        tapOk();
        assertEquals("The card has been removed", dialogMessage());
        assertEquals(1, cards().size());
    }

    @Test
    public void aBadNumberAPastExpiryOrNoConsentIsRefusedBeforeTheBackend() {
        MplAddPaymentCardActivity screen = openAddCard();
        submit(screen, "4111 1111 1111 1112");
        // This number differs from the accepted one only in its last digit and is refused on the
        // screen; the zero from cards() at the end shows nothing reached the backend.
        assertEquals("This card number is not valid.", text(screen, R.id.payment_cardno_validation_txt));

        type(screen, R.id.payment_cardno_et, "4111 1111 1111 1111");
        // The picker's callback with last year's expiry (the picker itself starts at this year).
        screen.onDataSelect(Calendar.getInstance().get(Calendar.YEAR) - 1, 11);
        // A second Done tap is only taken once the window opened by the first tap has passed.
        doneAgain(screen);
        // The number's message is hidden and the expiry message shown, so fixing one field reveals
        // the next field's error.
        assertEquals(View.GONE, screen.findViewById(R.id.payment_cardno_validation_txt).getVisibility());
        assertEquals("Please enter a valid expiry date.", text(screen, R.id.payment_expdt_validation_txt));

        // Month 0 of next year is a future expiry, so only the unticked consent box stops this
        // submission, and it does so with a dialog rather than a field message.
        screen.onDataSelect(Calendar.getInstance().get(Calendar.YEAR) + 1, 0);
        ((CheckBox) screen.findViewById(R.id.card_consent_checkBox)).setChecked(false);
        doneAgain(screen);
        assertEquals(View.GONE, screen.findViewById(R.id.payment_expdt_validation_txt).getVisibility());
        assertEquals("Please agree to store your card details.", dialogMessage());
        // Zero cards shows that none of the three refusals reached the backend.
        assertEquals(0, cards().size());
    }

    @Test
    public void theLookUpNeedsAFullPostcodeAndShowsWhenItFindsNoAddress() {
        MplAddPaymentCardActivity screen = openAddCard();
        // "SE1" is only the outward part of a postcode; the screen refuses it with a dialog and
        // starts no look-up, as the null from getNextStartedActivity confirms.
        type(screen, R.id.payment_bill_address_postcode, "SE1");
        screen.findViewById(R.id.search_icon).performClick();
        assertEquals("Please enter your postcode.", dialogMessage());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        type(screen, R.id.payment_bill_address_postcode, "ZZ9 9ZZ");
        screen.findViewById(R.id.search_icon).performClick();
        MplAddressLookUpActivity addresses = Robolectric.buildActivity(MplAddressLookUpActivity.class, nextScreen(screen)).setup().get();
        // The look-up screen reports no match by echoing the postcode in quotes, and hides its
        // select button since there is nothing to pick.
        waitFor(() -> showing(addresses.getWindow().getDecorView(), "No results for \"ZZ9 9ZZ\"") != null);
        assertEquals(View.GONE, addresses.findViewById(R.id.address_lookup_select_btn).getVisibility());
    }

    @Test
    public void aCardThatTheBankChallengesEndsAtTheSecureSdksLicenceRefusal() {
        MplAddPaymentCardActivity screen = openAddCard();
        // After OK on the bank's request, the screen says the card was not verified, and the
        // backend keeps no card.
        submit(screen, "4000 0000 0000 1091");
        assertEquals("Your bank needs to confirm this card.", dialogMessage());
        tapOk();
        assertEquals("Your card could not be verified, so it was not added.", dialogMessage());
        assertEquals(0, cards().size());
    }

    @Test
    public void thePayPalChooserReachesBraintreeWhichRefusesWithoutItsKey() {
        // As the dashboard opens it for a customer without a payment method.
        Intent intent = new Intent(shell, MplAddPaypalActivity.class).putExtra("First_card", true).putExtra("FROM_DASHBOARD", true);
        MplAddPaypalActivity chooser = Robolectric.buildActivity(MplAddPaypalActivity.class, intent).setup().get();
        chooser.findViewById(R.id.payment_paypal_btn).performClick();
        // The backend finds the customer eligible; Braintree refuses the empty tokenization key,
        // and the screen drops its progress, showing no other dialog, and offers PayPal again.
        endsWithoutAMessage();
        // Clickable again shows the screen has reset so PayPal can be tried once more.
        assertTrue(chooser.findViewById(R.id.payment_paypal_btn).isClickable());
        assertEquals(0, cards().size());
    }

    @Test
    public void theAccountPagesPayPalSetUpEndsAtBraintreesRefusalOrAtTheBackendsForASecondAccount() throws Exception {
        shell.findViewById(R.id.account_setup_paypal).performClick();
        // The first tap ends with its progress closing and no message, and stores no card.
        endsWithoutAMessage();
        assertEquals(0, cards().size());

        AddPayPalRequest payPal = new AddPayPalRequest();
        payPal.setEmail("ann.pays@example.com");
        PreferenceStore store = PreferenceStore.getInstance(shell);
        // Adds a PayPal account directly through the API client with the stored token and user id,
        // so the second tap from the page meets a customer who already has one and gets a refusal
        // dialog.
        ApiClient.getService(AppConstants.formatAuthToken(store.getString("LOGGED_IN_USER_AUTH_TOKEN")))
                .addPayPal(payPal, RequestParams.addPayPalParams(store.getString("USER_ID"))).execute();
        shell.findViewById(R.id.account_setup_paypal).performClick();
        assertEquals("PayPal could not be added.", dialogMessage());
    }

    @Test
    public void theGooglePayAndSamsungPayWalkthroughsEndInNotAvailable() {
        // The chooser of simulated mode (the dashboard's and loyalty registration's) ...
        MplSumilatedAddPaypalActivity simulated = Robolectric.buildActivity(MplSumilatedAddPaypalActivity.class).setup().get();
        simulated.findViewById(R.id.payment_android_pay_btn).performClick();
        // The walkthrough image is tapped the given number of times, and the screen must finish
        // exactly on the last tap: 8 taps for Google Pay, 5 for Samsung Pay.
        assertEquals("Google Pay is not available on this device.", walkThrough(simulated, MplAAndroidPayTempActivity.class, R.id.android_pay_img_src, 8));
        // ... and the one of the PIN and terms screens.
        MplAddPaypalActivityDummy dummy = Robolectric.buildActivity(MplAddPaypalActivityDummy.class).setup().get();
        dummy.findViewById(R.id.payment_samsung_pay_btn).performClick();
        assertEquals("Samsung Pay is not available on this device.", walkThrough(dummy, MplSamsungPayTempActivity.class, R.id.samsung_pay_img, 5));
    }

    /** Pages through the walkthrough that the chooser opened, taps times; gives what the chooser then says. */
    private static String walkThrough(Activity chooser, Class<? extends Activity> screen, int page, int taps) {
        Intent intent = nextScreen(chooser);
        // Confirms the chooser opened the expected walkthrough before building it with that
        // intent.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity walkthrough = Robolectric.buildActivity(screen, intent).setup().get();
        for (int i = 0; i < taps; i++) {
            // Each tap before the last must leave the screen open, so a walkthrough with fewer
            // pages fails here and one with more fails at the isFinishing check after the loop.
            assertTrue(!walkthrough.isFinishing());
            walkthrough.findViewById(page).performClick();
        }
        assertTrue(walkthrough.isFinishing());
        // Only the walkthrough's result code is handed back, with no data; the chooser then shows
        // the message returned below.
        shadowOf(chooser).receiveResult(intent, shadowOf(walkthrough).getResultCode(), null);
        return dialogMessage();
    }

    /** The progress that a tap showed closes, and no other dialog follows it. */
    private static void endsWithoutAMessage() {
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress must already be showing when this is called, i.e. shown by the tap without
        // waiting.
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
        // Had any dialog appeared after the progress, it would be the newest one and this check
        // would fail.
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    /** Taps the positive button of the newest dialog. */
    private static void tapOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The visible text view under the view that shows the text, or null. */
    static TextView showing(View view, String text) {
        // Views that are not VISIBLE, INVISIBLE as well as GONE, are skipped together with
        // everything under them.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares characters, so styled or spanned text still matches a plain
        // string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        TextView found = null;
        // Depth-first over the children, stopping at the first match; for a view that is not a
        // group, the short-circuit && stops the loop before the cast is reached.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = showing(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }
}
