package com.obrelia.mpl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.obrelia.mpl.MainActivity;
import com.obrelia.mpl.R;
import com.obrelia.mpl.backend.BackendStandIn;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import unnamed.ApiClient;

/**
 * Runs the sign-in and account screens as the app joins them: the app starts from its launcher
 * (which points the network layer at the backend stand-in), then each screen opens as its caller
 * opens it. Calls to the stand-in run on OkHttp's threads and answer on the main looper, so the
 * waits idle that looper until the screen has what it waits for.
 */
public final class AccountScreens {

    public static final String EMAIL = "ann@example.com";
    public static final String PASSWORD = "Fuel#2468";

    private AccountScreens() {
    }

    /** The backend stand-in, emptied, and the app started from its launcher. */
    public static BackendStandIn launchApp() {
        BackendStandIn backend = BackendStandIn.start();
        backend.reset();
        Application app = RuntimeEnvironment.getApplication();
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        idle();
        // The splash sets up the session services, then moves on after 3 s to a screen that is
        // not under test here.
        Robolectric.buildActivity(MplSplashScreenActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        shadowOf(app).clearNextStartedActivities();
        return backend;
    }

    /** A customer of the backend, signed in on the login screen; gives the customer id. */
    public static String signIn(BackendStandIn backend) {
        String id = backend.addCustomer(EMAIL, UiUtils.encodeValue(PASSWORD), "Ann", "Lee");
        MplLoginActivity login = Robolectric.buildActivity(MplLoginActivity.class).setup().get();
        type(login, R.id.login_email_editText, EMAIL);
        type(login, R.id.login_passWord_editText, PASSWORD);
        login.findViewById(R.id.login_Btn).performClick();
        // The shell that the login opens is not a screen under test.
        assertEquals(MplBaseActivity.class.getName(), nextScreen(login).getComponent().getClassName());
        assertEquals(id, PreferenceStore.getInstance(login).getString("USER_ID"));
        return id;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds, for at most 5 s. */
    public static void waitFor(BooleanSupplier done) {
        boolean there = done.getAsBoolean();
        for (int i = 0; i < 500 && !there; i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            there = done.getAsBoolean();
        }
        assertTrue("the screen did not get there in time", there);
    }

    /** The next screen that the activity starts, once it has started one. */
    public static Intent nextScreen(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The message of the newest dialog shown, once one with a message shows. */
    public static String dialogMessage() {
        String[] message = new String[1];
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView view = dialog != null && dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
            message[0] = view != null ? view.getText().toString() : null;
            return message[0] != null;
        });
        return message[0];
    }

    /** The customer's details as the backend now holds them. */
    public static CommonResponse customerDetails(Activity activity) throws IOException {
        PreferenceStore prefs = PreferenceStore.getInstance(activity);
        CommonResponse details = ApiClient.getService(AppConstants.formatAuthToken(prefs.getString("LOGGED_IN_USER_AUTH_TOKEN")))
                .getCustomerDetails(RequestParams.buildCustomerDetailsRequest(prefs.getString("USER_ID"))).execute().body();
        assertNotNull(details);
        return details;
    }
}
