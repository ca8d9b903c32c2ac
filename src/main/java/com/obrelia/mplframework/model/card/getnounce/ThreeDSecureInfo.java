package com.obrelia.mplframework.model.card.getnounce;

/** Asks the card's bank to challenge the cardholder (3-D Secure). */
public class ThreeDSecureInfo {

    private String challengeIndicator;

    public void setChallengeIndicator(String challengeIndicator) {
        this.challengeIndicator = challengeIndicator;
    }
}
