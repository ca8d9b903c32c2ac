/*
 * Mutable bean of the host app's feature switches, payment choices and a few settings, with a
 * getter and a setter for every field and no checks in either. The booleans default to false and
 * productType to 0, so an SdkConfig left unset enables nothing. authorizationTimer and
 * customizedActivities start with their own defaults. Config reads these values through its static
 * checks, which also turn a missing SdkConfig into "off".
 */
package com.obrelia.mpl.config;

import com.obrelia.mplframework.config.ClientSDKEventListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The features and payment methods that the host app enables, handed to ClientSDK.initSDK (built
 * by AppUtil.getSdkConfig). It is saved as JSON by ClientSDK.saveCurrentSDkState and by
 * MplBaseActivity, so the listener is transient.
 */
public class SdkConfig {

    /**
     * Null until set; the setter accepts any text.
     */
    private String appSupportRegion;
    private boolean googlePayEnabled;
    private boolean samsungPayEnabled;
    private boolean paypalEnabled;
    private boolean creditCardEnabled;
    private boolean giftCardEnabled;
    private boolean securePinRequired;
    private boolean enableReferAppModule;
    private boolean clubCardEnabled;
    private boolean loyaltyFuelEnabled;
    private boolean offersEnabled;
    private boolean carWashEnabled;
    private boolean surveyEnabled;
    private boolean twitterEnabled;
    private boolean facebookEnabled;
    private boolean linkedInEnabled;
    private boolean googleSignInEnabled;
    private boolean appleSignInEnabled;
    private boolean fuelFinderEnabled;
    private boolean fuelFinderMapClustering;
    private boolean siteAvailablePopupEnabled;
    private boolean enableAutoRestart;
    private boolean r1FeaturesEnabled;
    private boolean bWScreenRequired;
    private boolean addressSearchByGoogle;
    /**
     * Its accessors are ismIsTabBarEnabled and setmIsTabBarEnabled, and
     * Config.isBottomTabBarViewEnbaled reads it through the former.
     */
    private boolean mIsTabBarEnabled;
    /**
     * Defaults to 0; the setter enforces no range.
     */
    private int productType;
    /** Milliseconds that the fuelling screen waits for the pump's authorisation: 4 minutes. */
    private long authorizationTimer = 240000;
    /**
     * Null until set, and Config.isCardTypeAllowed then reports every card brand unsupported.
     * There, entries are trimmed and compared ignoring case, so " Visa" allows VISA.
     */
    private List<String> allowedCardTypes;
    /** Screens that the host app replaces, by screen id (1 is the tutorial), as class names. */
    private Map<Integer, String> customizedActivities = new HashMap<>();
    /**
     * Left out of Java serialization and out of JSON serializers that skip transient fields, so a
     * restored copy has a null listener until setClientSDKEventListener is called again.
     */
    private transient ClientSDKEventListener clientSDKEventListener;

    public String getAppSupportRegion() {
        return appSupportRegion;
    }

    public void setAppSupportRegion(String appSupportRegion) {
        this.appSupportRegion = appSupportRegion;
    }

    public boolean isGooglePayEnabled() {
        return googlePayEnabled;
    }

    public void setGooglePayEnabled(boolean googlePayEnabled) {
        this.googlePayEnabled = googlePayEnabled;
    }

    public boolean isSamsungPayEnabled() {
        return samsungPayEnabled;
    }

    public void setSamsungPayEnabled(boolean samsungPayEnabled) {
        this.samsungPayEnabled = samsungPayEnabled;
    }

    public boolean isPaypalEnabled() {
        return paypalEnabled;
    }

    public void setPaypalEnabled(boolean paypalEnabled) {
        this.paypalEnabled = paypalEnabled;
    }

    /**
     * Independent of allowedCardTypes: Config.isCreditCardSupported reads only this flag, and the
     * brand checks read only the list, so turning this off does not clear the brands.
     */
    public boolean isCreditCardEnabled() {
        return creditCardEnabled;
    }

    public void setCreditCardEnabled(boolean creditCardEnabled) {
        this.creditCardEnabled = creditCardEnabled;
    }

    public boolean isGiftCardEnabled() {
        return giftCardEnabled;
    }

    public void setGiftCardEnabled(boolean giftCardEnabled) {
        this.giftCardEnabled = giftCardEnabled;
    }

    /**
     * Read by Config.isSecurePinRequired, which reports false when no SdkConfig is present,
     * whatever is set here.
     */
    public boolean isSecurePinRequired() {
        return securePinRequired;
    }

    public void setSecurePinRequired(boolean securePinRequired) {
        this.securePinRequired = securePinRequired;
    }

    /**
     * Config exposes this switch as referAFriendSupported.
     */
    public boolean isEnableReferAppModule() {
        return enableReferAppModule;
    }

    public void setEnableReferAppModule(boolean enableReferAppModule) {
        this.enableReferAppModule = enableReferAppModule;
    }

    public boolean isClubCardEnabled() {
        return clubCardEnabled;
    }

    public void setClubCardEnabled(boolean clubCardEnabled) {
        this.clubCardEnabled = clubCardEnabled;
    }

    public boolean isLoyaltyFuelEnabled() {
        return loyaltyFuelEnabled;
    }

    public void setLoyaltyFuelEnabled(boolean loyaltyFuelEnabled) {
        this.loyaltyFuelEnabled = loyaltyFuelEnabled;
    }

    public boolean isOffersEnabled() {
        return offersEnabled;
    }

    public void setOffersEnabled(boolean offersEnabled) {
        this.offersEnabled = offersEnabled;
    }

    public boolean isCarWashEnabled() {
        return carWashEnabled;
    }

    public void setCarWashEnabled(boolean carWashEnabled) {
        this.carWashEnabled = carWashEnabled;
    }

    public boolean isSurveyEnabled() {
        return surveyEnabled;
    }

    public void setSurveyEnabled(boolean surveyEnabled) {
        this.surveyEnabled = surveyEnabled;
    }

    public boolean isTwitterEnabled() {
        return twitterEnabled;
    }

    public void setTwitterEnabled(boolean twitterEnabled) {
        this.twitterEnabled = twitterEnabled;
    }

    public boolean isFacebookEnabled() {
        return facebookEnabled;
    }

    public void setFacebookEnabled(boolean facebookEnabled) {
        this.facebookEnabled = facebookEnabled;
    }

    public boolean isLinkedInEnabled() {
        return linkedInEnabled;
    }

    public void setLinkedInEnabled(boolean linkedInEnabled) {
        this.linkedInEnabled = linkedInEnabled;
    }

    /**
     * One of the five sign-in switches that Config.isSocialLoginEnabled ORs together; setting any
     * one of them makes that check true.
     */
    public boolean isGoogleSignInEnabled() {
        return googleSignInEnabled;
    }

    public void setGoogleSignInEnabled(boolean googleSignInEnabled) {
        this.googleSignInEnabled = googleSignInEnabled;
    }

    public boolean isAppleSignInEnabled() {
        return appleSignInEnabled;
    }

    public void setAppleSignInEnabled(boolean appleSignInEnabled) {
        this.appleSignInEnabled = appleSignInEnabled;
    }

    public boolean isFuelFinderEnabled() {
        return fuelFinderEnabled;
    }

    public void setFuelFinderEnabled(boolean fuelFinderEnabled) {
        this.fuelFinderEnabled = fuelFinderEnabled;
    }

    /**
     * Config.fuelFinderMapHasClustering reads this on its own, without checking fuelFinderEnabled.
     */
    public boolean isFuelFinderMapClustering() {
        return fuelFinderMapClustering;
    }

    public void setFuelFinderMapClustering(boolean fuelFinderMapClustering) {
        this.fuelFinderMapClustering = fuelFinderMapClustering;
    }

    public boolean isSiteAvailablePopupEnabled() {
        return siteAvailablePopupEnabled;
    }

    public void setSiteAvailablePopupEnabled(boolean siteAvailablePopupEnabled) {
        this.siteAvailablePopupEnabled = siteAvailablePopupEnabled;
    }

    /**
     * Config offers no check for this switch; it is reached through this getter.
     */
    public boolean isEnableAutoRestart() {
        return enableAutoRestart;
    }

    public void setEnableAutoRestart(boolean enableAutoRestart) {
        this.enableAutoRestart = enableAutoRestart;
    }

    /**
     * Config offers no check for this switch; it is reached through this getter.
     */
    public boolean isR1FeaturesEnabled() {
        return r1FeaturesEnabled;
    }

    public void setR1FeaturesEnabled(boolean r1FeaturesEnabled) {
        this.r1FeaturesEnabled = r1FeaturesEnabled;
    }

    /**
     * Config offers no check for this switch; it is reached through this getter.
     */
    public boolean isBWScreenRequired() {
        return bWScreenRequired;
    }

    public void setBWScreenRequired(boolean bWScreenRequired) {
        this.bWScreenRequired = bWScreenRequired;
    }

    /**
     * Config offers no check for this switch; it is reached through this getter.
     */
    public boolean isAddressSearchByGoogle() {
        return addressSearchByGoogle;
    }

    public void setAddressSearchByGoogle(boolean addressSearchByGoogle) {
        this.addressSearchByGoogle = addressSearchByGoogle;
    }

    public boolean ismIsTabBarEnabled() {
        return mIsTabBarEnabled;
    }

    public void setmIsTabBarEnabled(boolean mIsTabBarEnabled) {
        this.mIsTabBarEnabled = mIsTabBarEnabled;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public long getAuthorizationTimer() {
        return authorizationTimer;
    }

    /**
     * Any value is stored, including zero or negative ones, and Config.getAuthorizationTimer
     * returns it unchanged.
     */
    public void setAuthorizationTimer(long authorizationTimer) {
        this.authorizationTimer = authorizationTimer;
    }

    public List<String> getAllowedCardTypes() {
        return allowedCardTypes;
    }

    public void setAllowedCardTypes(List<String> allowedCardTypes) {
        this.allowedCardTypes = allowedCardTypes;
    }

    /**
     * Returns the live map, not a copy, so entries a caller puts into it show up in later
     * Config.isCustomizedActivity checks.
     */
    public Map<Integer, String> getCustomizedActivities() {
        return customizedActivities;
    }

    /**
     * Accepts null, which replaces the default empty map; Config.isCustomizedActivity checks for
     * null and then reports no screen replaced.
     */
    public void setCustomizedActivities(Map<Integer, String> customizedActivities) {
        this.customizedActivities = customizedActivities;
    }

    public ClientSDKEventListener getClientSDKEventListener() {
        return clientSDKEventListener;
    }

    public void setClientSDKEventListener(ClientSDKEventListener clientSDKEventListener) {
        this.clientSDKEventListener = clientSDKEventListener;
    }
}
