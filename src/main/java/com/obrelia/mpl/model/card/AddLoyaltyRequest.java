/*
 * Write-side request body built through setters; only the muid can be read back, and
 * firstTimeRegistration stays false unless it is set.
 */
package com.obrelia.mpl.model.card;

import com.obrelia.mpl.model.customerdetails.requests.DeviceDetails;

/** Request that adds a loyalty card to the account. */
public class AddLoyaltyRequest {

    private LoyaltyAccountRequest loyaltyAccountRequest;
    private boolean firstTimeRegistration;
    /**
     * Device data goes in as DeviceDetails, the same type that the card add request takes.
     */
    private DeviceDetails deviceInfo;
    private String muid;
    private String paymentType;

    public void setLoyaltyAccountRequest(LoyaltyAccountRequest loyaltyAccountRequest) {
        this.loyaltyAccountRequest = loyaltyAccountRequest;
    }

    public void setFirstTimeRegistration(boolean firstTimeRegistration) {
        this.firstTimeRegistration = firstTimeRegistration;
    }

    public void setDeviceInfo(DeviceDetails deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setMuid(String muid) {
        this.muid = muid;
    }

    /**
     * The only getter of the class.
     */
    public String getMuid() {
        return muid;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }
}
