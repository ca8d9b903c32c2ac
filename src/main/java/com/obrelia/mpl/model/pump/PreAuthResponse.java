package com.obrelia.mpl.model.pump;

import com.obrelia.mpl.model.BaseResponse;

/** The backend's answer to a pump authorisation: statusCode "200" with the transaction, or a refusal. */
public class PreAuthResponse extends BaseResponse {

    private Authorisation responseData;

    public Authorisation getResponseData() {
        return responseData;
    }

    /** The authorised transaction: the amount held, the seconds the pump waits for the nozzle, its id. */
    public static class Authorisation {
        private String preAuthAmount;
        private String pumpTimeOut;
        private String globalTransactionId;

        public String getPreAuthAmount() {
            return preAuthAmount;
        }

        public String getPumpTimeOut() {
            return pumpTimeOut;
        }

        public String getGlobalTransactionId() {
            return globalTransactionId;
        }
    }
}
