/*
 * Makes one backend call with a fixed body: an UpdateCardPreferenceRequest with only its default
 * flag set. The call is sent for the card and user given in the request parameters, under the
 * caller's token. Each call ends in exactly one of the listener's three methods.
 */
package com.obrelia.mplframework.network.manager.payment;

import android.content.Context;

import com.obrelia.mpl.model.BaseResponse;
import com.obrelia.mpl.model.customerdetails.requests.UpdateCardPreferenceRequest;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.RequestParams;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;

/**
 * The customer's default payment method.
 */
public final class DefaultPaymentNetworkManager {

    /**
     * No instances are made; the static method is the only way in.
     */
    private DefaultPaymentNetworkManager() {
    }

    /**
     * Makes the card the default of the signed-in customer; the listener hears a successful
     * answer, an error answer or a failed call.
     */
    public static void updateDefaultPaymentMethod(Context context, String userId, String token, String cardId,
                                                  final DefaultPaymentResponseListener listener) {
        UpdateCardPreferenceRequest request = new UpdateCardPreferenceRequest();
        request.setDefault(true);
        // Unlike nounceDetails, no network check comes first, so when offline the outcome arrives
        // through onDefaultPaymentFailure.
        ApiClient.getService(AppConstants.formatAuthToken(token))
                .updateCardPreference(request, RequestParams.updateCardPrefParams(userId, cardId))
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        // isSuccessful means a 2xx status; a 4xx or 5xx answer goes to the error
                        // method with its body unread.
                        if (response.isSuccessful()) {
                            listener.onDefaultPaymentResponse(response);
                        } else {
                            listener.onDefaultPaymentErrorResponse(response);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        listener.onDefaultPaymentFailure(t);
                    }
                });
    }
}
