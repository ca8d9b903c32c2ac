/*
 * Status message, codes and nested data for a transaction status reply.
 */
package com.obrelia.mplframework.nowfuel.model

data class TransactionStatusResponse(
    val responseData: TransactionStatusResponseData,
    val message: String,
    val statusCode: String,
    val status: String
)
