package com.obrelia.mplframework.giropay.model

/** The user's address as the giropay set-up form takes it; countryCode is the ISO code. */
data class Addresses(
    val street: String,
    val apartment: String,
    val city: String,
    val country: String,
    val postCode: String,
    val countryCode: String
)
