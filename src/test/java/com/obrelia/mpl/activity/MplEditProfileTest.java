package com.obrelia.mpl.activity;

import static com.obrelia.mpl.activity.AccountScreens.PASSWORD;
import static com.obrelia.mpl.activity.AccountScreens.customerDetails;
import static com.obrelia.mpl.activity.AccountScreens.dialogMessage;
import static com.obrelia.mpl.activity.AccountScreens.launchApp;
import static com.obrelia.mpl.activity.AccountScreens.nextScreen;
import static com.obrelia.mpl.activity.AccountScreens.signIn;
import static com.obrelia.mpl.activity.AccountScreens.type;
import static com.obrelia.mpl.activity.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.obrelia.mpl.R;
import com.obrelia.mpl.model.customerdetails.accounts.Cards;
import com.obrelia.mpl.model.customerdetails.requests.AddPinRequest;
import com.obrelia.mpl.model.paypal.AddPayPalRequest;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import unnamed.ApiClient;
import unnamed.CarWashApi;

/** The account page's edit screens: each change is saved at the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MplEditProfileTest {

    /**
     * A bare activity used only as a Context for reading the stored session.
     */
    private Activity app;

    @Before
    public void signedIn() {
        signIn(launchApp());
        app = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private CarWashApi api() {
        // The token is read from the preferences on each call and passed through
        // AppConstants.formatAuthToken before the client is built.
        return ApiClient.getService(AppConstants.formatAuthToken(PreferenceStore.getInstance(app).getString("LOGGED_IN_USER_AUTH_TOKEN")));
    }

    private String userId() {
        return PreferenceStore.getInstance(app).getString("USER_ID");
    }

    @Test
    public void theFullNameIsSaved() throws IOException {
        // The extras carry the current names the screen starts from.
        Intent intent = new Intent().putExtra("first_name", "Ann").putExtra("last_name", "Lee");
        MplEditFullNameActivity screen = Robolectric.buildActivity(MplEditFullNameActivity.class, intent).setup().get();
        type(screen, R.id.editFirstName, "Anna");
        type(screen, R.id.lastName_EditText, "Leeds");
        screen.findViewById(R.id.edit_btn).performClick();

        assertEquals("Your details have been updated", dialogMessage());
        // The new names are read back from the customer details, not only from the dialog.
        assertEquals("Anna Leeds", customerDetails(screen).getResponseData().getFullName());
    }

    @Test
    public void aNicknameIsSaved() throws IOException {
        AddPayPalRequest payPal = new AddPayPalRequest();
        payPal.setEmail("ann.pays@example.com");
        // The PayPal account is added through the API, and its id and current nickname go to the
        // screen as extras.
        String accountId = api().addPayPal(payPal, RequestParams.addPayPalParams(userId())).execute().body().getResponseData().getAccountId();
        Intent intent = new Intent().putExtra("PAYPAL_ACCOUNTID", accountId).putExtra("PAYPAL_NICKNAME", "PayPal");
        MplEditNickNameActivity screen = Robolectric.buildActivity(MplEditNickNameActivity.class, intent).setup().get();
        type(screen, R.id.nickName_editText, "Holidays");
        // The header's right-hand text is the save action here.
        screen.findViewById(R.id.header_right_txt).performClick();

        // The answer must have been handled before the details are read back.
        waitFor(screen::isFinishing);
        // Takes the first card in the account details, which the test expects to be the PayPal
        // account just added.
        Cards account = api().getAccountDetails(RequestParams.accountDetailsRequest(userId(), null)).execute().body()
                .getResponseData().getCards().get(0);
        assertEquals("Holidays", account.getNickName());
    }

    /**
     * The new value goes into both the new and confirm fields, so only the current password can be
     * wrong.
     */
    private static void changePassword(MplEditPasswordActivity screen, String current, String changed) {
        type(screen, R.id.current_password_et, current);
        type(screen, R.id.new_password_EditText, changed);
        type(screen, R.id.confirm_new_pasword_et, changed);
        screen.findViewById(R.id.edit_password__done_btn).performClick();
    }

    /**
     * The login activity is returned so the caller can check the screen it opens.
     */
    private static MplLoginActivity logIn(String email, String password) {
        MplLoginActivity login = Robolectric.buildActivity(MplLoginActivity.class).setup().get();
        type(login, R.id.login_email_editText, email);
        type(login, R.id.login_passWord_editText, password);
        login.findViewById(R.id.login_Btn).performClick();
        return login;
    }

    @Test
    public void aCustomerWhoRegisteredInTheAppChangesThePassword() {
        // The registration form sends the password in another form than the login screen.
        MplRegistrationActivity form = Robolectric.buildActivity(MplRegistrationActivity.class).setup().get();
        type(form, R.id.firstName_EditText, "Bo");
        type(form, R.id.lastName_EditText, "Ek");
        type(form, R.id.email_EditText, "bo@example.com");
        type(form, R.id.password_EditText, PASSWORD);
        type(form, R.id.confirm_password_EditText, PASSWORD);
        ((CheckBox) form.findViewById(R.id.terms_conditions_checkBox)).setChecked(true);
        form.findViewById(R.id.continue_btn).performClick();
        nextScreen(form);

        MplEditPasswordActivity screen = Robolectric.buildActivity(MplEditPasswordActivity.class,
                new Intent().putExtra("email", "bo@example.com")).setup().get();
        // A wrong current password comes first and is refused; the right one then succeeds.
        changePassword(screen, "Fuel#1357", "Pump#8642");
        assertEquals("The current password is wrong", dialogMessage());
        // Each dialog is dismissed before the next attempt.
        ShadowDialog.getLatestDialog().dismiss();
        changePassword(screen, PASSWORD, "Pump#8642");
        assertEquals("Your password has been changed", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // After the change the old password is refused and the new one leads to MplBaseActivity.
        logIn("bo@example.com", PASSWORD);
        assertEquals("Invalid e-mail or password", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        MplLoginActivity login = logIn("bo@example.com", "Pump#8642");
        assertEquals(MplBaseActivity.class.getName(), nextScreen(login).getComponent().getClassName());
    }

    @Test
    public void aNewPinIsSaved() throws IOException {
        AddPinRequest pin = new AddPinRequest();
        pin.setPin("2580");
        // A PIN of 2580 is created first, so the screen changes an existing PIN.
        api().createPin(pin, RequestParams.updatePinParams(userId())).execute();
        MplEditPinActivity screen = Robolectric.buildActivity(MplEditPinActivity.class).setup().get();
        // The digits go into the hidden field that takes the PIN entry.
        type(screen, R.id.pin_entry_hidden_focus, "3691");
        screen.findViewById(R.id.security_pin_entry_continue_btn).performClick();
        assertEquals("Your PIN has been changed", dialogMessage());

        // The same request object, now holding the new PIN, is sent to verifyPin; a successful
        // answer shows the change was stored.
        pin.setPin("3691");
        assertTrue(api().verifyPin(pin, RequestParams.buildUserParams(userId())).execute().isSuccessful());
    }
}
