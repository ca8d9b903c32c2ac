package com.obrelia.mplframework.nonloggedindashboard.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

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

    /** The shell with the signed-out dashboard in its content; the screens it opened are forgotten. */
    private View open() {
        MplBaseActivity shell = Robolectric.buildActivity(MplBaseActivity.class).setup().get();
        MplNonLoggedInDashboardFragment fragment = new MplNonLoggedInDashboardFragment();
        shell.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitNow();
        shadowOf(application).clearNextStartedActivities();
        return fragment.getView();
    }
}
