package com.obrelia.mplframework.nonloggedindashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.obrelia.mpl.TestApplication;
import com.obrelia.mpl.backend.BackendStandIn;
import com.obrelia.mpl.common.Constants;
import com.obrelia.mpl.common.config.AppConfigMap;
import com.obrelia.mpl.common.config.ConfigManager;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.social.SocialLoginRequest;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mplframework.model.preference.PreferenceDetailsResponse;
import com.obrelia.mplframework.nonloggedindashboard.viewmodel.MplNonLoggedInViewModel;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import retrofit2.Response;

/**
 * The signed-out dashboard's calls against the backend stand-in: the social sign-in, and the
 * terms that the signed-in customer accepted, which decide between the dashboard and the terms.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class MplNonLoggedInViewModelTest {

    @BeforeClass
    public static void startBackend() {
        BackendStandIn.start();
    }

    @Before
    public void pointTheAppAtTheBackend() {
        BackendStandIn.start().reset();
        AppConfigMap.init();
        // Read after the configuration is loaded; baseUrl is a static field, so each test sets it
        // again before the view model makes requests.
        RequestParams.baseUrl = ConfigManager.get(Constants.NETWORK, Constants.APP_BASE_URL);
    }

    @Test
    public void aSocialSignInGivesASessionWhoseAcceptedTermsCanBeRead() throws InterruptedException {
        MplNonLoggedInViewModel viewModel = new MplNonLoggedInViewModel();
        SocialLoginRequest request = new SocialLoginRequest();
        request.setEmail("ann@example.com");
        request.setFirstName("Ann");
        request.setSsoType("google");
        viewModel.socialLogin(request);
        Response<CommonResponse> signedIn = await(viewModel.getSocialLoginResponseLiveData());
        // The ids from the sign-in answer are the arguments of the preferences request below; a
        // missing answer fails here with a NullPointerException.
        String customerId = signedIn.body().getResponseData().getConsumerId();
        String session = signedIn.body().getResponseData().getSessionToken();
        assertNotNull(customerId);

        viewModel.fetchUserPreferenceDetails(customerId, session);
        PreferenceDetailsResponse preferences = await(viewModel.getPreferenceDetailsResponseLiveData()).body();
        // Only the first acceptance is checked, for both its type and its version.
        assertEquals("TNC", preferences.getResponseData().getAcceptances().get(0).getAcceptanceType());
        assertEquals("V1.0", preferences.getResponseData().getAcceptances().get(0).getAcceptanceVersion());
    }

    @Test
    public void aSocialAccountWithoutAnEmailIsRefusedAsAnErrorAnswer() throws InterruptedException {
        MplNonLoggedInViewModel viewModel = new MplNonLoggedInViewModel();
        viewModel.socialLogin(new SocialLoginRequest());
        Response<?> refused = await(viewModel.getSocialLoginFailureResponseLiveData());
        assertEquals(400, refused.code());
        // The success data is still null, because the refused call fills only the failure data.
        assertNull(viewModel.getSocialLoginResponseLiveData().getValue());
    }

    /** The value the call leaves in the data, once the stand-in has answered (up to 5 s). */
    private static <T> T await(LiveData<T> data) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about 5 s, ending as soon as a value is set; idling the main
        // looper runs the tasks queued on it, such as a value handed over from a background
        // thread.
        for (int i = 0; i < 100 && data.getValue() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Returns null if nothing arrived in time, and the caller's next use or assertion then
        // fails.
        return data.getValue();
    }
}
