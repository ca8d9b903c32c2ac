package com.quavavio.threedsv2.message;

import com.quavavio.threedsv2.common.io.MessageRequest;
import com.quavavio.threedsv2.core.AuthenticationRequestParameters;
import com.quavavio.threedsv2.core.ChallengeParameters;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the 3-D Secure server for the result of a transaction after its challenge: the SDK's and
 * the challenge's transaction ids, and what the challenge gave back (if any).
 */
public class ChallengeRequestMessage implements MessageRequest {

    private final JSONObject json = new JSONObject();

    public ChallengeRequestMessage(AuthenticationRequestParameters requestParams, ChallengeParameters challengeParams,
                                   JSONObject result) throws JSONException {
        json.put("sdkTransID", requestParams.getSDKTransactionID());
        json.put("messageVersion", requestParams.getMessageVersion());
        json.put("threeDSServerTransID", challengeParams.get3DSServerTransactionID());
        json.put("acsTransID", challengeParams.getAcsTransactionID());
        if (result != null) {
            for (Iterator<String> keys = result.keys(); keys.hasNext(); ) {
                String key = keys.next();
                json.put(key, result.get(key));
            }
        }
    }

    @Override
    public JSONObject getJSON() {
        return json;
    }
}
