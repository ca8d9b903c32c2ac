/*
 * Runs the offers, loyalty, car-wash and gift-card screens end to end against one BackendStandIn
 * started for the whole class. Before each test the backend is reset and a new customer signs in
 * through the real API client. The customer's id and token are stored as the app keeps them, and
 * signedIn is that customer's authenticated client. Tests click through real activities and then
 * ask signedIn what the backend now holds, so screen results and stored data are checked side by
 * side. Backend answers arrive on other threads, so helpers run the main looper before anything is
 * read.
 */
package com.obrelia.mpl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.google.gson.Gson;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.backend.BackendStandIn;
import com.obrelia.mpl.common.Constants;
import com.obrelia.mpl.common.config.AppConfigMap;
import com.obrelia.mpl.common.config.ConfigManager;
import com.obrelia.mpl.model.card.addcard.AddCardRequest;
import com.obrelia.mpl.model.customerdetails.accounts.Cards;
import com.obrelia.mpl.fragments.AccountPickerDialogFragment;
import com.obrelia.mpl.fragments.MplOffersFragment;
import com.obrelia.mpl.model.customerdetails.requests.LoginRequest;
import com.obrelia.mpl.model.giftcard.AddGiftCardFundRequest;
import com.obrelia.mpl.model.paypal.AddPayPalRequest;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiClient;
import unnamed.CarWashApi;

/** The jobs of the offers, loyalty, car-wash and gift-card screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OffersJobsTest {

    /**
     * Shared by every test and reset in signIn, so each test starts from the backend's reset
     * state.
     */
    private static BackendStandIn backend;
    /**
     * The backend's id for this test's customer; every RequestParams request built here carries
     * it.
     */
    private String customerId;
    private CarWashApi signedIn;

    @BeforeClass
    public static void startBackend() {
        backend = BackendStandIn.start();
    }

    /** A customer signed in as the login screen leaves the app: id and session token stored. */
    @Before
    public void signIn() throws IOException {
        // Reset first, so that the customer added below starts with no cards or accounts.
        backend.reset();
        // The config map is loaded before ConfigManager reads the base URL from it.
        AppConfigMap.init();
        RequestParams.baseUrl = ConfigManager.get(Constants.NETWORK, Constants.APP_BASE_URL);
        // An AppCompat theme on the application, so that screens and dialogs built from it can
        // inflate AppCompat widgets.
        RuntimeEnvironment.getApplication().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        customerId = backend.addCustomer("ann@example.com", "s3cret", "Ann", "Lee");
        LoginRequest login = new LoginRequest();
        // The email is encoded with UiUtils.encodeValue before it is sent, while the password goes
        // as typed.
        login.setEmail(UiUtils.encodeValue("ann@example.com"));
        login.setPassword("s3cret");
        // getService("") gives a client with no session; the login answer carries the session
        // token.
        String token = ApiClient.getService("").login(login, RequestParams.getHeaders()).execute().body().getResponseData().getSessionToken();
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putString("USER_ID", customerId);
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putString("LOGGED_IN_USER_AUTH_TOKEN", token);
        // The token is wrapped by AppConstants.formatAuthToken, the form the authenticated client
        // is built with.
        signedIn = ApiClient.getService(AppConstants.formatAuthToken(token));
    }

    /** Adds a card of that payment type (as the add-card screens do) and gives its id. */
    private String addCard(String paymentType, String number) throws IOException {
        AddCardRequest card = new AddCardRequest();
        card.setPaymentType(paymentType);
        // The card number goes in as the muid, and the backend's answer gives the new account id.
        card.setMuid(number);
        return signedIn.addCard(card, RequestParams.buildCustomerRequest(customerId)).execute().body().getResponseData().getAccountId();
    }

    private static void waitForTheBackend() {
        // Up to about a second: 50 rounds of running the main looper and sleeping 20 ms let
        // answers from other threads post their callbacks. The final idle runs whatever the last
        // sleep let in. An interrupt is flagged again on the thread and the loop carries on.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aGiftCardsTransactionsListTheFundsAddedToIt() throws IOException {
        String giftCard = addCard("PREPAID", "6000111122223333");
        AddGiftCardFundRequest funds = new AddGiftCardFundRequest();
        funds.setDestinationCardId(giftCard);
        funds.setFundingcardId(addCard("CREDIT", "4111111111111111"));
        funds.setFundAmount("25.00");
        // 201 is the status the fund request returns once 25.00 has moved from the credit card
        // onto the gift card.
        assertEquals("201", signedIn.addGiftCardFund(RequestParams.buildAddFundUrl(customerId), funds).execute().body().getStatusCode());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MplGiftCardTransactionActivity.class);
        intent.putExtra("SELECTED_GIFT_CARD_ID", giftCard);
        MplGiftCardTransactionActivity screen = Robolectric.buildActivity(MplGiftCardTransactionActivity.class, intent).setup().get();
        waitForTheBackend();

        RecyclerView history = screen.findViewById(R.id.giftcard_history_list);
        // Rows exist only after layout, so a 1080 by 1920 pass lets the RecyclerView bind its
        // first row. Without it, findViewHolderForAdapterPosition would find no holder.
        history.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        history.layout(0, 0, 1080, 1920);
        assertEquals(1, history.getAdapter().getItemCount());
        View row = history.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("25.00", text(row, R.id.transaction_list_amount));
        // With one funding on a new card, the amount and the resulting balance are both 25.00
        // (0.00 + 25.00).
        assertEquals("25.00", text(row, R.id.transaction_list_balance));
    }

    /** Opens the screen as its callers do, with the given extra flags, and lets it load. */
    private static <T extends Activity> T open(Class<T> screen, String... flags) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (String flag : flags) {
            // Each flag becomes a boolean extra set to true.
            intent.putExtra(flag, true);
        }
        // setup runs create, start and resume; the wait then lets the screen's first requests
        // answer.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        waitForTheBackend();
        return activity;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The aliases of the customer's accounts of that type, as the backend keeps them. */
    private List<String> accounts(String type) throws IOException {
        List<String> aliases = new ArrayList<>();
        for (Cards card : signedIn.getAccountDetails(RequestParams.accountDetailsRequest(customerId, type)).execute().body().getResponseData().getCards()) {
            aliases.add(card.getCardAlias());
        }
        return aliases;
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the platform message view of the latest dialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aLoyaltyCardIsAddedByItsNumberAndABadNumberIsRefused() throws IOException {
        MplNectarCardActivity screen = open(MplNectarCardActivity.class, "from_account_screen");
        // Two eleven-digit numbers that differ only in the last digit: this first one is refused
        // and adds nothing, and the second is added.
        type(screen, R.id.add_loyalty_entry_edit, "12345678900");
        screen.findViewById(R.id.add_loyalty_done_btn).performClick();
        waitForTheBackend();
        assertEquals("This card number is not valid", dialogMessage());
        assertTrue(accounts("LOYALTY").isEmpty());

        type(screen, R.id.add_loyalty_entry_edit, "12345678909");
        screen.findViewById(R.id.add_loyalty_done_btn).performClick();
        waitForTheBackend();
        assertEquals("Your loyalty card has been added", dialogMessage());
        // The alias masks all but the last four digits: 12345678909 shows as **** 8909.
        assertEquals("[**** 8909]", accounts("LOYALTY").toString());
    }

    @Test
    public void theGermanCardFormAddsACardWithItsPinOrWithBirthDateAndCode() throws IOException {
        MplAddLoyaltyGermany screen = open(MplAddLoyaltyGermany.class, "FROM_OFFERS_SCREEN");
        // Nine digits are refused before any backend wait; ten digits pass below.
        type(screen, R.id.payment_cardno_et, "123456789");
        screen.findViewById(R.id.paypal_get_started).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.payment_card_validation_txt).getVisibility());

        type(screen, R.id.payment_cardno_et, "1234567890");
        type(screen, R.id.payment_dob_et, "1990-03-07");
        type(screen, R.id.payment_security_code_et, "1234");
        screen.findViewById(R.id.paypal_get_started).performClick();
        waitForTheBackend();
        assertEquals(1, accounts("LOYALTY").size());

        // login_with_btn switches the form to sign in with a PIN, which shows the PIN row.
        screen.findViewById(R.id.login_with_btn).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.payment_pin_lty).getVisibility());
        type(screen, R.id.payment_pin_et, "4321");
        screen.findViewById(R.id.paypal_get_started).performClick();
        waitForTheBackend();
        // The same card number is sent again, this time with a PIN, and the backend keeps a second
        // loyalty account.
        assertEquals(2, accounts("LOYALTY").size());
    }

    @Test
    public void aCardOfTheLoyaltyWebLoginReachesTheOffersTabWithItsPoints() {
        MplBaseActivity shell = shell();
        AccountScreens.openFromMore(shell, "Account");
        shell.findViewById(R.id.account_add_trumf_button).performClick();
        // The intent is kept so that the login screen's result can be handed back to the shell
        // below.
        Intent login = shadowOf(shell).getNextStartedActivity();
        TrumpLoginActivity screen = Robolectric.buildActivity(TrumpLoginActivity.class, login).setup().get();
        WebView page = screen.findViewById(R.id.trumf_login_webview);
        assertEquals(screen.getString(R.string.trumf_login_url), shadowOf(page).getLastLoadedUrl());
        // Calls the WebView client as the page's redirect would, with the code in the query. After
        // the backend answers, the screen is finishing.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, screen.getString(R.string.loyalty_redirect_base_url) + "?code=6340041234563");
        waitForTheBackend();
        assertTrue(screen.isFinishing());

        // back on the account page: its success message, whose OK reloads the account
        shadowOf(shell).receiveResult(login, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitForTheBackend();
        tab(shell, R.id.action_fourth_tab);
        // The 480 points and the number ending 4563 come from the backend for the code sent above.
        assertEquals("480", text(shell.getWindow().getDecorView(), R.id.txt_reward_redeem_points));
        assertTrue(text(shell.getWindow().getDecorView(), R.id.nectar_number_text).endsWith("**** 4563"));
    }

    /** The list laid out on a phone-sized screen, so that its rows exist. */
    private static RecyclerView laidOut(Activity screen, int id) {
        RecyclerView list = screen.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Builds a row straight from the adapter, without expanding the list: either the group view or
     * the group's first child. It inflates that row into a throwaway FrameLayout parent and reads
     * one text from it.
     */
    private static String group(ExpandableListView list, int position, int id, boolean child) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        FrameLayout parent = new FrameLayout(list.getContext());
        return text(child ? adapter.getChildView(position, 0, true, null, parent) : adapter.getGroupView(position, false, null, parent), id);
    }

    @Test
    public void theOffersPageListsTheBackendsLoyaltyAndOtherOffersWithTheirDetails() {
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putBoolean("IS_FIRST_TIME", true);
        MplBaseActivityTest.openShell();
        MplBaseActivityTest.settle();
        // The shell must hold the signed-in customer before the offers page is opened.
        assertTrue(FirstFuelApplication.getInstance().isLoggedIn());

        MplOffersActivity screen = open(MplOffersActivity.class);
        ExpandableListView loyalty = screen.findViewById(R.id.loyalty_offers_point_list_view);
        // Group 0 of the loyalty list carries the title, and its first child carries the detail.
        assertEquals("5p off per litre", group(loyalty, 0, R.id.row_title, false));
        assertEquals("Save 5p per litre on your next fill of 30 litres or more.", group(loyalty, 0, R.id.row_detail, true));
        ExpandableListView others = screen.findViewById(R.id.nonloyalty_offers_point_list_view);
        assertEquals(2, others.getExpandableListAdapter().getGroupCount());
        assertEquals("Join the loyalty scheme", group(others, 1, R.id.row_title, false));
    }

    @Test
    public void aCustomerWithPayPalReachesTheWashCodesFromTheDashboardTheirStationsMapAndMarksOneUsed() throws IOException {
        // The verified email and the PayPal account are set directly on the backend, before the
        // shell opens.
        backend.verifyEmail(customerId);
        backend.addPayPal(customerId, "ann@example.com");
        MplBaseActivity shell = shell();
        shell.findViewById(R.id.car_wash_btm_lyt).performClick();
        MplCarWashActivity codes = Robolectric.buildActivity(MplCarWashActivity.class, shadowOf(shell).getNextStartedActivity()).setup().get();
        RecyclerView active = laidOut(codes, R.id.car_wash_active_codes_list);
        // The customer starts with two active codes and one expired code.
        assertEquals(2, active.getAdapter().getItemCount());
        assertEquals(1, laidOut(codes, R.id.car_wash_expired_code_list).getAdapter().getItemCount());

        // The first active code opens its details; the quick wash screen shows code 482913.
        active.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = shadowOf(codes).getNextStartedActivity();
        MplQuickWashActivity wash = Robolectric.buildActivity(MplQuickWashActivity.class, details).setup().get();
        assertEquals("482913", ((TextView) wash.findViewById(R.id.quick_wash_number)).getText().toString());
        wash.findViewById(R.id.carWashDetails).performClick();
        Intent map = shadowOf(wash).getNextStartedActivity();
        assertEquals(MplStaticMapActivity.class.getName(), map.getComponent().getClassName());
        // Compared with a 1e-9 tolerance, since the latitude travels as a double.
        assertEquals(51.5033, map.getDoubleExtra("lat", 0), 1e-9);
        wash.findViewById(R.id.quickWash_mark_button).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitForTheBackend();

        CommonResponse after = signedIn.getWashCodes(RequestParams.buildWashCodesRequest(customerId)).execute().body();
        assertEquals(1, after.getResponseData().getWashCodes().size());
        // The code moves lists: active 2 − 1 = 1, used or expired 1 + 1 = 2.
        assertEquals(2, after.getResponseData().getWashCodesUsedOrExpired().size());
    }

    /** The shell as the start opens it for the signed-in customer, its dashboard loaded. */
    private static MplBaseActivity shell() {
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putBoolean("IS_FIRST_TIME", true);
        MplBaseActivity shell = MplBaseActivityTest.openShell();
        MplBaseActivityTest.settle();
        return shell;
    }

    private static void tab(MplBaseActivity shell, int id) {
        ((BottomNavigationView) shell.findViewById(R.id.bottom_navigation)).setSelectedItemId(id);
        MplBaseActivityTest.settle();
    }

    /** Taps OK on the card picker that the screen opened, after turning its wheel to position. */
    private static void pick(Activity screen, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is a platform DialogFragment, so it is found through getFragmentManager under
        // the tag account_picker. The idle before this lets it be added.
        AccountPickerDialogFragment picker = (AccountPickerDialogFragment) screen.getFragmentManager().findFragmentByTag("account_picker");
        if (position > 0) { // the wheel turned
            // Mimics the wheel turning from 0 to position. At 0 nothing changes, and OK takes the
            // picker's starting entry.
            picker.onValueChange(picker.getDialog().findViewById(R.id.picker), 0, position);
        }
        picker.getDialog().findViewById(R.id.defaultpicket_ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theOffersTabShowsTheBalanceOfAnAddedCardAndItsOffersOneOptedInto() throws IOException {
        MplBaseActivity shell = shell();
        // The card is added from the offers flow while the shell stays open underneath.
        MplNectarCardActivity card = open(MplNectarCardActivity.class, "FROM_OFFERS_SCREEN");
        type(card, R.id.add_loyalty_entry_edit, "12345678909");
        card.findViewById(R.id.add_loyalty_done_btn).performClick();
        waitForTheBackend();

        tab(shell, R.id.action_fourth_tab);
        assertEquals("1250", text(shell.getWindow().getDecorView(), R.id.txt_reward_redeem_points));
        RecyclerView offers = laidOut(shell, R.id.redeem_cards_recyclerView);
        assertEquals(3, offers.getAdapter().getItemCount());
        // Tapping the first offer opens OfferDetailsDialogFragment in the shell's support fragment
        // manager; the idle lets it be added before the lookup.
        offers.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment details = (androidx.fragment.app.DialogFragment) shell.getSupportFragmentManager().findFragmentByTag("OfferDetailsDialogFragment");
        details.getDialog().findViewById(R.id.offer_details_opt_in).performClick();
        waitForTheBackend();

        // the same screen reloads its offers: the one opted into shows as such
        View optedIn = laidOut(shell, R.id.redeem_cards_recyclerView).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(shell.getString(R.string.offers_opted_in), text(optedIn, R.id.row_action));
    }

    @Test
    public void signedOutTheDashboardsOffersEntryOpensTheOffersPageWithItsOwnHeader() {
        // clearAll drops the id and token stored in signIn, so the shell opens signed out.
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).clearAll();
        MplBaseActivity shell = shell();
        View entry = shell.findViewById(R.id.offers_btm_lyt);
        assertTrue(entry.isShown());
        // The entry's first child carries the header text.
        assertEquals(shell.getString(R.string.offers_header), ((TextView) ((ViewGroup) entry).getChildAt(0)).getText().toString());
        entry.performClick();
        // Kept for comparison: if loading the offers page raised an error dialog, that dialog
        // would be the latest instead.
        Dialog shown = ShadowDialog.getLatestDialog();

        MplOffersActivity offers = Robolectric.buildActivity(MplOffersActivity.class, shadowOf(shell).getNextStartedActivity()).setup().get();
        waitForTheBackend();
        assertTrue(offers.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MplOffersFragment);
        assertEquals(shell.getString(R.string.offers_header), text(offers.getWindow().getDecorView(), R.id.header_text));
        assertEquals(shown, ShadowDialog.getLatestDialog()); // no error
    }

    @Test
    public void theDashboardsStationOffersEntryOpensThePagesOfTheBackendsOffers() throws IOException {
        MplBaseActivity shell = shell();
        shell.findViewById(R.id.dashboard_offers_lyt).performClick();
        MplStationOffersActivity pages = Robolectric.buildActivity(MplStationOffersActivity.class, shadowOf(shell).getNextStartedActivity()).setup().get();
        waitForTheBackend();

        String first = shadowOf((WebView) pages.findViewById(R.id.offers1_webview)).getLastLoadedUrl();
        assertEquals(backend.origin() + "offers/OF-10", first);
        // Fetches the page over HTTP to check that the URL the WebView loaded serves the offer's
        // content.
        try (InputStream page = new URL(first).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("5p off per litre"));
        }
    }

    @Test
    public void aLoadErrorOfAStationOffersPageAfterTheScreenClosedIsDropped() {
        // No extras and no backend wait; the screen is only needed to build its pages.
        ActivityController<MplStationOffersActivity> screen = Robolectric.buildActivity(MplStationOffersActivity.class).setup();
        ((ViewPager) screen.get().findViewById(R.id.tutorial_view_pager)).setCurrentItem(1, false);
        List<WebView> pages = new ArrayList<>();
        for (int id : new int[]{R.id.offers1_webview, R.id.offers2_webview, R.id.offers3_webview}) {
            pages.add(screen.get().findViewById(id));
        }
        screen.pause().stop().destroy();

        // Each page's client then gets a timeout error, as a late load would deliver it. The test
        // has no assertions, so it passes if none of these calls throws.
        for (WebView page : pages) {
            shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_TIMEOUT, "net::ERR_TIMED_OUT", "http://127.0.0.1/offers/OF-10");
        }
    }

    @Test
    public void aCarWashChosenForTheFuellingIsKeptForIt() throws IOException {
        // as the pump screen opens it: with the station's pump answer
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MplAddCarWashActivity.class);
        // The pump answer is fetched from the backend and passed as JSON in
        // PumpInfoUsingGeoLocation, the extra the pump screen sets.
        intent.putExtra("PumpInfoUsingGeoLocation", new Gson().toJson(signedIn.getPumpInfo(RequestParams.buildPumpInfoRequest("1001", customerId, "1", false)).execute().body().getResponseData()));
        MplAddCarWashActivity screen = Robolectric.buildActivity(MplAddCarWashActivity.class, intent).setup().get();
        RecyclerView washes = laidOut(screen, R.id.add_wash_car_list);
        // Row 1, the second wash, is chosen; both the result and the app's selection must name its
        // title.
        String chosen = text(washes.findViewHolderForAdapterPosition(1).itemView, R.id.row_title);
        washes.findViewHolderForAdapterPosition(1).itemView.performClick();
        screen.findViewById(R.id.add_car_wash_ok_btn).performClick();

        assertEquals(chosen, shadowOf(screen).getResultIntent().getStringExtra("SELECTED_CAR_WASH"));
        // The choice is also kept in the application object, where it outlives the screen.
        assertEquals(chosen, FirstFuelApplication.getInstance().getSelectedResource().getItemList().getItem().get(0).getItemName());

        // opened without the station's car washes, the earlier choice is out of the list: OK picks none
        MplAddCarWashActivity without = Robolectric.buildActivity(MplAddCarWashActivity.class).setup().get();
        without.findViewById(R.id.add_car_wash_ok_btn).performClick();
        assertEquals(null, FirstFuelApplication.getInstance().getSelectedResource());
    }

    @Test
    public void giftCardsAreListedAndFundedFromTheDefaultPaymentMethod() throws IOException {
        AddPayPalRequest payPal = new AddPayPalRequest();
        payPal.setEmail("ann@example.com");
        // The PayPal account is added through the API, so the customer has a payment method to
        // fund from.
        signedIn.addPayPal(payPal, RequestParams.addPayPalParams(customerId)).execute();
        String giftCard = addCard("PREPAID", "6000111122223333");
        MplBaseActivity shell = shell();
        AccountScreens.openFromMore(shell, "Account"); // the account page keeps the default payment card
        // this build's configuration has no gift card tab: its list is the account page's
        MplGiftCardFundUpdateActivity giftCards = open(MplGiftCardFundUpdateActivity.class);
        RecyclerView cards = laidOut(giftCards, R.id.gift_card_list_view);
        assertEquals(1, cards.getAdapter().getItemCount());
        // The row title ends with the last four digits of the gift card's number.
        assertTrue(text(cards.findViewHolderForAdapterPosition(0).itemView, R.id.row_title).endsWith("3333"));
        giftCards.findViewById(R.id.add_fund_btn).performClick();
        // Entry 0 is the only gift card; confirming the picker starts the add-fund screen.
        pick(giftCards, 0);
        Intent addFund = shadowOf(giftCards).getNextStartedActivity();
        MplAddFundActivity funds = Robolectric.buildActivity(MplAddFundActivity.class, addFund).setup().get();
        // The lowest preset; the balance checked afterwards shows it was 25.00.
        funds.findViewById(R.id.lowest_amount_btn).performClick();
        funds.findViewById(R.id.confirm_btn).performClick();
        waitForTheBackend();

        assertEquals(MplGiftCardTxnCompleteActivity.class.getName(), shadowOf(funds).getNextStartedActivity().getComponent().getClassName());
        assertEquals("[25.00]", balances().toString());

        // a preset, then a typed amount with pence confirmed without Done: refused
        MplAddFundActivity typing = Robolectric.buildActivity(MplAddFundActivity.class, addFund).setup().get();
        typing.findViewById(R.id.lowest_amount_btn).performClick();
        EditText amount = typing.findViewById(R.id.manul_entry_btn);
        // onTouch with a null event, then a click, moves to manual entry as a tap would; the
        // amount is typed with its currency sign.
        typing.onTouch(amount, null);
        amount.performClick();
        amount.setText("$12.50");
        typing.findViewById(R.id.confirm_btn).performClick();
        assertEquals(View.VISIBLE, typing.findViewById(R.id.error_textView).getVisibility());
    }

    @Test
    public void mergingMovesAGiftCardsBalanceOntoAnother() throws IOException {
        String from = addCard("PREPAID", "6000111122223333");
        // The second gift card stays at 0.00; only the first is funded, with 10.00.
        addCard("PREPAID", "6000444455556666");
        AddGiftCardFundRequest funds = new AddGiftCardFundRequest();
        funds.setDestinationCardId(from);
        funds.setFundingcardId(addCard("CREDIT", "4111111111111111"));
        funds.setFundAmount("10.00");
        signedIn.addGiftCardFund(RequestParams.buildAddFundUrl(customerId), funds).execute();

        MplGiftCardFundUpdateActivity giftCards = open(MplGiftCardFundUpdateActivity.class);
        giftCards.findViewById(R.id.merge_fund_btn).performClick();
        MplMergeFundsActivity merge = Robolectric.buildActivity(MplMergeFundsActivity.class, shadowOf(giftCards).getNextStartedActivity()).setup().get();
        merge.findViewById(R.id.source_card_lyt).performClick();
        // The source is picker entry 0 and the destination entry 1; the merge moves the 10.00,
        // leaving 0.00 and 10.00.
        pick(merge, 0);
        merge.findViewById(R.id.dest_card_lyt).performClick();
        pick(merge, 1);
        merge.findViewById(R.id.merge_fund_btn).performClick();
        waitForTheBackend();

        // Balances come in the backend's card order, the first card added first.
        assertEquals("[0.00, 10.00]", balances().toString());
    }

    /**
     * Each prepaid card's current balance as the backend reports it, as strings, in the backend's
     * order.
     */
    private List<String> balances() throws IOException {
        List<String> balances = new ArrayList<>();
        for (Cards card : signedIn.getAccountDetails(RequestParams.accountDetailsRequest(customerId, "PREPAID")).execute().body().getResponseData().getCards()) {
            balances.add(card.getCurrentBalance());
        }
        return balances;
    }

    // --- the rules and error paths the jobs rest on ---

    @Test
    public void withoutALoyaltyCardTheOffersTabOffersToLogInToOne() {
        MplBaseActivity shell = shell();
        tab(shell, R.id.action_fourth_tab);

        // With no loyalty card on the account, the login button and the no-offers layout show and
        // the offers layout is gone.
        assertTrue(shell.findViewById(R.id.login_dc_btn).isShown());
        assertEquals(View.VISIBLE, shell.findViewById(R.id.no_offers_lyt).getVisibility());
        assertEquals(View.GONE, shell.findViewById(R.id.offers_lyt).getVisibility());
    }

    @Test
    public void theLoyaltyFormsAskForWhatIsMissingAndSendNothing() throws IOException {
        MplNectarCardActivity card = open(MplNectarCardActivity.class, "from_account_screen");
        card.findViewById(R.id.add_loyalty_done_btn).performClick();
        // An empty number is refused with the empty-field text.
        assertEquals(card.getString(R.string.nectar_empty_field_alert_txt), text(card.getWindow().getDecorView(), R.id.loyalty_cardno_validation_txt));

        MplAddLoyaltyGermany german = open(MplAddLoyaltyGermany.class, "FROM_OFFERS_SCREEN");
        type(german, R.id.payment_cardno_et, "1234567890");
        german.findViewById(R.id.paypal_get_started).performClick();
        // A number but no birth date: the date's label carries the error.
        assertEquals(german.getString(R.string.error_no_dob), text(german.getWindow().getDecorView(), R.id.payment_dob_tv));
        german.findViewById(R.id.login_with_btn).performClick();
        // Switched to the PIN form and sent with no PIN.
        german.findViewById(R.id.paypal_get_started).performClick();
        assertEquals(german.getString(R.string.error_no_pin), text(german.getWindow().getDecorView(), R.id.payment_pin_validation_txt));
        // The wait comes before the check, so that any request the refusals sent would already
        // have been answered.
        waitForTheBackend();
        assertTrue(accounts("LOYALTY").isEmpty());
    }

    @Test
    public void aGiftCardIsNotFundedWithoutAPaymentMethodNorMergedIntoItself() throws IOException {
        // Only a gift card; the customer has no PayPal account or card to pay with.
        addCard("PREPAID", "6000111122223333");
        MplGiftCardFundUpdateActivity giftCards = open(MplGiftCardFundUpdateActivity.class);
        giftCards.findViewById(R.id.add_fund_btn).performClick();
        pick(giftCards, 0);
        MplAddFundActivity funds = Robolectric.buildActivity(MplAddFundActivity.class, shadowOf(giftCards).getNextStartedActivity()).setup().get();
        funds.findViewById(R.id.lowest_amount_btn).performClick();
        funds.findViewById(R.id.confirm_btn).performClick();
        assertEquals("Please select a payment method from change payment details", dialogMessage());

        giftCards.findViewById(R.id.merge_fund_btn).performClick();
        MplMergeFundsActivity merge = Robolectric.buildActivity(MplMergeFundsActivity.class, shadowOf(giftCards).getNextStartedActivity()).setup().get();
        merge.findViewById(R.id.source_card_lyt).performClick();
        pick(merge, 0);
        merge.findViewById(R.id.dest_card_lyt).performClick();
        // The destination is picked at entry 0 as well, the same card as the source.
        pick(merge, 0);
        assertEquals(merge.getString(R.string.gift_card_select_error), dialogMessage());
        waitForTheBackend();
        // The balance is untouched at 0.00.
        assertEquals("[0.00]", balances().toString());
    }
}
