/*
 * Drives the account page inside the app shell with Robolectric, against a backend reached through
 * ApiClient. The setup signs in, builds the shell, adds a PayPal account and a loyalty card
 * through the API, and grants only the location permission. It then opens Account from the More
 * menu and waits until the profile name has loaded. The accounts and the permission are in place
 * before the page is opened. Each test then reads the rendered views, ticks preferences and reads
 * them back in a freshly built shell, or logs out and checks the stored flags and the backend's
 * answer to the old token.
 */
package com.obrelia.mpl.fragments;

import static com.obrelia.mpl.activity.AccountScreens.EMAIL;
import static com.obrelia.mpl.activity.AccountScreens.dialogMessage;
import static com.obrelia.mpl.activity.AccountScreens.idle;
import static com.obrelia.mpl.activity.AccountScreens.launchApp;
import static com.obrelia.mpl.activity.AccountScreens.openFromMore;
import static com.obrelia.mpl.activity.AccountScreens.signIn;
import static com.obrelia.mpl.activity.AccountScreens.text;
import static com.obrelia.mpl.activity.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.activity.MplBaseActivity;
import com.obrelia.mpl.model.card.AddLoyaltyRequest;
import com.obrelia.mpl.model.paypal.AddPayPalRequest;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiClient;
import unnamed.CarWashApi;

/** The account page, opened from the shell's Account tab, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MplAccountFragmentTest {

    /**
     * Base digits of the loyalty number; the check digit from UiUtils.loyaltyCheckDigit is
     * appended before sending. The page is expected to mask it as "**** " plus the last three base
     * digits and that check digit.
     */
    private static final String LOYALTY = "982630001234567";

    /**
     * Id returned by signIn; it builds the request params for the setup's API calls and the
     * customer-details check after logout.
     */
    private String customerId;
    /**
     * Activity hosting the Account page; the API service in the setup takes its token from this
     * activity's PreferenceStore.
     */
    private MplBaseActivity shell;

    @Before
    public void signedInWithAccounts() throws IOException {
        // Signing in first stores the session token that the API service below reads from
        // PreferenceStore.
        customerId = signIn(launchApp());
        shell = Robolectric.buildActivity(MplBaseActivity.class).setup().get();
        // Drains pending main-thread work so the shell's start-up has finished before the API
        // calls.
        idle();
        // The stored token is sent in the Bearer form that AppConstantsTest checks.
        CarWashApi api = ApiClient.getService(AppConstants.formatAuthToken(
                PreferenceStore.getInstance(shell).getString("LOGGED_IN_USER_AUTH_TOKEN")));
        AddPayPalRequest payPal = new AddPayPalRequest();
        payPal.setEmail("ann.pays@example.com");
        // execute() is synchronous, so the PayPal account exists on the backend before the page is
        // opened.
        api.addPayPal(payPal, RequestParams.addPayPalParams(customerId)).execute();
        AddLoyaltyRequest loyalty = new AddLoyaltyRequest();
        // The muid is the 15 base digits plus one check digit, 16 characters in all.
        loyalty.setMuid(LOYALTY + UiUtils.loyaltyCheckDigit(LOYALTY));
        api.addLoyaltyCard(loyalty, RequestParams.forUser(customerId)).execute();
        // The location switch follows the location permission; the camera's is not given.
        shadowOf(shell.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        // waitFor polls until the name view exists and shows the signed-in user's name, which
        // marks the profile as loaded.
        openFromMore(shell, "Account");
        waitFor(() -> shell.findViewById(R.id.account_user_fullname) != null
                && "Ann Lee".equals(text(shell, R.id.account_user_fullname)));
    }

    /**
     * Depth-first walk that collects the text of every visible TextView, buttons and checkboxes
     * included. A view that is not VISIBLE is skipped along with all its children, so hidden rows
     * never reach the list.
     */
    private static void texts(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /**
     * Throws if the id is missing or its view is not a CompoundButton.
     */
    private boolean checked(int id) {
        return ((CompoundButton) shell.findViewById(id)).isChecked();
    }

    @Test
    public void thePageShowsTheProfileAccountsAndSwitches() {
        List<String> shown = new ArrayList<>();
        // Starting at the decor view searches the whole window, not only the fragment.
        texts(shell.getWindow().getDecorView(), shown);
        assertTrue(shown.contains("ann.pays@example.com"));
        assertTrue(shown.contains("**** 567" + UiUtils.loyaltyCheckDigit(LOYALTY)));
        assertTrue(checked(R.id.location_service_option));
        assertFalse(checked(R.id.camera_access_option));
        // The sign-in email appears only in its masked form.
        assertTrue(shown.contains(UiUtils.maskEmail(EMAIL)));
        // This build has the PIN off and no wallet set up: their rows stay hidden.
        assertFalse(shell.findViewById(R.id.account_secure_set_up_pin).isShown());
        // isShown is false when the view or any ancestor is not visible.
        assertFalse(shell.findViewById(R.id.account_secure_pin_edit).isShown());
        assertFalse(shell.findViewById(R.id.set_up_g_pay).isShown());
        assertFalse(shell.findViewById(R.id.set_up_s_pay).isShown());
    }

    @Test
    public void tickedPreferencesStayTickedOnTheNextStart() {
        // Each tick saves at once and confirms with a dialog. The first dialog is dismissed so
        // that the second confirmation is a new dialog.
        shell.findViewById(R.id.account_news_checkBox).performClick();
        assertEquals("Your details have been updated", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        shell.findViewById(R.id.account_receipt_checkBox).performClick();
        assertEquals("Your details have been updated", dialogMessage());

        // A second shell built from scratch shows the ticks only if they were saved, not merely
        // held in the first shell's views.
        MplBaseActivity next = Robolectric.buildActivity(MplBaseActivity.class).setup().get();
        idle();
        openFromMore(next, "Account");
        waitFor(() -> next.findViewById(R.id.account_user_fullname) != null
                && "Ann Lee".equals(text(next, R.id.account_user_fullname)));
        assertTrue(((CompoundButton) next.findViewById(R.id.account_news_checkBox)).isChecked());
        assertTrue(((CompoundButton) next.findViewById(R.id.account_receipt_checkBox)).isChecked());
    }

    @Test
    public void logoutEndsTheSession() throws IOException {
        PreferenceStore prefs = PreferenceStore.getInstance(shell);
        // Set to true first, so the assertion below proves that logout resets it.
        prefs.putBoolean("IS_PRE_AUTH_SCREEN_SHOWN", true);
        shell.findViewById(R.id.account_logout).performClick();

        // Logout completes asynchronously; the LOG_OUT flag marks that it has finished.
        waitFor(() -> prefs.getBoolean("LOG_OUT"));
        assertFalse(prefs.getBoolean("IS_PRE_AUTH_SCREEN_SHOWN"));
        assertTrue(FirstFuelApplication.getInstance().isSessionExpired());
        // The backend no longer takes the session's token.
        assertEquals(401, ApiClient.getService(AppConstants.formatAuthToken(prefs.getString("LOGGED_IN_USER_AUTH_TOKEN")))
                .getCustomerDetails(RequestParams.buildCustomerDetailsRequest(customerId)).execute().code());
    }
}
