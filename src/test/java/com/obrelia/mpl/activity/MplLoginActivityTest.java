package com.obrelia.mpl.activity;

import static com.obrelia.mpl.activity.AccountScreens.EMAIL;
import static com.obrelia.mpl.activity.AccountScreens.PASSWORD;
import static com.obrelia.mpl.activity.AccountScreens.dialogMessage;
import static com.obrelia.mpl.activity.AccountScreens.launchApp;
import static com.obrelia.mpl.activity.AccountScreens.nextScreen;
import static com.obrelia.mpl.activity.AccountScreens.text;
import static com.obrelia.mpl.activity.AccountScreens.type;
import static com.obrelia.mpl.activity.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.obrelia.mpl.R;
import com.obrelia.mpl.backend.BackendStandIn;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.UiUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sign-in: the login screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MplLoginActivityTest {

    private String customerId;
    private MplLoginActivity login;

    @Before
    public void openLogin() {
        BackendStandIn backend = launchApp();
        // The id from addCustomer is kept to compare with the USER_ID stored after a good login.
        customerId = backend.addCustomer(EMAIL, UiUtils.encodeValue(PASSWORD), "Ann", "Lee");
        login = Robolectric.buildActivity(MplLoginActivity.class).setup().get();
    }

    @Test
    public void signingInStoresTheSessionAndOpensTheShell() {
        // The address has a leading space and capitals, yet the stored customer is expected to be
        // found.
        type(login, R.id.login_email_editText, " Ann@Example.com");
        type(login, R.id.login_passWord_editText, PASSWORD);
        login.findViewById(R.id.login_Btn).performClick();

        assertEquals(MplBaseActivity.class.getName(), nextScreen(login).getComponent().getClassName());
        PreferenceStore prefs = PreferenceStore.getInstance(login);
        assertEquals(customerId, prefs.getString("USER_ID"));
        // The token value itself is not checked, only that one was stored.
        assertFalse(prefs.getString("LOGGED_IN_USER_AUTH_TOKEN").isEmpty());
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheBackendsMessage() {
        type(login, R.id.login_email_editText, EMAIL);
        type(login, R.id.login_passWord_editText, "Wrong#2468");
        login.findViewById(R.id.login_Btn).performClick();

        assertEquals("Invalid e-mail or password", dialogMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
        // An empty string is expected when no USER_ID was ever written.
        assertEquals("", PreferenceStore.getInstance(login).getString("USER_ID"));
    }

    @Test
    public void anInvalidEmailIsNotSent() {
        type(login, R.id.login_email_editText, "ann.example.com");
        type(login, R.id.login_passWord_editText, PASSWORD);
        login.findViewById(R.id.login_Btn).performClick();

        // The error text must be the form's reg_form_email_error1 string, shown in the e-mail
        // error view.
        assertEquals(login.getString(R.string.reg_form_email_error1), text(login, R.id.login_email_error_tv));
        // waitFor gets a condition that holds at once, before the check that no screen was
        // started.
        waitFor(() -> true);
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
