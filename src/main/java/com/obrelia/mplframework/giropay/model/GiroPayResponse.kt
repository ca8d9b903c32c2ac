package com.obrelia.mplframework.giropay.model

/** The answer to a giropay set-up: the provision and the bank's page; message on an error. */
data class GiroPayResponse(
    val statusCode: String?,
    val message: String?,
    val responseData: GiroPayResponseData
)

/** provisionId names the set-up until the bank has confirmed it. */
data class GiroPayResponseData(val provisionId: String, val giropay: GiroPay)
