package com.adapter.loyalty.enums;

/**
 * Stand-in for the loyalty adapter library (LoyaltyProvider): the loyalty programme the app uses.
 */
public enum LoyaltyType {
    NECTAR
}
