/*
 * Describes one gift card top-up: the card to fund, the amount, device info, a funding card id and
 * an external wallet instrument.
 */
package com.obrelia.mpl.model.giftcard;

/** Request that adds funds to a gift card. */
public class AddGiftCardFundRequest {

    private String destinationCardId;
    private DeviceInfo deviceInfo;
    /**
     * The amount is text and goes out as the caller formatted it.
     */
    private String fundAmount;
    private ExtPaymentInstrument extPaymentInstrument;
    /**
     * Spelled with a lower-case c, and its setter is setFundingcardId.
     */
    private String fundingcardId;

    public void setDestinationCardId(String destinationCardId) {
        this.destinationCardId = destinationCardId;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setFundAmount(String fundAmount) {
        this.fundAmount = fundAmount;
    }

    public void setExtPaymentInstrument(ExtPaymentInstrument extPaymentInstrument) {
        this.extPaymentInstrument = extPaymentInstrument;
    }

    public void setFundingcardId(String fundingcardId) {
        this.fundingcardId = fundingcardId;
    }
}
