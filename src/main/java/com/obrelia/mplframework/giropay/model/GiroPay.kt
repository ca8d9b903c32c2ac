package com.obrelia.mplframework.giropay.model

/**
 * giropay's links: the app's return addresses for the bank's success, cancel and error outcomes
 * in a set-up request; in the answer, deepLink, the bank's page that confirms the set-up.
 */
data class GiroPay(
    val successUrl: String?,
    val cancelUrl: String?,
    val errorUrl: String?,
    val deepLink: String? = null
)
