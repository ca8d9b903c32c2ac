package com.obrelia.mpl.activity;

import static com.obrelia.mpl.activity.AccountScreens.EMAIL;
import static com.obrelia.mpl.activity.AccountScreens.PASSWORD;
import static com.obrelia.mpl.activity.AccountScreens.dialogMessage;
import static com.obrelia.mpl.activity.AccountScreens.launchApp;
import static com.obrelia.mpl.activity.AccountScreens.type;
import static org.junit.Assert.assertEquals;

import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.backend.BackendStandIn;
import com.obrelia.mpl.utils.UiUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Forgot password: the reset request reaches the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MplForgotPasswordActivityTest {

    private MplForgotPasswordActivity screen;

    @Before
    public void openScreen() {
        BackendStandIn backend = launchApp();
        // The password is stored after UiUtils.encodeValue, as in the login tests.
        backend.addCustomer(EMAIL, UiUtils.encodeValue(PASSWORD), "Ann", "Lee");
        screen = Robolectric.buildActivity(MplForgotPasswordActivity.class).setup().get();
    }

    @Test
    public void theResetRequestIsSentAndItsAnswerShown() {
        type(screen, R.id.forgot_password_email_edit, EMAIL);
        screen.findViewById(R.id.forgot_password_continue_btn).performClick();

        assertEquals("We have sent you an e-mail to reset your password", dialogMessage());
    }

    @Test
    public void anUnknownEmailGetsTheBackendsRefusal() {
        // the typed address is sent, not the one stored
        FirstFuelApplication.getInstance().setUserEmail(EMAIL);
        type(screen, R.id.forgot_password_email_edit, "bob@example.com");
        screen.findViewById(R.id.forgot_password_continue_btn).performClick();

        assertEquals("No account with this e-mail", dialogMessage());
    }
}
