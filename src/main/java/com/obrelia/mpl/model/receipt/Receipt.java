/*
 * Read-only receipt of one transaction, covering the site, pump, fuel, car wash, shop purchase,
 * loyalty points and redemption, and the paying cards. Amounts, units, points, coordinates and
 * dates are all strings, so any arithmetic or date handling must parse them first. Only the
 * loyalty program name, the memo and the selected flag can be changed from outside, through their
 * setters.
 */
package com.obrelia.mpl.model.receipt;

import java.util.List;

/** Receipt of a transaction. */
public class Receipt {

    private String siteId;
    private String pumpNumber;
    /**
     * The primitive booleans in this class read false until they are assigned, so a missing value
     * looks the same as false.
     */
    private boolean zeroAmountTransaction;
    /**
     * Amount fields are text and are returned unparsed, and a missing one reads null.
     */
    private String totalTransactionAmount;
    private String currency;
    private String transactionSuccessCount;
    private boolean socialShareAvailable;
    private String loyaltyCardStatus;
    /**
     * Nested redemption details, which are null when the receipt carries none.
     */
    private RedeemLoyalty reddemLoyalty;
    private boolean dcapplied;
    private String carWashProductName;
    private String discount;
    private boolean receiptAvailable;
    private String loyaltyProgramName;
    private boolean loyaltyAdded;
    private boolean nectarAdded;
    private String siteName;
    private String fuelProductInfo;
    private String fuelTotalAmount;
    private String fuelUnits;
    private String fuelUnitMeasurement;
    private String loyaltyPoints;
    private String loyaltyPointUnitDesc;
    /**
     * One entry per paying card. The getter returns this stored list itself, so any change made
     * through it changes this receipt.
     */
    private List<CardDetails> cardDetails;
    private String loyaltyMessage;
    private String carWashCode;
    private InsideStore insideStore;
    private String fuelUnitDesc;
    private String fuelUnitPrice;
    private boolean redemptionAvailable;
    private String loyaltyAlias;
    private String loyaltyBalance;
    private String receiptNo;
    private String dateAndTime;
    /**
     * Nested site address, which is null when absent, so callers should check it before reading
     * its parts.
     */
    private Address address;
    private String vatNumber;
    private String carWashPrice;
    private String sourceType;
    /**
     * Memo and the loyalty program name are the only text fields with setters, so a note can be
     * stored back on this object.
     */
    private String memo;
    /**
     * Latitude and longitude are strings and need parsing before they can be used as numbers.
     */
    private String latitude;
    private String longitude;
    private String daysToExpire;
    private String carWashExpiryDate;
    /**
     * Selection flag held beside the received data. It is false until setSelected(true) is called.
     */
    private boolean selected;
    private String salePosition;
    private String transactionDate;

    public String getSiteId() {
        return siteId;
    }

    public String getPumpNumber() {
        return pumpNumber;
    }

    public boolean isZeroAmountTransaction() {
        return zeroAmountTransaction;
    }

    public String getTotalTransactionAmount() {
        return totalTransactionAmount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getTransactionSuccessCount() {
        return transactionSuccessCount;
    }

    public boolean isSocialShareAvailable() {
        return socialShareAvailable;
    }

    public String getLoyaltyCardStatus() {
        return loyaltyCardStatus;
    }

    public RedeemLoyalty getReddemLoyalty() {
        return reddemLoyalty;
    }

    public boolean isDcapplied() {
        return dcapplied;
    }

    public String getCarWashProductName() {
        return carWashProductName;
    }

    public String getDiscount() {
        return discount;
    }

    public boolean isReceiptAvailable() {
        return receiptAvailable;
    }

    public String getLoyaltyProgramName() {
        return loyaltyProgramName;
    }

    /**
     * Replaces the program name on this object only.
     */
    public void setLoyaltyProgramName(String loyaltyProgramName) {
        this.loyaltyProgramName = loyaltyProgramName;
    }

    public boolean isLoyaltyAdded() {
        return loyaltyAdded;
    }

    public boolean isNectarAdded() {
        return nectarAdded;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getFuelProductInfo() {
        return fuelProductInfo;
    }

    public String getFuelTotalAmount() {
        return fuelTotalAmount;
    }

    public String getFuelUnits() {
        return fuelUnits;
    }

    public String getFuelUnitMeasurement() {
        return fuelUnitMeasurement;
    }

    public String getLoyaltyPoints() {
        return loyaltyPoints;
    }

    public String getLoyaltyPointUnitDesc() {
        return loyaltyPointUnitDesc;
    }

    public List<CardDetails> getCardDetails() {
        return cardDetails;
    }

    public String getLoyaltyMessage() {
        return loyaltyMessage;
    }

    public String getCarWashCode() {
        return carWashCode;
    }

    public InsideStore getInsideStore() {
        return insideStore;
    }

    public String getFuelUnitDesc() {
        return fuelUnitDesc;
    }

    public String getFuelUnitPrice() {
        return fuelUnitPrice;
    }

    /**
     * This reads redemptionAvailable through a get prefix, not is.
     */
    public boolean getRedemptionAvailable() {
        return redemptionAvailable;
    }

    public String getLoyaltyAlias() {
        return loyaltyAlias;
    }

    public String getLoyaltyBalance() {
        return loyaltyBalance;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public String getDateAndTime() {
        return dateAndTime;
    }

    public Address getAddress() {
        return address;
    }

    public String getVatNumber() {
        return vatNumber;
    }

    public String getCarWashPrice() {
        return carWashPrice;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getMemo() {
        return memo;
    }

    /**
     * Overwrites the memo held here, and a null argument clears it.
     */
    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getDaysToExpire() {
        return daysToExpire;
    }

    public String getCarWashExpiryDate() {
        return carWashExpiryDate;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getSalePosition() {
        return salePosition;
    }

    public String getTransactionDate() {
        return transactionDate;
    }
}
