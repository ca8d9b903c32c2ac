package com.obrelia.mpl.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrelia.mpl.R;
import com.obrelia.mpl.backend.BackendStandIn;
import com.obrelia.mpl.common.Constants;
import com.obrelia.mpl.common.config.AppConfigMap;
import com.obrelia.mpl.common.config.ConfigManager;
import com.obrelia.mpl.model.card.addcard.AddCardRequest;
import com.obrelia.mpl.model.customerdetails.requests.LoginRequest;
import com.obrelia.mpl.model.giftcard.AddGiftCardFundRequest;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;

import unnamed.ApiClient;
import unnamed.CarWashApi;

/** The jobs of the offers, loyalty, car-wash and gift-card screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OffersJobsTest {

    private static BackendStandIn backend;
    private String customerId;
    private CarWashApi signedIn;

    @BeforeClass
    public static void startBackend() {
        backend = BackendStandIn.start();
    }

    /** A customer signed in as the login screen leaves the app: id and session token stored. */
    @Before
    public void signIn() throws IOException {
        backend.reset();
        AppConfigMap.init();
        RequestParams.baseUrl = ConfigManager.get(Constants.NETWORK, Constants.APP_BASE_URL);
        RuntimeEnvironment.getApplication().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        customerId = backend.addCustomer("ann@example.com", "s3cret", "Ann", "Lee");
        LoginRequest login = new LoginRequest();
        login.setEmail("ann@example.com");
        login.setPassword("s3cret");
        String token = ApiClient.getService("").login(login, RequestParams.getHeaders()).execute().body().getResponseData().getSessionToken();
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putString("USER_ID", customerId);
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putString("LOGGED_IN_USER_AUTH_TOKEN", token);
        signedIn = ApiClient.getService(AppConstants.formatAuthToken(token));
    }

    /** Adds a card of that payment type (as the add-card screens do) and gives its id. */
    private String addCard(String paymentType, String number) throws IOException {
        AddCardRequest card = new AddCardRequest();
        card.setPaymentType(paymentType);
        card.setMuid(number);
        return signedIn.addCard(card, RequestParams.buildCustomerRequest(customerId)).execute().body().getResponseData().getAccountId();
    }

    private static void waitForTheBackend() {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aGiftCardsTransactionsListTheFundsAddedToIt() throws IOException {
        String giftCard = addCard("PREPAID", "6000111122223333");
        AddGiftCardFundRequest funds = new AddGiftCardFundRequest();
        funds.setDestinationCardId(giftCard);
        funds.setFundingcardId(addCard("CREDIT", "4111111111111111"));
        funds.setFundAmount("25.00");
        assertEquals("201", signedIn.addGiftCardFund(RequestParams.buildAddFundUrl(customerId), funds).execute().body().getStatusCode());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MplGiftCardTransactionActivity.class);
        intent.putExtra("SELECTED_GIFT_CARD_ID", giftCard);
        MplGiftCardTransactionActivity screen = Robolectric.buildActivity(MplGiftCardTransactionActivity.class, intent).setup().get();
        waitForTheBackend();

        RecyclerView history = screen.findViewById(R.id.giftcard_history_list);
        history.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        history.layout(0, 0, 1080, 1920);
        assertEquals(1, history.getAdapter().getItemCount());
        View row = history.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("25.00", text(row, R.id.transaction_list_amount));
        assertEquals("25.00", text(row, R.id.transaction_list_balance));
    }
}
