package com.obrelia.mplframework.network.manager.card;

import android.content.Context;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.customerdetails.ResponseData;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mplframework.model.card.getnounce.GetNounceRequest;
import com.obrelia.mplframework.model.card.getnounce.GetNounceResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;

/**
 * The card token service: it turns the encrypted card of a GetNounceRequest into a one-time
 * token (nonce) that the backend then stores as the customer's card.
 */
public final class CardPaymentNetworkManager {

    private CardPaymentNetworkManager() {
    }

    /**
     * Sends the encrypted card under the signed-in customer; the listener hears a successful
     * answer, an error answer or a failed call. Offline, only the network alert shows.
     */
    public static void nounceDetails(Context context, GetNounceRequest request, ResponseData responseDetails,
                                     final NounceResponseListener listener) {
        if (!UiUtils.isNetworkAvailable(context)) {
            UiUtils.hideProgress();
            UiUtils.showMessage(context, Sydalio.getStringNoDefaultValue(context, R.string.network_error_prompt2));
            return;
        }
        PreferenceStore store = PreferenceStore.getInstance(context);
        Call<GetNounceResponse> call = ApiClient.getService(AppConstants.formatAuthToken(store.getString("LOGGED_IN_USER_AUTH_TOKEN")))
                .getNounce(request, RequestParams.cardNonceParams(store.getString("USER_ID")));
        call.enqueue(new Callback<GetNounceResponse>() {
            @Override
            public void onResponse(Call<GetNounceResponse> call, Response<GetNounceResponse> response) {
                if (response.isSuccessful()) {
                    listener.onNounceResponse(response);
                } else {
                    listener.onNounceErrorResponse(response);
                }
            }

            @Override
            public void onFailure(Call<GetNounceResponse> call, Throwable t) {
                listener.onNounceFailure(t);
            }
        });
    }
}
