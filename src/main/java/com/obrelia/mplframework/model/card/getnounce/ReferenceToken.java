package com.obrelia.mplframework.model.card.getnounce;

/** The kind of token that the card is to be stored as. */
public class ReferenceToken {

    private String tokenType;

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }
}
