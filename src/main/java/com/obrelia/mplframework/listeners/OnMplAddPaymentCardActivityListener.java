package com.obrelia.mplframework.listeners;

import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.customerdetails.ResponseData;

/**
 * The add-card screen, as its controller sees it: the controller makes the calls and hands their
 * outcomes back through these.
 */
public interface OnMplAddPaymentCardActivityListener {

    /** The token service's key data arrived: encrypt the card and ask for its token. */
    void getNounce(ResponseData responseDetails);

    /** Keeps a second tap of Done from sending the card twice. */
    void disableDoneButton();

    /** The backend's answer to adding the card: "201" added, "206" a 3-D Secure challenge first. */
    void handleAddCardFinalServiceCallResponse(CommonResponse commonResponse);

    void showAlertMessage(String message, boolean isFinish, String cardId);

    boolean isFromDashBoard();

    boolean isFromAccountScreen();

    void clearAllField();
}
