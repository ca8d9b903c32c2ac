package com.obrelia.mplframework.model.card.getnounce;

/** The card token service's answer: the one-time token (nonce) standing for the card. */
public class GetNounceResponse {

    private String nonce;

    public String getNonce() {
        return nonce;
    }
}
