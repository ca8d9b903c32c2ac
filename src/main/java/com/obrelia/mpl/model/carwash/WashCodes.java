/*
 * Mutable record of one active wash code, its site and its expiry, with a nested Address. Most
 * fields have a getter and a setter, but latitude and longitude can only be read.
 */
package com.obrelia.mpl.model.carwash;

/** An active car wash code. */
public class WashCodes {

    /**
     * used starts false, so a code built here counts as unused until setUsed(true) is called.
     */
    private boolean used;
    /**
     * daysToExpire is kept as a string, so any arithmetic on it needs parsing first.
     */
    private String daysToExpire;
    private String washCodeExpireDate;
    /**
     * May be null. getAddress returns the held reference itself, so a caller that changes that
     * Address changes this code's address too.
     */
    private Address address;
    private String siteId;
    private String voucherId;
    /**
     * The coordinates are strings with no setters, so no method here writes them and they read
     * null until the fields are filled some other way.
     */
    private String latitude;
    private String longitude;
    private String washCode;
    private String siteName;
    private String washCodeMessage;
    private String washCodeUsedDate;

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public String getDaysToExpire() {
        return daysToExpire;
    }

    public void setDaysToExpire(String daysToExpire) {
        this.daysToExpire = daysToExpire;
    }

    public String getWashCodeExpireDate() {
        return washCodeExpireDate;
    }

    public void setWashCodeExpireDate(String washCodeExpireDate) {
        this.washCodeExpireDate = washCodeExpireDate;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public Address getAddress() {
        return address;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(String voucherId) {
        this.voucherId = voucherId;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getWashCode() {
        return washCode;
    }

    public void setWashCode(String washCode) {
        this.washCode = washCode;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getWashCodeMessage() {
        return washCodeMessage;
    }

    public void setWashCodeMessage(String washCodeMessage) {
        this.washCodeMessage = washCodeMessage;
    }

    public String getWashCodeUsedDate() {
        return washCodeUsedDate;
    }

    public void setWashCodeUsedDate(String washCodeUsedDate) {
        this.washCodeUsedDate = washCodeUsedDate;
    }
}
