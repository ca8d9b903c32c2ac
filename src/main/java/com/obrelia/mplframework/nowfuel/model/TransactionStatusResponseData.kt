/*
 * Nested transaction details: global ID, status and a push-message flag.
 */
package com.obrelia.mplframework.nowfuel.model

data class TransactionStatusResponseData(
    val globalTransactionId: String,
    val status: String,
    val messagePushEnabled: Boolean
)
