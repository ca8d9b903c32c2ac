/*
 * Sets a PIN on the PIN entry screen, opened as the account page opens it, and then drives the
 * same screen with wrong PINs. Each test starts signed in, because wrong PINs are counted by the
 * backend. The helpers run in a fixed order: openPinEntry builds a fresh screen, and enter types
 * into the hidden field and presses continue. setPin does both, then dismisses its confirmation so
 * that later dialog checks read a new dialog.
 */
package com.obrelia.mpl.activity;

import static com.obrelia.mpl.activity.AccountScreens.PASSWORD;
import static com.obrelia.mpl.activity.AccountScreens.dialogMessage;
import static com.obrelia.mpl.activity.AccountScreens.launchApp;
import static com.obrelia.mpl.activity.AccountScreens.nextScreen;
import static com.obrelia.mpl.activity.AccountScreens.signIn;
import static com.obrelia.mpl.activity.AccountScreens.text;
import static com.obrelia.mpl.activity.AccountScreens.type;
import static com.obrelia.mpl.activity.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.fragments.MplAccountFragment;
import com.obrelia.mpl.utils.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The PIN: set from the account page, then checked, with wrong PINs counted by the backend. */
@RunWith(RobolectricTestRunner.class)
public class MplPinEntryActivityTest {

    private static final String PIN = "2580";

    @Before
    public void signedIn() {
        signIn(launchApp());
    }

    /** The PIN screen as the account page opens it. */
    private static MplPinEntryActivity openPinEntry() {
        // Both extras copy the account page's launch. With no PIN stored, this launch sets one;
        // once a PIN is stored, the same launch checks it, as the two tests show.
        Intent intent = new Intent()
                .putExtra("source_screen", MplAccountFragment.class.getSimpleName())
                .putExtra("from_account_screen", true);
        return Robolectric.buildActivity(MplPinEntryActivity.class, intent).setup().get();
    }

    private static void enter(MplPinEntryActivity screen, String pin) {
        // The digits go into the one hidden field; the visible boxes only mirror what it holds.
        type(screen, R.id.pin_entry_hidden_focus, pin);
        screen.findViewById(R.id.security_pin_entry_continue_btn).performClick();
    }

    private static void setPin() {
        MplPinEntryActivity screen = openPinEntry();
        enter(screen, PIN);
        assertEquals("Your PIN is set", dialogMessage());
        assertEquals(PIN, PreferenceStore.getInstance(screen).getString("user_pin"));
        // Dismissed so that a later step does not find this dialog as the latest one.
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void aPinIsSetAndItsDigitsShowAsDots() {
        MplPinEntryActivity screen = openPinEntry();
        type(screen, R.id.pin_entry_hidden_focus, "25");
        // After "25", box 2 shows a dot for the second digit and box 3 stays empty, so each box
        // mirrors one typed digit without showing it.
        assertEquals("\u25CF", text(screen, R.id.security_pin_entry_code2));
        assertEquals("", text(screen, R.id.security_pin_entry_code3));

        // setPin opens its own screen; the one above is left as it is.
        setPin();
        assertTrue(FirstFuelApplication.getInstance().isPinSet());
    }

    @Test
    public void wrongPinsAreCountedUntilThePasswordScreenTakesOver() {
        setPin();
        MplPinEntryActivity screen = openPinEntry();
        // First wrong PIN; the attempts message becomes visible once the backend's answer has
        // cleared the boxes.
        enter(screen, "1111");
        // The screen clears the boxes and shows the backend's answer once it comes.
        waitFor(() -> text(screen, R.id.pin_entry_hidden_focus).isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pin_entry_attemp_validation_txt).getVisibility());
        enter(screen, "1112");
        waitFor(() -> text(screen, R.id.pin_entry_hidden_focus).isEmpty());
        // The third wrong PIN gets no clearing wait: the next started screen is the password
        // screen.
        enter(screen, "1113");

        Intent next = nextScreen(screen);
        assertEquals(MplEnterPasswordActivity.class.getName(), next.getComponent().getClassName());
        // The from_pin_entry flag marks the password screen as reached from here, and the submit
        // below leads it on to the edit PIN screen.
        assertTrue(next.getBooleanExtra("from_pin_entry", false));
        // The password, checked by the backend, leads on to a new PIN.
        MplEnterPasswordActivity password = Robolectric.buildActivity(MplEnterPasswordActivity.class, next).setup().get();
        type(password, R.id.enter_password_text, PASSWORD);
        password.findViewById(R.id.submit_btn).performClick();
        assertEquals(MplEditPinActivity.class.getName(), nextScreen(password).getComponent().getClassName());
    }
}
