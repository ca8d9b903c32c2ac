package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obrelia.mpl.backend.BackendStandIn;
import com.obrelia.mpl.common.Constants;
import com.obrelia.mpl.common.config.AppConfigMap;
import com.obrelia.mpl.common.config.ConfigManager;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.customerdetails.requests.LoginRequest;
import com.obrelia.mpl.model.customerdetails.requests.RegistrationRequest;
import com.obrelia.mpl.model.pump.PumpInfo;
import com.obrelia.mpl.model.pump.ResourceList;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.JsonUtils;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The backend service that ApiClient makes, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiClientTest {

    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() {
        backend = BackendStandIn.start();
    }

    @Before
    public void pointTheAppAtTheBackend() {
        // Drops customers and sessions made by earlier tests, so the same e-mail can be registered
        // or added again; the seed stations stay.
        backend.reset();
        AppConfigMap.init();
        // What ClientSDK.configureNetworkLayer copies from the network config that AppUtil reads.
        RequestParams.baseUrl = ConfigManager.get(Constants.NETWORK, Constants.APP_BASE_URL);
    }

    @Test
    public void registrationGivesANewCustomerASessionThatOpensTheDetails() throws IOException {
        RegistrationRequest request = new RegistrationRequest();
        // The e-mail is sent encoded by UiUtils.encodeValue, yet the details read back below are
        // compared against the plain address.
        request.setEmail(UiUtils.encodeValue("ann@example.com"));
        request.setFirstName("Ann");
        request.setLastName("Lee");
        // Registration needs no session, so the auth string is empty; the 201 body carries both
        // the new consumer id and the session token used next.
        CommonResponse registered = ApiClient.getService("").register(request, RequestParams.getHeaders()).execute().body();
        assertEquals("201", registered.getStatusCode());
        String customerId = registered.getResponseData().getConsumerId();

        Response<CommonResponse> details = service(registered.getResponseData().getSessionToken())
                .getCustomerDetails(RequestParams.buildCustomerDetailsRequest(customerId)).execute();
        assertEquals("Ann Lee", details.body().getResponseData().getFullName());
        assertEquals("ann@example.com", details.body().getResponseData().getEmail());

        // A second registration with the same request is refused; Retrofit leaves body() null for
        // a non-2xx response, so the status is parsed by hand from errorBody.
        Response<CommonResponse> again = ApiClient.getService("").register(request, RequestParams.getHeaders()).execute();
        assertEquals("400", JsonUtils.fromJson(again.errorBody().string(), CommonResponse.class).getStatusCode());
    }

    @Test
    public void loginOpensASessionForTheCustomer() throws IOException {
        String customerId = backend.addCustomer("ann@example.com", "s3cret", "Ann", "Lee");

        Response<CommonResponse> login = login("ann@example.com", "s3cret");
        assertEquals("200", login.body().getStatusCode());
        assertEquals(customerId, login.body().getResponseData().getConsumerId());
        assertEquals("Ann Lee", login.body().getResponseData().getFullName());
        Response<CommonResponse> details = service(login.body().getResponseData().getSessionToken())
                .getCustomerDetails(RequestParams.buildCustomerDetailsRequest(customerId)).execute();
        assertEquals(200, details.code());
        // The same details request without a session token is answered with HTTP 401.
        assertEquals(401, ApiClient.getService("").getCustomerDetails(RequestParams.buildCustomerDetailsRequest(customerId)).execute().code());
    }

    @Test
    public void aWrongPasswordAndAnUnknownUserGetTheStatusesTheLoginScreenReads() throws IOException {
        backend.addCustomer("ann@example.com", "s3cret", "Ann", "Lee");

        // The status appears twice here: once as the HTTP code (400) and once as the string
        // statusCode in the error body, which is the field the checks below read.
        Response<CommonResponse> wrongPassword = login("ann@example.com", "guess");
        assertEquals(400, wrongPassword.code());
        assertEquals("400", JsonUtils.fromJson(wrongPassword.errorBody().string(), CommonResponse.class).getStatusCode());

        Response<CommonResponse> unknown = login("bob@example.com", "s3cret");
        assertEquals("404", JsonUtils.fromJson(unknown.errorBody().string(), CommonResponse.class).getStatusCode());
    }

    @Test
    public void pumpInfoListsThePumpsOfTheStationForASignedInCustomer() throws IOException {
        String customerId = backend.addCustomer("ann@example.com", "s3cret", "Ann", "Lee");
        String token = login("ann@example.com", "s3cret").body().getResponseData().getSessionToken();
        // One request string serves both the signed-in call here and the call with no session at
        // the end, so only the token differs between them.
        String request = RequestParams.buildPumpInfoRequest("1001", customerId, null, false);

        PumpInfo pumps = service(token).getPumpInfo(request).execute().body();
        assertEquals("200", pumps.getStatusCode());
        assertEquals("1001", pumps.getResponseData().getLocationId());
        assertEquals("Riverside Service Station", pumps.getResponseData().getSiteName());
        List<ResourceList> resources = pumps.getResponseData().getResourceList();
        assertEquals(4, resources.size());
        assertEquals("Unleaded", resources.get(0).getItemList().getItem().get(0).getItemName());
        // Pump 3 is out of order: it sells nothing.
        assertTrue(resources.get(2).getItemList().getItem().isEmpty());

        assertEquals(401, ApiClient.getService("").getPumpInfo(request).execute().code());
    }

    @Test
    public void callbacksRunOnTheMainThread() throws InterruptedException {
        // A one-element array lets the anonymous callback store its thread, since locals captured
        // by an inner class must be effectively final.
        final Thread[] answeredOn = new Thread[1];
        // An empty LoginRequest is enough here, because onResponse and onFailure both record the
        // thread, so any outcome of the call counts.
        ApiClient.getService("").login(new LoginRequest(), RequestParams.getHeaders()).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                answeredOn[0] = Thread.currentThread();
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                answeredOn[0] = Thread.currentThread();
            }
        });
        // Waits at most 100 rounds of 50 ms, about 5 seconds; idling the main looper each round
        // lets a callback posted to the main thread actually run.
        for (int wait = 0; wait < 100 && answeredOn[0] == null; wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Looper.getMainLooper().getThread(), answeredOn[0]);
    }

    /**
     * Wraps the raw session token with AppConstants.formatAuthToken before passing it to
     * ApiClient.getService, the form used for every signed-in call here.
     */
    private static CarWashApi service(String sessionToken) {
        return ApiClient.getService(AppConstants.formatAuthToken(sessionToken));
    }

    /**
     * Returns the raw Response rather than its body, so callers can read either body() on success
     * or errorBody() on a refused login.
     */
    private static Response<CommonResponse> login(String email, String password) throws IOException {
        LoginRequest request = new LoginRequest();
        request.setEmail(UiUtils.encodeValue(email));
        request.setPassword(password);
        return ApiClient.getService("").login(request, RequestParams.getHeaders()).execute();
    }
}
