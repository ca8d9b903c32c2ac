package com.obrelia.mplframework.network.manager.card;

import com.obrelia.mplframework.model.card.getnounce.GetNounceResponse;

import retrofit2.Response;

/** Told how the card token service answered a request for a card's one-time token. */
public interface NounceResponseListener {

    void onNounceResponse(Response<GetNounceResponse> response);

    void onNounceErrorResponse(Response<GetNounceResponse> response);

    void onNounceFailure(Throwable t);
}
