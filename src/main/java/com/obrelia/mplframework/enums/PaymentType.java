package com.obrelia.mplframework.enums;

/**
 * The card networks that the add-card screen tells apart by a card number's first digits; NONE
 * for a number of no known network.
 */
public enum PaymentType {
    NONE,
    VISA,
    MASTERCARD,
    AMEX,
    DISCOVER
}
