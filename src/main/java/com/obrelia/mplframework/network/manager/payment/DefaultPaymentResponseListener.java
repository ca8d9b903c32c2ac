package com.obrelia.mplframework.network.manager.payment;

import retrofit2.Response;

/** Told how the backend answered a change of the default payment method. */
public interface DefaultPaymentResponseListener {

    void onDefaultPaymentResponse(Response<?> response);

    void onDefaultPaymentFailure(Throwable throwable);

    void onDefaultPaymentErrorResponse(Response<?> response);
}
