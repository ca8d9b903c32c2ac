package com.obrelia.mpl.model.card.addcard;

/** Request that adds a loyalty card by its number. */
public class AddCardRequest {

    private String muid;
    private String paymentType;
    private String dutchAcc;

    public void setMuid(String muid) {
        this.muid = muid;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setDutchAcc(String dutchAcc) {
        this.dutchAcc = dutchAcc;
    }
}
