package com.obrelia.mplframework.giropay.model

/** The giropay set-up of a signed-in customer, as the form sends it. */
data class GiroPayOnboardRequest(
    val firstName: String,
    val lastName: String,
    val email: String,
    val dateOfBirth: DateOfBirth,
    val address: Addresses,
    val giropay: GiroPay,
    val deviceInfo: DeviceInfo,
    val acceptance: Acceptance
)
