package com.obrelia.mplframework.nonloggedindashboard.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.FacebookSdk;
import com.obrelia.mpl.TestApplication;
import com.obrelia.mpl.backend.BackendStandIn;
import com.obrelia.mpl.activity.MplBaseActivity;
import com.obrelia.mpl.activity.MplLoginActivity;
import com.obrelia.mpl.activity.MplRegistrationActivity;
import com.obrelia.mpl.common.Constants;
import com.obrelia.mpl.common.config.AppConfigMap;
import com.obrelia.mpl.common.config.ConfigManager;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mplframework.R;
import com.obrelia.mplframework.activity.MplGCOTermsConditionsActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The signed-out dashboard in its host, the shell, as the app shows it to a signed-out user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class MplNonLoggedInDashboardFragmentTest {

    private Application application;

    @BeforeClass
    public static void startBackend() {
        BackendStandIn.start();
    }

    @Before
    public void configure() {
        AppConfigMap.init();
        application = RuntimeEnvironment.getApplication();
        RequestParams.baseUrl = ConfigManager.get(Constants.NETWORK, Constants.APP_BASE_URL);
        // the Facebook button needs an initialised Facebook SDK, which the host starts from an app
        // id the project does not ship: a placeholder id, without Facebook's background calls
        FacebookSdk.setExecutor(task -> { });
        FacebookSdk.setApplicationId("0");
        FacebookSdk.setClientToken("0");
        FacebookSdk.sdkInitialize(application);
    }

    @Test
    public void logInRegisterAndGuestFuellingOpenTheirScreens() {
        ConfigManager.set("featureFlags", "gcoEnabled", "true");
        View dashboard = open();

        dashboard.findViewById(R.id.dashboard_login).performClick();
        assertEquals(MplLoginActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
        dashboard.findViewById(R.id.dashboard_register_btn).performClick();
        assertEquals(MplRegistrationActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
        dashboard.findViewById(R.id.dashboard_start_option_inner_img).performClick();
        assertEquals(MplGCOTermsConditionsActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
        // a guest starts with a card payment and no fuelling yet
        assertEquals("INIT", PreferenceStore.getInstance(application).getString("FUEL_STATUS"));
    }

    @Test
    public void whileGuestFuellingIsOffItsButtonOpensNothing() {
        ConfigManager.set("featureFlags", "gcoEnabled", "false");
        View dashboard = open();
        dashboard.findViewById(R.id.dashboard_start_option_inner_img).performClick();
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    @Test
    public void aSecondAppleSignInShowsItsOwnAnswerOnce() throws InterruptedException {
        // Apple gives the e-mail at the first sign-in only, so the backend refuses these
        PreferenceStore.getInstance(application).putString("Apple Sign In UID", "apple-1");
        MplBaseActivity shell = (MplBaseActivity) open().getContext();
        for (int attempt = 1; attempt <= 2; attempt++) {
            shell.findViewById(R.id.dashboard_register_apple).performClick();
            shadowOf(shell).receiveResult(shadowOf(application).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("REQUEST_CODE", 138));
            // nothing is shown before the backend has answered this attempt
            assertEquals(attempt - 1, refusals());
            for (int i = 0; i < 100 && refusals() < attempt; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertEquals(2, refusals());
    }

    /** The backend's refusals of a social sign-in without an e-mail shown so far. */
    private static long refusals() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && "The social account gave no e-mail"
                .equals(((TextView) d.findViewById(android.R.id.message)).getText().toString())).count();
    }

    /** The shell with the signed-out dashboard in its content; the screens it opened are forgotten. */
    private View open() {
        MplBaseActivity shell = Robolectric.buildActivity(MplBaseActivity.class).setup().get();
        MplNonLoggedInDashboardFragment fragment = new MplNonLoggedInDashboardFragment();
        shell.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitNow();
        shadowOf(application).clearNextStartedActivities();
        return fragment.getView();
    }
}
