package com.obrelia.mpl.model.customerdetails;

import java.util.List;

/** Alert that the app shows after the user check (privacy policy update). */
public class AlertDetails {

    private boolean showAlert;
    private List<AlertDialogDetails> alertDialogDetails;

    public boolean isShowAlert() {
        return showAlert;
    }

    public List<AlertDialogDetails> getAlertDialogDetails() {
        return alertDialogDetails;
    }
}
