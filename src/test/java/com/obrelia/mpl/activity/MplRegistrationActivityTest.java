/*
 * Fills the registration form with a valid name, email and matching password before each test, so
 * each test changes only what it checks. One test sends the form with the terms box ticked. It
 * checks the next screen, the customer's name at the backend and the stored registration flag. The
 * others break one rule, the terms box or the password, and check that the form refuses with its
 * message and starts no screen.
 */
package com.obrelia.mpl.activity;

import static com.obrelia.mpl.activity.AccountScreens.EMAIL;
import static com.obrelia.mpl.activity.AccountScreens.PASSWORD;
import static com.obrelia.mpl.activity.AccountScreens.customerDetails;
import static com.obrelia.mpl.activity.AccountScreens.launchApp;
import static com.obrelia.mpl.activity.AccountScreens.nextScreen;
import static com.obrelia.mpl.activity.AccountScreens.text;
import static com.obrelia.mpl.activity.AccountScreens.type;
import static com.obrelia.mpl.activity.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obrelia.mpl.R;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.UiUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/** Sign-up: the registration form's rules and the new customer at the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MplRegistrationActivityTest {

    private MplRegistrationActivity form;

    @Before
    public void openForm() {
        // launchApp runs first so that the app is set up before the form is built.
        launchApp();
        form = Robolectric.buildActivity(MplRegistrationActivity.class).setup().get();
        type(form, R.id.firstName_EditText, "Ann");
        type(form, R.id.lastName_EditText, "Lee");
        type(form, R.id.email_EditText, EMAIL);
        type(form, R.id.password_EditText, PASSWORD);
        // The confirmation equals the password, so the default form passes both password checks.
        type(form, R.id.confirm_password_EditText, PASSWORD);
    }

    @Test
    public void registeringStoresTheUserAndSignsThemIn() throws IOException {
        ((CheckBox) form.findViewById(R.id.terms_conditions_checkBox)).setChecked(true);
        form.findViewById(R.id.continue_btn).performClick();

        assertEquals(MplAddPaypalActivity.class.getName(), nextScreen(form).getComponent().getClassName());
        // The backend joins the typed names: "Ann" and "Lee" give "Ann Lee".
        assertEquals("Ann Lee", customerDetails(form).getResponseData().getFullName());
        assertTrue(PreferenceStore.getInstance(form).getBoolean("from_registration_flow"));
    }

    @Test
    public void withoutTheTermsBoxTheFormAsksForItAndSendsNothing() {
        form.findViewById(R.id.continue_btn).performClick();

        // The latest dialog is the form asking for the terms box.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The condition holds at once. The call is kept only for what waitFor does before it
        // returns, so that any request the click started has had its turn before the checks below.
        waitFor(() -> true);
        // No user id stored means the customer was never signed in.
        assertEquals("", PreferenceStore.getInstance(form).getString("USER_ID"));
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void aPasswordBreakingTheRulesOrNotConfirmedIsRefused() {
        ((CheckBox) form.findViewById(R.id.terms_conditions_checkBox)).setChecked(true);
        // The password goes into both fields, so the mismatch check cannot be the reason for the
        // refusal.
        type(form, R.id.password_EditText, "fuel2468");
        type(form, R.id.confirm_password_EditText, "fuel2468");
        form.findViewById(R.id.continue_btn).performClick();
        // The market's wording of the password rule.
        assertEquals(form.getString(UiUtils.isNectarMarket() ? R.string.password_error : R.string.incorrect_password_error_text),
                text(form, R.id.password_validation_txt));

        type(form, R.id.password_EditText, PASSWORD);
        // Now a password that passes the rule, confirmed with a different one, so only the
        // mismatch check can fail.
        type(form, R.id.confirm_password_EditText, "Fuel#2469");
        form.findViewById(R.id.continue_btn).performClick();
        TextView mismatch = form.findViewById(R.id.confirm_password_validation_txt);
        assertEquals(View.VISIBLE, mismatch.getVisibility());
        assertEquals(form.getString(R.string.pwd_mismatch_error_msg), mismatch.getText().toString());

        waitFor(() -> true);
        // Neither refusal started a screen.
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
