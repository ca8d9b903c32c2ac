/*
 * Read-only record of a used or expired wash code, with the same fields as WashCodes except the
 * coordinates. It shares no supertype with WashCodes, so code that handles both must treat each
 * type on its own.
 */
package com.obrelia.mpl.model.carwash;

/** A car wash code that is used or expired. */
public class WashCodesUsedOrExpired {

    /**
     * daysToExpire and the dates are strings; used and the object references default to false and
     * null when unset.
     */
    private String daysToExpire;
    private String siteId;
    private String siteName;
    private boolean used;
    private String voucherId;
    private String washCodeExpireDate;
    private String washCodeMessage;
    private String washCode;
    private String washCodeUsedDate;
    private Address address;

    public String getDaysToExpire() {
        return daysToExpire;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public boolean isUsed() {
        return used;
    }

    public String getVoucherId() {
        return voucherId;
    }

    public String getWashCodeExpireDate() {
        return washCodeExpireDate;
    }

    public String getWashCodeMessage() {
        return washCodeMessage;
    }

    public String getWashCode() {
        return washCode;
    }

    public String getWashCodeUsedDate() {
        return washCodeUsedDate;
    }

    public Address getAddress() {
        return address;
    }
}
