package com.obrelia.mpl.activity;

import com.obrelia.mpl.model.customerdetails.ResponseData;
import com.obrelia.mplframework.activity.MplAddPaymentCardActivity;
import com.quavavio.threedsv2.core.ChallengeParameters;
import com.quavavio.threedsv2.core.Transaction;

/**
 * Runs doChallenge off the UI thread; the add-card screen's controller starts it. It keeps the activity, parameters and response data so
 * ChallengeListener can reach them.
 */
public class ChallengeThread extends Thread {
    final MplAddPaymentCardActivity activity;
    final ChallengeParameters challengeParameters;
    final ResponseData responseData;
    final Transaction transaction;

    public ChallengeThread(MplAddPaymentCardActivity activity, Transaction transaction, ChallengeParameters challengeParameters, ResponseData responseData) {
        this.activity = activity;
        this.transaction = transaction;
        this.challengeParameters = challengeParameters;
        this.responseData = responseData;
    }

    @Override
    public void run() {
        this.transaction.doChallenge(this.activity, this.challengeParameters, new ChallengeListener(this), 5);
    }
}
