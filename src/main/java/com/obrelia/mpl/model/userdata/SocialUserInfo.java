/*
 * Mutable holder for the result of a social sign-in: email, first and last name, the access token
 * and token secret, and a consumer key and secret. The m-prefixed fields use accessors such as
 * setmEmail and getmEmail. The consumer key and secret have setters but no getters.
 */
package com.obrelia.mpl.model.userdata;

/** User data and tokens from a social sign-in. */
public class SocialUserInfo {

    private String mEmail;
    private String mFirstName;
    private String mLastName;
    private String accessToken;
    private String tokenSecret;
    private String consumerKey;
    private String consumerSecret;

    public void setmEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public String getmEmail() {
        return mEmail;
    }

    public void setmFirstName(String mFirstName) {
        this.mFirstName = mFirstName;
    }

    public String getmFirstName() {
        return mFirstName;
    }

    public void setmLastName(String mLastName) {
        this.mLastName = mLastName;
    }

    public String getmLastName() {
        return mLastName;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setTokenSecret(String tokenSecret) {
        this.tokenSecret = tokenSecret;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    public void setConsumerKey(String consumerKey) {
        this.consumerKey = consumerKey;
    }

    public void setConsumerSecret(String consumerSecret) {
        this.consumerSecret = consumerSecret;
    }
}
