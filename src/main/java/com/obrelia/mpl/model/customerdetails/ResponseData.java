/*
 * One flat holder of the data that both CommonResponse and CarWash answers carry: user and session
 * values, cards, offers, receipts, surveys, wash codes, and the card token and challenge values.
 * Nearly every field has only a getter; displayName is the one field that also has a setter. Any
 * field the answer leaves out stays at its Java default: null for objects and lists, false for
 * booleans and 0 for numbers. Readers must therefore check a list for null before using it.
 */
package com.obrelia.mpl.model.customerdetails;

import com.obrelia.mpl.model.carwash.WashCodes;
import com.obrelia.mpl.model.carwash.WashCodesUsedOrExpired;
import com.obrelia.mpl.model.offers.OfferDetails;
import com.obrelia.mpl.model.offers.Offers;
import com.obrelia.mpl.model.pump.ResourceList;
import com.obrelia.mpl.model.receipt.Receipts;
import com.obrelia.mpl.model.survey.Survey;

import java.util.List;
import java.util.Map;

/** Data of the common backend answer: user, session, cards, offers, receipts and wash codes. */
public class ResponseData {

    private String cardHolderMessage;
    /**
     * emailValidated is a string, not a boolean, so its values are compared as text.
     */
    private String emailValidated;
    private String message;
    private DoublePointsPromoMessage doublePointsPromoMessage;
    private boolean loyaltyadded;
    /**
     * pointsBalance is a double, so showing it as a whole number needs rounding or formatting; it
     * is 0 when absent.
     */
    private double pointsBalance;
    /**
     * showWhatsNewScreen is a string while contextualTipsShown is a boolean, so the two flags are
     * read differently.
     */
    private String showWhatsNewScreen;
    private boolean contextualTipsShown;
    private String email;
    private String mpin;
    /**
     * appConfig and featureList are nested objects that may be null, so their flags need a null
     * check first.
     */
    private AppConfig appConfig;
    private String deviceToken;
    /**
     * isLoggedIn is an int rather than a boolean, and it is 0 when the answer omits it.
     */
    private int isLoggedIn;
    /**
     * preAuthAmount is a single string and preAuthAmountRange is a list of strings; neither is
     * parsed into a number here.
     */
    private String preAuthAmount;
    private List<String> offerURLs;
    private List<Offers> ecoupons;
    private boolean singleCardExpiry;
    private CardDetail cardDetail;
    private String defaultCardType;
    private String deviceIdentifier;
    private String transactionId;
    private String publicKey;
    private LoyaltyProgram loyaltyProgram;
    private OfferDetails offerDetails;
    private List<ResourceList> resourceList;
    private List<Receipts> receipts;
    private List<Survey> survey;
    private String sessionToken;
    /**
     * The list keeps whatever order it was filled in; sorting it with the Cards natural order
     * moves default cards ahead.
     */
    private List<Cards> cards;
    private FeatureList featureList;
    private String accountId;
    /**
     * Active wash codes and used or expired ones come as two lists of two distinct types.
     */
    private List<WashCodes> washCodes;
    private List<WashCodesUsedOrExpired> washCodesUsedOrExpired;
    /**
     * wrongPinCount is a string, so counting attempts needs parsing first.
     */
    private String wrongPinCount;
    private String inlineError;
    private String consumerId;
    private String fullName;
    /**
     * A map from string to string that is null when absent; nothing here applies it to a loyalty
     * number.
     */
    private Map<String, String> loyaltyNumReplaceMap;
    private List<String> preAuthAmountRange;
    private String paymentType;
    private String displayName;
    private AlertDetails alertDetails;

    public String getCardHolderMessage() {
        return cardHolderMessage;
    }

    public String getEmailValidated() {
        return emailValidated;
    }

    public String getMessage() {
        return message;
    }

    public DoublePointsPromoMessage getDoublePointsPromoMessage() {
        return doublePointsPromoMessage;
    }

    public boolean isLoyaltyadded() {
        return loyaltyadded;
    }

    public double getPointsBalance() {
        return pointsBalance;
    }

    public String getShowWhatsNewScreen() {
        return showWhatsNewScreen;
    }

    public boolean isContextualTipsShown() {
        return contextualTipsShown;
    }

    public String getEmail() {
        return email;
    }

    public String getMpin() {
        return mpin;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public int getIsLoggedIn() {
        return isLoggedIn;
    }

    public String getPreAuthAmount() {
        return preAuthAmount;
    }

    public List<String> getOfferURLs() {
        return offerURLs;
    }

    public List<Offers> getEcoupons() {
        return ecoupons;
    }

    public boolean isSingleCardExpiry() {
        return singleCardExpiry;
    }

    public CardDetail getCardDetail() {
        return cardDetail;
    }

    public String getDefaultCardType() {
        return defaultCardType;
    }

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public LoyaltyProgram getLoyaltyProgram() {
        return loyaltyProgram;
    }

    public OfferDetails getOfferDetails() {
        return offerDetails;
    }

    public List<ResourceList> getResourceList() {
        return resourceList;
    }

    public List<Receipts> getReceipts() {
        return receipts;
    }

    public List<Survey> getSurvey() {
        return survey;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public List<Cards> getCards() {
        return cards;
    }

    public FeatureList getFeatureList() {
        return featureList;
    }

    public String getAccountId() {
        return accountId;
    }

    public List<WashCodes> getWashCodes() {
        return washCodes;
    }

    public List<WashCodesUsedOrExpired> getWashCodesUsedOrExpired() {
        return washCodesUsedOrExpired;
    }

    public String getWrongPinCount() {
        return wrongPinCount;
    }

    public String getInlineError() {
        return inlineError;
    }

    public String getConsumerId() {
        return consumerId;
    }

    public String getFullName() {
        return fullName;
    }

    public Map<String, String> getLoyaltyNumReplaceMap() {
        return loyaltyNumReplaceMap;
    }

    public List<String> getPreAuthAmountRange() {
        return preAuthAmountRange;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The only setter, so displayName can be replaced after loading while every other field keeps
     * the value it was filled with.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public AlertDetails getAlertDetails() {
        return alertDetails;
    }

    // --- PAYMENT: the card token service's key data and a 3-D Secure challenge of a new card ---

    private String fdCustomerId;
    /**
     * These are six strings for the card token service and a new card's challenge, returned as
     * given; any one of them may be null on its own.
     */
    private String tokenType;
    private String challengeIndicator;
    private String acsTransactionId;
    private String acsRefNumber;
    private String acsSignedContent;

    public String getFdCustomerId() {
        return fdCustomerId;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getChallengeIndicator() {
        return challengeIndicator;
    }

    public String getAcsTransactionId() {
        return acsTransactionId;
    }

    public String getAcsRefNumber() {
        return acsRefNumber;
    }

    public String getAcsSignedContent() {
        return acsSignedContent;
    }
}
