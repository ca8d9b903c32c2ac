package com.obrelia.mpl.model.customerdetails;

/** Double points promotion shown on the dashboard. */
public class DoublePointsPromoMessage {

    private String title;
    private String message;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
