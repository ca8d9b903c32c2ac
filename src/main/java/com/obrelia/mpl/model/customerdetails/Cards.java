/*
 * Mutable card record with getters and setters, plus a compareTo that looks only at the isDefault
 * flag; loyaltyCardStatus can only be read.
 */
package com.obrelia.mpl.model.customerdetails;

/** A payment or loyalty card of the customer. */
public class Cards implements Comparable<Cards> {

    private String loyaltyCardStatus;
    private String cardId;
    private boolean isDefault;
    private String accountType;
    private String cardType;
    private boolean selected;
    private String nickName;

    public String getLoyaltyCardStatus() {
        return loyaltyCardStatus;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardId() {
        return cardId;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean getIsDefault() {
        return isDefault;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * selected is separate from isDefault and plays no part in compareTo.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /** Natural order: default cards first, the others keep their order (the sort is stable). */
    @Override
    public int compareTo(Cards other) {
        // The arguments are swapped so that true sorts first. When this card is default and the
        // other is not, Boolean.compare(false, true) gives -1 and this card goes first. Two cards
        // with the same flag compare as 0, whatever their ids.
        return Boolean.compare(other.isDefault, isDefault);
    }

    // --- the payment-details rows show the card's nickname ---

    public String getNickName() {
        return nickName;
    }
}
