package com.obrelia.mpl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.MainActivity;
import com.obrelia.mpl.R;
import com.obrelia.mpl.backend.BackendStandIn;
import com.obrelia.mpl.fcm.FCMListenerService;
import com.obrelia.mpl.fragments.MplAccountFragment;
import com.obrelia.mpl.fragments.MplDashboardFragment;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.navigationdrawer.DataModel;
import com.obrelia.mpl.model.customerdetails.requests.LoginRequest;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;

import unnamed.ApiClient;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;

/** The main shell as the start opens it: launcher, splash, then the shell with its dashboard. */
@RunWith(RobolectricTestRunner.class)
public class MplBaseActivityTest {

    /**
     * Started once for the class in startBackend and reset before every test, so customers and
     * sessions added by one test do not reach the next.
     */
    private static BackendStandIn backend;
    /** The shell that openShell opened last. */
    private static ActivityController<MplBaseActivity> controller;

    @BeforeClass
    public static void startBackend() {
        backend = BackendStandIn.start();
    }

    @Before
    public void tutorialSeen() {
        backend.reset();
        // The flag is stored before any activity in a test is built.
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putBoolean("IS_FIRST_TIME", true);
    }

    /** Launches the app as Android does and follows the splash to the shell. */
    static MplBaseActivity openShell() {
        return openShell(true);
    }

    /**
     * Uses the bottom tabs, as the one-argument openShell does.
     */
    static MplBaseActivity openShellSignedIn() throws IOException {
        return openShellSignedIn(true);
    }

    /**
     * Signs a new customer with PayPal in as the login screen leaves it (the session in the
     * preferences and the login answer in the application), then opens the shell.
     */
    static MplBaseActivity openShellSignedIn(boolean tabs) throws IOException {
        // addCustomer returns the new customer's id, which addPayPal takes to link one PayPal
        // account under the same e-mail.
        backend.addPayPal(backend.addCustomer("ann@example.com", "s3cret", "Ann", "Lee"), "ann@example.com");
        // MainActivity is set up here only for its side effects; the activity itself is not kept.
        Robolectric.buildActivity(MainActivity.class).setup();
        LoginRequest request = new LoginRequest();
        // The e-mail goes through UiUtils.encodeValue before it is sent, while the password is
        // sent as given.
        request.setEmail(UiUtils.encodeValue("ann@example.com"));
        request.setPassword("s3cret");
        // execute() runs the call on this thread, so the login answer is in hand before any
        // preference is written; body() is read without a check, so a refused login ends the test
        // with an exception.
        CommonResponse login = ApiClient.getService("").login(request, RequestParams.getHeaders()).execute().body();
        PreferenceStore preferences = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        // These three preferences and the two application values below are the session the shell
        // reads.
        preferences.putBoolean("LOG_OUT", false);
        preferences.putString("USER_ID", login.getResponseData().getConsumerId());
        preferences.putString("LOGGED_IN_USER_AUTH_TOKEN", login.getResponseData().getSessionToken());
        FirstFuelApplication.getInstance().setCommonResponse(login);
        FirstFuelApplication.getInstance().setSessionExpired(false);
        // settle runs after the shell is built so the dashboard's backend calls are answered
        // before the caller checks any view.
        MplBaseActivity shell = openShell(tabs);
        settle();
        return shell;
    }

    /** The same, with the bottom tabs or, when the configuration has none, the drawer. */
    static MplBaseActivity openShell(boolean tabs) {
        // Robolectric does not follow started activities, so the splash intent MainActivity
        // started is taken from its shadow and built by hand.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent splash = shadowOf(main).getNextStartedActivity();
        Activity splashScreen = Robolectric.buildActivity(MplSplashScreenActivity.class, splash).setup().get();
        // Moves the paused main looper clock on by four seconds, running every task the splash
        // posted with a delay up to then, including its start of the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent shell = shadowOf(splashScreen).getNextStartedActivity();
        assertEquals(MplBaseActivity.class.getName(), shell.getComponent().getClassName());
        // The splash posts its move on twice: the second start is the same shell.
        while (shadowOf(splashScreen).getNextStartedActivity() != null) {
            continue;
        }
        // The tab switch is set on the shared SDK config after the splash has run and before the
        // shell is created.
        FirstFuelApplication.getInstance().getSdkConfig().setmIsTabBarEnabled(tabs);
        // Kept in the static field so a test can later call pause and resume on this same shell.
        controller = Robolectric.buildActivity(MplBaseActivity.class, shell).setup();
        MplBaseActivity activity = controller.get();
        // Runs what the shell posted while it was created, such as fragment transactions.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Lets the backend stand-in answer and the app handle the answers on the main thread. */
    static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it; the loop still finishes its
                // rounds.
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(MplBaseActivity shell) {
        // The fragment now shown in the shell's content frame, or null if none.
        return shell.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void theShellOpensAfterTheSplashWithTheBottomTabs() {
        MplBaseActivity shell = openShell();

        assertTrue(shown(shell) instanceof MplDashboardFragment);
        BottomNavigationView tabs = shell.findViewById(R.id.bottom_navigation);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // The bottom bar is expected to carry five menu items.
        assertEquals(5, tabs.getMenu().size());
    }

    @Test
    public void withoutTabsTheShellOpensWithTheDrawer() {
        MplBaseActivity shell = openShell(false);

        assertEquals(View.GONE, shell.findViewById(R.id.bottom_navigation).getVisibility());
        assertEquals(View.VISIBLE, shell.findViewById(R.id.header_back_btn).getVisibility());
        ListView rows = shell.findViewById(R.id.left_drawer);
        // At least five rows are expected in the drawer list.
        assertTrue(rows.getAdapter().getCount() >= 5);
    }

    @Test
    public void eachTabOpensItsScreen() throws IOException {
        MplBaseActivity shell = openShellSignedIn();
        BottomNavigationView tabs = shell.findViewById(R.id.bottom_navigation);

        // Each tab is selected in code and the main looper run so the fragment swap completes
        // before the check.
        tabs.setSelectedItemId(R.id.action_more);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("MplMoreMenuFragment", shown(shell).getClass().getSimpleName());

        // History after More: the More menu clears only its own config data, not the dashboard's.
        tabs.setSelectedItemId(R.id.action_third_tab);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("MplTransactionHistoryFragment", shown(shell).getClass().getSimpleName());

        tabs.setSelectedItemId(R.id.action_fuel);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(shell) instanceof MplDashboardFragment);
    }

    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Returns the short class name relative to the app package, e.g.
        // ".activity.MplLoginActivity", or null when nothing was started; the intent is removed
        // from the queue as it is read.
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    @Test
    public void signedOutTheDashboardOffersRegisterAndLogInOnly() {
        MplBaseActivity shell = openShell();
        settle();

        // isShown is false when the view or any ancestor is not visible; the resource entry name
        // is the failure message, so a failing assert names the view.
        for (int id : new int[]{R.id.dashboard_circle_progress, R.id.pay_outside_btn, R.id.car_wash_btm_lyt}) {
            assertFalse(shell.getResources().getResourceEntryName(id), shell.findViewById(id).isShown());
        }
        for (int id : new int[]{R.id.dashboard_greeting_msg, R.id.dashboard_register_btn_social, R.id.dashboard_already_registered,
                R.id.dashboard_register_facebook, R.id.dashboard_register_twitter, R.id.dashboard_register_linkedln}) {
            assertTrue(shell.getResources().getResourceEntryName(id), shell.findViewById(id).isShown());
        }
        // Each click is followed by a read of the next started activity, so the login check
        // consumes its intent before the register click.
        shell.findViewById(R.id.dashboard_already_registered).performClick();
        assertEquals(".activity.MplLoginActivity", next(shell));
        shell.findViewById(R.id.dashboard_register_btn_social).performClick();
        assertEquals(".activity.MplRegistrationActivity", next(shell));
    }

    @Test
    public void aDrawerRowOpensItsScreen() throws IOException {
        MplBaseActivity shell = openShellSignedIn(false);
        ListView rows = shell.findViewById(R.id.left_drawer);
        // Stays -1 if no row is named "Account"; with several matches the last one wins.
        int account = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if ("Account".equals(((DataModel) rows.getAdapter().getItem(i)).getName())) {
                account = i;
            }
        }

        // The row view comes from the adapter itself, and the index is passed as both position and
        // id.
        rows.performItemClick(rows.getAdapter().getView(account, null, rows), account, account);
        // Runs tasks posted with delays up to one second so the fragment change has happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("MplAccountFragment", shown(shell).getClass().getSimpleName());
    }

    @Test
    public void signedInTheDashboardGreetsTheUserByNameAndTimeOfDayAndOffersTheFuelButton() throws IOException {
        MplBaseActivity shell = openShellSignedIn();

        // The hour is read in the default time zone; e.g. 14 gives the noon title, 18 or later the
        // evening one, and before 12 the morning one.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String greeting = shell.getString(hour >= 18 ? R.string.reg_nlid_default_title_pm
                : hour >= 12 ? R.string.reg_nlid_default_title_noon : R.string.reg_nlid_default_title_am);
        assertEquals(greeting, ((TextView) shell.findViewById(R.id.dashboard_greeting_msg)).getText().toString());
        // "Ann Lee" is the first and last name given to addCustomer in openShellSignedIn.
        assertEquals("Ann Lee", ((TextView) shell.findViewById(R.id.dashboard_logged_user)).getText().toString());
        assertTrue(shell.findViewById(R.id.dashboard_circle_progress).isShown());
        assertFalse(shell.findViewById(R.id.dashboard_register_btn_social).isShown());
    }

    @Test
    public void signedOutHistoryAndAccountGetTheSignInAlertInstead() {
        MplBaseActivity shell = openShell();

        ((BottomNavigationView) shell.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_third_tab);
        shadowOf(Looper.getMainLooper()).idle();

        // Selecting History while signed out leaves the dashboard in place.
        assertTrue(shown(shell) instanceof MplDashboardFragment);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // The alert's body is read from the platform's android.R.id.message view.
        assertEquals(shell.getString(R.string.login_alert_message), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // The positive button is expected to open the login screen.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(".activity.MplLoginActivity", next(shell));

        AccountScreens.openFromMore(shell, "Account");
        assertFalse(shown(shell) instanceof MplAccountFragment);
        // The identity check against the first alert shows that a new dialog was opened and is
        // showing.
        assertTrue(ShadowDialog.getLatestDialog() != alert && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aForcedLogoutEndsTheSessionAndShowsTheSignedOutDashboard() throws IOException {
        MplBaseActivity shell = openShellSignedIn();
        String customerId = PreferenceStore.getInstance(shell).getString("USER_ID");
        assertTrue(backend.signedIn(customerId));

        // The dashboard logs out when it next resumes, as after the account screen asked for it.
        AppConstants.forceLogout = true;
        // AppConstants.forceLogout is a static value; pausing and resuming the stored controller
        // runs the shell's resume path that reads it.
        controller.pause().resume();
        settle();

        assertFalse(backend.signedIn(customerId));
        assertTrue(FirstFuelApplication.getInstance().isSessionExpired());
        assertTrue(PreferenceStore.getInstance(shell).getBoolean("LOG_OUT"));
        assertTrue(shell.findViewById(R.id.dashboard_register_btn_social).isShown());
        assertFalse(shell.findViewById(R.id.dashboard_logged_user).isShown());
    }

    @Test
    public void aNewPushTokenIsSentWhenTheDashboardLoads() throws IOException {
        Robolectric.setupService(FCMListenerService.class).onNewToken("token-1");

        MplBaseActivity shell = openShellSignedIn();

        assertEquals("token-1", backend.pushToken(PreferenceStore.getInstance(shell).getString("USER_ID")));
    }

    @Test
    public void aCancelledLocationSettingsScreenIsToldOfOnce() {
        MplBaseActivity shell = openShell();
        int shown = ShadowToast.shownToastCount();

        // A cancelled result for request code 199 with no data.
        shell.onActivityResult(199, Activity.RESULT_CANCELED, null);

        // Exactly one more toast is counted than before the call.
        assertEquals(shown + 1, ShadowToast.shownToastCount());
    }
}
