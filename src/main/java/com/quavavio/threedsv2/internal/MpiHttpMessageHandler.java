/*
 * Sends 3-D Secure requests to an MPI server as HTTP form posts, and turns the replies into the
 * SDK's JSON messages or protocol errors. create builds the HTTPClient poster from ServerSettings,
 * and sendAndReceive picks initTransaction or statusQuery by the runtime class of each
 * MessageRequest. Both paths pick a DigestAuthenticator or SignatureAuthenticator from mpiVersion
 * and fill an ordered parameter map from the request JSON. postToMpi then lets the authenticator
 * add its own parameters, URL-encodes the map and posts it. The reply's mdStatus decides between
 * returning a response object and throwing SDKProtocolException. initTransaction also publishes
 * its extension keys through the static MessageAuthenticator.extensionKeys before posting.
 */
package com.quavavio.threedsv2.internal;

import android.text.TextUtils;

import com.quavavio.threedsv2.common.JSONError;
import com.quavavio.threedsv2.common.Logger;
import com.quavavio.threedsv2.common.io.HTTPClient;
import com.quavavio.threedsv2.common.io.MessageHandler;
import com.quavavio.threedsv2.common.io.MessageRequest;
import com.quavavio.threedsv2.common.io.Poster;
import com.quavavio.threedsv2.common.util.Util;
import com.quavavio.threedsv2.core.ConfigParameters;
import com.quavavio.threedsv2.core.SDKProtocolException;
import com.quavavio.threedsv2.core.SDKRuntimeException;
import com.nimbusds.jose.util.Base64URL;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the server settings and configuration for one MPI endpoint. The inherited poster field
 * carries the HTTP transport, which is always the HTTPClient built in create.
 */
class MpiHttpMessageHandler extends MessageHandler {
    /**
     * Assigned by create right after construction. statusQuery, initTransaction and postToMpi read
     * it for authenticators, the merchantTxId switch and the read timeout, so a handler built any
     * other way would fail on first use.
     */
    private ServerSettings settings;
    /**
     * Fallback source for the processor certificate and server private key when the request JSON
     * does not carry them.
     */
    private ConfigParameters config;

    private static final Logger logger = Logger.getLogger(MpiHttpMessageHandler.class);


    /**
     * The only way to obtain an instance, because the constructor is private. The poster is set up
     * for form-urlencoded bodies, with the client certificate, the target URL and the
     * server-certificate check taken from settings. postToMpi later casts poster to HTTPClient,
     * and that cast holds only because this factory always installs one.
     */
    static MpiHttpMessageHandler create(ServerSettings settings, ConfigParameters config) {
        HTTPClient p = new HTTPClient();
        p.setContentType("application/x-www-form-urlencoded");
        p.setClientAuthCert(settings.getX509());
        p.setURL(settings.getUrl());
        p.setVerifyServerCert(settings.isVerifyServerCertificate());

        // The handler is built before settings is stored, so nothing in the constructor may rely
        // on settings.
        MpiHttpMessageHandler ret = new MpiHttpMessageHandler(p, config);
        ret.settings = settings;
        return ret;
    }

    /**
     * Passes the poster to MessageHandler, which keeps it as the poster field used by postToMpi.
     */
    private MpiHttpMessageHandler(Poster p, ConfigParameters config) {
        super(p);
        this.config = config;
    }


    /**
     * Picks the handler for the message by comparing its runtime class with two class names
     * resolved from stringTable through decodeString. An instance of the first class goes to
     * initTransaction, an instance of the second goes to statusQuery, and anything else is logged
     * and rejected with SDKRuntimeException. Every Throwable, including the checked
     * ClassNotFoundException from Class.forName, is rethrown unchanged through sneakyThrow.
     */
    @Override
    public JSONObject sendAndReceive(MessageRequest message) throws SDKRuntimeException, IOException {
        try {
            // the expected request class names are decoded from the string table
            byte[] table = stringTable;
            // The two table bytes read here give the offset, length and delta arguments for the
            // first decodeString call.
            byte offset = (byte) table[19];
            byte delta = (byte) table[54];
            Object[] initClassName = new Object[1];
            decodeString(offset, (byte) offset, delta, initClassName);
            // isInstance also matches subclasses, so a subclass of the first class is routed to
            // initTransaction even if it also matches the second name.
            if (Class.forName((String) initClassName[0]).isInstance(message)) {
                return initTransaction(message);
            }
            // The second name is decoded from one table byte used as offset, length and delta
            // alike.
            byte resultsOffset = (byte) table[54];
            byte resultsLength = (byte) resultsOffset;
            Object[] resultsClassName = new Object[1];
            decodeString(resultsOffset, resultsLength, (byte) resultsLength, resultsClassName);
            if (!Class.forName((String) resultsClassName[0]).isInstance(message)) {
                logger.error("Unexpected message being sent in MPIHttpMessageHandler");
                throw new SDKRuntimeException("Unexpected message being sent", null, null);
            }
            return statusQuery(message);
        } catch (Throwable thrown) {
            // sneakyThrow never returns normally. The throw keyword is there only so the compiler
            // accepts that the method ends here.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds and posts a status query for an existing transaction, identified by the merchant ID
     * and a transaction id derived from sdkTransID. On mdStatus 0 to 5, or 9 with a transStatus,
     * it returns the transStatus and messageVersion taken from the request, plus the raw MPI
     * reply. Any other status is thrown as SDKProtocolException.
     */
    private JSONObject statusQuery(MessageRequest message) throws SDKRuntimeException, IOException {

        JSONObject jsonRequest = message.getJSON();
        MessageAuthenticator auth;
        // Only an mpiVersion of exactly "3.0" selects digest authentication. A missing or
        // different value, for example "2.0", builds a SignatureAuthenticator, whose certificate
        // and key come from the request or from config.
        if (jsonRequest.optString("mpiVersion", "").contentEquals("3.0")) {
            auth = new DigestAuthenticator(settings);
        } else {
            auth = new SignatureAuthenticator(settings, getProcessorCertificate(jsonRequest), getServerPrivateKey(jsonRequest));
        }

        try {
            // A LinkedHashMap keeps insertion order, so the parameters reach the wire in the order
            // they are put here, followed by whatever the authenticator adds.
            Map<String, String> defaultParams = new LinkedHashMap<String, String>();
            defaultParams.put("version", auth.getVersion());
            defaultParams.put("merchantID", jsonRequest.getString("acquirerMerchantID"));
            defaultParams.put("service", "statusQuery");
            defaultParams.put("format", "");
            // getString throws JSONException if sdkTransID is missing, and that surfaces as the
            // IOException thrown at the end of this method.
            defaultParams.put("", MessageAuthenticator.getTransactionId(jsonRequest.getString("sdkTransID")));

            // The last CRes is sent only when present and non-empty. It is Base64URL-encoded so
            // that it travels as a single form value.
            if (!TextUtils.isEmpty(jsonRequest.optString("lastcres"))) {
                // Encoded in URL-safe
                defaultParams.put("lastcres", Base64URL.encode(jsonRequest.getString("lastcres")).toString());
            }

            // postToMpi sends the form and returns the raw reply text. The authenticator turns
            // that text into a JSONObject of reply fields.
            JSONObject response = auth.parseResponse(jsonRequest, postToMpi(auth, message, defaultParams));

            // A non-numeric mdStatus makes Integer.valueOf throw NumberFormatException, which the
            // JSONException handler below does not catch, so it reaches the caller as is.
            int mdStatus = Integer.valueOf(response.getString("mdStatus"));
            logger.info("MD Status: " + mdStatus);


            JSONObject jsonResponse = new JSONObject();
            // transStatus and messageVersion are copied from the request, not from the MPI reply.
            // Both are required, and a missing one ends in the IOException below.
            jsonResponse.put("transStatus",             jsonRequest.getString("transStatus"));
            jsonResponse.put("messageVersion",          jsonRequest.getString("messageVersion"));
            jsonResponse.put("mpiOriginalAuthResponse", response);


            // Status 9 counts as success only when the reply carries TDS2.transStatus. For
            // example, mdStatus "9" without that field becomes 6 and takes the error branch.
            if (mdStatus == 9 && !response.has("TDS2.transStatus")) {
                mdStatus = 6; // no transStatus came back, so this is handled as an error
            }

            switch (mdStatus) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 9:
                    return jsonResponse;

                // Every status not listed above, including negative numbers, falls through to the
                // error response.
                case 6:
                case 7:
                default:
                    jsonResponse.put("messageType", "Erro");

                    // Each optional reply field is copied on its own and skipped when absent, so
                    // one missing field does not stop the others from being filled.
                    try {
                        jsonResponse.put("", response.getString(""));
                    } catch (JSONException ignore) {
                    }

                    try {
                        jsonResponse.put("", response.getString(""));
                    } catch (JSONException ignore) {

                    }

                    try {
                        jsonResponse.put("errorDescription", response.getString("mdErrorMsg"));
                    } catch (JSONException ignore) {
                    }

                    try {
                        jsonResponse.put("errorCode", response.getString("iReqCode"));
                    } catch (JSONException ignore) {
                    }

                    try {
                        jsonResponse.put("errorDetail", response.getString("iReqDetail"));
                    } catch (JSONException ignore) {
                    }

                    try {
                        jsonResponse.put("errorComponent", response.getString("TDS2.errorComponent"));
                    } catch (JSONException ignore) {
                    }

                    try {
                        jsonResponse.put("errorMessageType", response.getString("TDS2.errorMessageType"));
                    } catch (JSONException ignore) {
                    }

                    // When the reply has no iReqCode, the mdStatus text becomes the error code.
                    // For example, a reply with mdStatus "7" and no iReqCode yields errorCode "7".
                    if (jsonResponse.optString("errorCode").isEmpty()) {
                        try {
                            jsonResponse.put("errorCode", response.getString("mdStatus"));
                        } catch (JSONException ignore) {
                        }
                    }
                    // With no iReqDetail, mdErrorMsg is reused as the detail, so it can appear
                    // both as description and as detail.
                    if (jsonResponse.optString("errorDetail").isEmpty()) {
                        try {
                            jsonResponse.put("errorDetail", response.getString("mdErrorMsg"));
                        } catch (JSONException ignore) {
                        }
                    }
                    // errorComponent is always given a value before building the error, so
                    // JSONError.fromJSON never sees it missing.
                    if (jsonResponse.optString("errorComponent").isEmpty()) {
                        jsonResponse.put("errorComponent", "");
                    }

                    // JSONError.fromJSON builds the error from the Erro message assembled above,
                    // and the caller receives it inside SDKProtocolException.
                    throw new SDKProtocolException(JSONError.fromJSON(jsonResponse));
            }
        } catch (JSONException ex) {
            // Every JSON failure here is reported to the caller as an IOException, which covers
            // missing required request fields, malformed replies and failing puts.
            throw new IOException("HttpPoster error", ex);
        }
    }


    /**
     * Builds the authentication request from the merchant's JSON and posts it to the MPI. On
     * success it wraps the MPI reply as an ARes inside an InitTxRes message. The parameter map has
     * required card, merchant and SDK fields, optional groups added only when a value is present,
     * version-gated fields, and numbered message extensions.
     */
    private JSONObject initTransaction(MessageRequest message) throws SDKRuntimeException, IOException {
        JSONObject jsonRequest = message.getJSON();
        MessageAuthenticator auth;

        // The authenticator is chosen exactly as in statusQuery: "3.0" selects digest
        // authentication, and any other value selects signature authentication.
        if (jsonRequest.optString("mpiVersion", "").contentEquals("3.0")) {
            auth = new DigestAuthenticator(settings);
        } else {
            auth = new SignatureAuthenticator(settings, getProcessorCertificate(jsonRequest), getServerPrivateKey(jsonRequest));
        }
        try {
            Map<String,String> defaultParams = new LinkedHashMap<>();
            defaultParams.put("version", auth.getVersion());

            if (hasValue(jsonRequest, "cardType")) {
                defaultParams.put("cardType", jsonRequest.optString("cardType"));
            }
            // acctNumber and cardExpiryDate are required. If either is missing, getString throws
            // and the whole call fails with IOException.
            defaultParams.put("", jsonRequest.getString("acctNumber"));
            defaultParams.put("expiry", jsonRequest.getString("cardExpiryDate"));

            // A deviceChannel of "03" maps to device category "6". Any other value, or none at
            // all, maps to "5".
            defaultParams.put("deviceCategory", jsonRequest.optString("deviceChannel").contentEquals("03") ? "6" : "5");

            // authOnly is true for messageCategory "02". amounts is true when the requestor
            // authentication indicator is "02" or "03".
            boolean authOnly = jsonRequest.optString("messageCategory").equals("02");
            boolean amounts = jsonRequest.optString("threeDSRequestorAuthenticationInd").equals("02")
                    || jsonRequest.optString("threeDSRequestorAuthenticationInd").equals("03");

            // Purchase fields are left out only for an authentication-only request whose indicator
            // is not "02" or "03". For example, category "02" with indicator "01" omits them,
            // category "02" with indicator "02" keeps them, and category "01" always keeps them.
            if (!authOnly || amounts) {
                if (hasValue(jsonRequest, "purchaseAmount")) {
                    defaultParams.put("purchAmount", jsonRequest.optString("purchaseAmount"));
                }
                if (hasValue(jsonRequest, "purchaseExponent")) {
                    defaultParams.put("exponent", jsonRequest.optString("purchaseExponent"));
                }
                if (hasValue(jsonRequest, "description")) {
                    defaultParams.put("description", jsonRequest.optString("description"));
                }
                if (hasValue(jsonRequest, "purchaseCurrency")) {
                    defaultParams.put("currency", jsonRequest.optString("purchaseCurrency"));
                }
            }
            defaultParams.put("merchantID", jsonRequest.getString("acquirerMerchantID"));
            // The derived id is computed once, so the same value is used in both places it is
            // sent.
            String transactionId = MessageAuthenticator.getTransactionId(jsonRequest.getString("sdkTransID"));
            defaultParams.put("", transactionId);
            if (settings.isSendMerchantTxId()) {
                // the transaction id is sent as merchant transaction id as well
                defaultParams.put("merchantTxId", transactionId);
            }

            // Recurring data is all or nothing: both frequency and expiry must be present and
            // non-empty, otherwise neither is sent.
            if (hasValue(jsonRequest, "recurringFrequency") && hasValue(jsonRequest, "recurringExpiry")) {
                defaultParams.put("recurFreq", jsonRequest.getString("recurringFrequency"));
                defaultParams.put("recurEnd", jsonRequest.getString("recurringExpiry"));
            }
            if (hasValue(jsonRequest, "purchaseInstalData")) {
                defaultParams.put("installments", jsonRequest.getString("purchaseInstalData"));
            }

            // The SDK transaction id and reference number are required and are forwarded
            // unchanged, unlike the derived transaction id above.
            defaultParams.put("TDS2.sdkTransID", jsonRequest.getString("sdkTransID"));
            defaultParams.put("TDS2.sdkReferenceNumber", jsonRequest.getString("sdkReferenceNumber"));
            defaultParams.put("", jsonRequest.getString("sdkAppID"));
            defaultParams.put("", jsonRequest.getString("sdkEncData"));
            if (hasValue(jsonRequest, "sdkMaxTimeout")) {
                defaultParams.put("TDS2.sdkMaxTimeout", jsonRequest.optString("sdkMaxTimeout"));
            }

            // Flat sdkInterface and sdkUiType values on the request take priority over the nested
            // deviceRenderOptions object, and both flat values must be present to use them.
            if (hasValue(jsonRequest, "sdkInterface") && hasValue(jsonRequest, "sdkUiType")) {
                logger.debug("use merchant app supplied deviceRenderOptions");
                defaultParams.put("TDS2.deviceRenderOptionsIF", jsonRequest.getString("sdkInterface"));
                defaultParams.put("TDS2.deviceRenderOptionsUI", jsonRequest.getString("sdkUiType"));
            } else {
                // sdkUiType is an array here and is sent comma separated
                JSONObject deviceRenderOptions = jsonRequest.getJSONObject("deviceRenderOptions");

                // If neither the flat values nor a deviceRenderOptions object exist, getJSONObject
                // throws and the request fails with IOException.
                defaultParams.put("TDS2.deviceRenderOptionsIF", deviceRenderOptions.getString("sdkInterface"));

                JSONArray sdkUIs = deviceRenderOptions.getJSONArray("sdkUiType");
                StringBuilder csvUIs = new StringBuilder();
                // The UI types are joined with commas and no trailing separator. For example, an
                // array of "01" and "02" becomes "01,02", and an empty array becomes an empty
                // string.
                for (int i = 0; i < sdkUIs.length(); i++) {
                    if (i != 0) {
                        csvUIs.append(",");
                    }
                    csvUIs.append(sdkUIs.get(i));
                }
                defaultParams.put("TDS2.deviceRenderOptionsUI", csvUIs.toString());
            }

            // The ephemeral public key object is required. Its four members are joined with
            // semicolons into one form value, in the fixed order written here.
            JSONObject ephemObj = jsonRequest.getJSONObject("sdkEphemPubKey");
            defaultParams.put("TDS2.sdkEphemPubKey",
                    ephemObj.getString("") + ";" +
                      ephemObj.getString("") + ";" +
                      ephemObj.getString("") + ";" +
                      ephemObj.getString("")
            );

            ////
            // optional credentials block

            if (hasValue(jsonRequest, "acctID")) {
                // From here on, each optional field is copied only when hasValue finds it present
                // and non-empty, so empty strings on the request are never sent.
                defaultParams.put("", jsonRequest.optString("acctID"));
            }
            if (hasValue(jsonRequest, "acctType")) {
                defaultParams.put("TDS2.acctType", jsonRequest.optString("acctType"));
            }
            if (hasValue(jsonRequest, "addrMatch")) {
                defaultParams.put("TDS2.addrMatch", jsonRequest.optString("addrMatch"));
            }

            if (hasValue(jsonRequest, "cardholderName")) {
                defaultParams.put("TDS2.cardholderName", jsonRequest.optString("cardholderName"));
            }

            if (hasValue(jsonRequest, "email")) {
                defaultParams.put("TDS2.email", jsonRequest.optString("email"));
            }

            //  Home, mob, work phones are optional
            if (hasValue(jsonRequest, "homePhone")) {
                defaultParams.put("TDS2.homePhone", jsonRequest.optString("homePhone"));
            }
            if (hasValue(jsonRequest, "mobilePhone")) {
                defaultParams.put("TDS2.mobilePhone", jsonRequest.optString("mobilePhone"));
            }
            if (hasValue(jsonRequest, "workPhone")) {
                defaultParams.put("TDS2.workPhone", jsonRequest.optString("workPhone"));
            }

            // messageCategory is also forwarded as its own TDS2 field, in addition to the authOnly
            // check that uses it above.
            if (hasValue(jsonRequest, "messageCategory")) {
                defaultParams.put("TDS2.messageCategory", jsonRequest.optString("messageCategory"));
            }

            if (hasValue(jsonRequest, "messageVersion")) {
                defaultParams.put("TDS2.messageVersion", jsonRequest.optString("messageVersion"));
            }

            if (hasValue(jsonRequest, "purchaseDate")) {
                defaultParams.put("TDS2.purchaseDate", jsonRequest.optString("purchaseDate"));
            }

            if (hasValue(jsonRequest, "transType")) {
                defaultParams.put("TDS2.transType", jsonRequest.optString("transType"));
            }

            if (hasValue(jsonRequest, "")) {
                defaultParams.put("", jsonRequest.optString(""));
            }

            // The authentication indicator that decides whether purchase amounts are sent is also
            // forwarded as a field of its own.
            if (hasValue(jsonRequest, "threeDSRequestorAuthenticationInd")) {
                defaultParams.put("TDS2.threeDSRequestorAuthenticationInd",
                        jsonRequest.optString("threeDSRequestorAuthenticationInd"));
            }

            if (hasValue(jsonRequest, "threeDSRequestorChallengeInd")) {
                defaultParams.put("TDS2.threeDSRequestorChallengeInd", jsonRequest.optString("threeDSRequestorChallengeInd"));
            }

            if (hasValue(jsonRequest, "threeDSRequestorID")) {
                defaultParams.put("TDS2.threeDSRequestorID", jsonRequest.optString("threeDSRequestorID"));
            }

            if (hasValue(jsonRequest, "threeDSRequestorName")) {
                defaultParams.put("TDS2.threeDSRequestorName", jsonRequest.optString("threeDSRequestorName"));
            }

            if (hasValue(jsonRequest, "threeDSRequestorURL")) {
                defaultParams.put("TDS2.threeDSRequestorURL", jsonRequest.optString("threeDSRequestorURL"));
            }

            if (hasValue(jsonRequest, "payTokenInd")) {
                defaultParams.put("", jsonRequest.optString("payTokenInd"));
            }

            ////
            // optional merchant risk block

            if (hasValue(jsonRequest, "acquirerBIN")) {
                // The merchant risk fields map request names onto MPI names with an mri prefix,
                // for example shipIndicator to TDS2.mriShipIndicator.
                defaultParams.put("TDS2.acquirerBIN", jsonRequest.optString("acquirerBIN"));
            }

            if (hasValue(jsonRequest, "merchantName")) {
                defaultParams.put("TDS2.merchantName", jsonRequest.optString("merchantName"));
            }

            if (hasValue(jsonRequest, "")) {
                defaultParams.put("", jsonRequest.optString(""));
            }
            if (hasValue(jsonRequest, "merchantCountryCode")) {
                defaultParams.put("TDS2.merchantCountryCode", jsonRequest.optString("merchantCountryCode"));
            }
            if (hasValue(jsonRequest, "shipIndicator")) {
                defaultParams.put("TDS2.mriShipIndicator", jsonRequest.optString("shipIndicator"));
            }
            if (hasValue(jsonRequest, "deliveryTimeframe")) {
                defaultParams.put("TDS2.mriDeliveryTimeframe", jsonRequest.optString("deliveryTimeframe"));
            }

            if (hasValue(jsonRequest, "deliveryEmailAddress")) {
                defaultParams.put("TDS2.mriDeliveryEmailAddress", jsonRequest.optString("deliveryEmailAddress"));
            }
            if (hasValue(jsonRequest, "reorderItemsInd")) {
                defaultParams.put("", jsonRequest.optString("reorderItemsInd"));
            }

            if (hasValue(jsonRequest, "preOrderPurchaseInd")) {
                defaultParams.put("", jsonRequest.optString("preOrderPurchaseInd"));
            }

            if (hasValue(jsonRequest, "preOrderDate")) {
                defaultParams.put("", jsonRequest.optString("preOrderDate"));
            }

            if (hasValue(jsonRequest, "giftCardAmount")) {
                defaultParams.put("TDS2.mriGiftCardAmount", jsonRequest.optString("giftCardAmount"));
            }

            if (hasValue(jsonRequest, "giftCardCurr")) {
                defaultParams.put("TDS2.mriGiftCardCurr", jsonRequest.optString("giftCardCurr"));
            }

            if (hasValue(jsonRequest, "giftCardCount")) {
                defaultParams.put("TDS2.mriGiftCardCount", jsonRequest.optString("giftCardCount"));
            }

            if (hasValue(jsonRequest, "")) {
                defaultParams.put("", jsonRequest.optString(""));
            }

            if (hasValue(jsonRequest, "")) {
                defaultParams.put("", jsonRequest.optString(""));
            }

            if (hasValue(jsonRequest, "")) {
                defaultParams.put("", jsonRequest.optString(""));
            }

            if (hasValue(jsonRequest, "")) {
                defaultParams.put("", jsonRequest.optString(""));
            }

            if (hasValue(jsonRequest, "")) {
                defaultParams.put("", jsonRequest.optString(""));
            }

            if (hasValue(jsonRequest, "")) {
                defaultParams.put("", jsonRequest.optString(""));
            }


            /////// acctInfo values
            if (hasValue(jsonRequest, "nbPurchaseAccount")) {
                // The account information fields mostly keep their request names under a TDS2
                // prefix. The authentication method fields are renamed to AI and PAI forms further
                // down.
                defaultParams.put("TDS2.nbPurchaseAccount", jsonRequest.optString("nbPurchaseAccount"));
            }
            if (hasValue(jsonRequest, "provisionAttemptsDay")) {
                defaultParams.put("TDS2.provisionAttemptsDay", jsonRequest.optString("provisionAttemptsDay"));
            }
            if (hasValue(jsonRequest, "txnActivityDay")) {
                defaultParams.put("TDS2.txnActivityDay", jsonRequest.optString("txnActivityDay"));
            }
            if (hasValue(jsonRequest, "txnActivityYear")) {
                defaultParams.put("TDS2.txnActivityYear", jsonRequest.optString("txnActivityYear"));
            }
            if (hasValue(jsonRequest, "shipAddressUsageInd")) {
                defaultParams.put("TDS2.shipAddressUsageInd", jsonRequest.optString("shipAddressUsageInd"));
            }
            if (hasValue(jsonRequest, "shipAddressUsage")) {
                defaultParams.put("TDS2.shipAddressUsage", jsonRequest.optString("shipAddressUsage"));
            }
            if (hasValue(jsonRequest, "shipNameIndicator")) {
                defaultParams.put("TDS2.shipNameIndicator", jsonRequest.optString("shipNameIndicator"));
            }
            if (hasValue(jsonRequest, "")) {
                defaultParams.put("", jsonRequest.optString(""));
            }
            if (hasValue(jsonRequest, "paymentAccAge")) {
                defaultParams.put("TDS2.paymentAccAge", jsonRequest.optString("paymentAccAge"));
            }
            if (hasValue(jsonRequest, "suspiciousAccActivity")) {
                defaultParams.put("TDS2.suspiciousAccActivity", jsonRequest.optString("suspiciousAccActivity"));
            }
            if (hasValue(jsonRequest, "billAddrCity")) {
                defaultParams.put("TDS2.billAddrCity", jsonRequest.optString("billAddrCity"));
            }
            if (hasValue(jsonRequest, "billAddrCountry")) {
                defaultParams.put("TDS2.billAddrCountry", jsonRequest.optString("billAddrCountry"));
            }
            if (hasValue(jsonRequest, "billAddrLine1")) {
                defaultParams.put("TDS2.billAddrLine1", jsonRequest.optString("billAddrLine1"));
            }
            if (hasValue(jsonRequest, "billAddrLine2")) {
                defaultParams.put("TDS2.billAddrLine2", jsonRequest.optString("billAddrLine2"));
            }
            if (hasValue(jsonRequest, "billAddrLine3")) {
                defaultParams.put("TDS2.billAddrLine3", jsonRequest.optString("billAddrLine3"));
            }
            if (hasValue(jsonRequest, "billAddrPostCode")) {
                defaultParams.put("TDS2.billAddrPostCode", jsonRequest.optString("billAddrPostCode"));
            }
            if (hasValue(jsonRequest, "billAddrState")) {
                defaultParams.put("TDS2.billAddrState", jsonRequest.optString("billAddrState"));
            }
            if (hasValue(jsonRequest, "shipAddrCity")) {
                defaultParams.put("TDS2.shipAddrCity", jsonRequest.optString("shipAddrCity"));
            }
            if (hasValue(jsonRequest, "shipAddrCountry")) {
                defaultParams.put("TDS2.shipAddrCountry", jsonRequest.optString("shipAddrCountry"));
            }
            if (hasValue(jsonRequest, "shipAddrLine1")) {
                defaultParams.put("TDS2.shipAddrLine1", jsonRequest.optString("shipAddrLine1"));
            }
            if (hasValue(jsonRequest, "shipAddrLine2")) {
                defaultParams.put("TDS2.shipAddrLine2", jsonRequest.optString("shipAddrLine2"));
            }
            if (hasValue(jsonRequest, "shipAddrLine3")) {
                defaultParams.put("TDS2.shipAddrLine3", jsonRequest.optString("shipAddrLine3"));
            }
            if (hasValue(jsonRequest, "shipAddrPostCode")) {
                defaultParams.put("TDS2.shipAddrPostCode", jsonRequest.optString("shipAddrPostCode"));
            }
            if (hasValue(jsonRequest, "shipAddrState")) {
                defaultParams.put("TDS2.shipAddrState", jsonRequest.optString("shipAddrState"));
            }
            if (hasValue(jsonRequest, "threeDSReqAuthMethod")) {
                defaultParams.put("TDS2.AIAuthMethod", jsonRequest.optString("threeDSReqAuthMethod"));
            }
            if (hasValue(jsonRequest, "threeDSReqAuthTimestamp")) {
                defaultParams.put("TDS2.AIAuthTimestamp", jsonRequest.optString("threeDSReqAuthTimestamp"));
            }
            if (hasValue(jsonRequest, "threeDSReqAuthData")) {
                defaultParams.put("TDS2.AIAuthData", jsonRequest.optString("threeDSReqAuthData"));
            }
            if (hasValue(jsonRequest, "threeDSReqPriorRef")) {
                defaultParams.put("", jsonRequest.optString("threeDSReqPriorRef"));
            }
            if (hasValue(jsonRequest, "threeDSReqPriorAuthMethod")) {
                defaultParams.put("TDS2.PAIAuthMethod", jsonRequest.optString("threeDSReqPriorAuthMethod"));
            }
            if (hasValue(jsonRequest, "threeDSReqPriorAuthTimestamp")) {
                defaultParams.put("TDS2.PAIAuthTimestamp", jsonRequest.optString("threeDSReqPriorAuthTimestamp"));
            }
            if (hasValue(jsonRequest, "threeDSReqPriorAuthData")) {
                defaultParams.put("", jsonRequest.optString("threeDSReqPriorAuthData"));
            }
            if (hasValue(jsonRequest, "broadInfo")) {
                defaultParams.put("TDS2.broadInfo", jsonRequest.optString("broadInfo"));
            }

            // These fields are sent for every message version except "2.1.0", compared without
            // regard to case. A request with no messageVersion therefore counts as newer and
            // includes them.
            if (!"2.1.0".equalsIgnoreCase(jsonRequest.optString("messageVersion", ""))) {
                if (hasValue(jsonRequest, "payTokenSource")) {
                    defaultParams.put("TDS2.payTokenSource", jsonRequest.optString("payTokenSource"));
                }
                if (hasValue(jsonRequest, "threeDSReqAuthMethodInd")) {
                    defaultParams.put("TDS2.threeDSReqAuthMethodInd", jsonRequest.optString("threeDSReqAuthMethodInd"));
                }
                if (hasValue(jsonRequest, "threeDSRequestorDecMaxTime")) {
                    defaultParams.put("TDS2.threeDSRequestorDecMaxTime", jsonRequest.optString("threeDSRequestorDecMaxTime"));
                }
                if (hasValue(jsonRequest, "threeDSRequestorDecReqInd")) {
                    defaultParams.put("TDS2.threeDSRequestorDecReqInd", jsonRequest.optString("threeDSRequestorDecReqInd"));
                }
                if (hasValue(jsonRequest, "whiteListStatus")) {
                    defaultParams.put("TDS2.whiteListStatus", jsonRequest.optString("whiteListStatus"));
                }
                if (hasValue(jsonRequest, "whiteListStatusSource")) {
                    defaultParams.put("TDS2.whiteListStatusSource", jsonRequest.optString("whiteListStatusSource"));
                }
            }

            // handle various extension keys

            List<String> extensionKeys = new ArrayList<>(MessageAuthenticator.defaultExtensionKeys);

            // messageExtension is read as a string holding a JSON array. Each element gets 1-based
            // numbered keys, so the first element maps to index 1.
            if (hasValue(jsonRequest, "messageExtension")) {
                try {
                    // extensionKeys starts as a copy, so the entries added below do not change
                    // MessageAuthenticator.defaultExtensionKeys itself.
                    JSONArray array = new JSONArray(jsonRequest.optString("messageExtension"));
                    JSONObject o;
                    for (int i = 0; i < array.length(); i++) {
                        // A malformed element stops the loop at the catch below. Parameters and
                        // keys already added for earlier elements stay in place and are still
                        // sent.
                        o = array.getJSONObject(i);
                        defaultParams.put(String.format("", i + 1), o.getString("name"));
                        defaultParams.put(String.format("", i + 1), o.getString(""));
                        defaultParams.put(String.format("TDS2.ME.%d.criticalityIndicator", i + 1),
                                o.getString("criticalityIndicator"));

                        extensionKeys.add(String.format("", i + 1));
                        extensionKeys.add(String.format("", i + 1));
                        extensionKeys.add(String.format("TDS2.ME.%d.criticalityIndicator", i + 1));

                        // An element's data member is sent as serialized JSON only when it is an
                        // object. Without data, the element contributes three keys instead of
                        // four.
                        JSONObject data = o.optJSONObject("data");
                        if (data != null) {
                            defaultParams.put(String.format("", i + 1), data.toString());
                            extensionKeys.add(String.format("", i + 1));
                        }
                    }
                } catch (JSONException ex) {
                    // Parse errors in the extensions are only logged, so a bad messageExtension
                    // never fails the transaction.
                    logger.debug(ex.getMessage());
                }
            }
            // This static list must be set before postToMpi, because the authenticator reads it
            // while handling the request. It is shared across handlers and is replaced on every
            // initTransaction.
            MessageAuthenticator.extensionKeys = extensionKeys;
            JSONObject response = auth.parseResponse(jsonRequest, postToMpi(auth, message, defaultParams));


            // As in statusQuery, a non-numeric mdStatus raises NumberFormatException rather than
            // the IOException used for JSON failures.
            int mdStatus = Integer.valueOf(response.getString("mdStatus"));
            logger.info("MD Status: " + mdStatus);


            JSONObject jsonResponse = new JSONObject();
            // messageVersion is required on the request here, even though the optional block above
            // tolerates its absence.
            jsonResponse.put("messageVersion", jsonRequest.getString("messageVersion"));

            // Status 9 without a TDS2.transStatus is downgraded to 6 and reported as an error,
            // exactly as in statusQuery.
            if (mdStatus == 9 && !response.has("TDS2.transStatus")) {
                mdStatus = 6; // no transStatus came back, so this is handled as an error
            }

            switch (mdStatus) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 9: {
                    // The ARes fields are copied one by one from the TDS2-prefixed reply fields,
                    // and each absent field is simply left out of areq.
                    JSONObject areq = new JSONObject();

                    try {
                        areq.put("sdkTransID", response.getString("TDS2.sdkTransID"));
                    } catch (JSONException ignore) {
                    }

                    try {
                        areq.put("transStatus", response.getString("TDS2.transStatus"));
                    } catch (JSONException ignore) {
                    }
                    try {
                        areq.put("threeDSServerTransID", response.getString("TDS2.threeDSServerTransID"));
                    } catch (JSONException ignore) {
                    }

                    try {
                        areq.put("", response.getString(""));
                    } catch (JSONException ignore) {
                    }

                    try {
                        areq.put("", response.getString(""));
                    } catch (JSONException ignore) {
                    }

                    try {
                        areq.put("acsSignedContent", response.getString("TDS2.acsSignedContent"));
                    } catch (JSONException ignore) {
                    }

                    try {
                        areq.put("acsReferenceNumber", response.getString("TDS2.acsReferenceNumber"));
                    } catch (JSONException ignore) {
                    }

                    try {
                        areq.put("messageVersion", response.getString("TDS2.messageVersion"));
                    } catch (JSONException ignore) {
                    }

                    // The rendering type arrives as "interface,template". Only exactly two parts
                    // are accepted: "01,02" gives acsInterface "01" and acsUiTemplate "02", while
                    // "01" or "01,02,03" leaves acsRenderingType unset.
                    if (response.has("TDS2.acsRenderingType")) {
                        String[] renderParts = response.getString("TDS2.acsRenderingType").split(",");
                        if (renderParts.length == 2) {
                            JSONObject acsRenderingType = new JSONObject();
                            acsRenderingType.put("acsInterface", renderParts[0]);
                            acsRenderingType.put("acsUiTemplate", renderParts[1]);
                            areq.put("acsRenderingType", acsRenderingType);
                        }
                    }

                    // The full MPI reply stays attached, so callers can read fields that are not
                    // mapped above.
                    areq.put("mpiOriginalAuthResponse", response);

                    jsonResponse.put("messageType", "InitTxRes");
                    jsonResponse.put("ARes", areq);

                    // if firstCreqDelay is negative then don't continue to send CReq
                    if (!applyFirstCreqDelay(areq, jsonRequest)) {
                        // A negative delay is echoed back in the response, so the caller can tell
                        // that no CReq should follow.
                        jsonResponse.put("firstCreqDelay", jsonRequest.getString("firstCreqDelay"));
                    }

                    return jsonResponse;
                }

                case 6:
                case 7:
                default:
                    jsonResponse.put("messageType", "Erro");

                    // The error fields and fallbacks below match those in statusQuery, so both
                    // requests produce the same Erro message shape.
                    try {
                        jsonResponse.put("", response.getString(""));
                    } catch (JSONException ignore) {
                    }

                    try {
                        jsonResponse.put("", response.getString(""));
                    } catch (JSONException ignore) {

                    }

                    try {
                        jsonResponse.put("errorDescription", response.getString("mdErrorMsg"));
                    } catch (JSONException ignore) {
                    }

                    try {
                        jsonResponse.put("errorCode", response.getString("iReqCode"));
                    } catch (JSONException ignore) {
                    }

                    try {
                        jsonResponse.put("errorDetail", response.getString("iReqDetail"));
                    } catch (JSONException ignore) {
                    }

                    try {
                        jsonResponse.put("errorComponent", response.getString("TDS2.errorComponent"));
                    } catch (JSONException ignore) {
                    }

                    try {
                        jsonResponse.put("errorMessageType", response.getString("TDS2.errorMessageType"));
                    } catch (JSONException ignore) {
                    }

                    // The mdStatus text fills errorCode when the reply had no iReqCode. For
                    // example, mdStatus "6" after the status 9 downgrade still reports the reply's
                    // original "9".
                    if (jsonResponse.optString("errorCode").isEmpty()) {
                        try {
                            jsonResponse.put("errorCode", response.getString("mdStatus"));
                        } catch (JSONException ignore) {
                        }
                    }
                    if (jsonResponse.optString("errorDetail").isEmpty()) {
                        try {
                            jsonResponse.put("errorDetail", response.getString("mdErrorMsg"));
                        } catch (JSONException ignore) {
                        }
                    }
                    if (jsonResponse.optString("errorComponent").isEmpty()) {
                        jsonResponse.put("errorComponent", "");
                    }

                    throw new SDKProtocolException(JSONError.fromJSON(jsonResponse));
            }
        } catch (JSONException ex) {
            // As in statusQuery, every JSON failure on this path reaches the caller as an
            // IOException.
            throw new IOException("HttpPoster error", ex);
        }
    }

    /**
     * Reads firstCreqDelay in seconds from the request. It returns false only when the delay is
     * negative, meaning no CReq should be sent. A positive delay makes the calling thread sleep,
     * but only when the ARes transStatus equals the fixed value compared below.
     */
    private static boolean applyFirstCreqDelay(JSONObject areq, JSONObject jsonRequest) {
        boolean frictionless = areq.optString("transStatus", "").contentEquals("");

        int firstCreqDelay = 0;
        try {
            // A missing, empty or non-numeric value makes Integer.valueOf throw, and the catch
            // leaves the delay at 0, so no wait happens and the method returns true.
            String firstCreqDelayStr = jsonRequest.optString("firstCreqDelay", "");
            firstCreqDelay = Integer.valueOf(firstCreqDelayStr);
        } catch (Exception ex) {
            logger.debug("no First CReq delay set");
        }

        if (firstCreqDelay < 0) {
            logger.debug("Do not send Creq");
            return false;
        } else if (firstCreqDelay > 0 && frictionless) {
            try {
                logger.debug("add delay before sending first CReq: " + firstCreqDelay + " (sec)");
                // The delay is converted from seconds to milliseconds. For example, "3" sleeps
                // 3000 ms. An interrupt during the sleep is swallowed and the method still returns
                // true.
                Thread.sleep(1000 * firstCreqDelay);
            } catch (Exception ignore) {
            }
        }

        return true;
    }


    /**
     * A non-empty mpiServerPrivateKey on the request takes precedence. Otherwise the value comes
     * from the mpiGroup section of config.
     */
    private String getServerPrivateKey(JSONObject jsonobj) {
        if (!jsonobj.optString("mpiServerPrivateKey").isEmpty()) {
            return jsonobj.optString("mpiServerPrivateKey");
        } else {
            return config.getParamValue("mpiGroup", "mpiServerPrivateKey");
        }
    }

    /**
     * A non-empty mpiProcessorCertificate on the request takes precedence, with the mpiGroup
     * configuration value as fallback, mirroring getServerPrivateKey.
     */
    private String getProcessorCertificate(JSONObject jsonobj) {
        if (!jsonobj.optString("mpiProcessorCertificate").isEmpty()) {
            return jsonobj.optString("mpiProcessorCertificate");
        } else {
            return config.getParamValue("mpiGroup", "mpiProcessorCertificate");
        }
    }


    /**
     * The authenticator adds its parameters to the map first. The map is then turned into a
     * URL-encoded form body, in insertion order and joined with "&", posted through poster, and
     * the reply is returned as UTF-8 text. A separate masked copy of the body is built only for
     * logging.
     */
    private String postToMpi(MessageAuthenticator auth, MessageRequest request, Map<String, String> defaultParams) throws JSONException, IOException {
        JSONObject jsonRequest = request.getJSON();
        // This must run before the loop, because parameters the authenticator adds, such as
        // signatures or digests, have to be part of the body that is sent.
        auth.addParameters(jsonRequest, defaultParams);

        Logger log = logger;

        // The request JSON is logged only through Util.jsonMask, and only when logging is enabled.
        if (log.isEnabled()) log.debug("json: " + Util.jsonMask(jsonRequest.toString()));

        StringBuilder postData = new StringBuilder();
        StringBuilder maskedData = new StringBuilder();

        for (String key : defaultParams.keySet()) {
            // "&" separators are added only between pairs, so a map with a single entry produces
            // "key=value" with no separator.
            if (postData.length() > 0) {
                postData.append("&");
                maskedData.append("&");
            }

            // Only values are URL-encoded, and keys are appended as they are. A null value in the
            // map would make URLEncoder.encode throw.
            String encodedValue = URLEncoder.encode(defaultParams.get(key),"UTF-8");
            String maskedValue;

            // One key's value is masked with Util.mask in the logged copy. The body that is posted
            // always keeps the real encoded value.
            if (key.equals("")) {
                maskedValue =  Util.mask(encodedValue);
            } else {
                maskedValue = encodedValue;
            }

            logger.debug(key + "=" + maskedValue);
            postData.append(key);
            postData.append("=");
            postData.append(encodedValue);

            maskedData.append(key);
            maskedData.append("=");
            maskedData.append(maskedValue);
        }

        if (log.isEnabled()) log.debug("send: " + maskedData);

        // the merchant app may supply its own server url
        if (hasValue(jsonRequest, "merchantServerUrl")) {
            // The URL supplied by the merchant app replaces the poster's URL and stays set on this
            // handler's poster for later requests. A malformed URL throws MalformedURLException,
            // an IOException, which reaches the caller.
            log.debug("use merchant app supplied url: " + jsonRequest.getString("merchantServerUrl"));
            ((HTTPClient)poster).setURL( new URL(jsonRequest.getString("merchantServerUrl")));
        }

        // The body is sent as UTF-8 bytes, and the read timeout from settings bounds the wait for
        // the reply.
        byte[] responsePost = poster.post(postData.toString().getBytes("UTF-8"), settings.getReadTimeout());
        String returnValue = new String(responsePost, "UTF-8");
        log.debug( returnValue);
        return returnValue;
    }

    /**
     * Returns true only when the key exists and its value, read through getString, is non-empty. A
     * JSONException from getString is treated as no value.
     */
    private static boolean hasValue(JSONObject jsonRequest, String key) {
        try {
            return jsonRequest.has(key) && !TextUtils.isEmpty(jsonRequest.getString(key));
        } catch (JSONException ex) {
            return false;
        }
    }

    /**
     * Byte table that decodeString reads from. It is public and static, so every instance and
     * caller shares the same table.
     */
    public static byte[] stringTable = null;
    public static int stringTableOffset = 0;

    /**
     * Runs once when the class loads, so the table is set before the first sendAndReceive call can
     * read it.
     */
    static
    {
        initStringTable();
    }

    // decodes one string from the string table into output[0]
    private static void decodeString(short offset, byte length, short delta, Object[] output)
    {
        // Rebuilds one string from the table. size bytes are produced, size being 52 minus five
        // times length. When the table is present, the first byte is 99 minus twice delta, and
        // each later byte is the previous one minus the table byte at the next index, plus one,
        // starting at offset times 51 plus 4.
        int code = 99 - delta * 2;
        int index = offset * 51 + 4;
        int size = 52 - length * 5;
        byte[] table = stringTable;
        byte[] chars = new byte[size];
        decode: {
            int step;
            int pos;
            // With no table, the loop starts at position 0, and the step and start values come
            // from the computed code and index instead of from table bytes.
            if (table == null) {
                step = code;
                pos = 0;
                code = index;
            } else {
                pos = 1;
                chars[0] = (byte) code;
                if (pos == size) {
                    break decode;
                }
                step = table[index];
            }
            while (true) {
                index++;
                code = code - step + 1;
                chars[pos++] = (byte) code;
                if (pos == size) {
                    break;
                }
                step = table[index];
            }
        }
        // The String(byte[], int) constructor with high byte 0 maps each byte straight to a char,
        // without using any charset.
        output[0] = new String(chars, 0);
    }

    /**
     * Installs the table and its offset. The class initializer calls it, and it can also be called
     * from within the package to reset both fields.
     */
    static void initStringTable()
    {
        stringTable = new byte[0];
        stringTableOffset = 115;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
