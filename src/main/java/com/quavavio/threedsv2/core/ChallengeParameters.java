/*
 * Mutable holder for the values used to start a challenge: the ACS transaction ID, reference
 * number and signed content, a server transaction ID and the requestor app URL. Setters store
 * values without checks, null included. createCopy gives a field-by-field duplicate, so later
 * setter calls on one object do not change the other.
 */
package com.quavavio.threedsv2.core;

import com.quavavio.threedsv2.Application;

public class ChallengeParameters {

    /**
     * Holds the value passed to set3DSServerTransactionID and returned by
     * get3DSServerTransactionID.
     */
    private String sdkTransactionID;
    private String acsTransactionID;
    private String acsRefNumber;
    private String acsSignedContent;
    private String threeDSRequestorAppURL;


    /**
     * Returns null for a null input; the fields are immutable strings, so sharing the references
     * still gives an independent copy.
     */
    public static ChallengeParameters createCopy(ChallengeParameters input) {
        if (input != null) {
            ChallengeParameters challengeParameters = new ChallengeParameters();
            challengeParameters.sdkTransactionID = input.sdkTransactionID;
            challengeParameters.acsTransactionID = input.acsTransactionID;
            challengeParameters.acsRefNumber = input.acsRefNumber;
            challengeParameters.acsSignedContent = input.acsSignedContent;
            challengeParameters.threeDSRequestorAppURL = input.threeDSRequestorAppURL;
            return challengeParameters;
        }
        return null;
    }

    public String get3DSServerTransactionID() {
        return sdkTransactionID;
    }

    public String getACSSignedContent() {
        return acsSignedContent;
    }

    public String getAcsRefNumber() {
        return acsRefNumber;
    }


    public String getAcsTransactionID() {
        return acsTransactionID;
    }


    public String getThreeDSRequestorAppURL() {
        return threeDSRequestorAppURL;
    }

    public void set3DSServerTransactionID(String directoryServerTransactionID) {
        this.sdkTransactionID = directoryServerTransactionID;
    }

    public void setACSSignedContent(String acsSignedContent) {
        this.acsSignedContent = acsSignedContent;
    }

    public void setAcsRefNumber(String acsRefNumber) {
        this.acsRefNumber = acsRefNumber;
    }

    public void setAcsTransactionID(String acsTransactionID) {
        this.acsTransactionID = acsTransactionID;
    }

    public void setThreeDSRequestorAppURL(String threeDSRequestorAppURL) {
        this.threeDSRequestorAppURL = threeDSRequestorAppURL;
    }

    /**
     * Joins the five fields between fixed label strings; fields never set print as "null".
     */
    @Override
    public String toString() {
        return Application.decryptString("") + sdkTransactionID +
                Application.decryptString("") + acsTransactionID +
                Application.decryptString("") + acsRefNumber +
                Application.decryptString("") + acsSignedContent +
                Application.decryptString("") + threeDSRequestorAppURL +
                Application.decryptString("");
    }

}
