package com.adapter.loyalty.enums;

/**
 * Stand-in for the loyalty adapter library (LoyaltyProvider): how it reaches the programme.
 */
public enum ProtocolType {
    API
}
