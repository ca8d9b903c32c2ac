package com.obrelia.mplframework.giropay.model

/** Asks for a giropay set-up's outcome once the user is back from the bank. */
data class GiroPayPatchRequest(val status: String)

/** The outcome: the giropay card the set-up made, ACTIVE once the bank has confirmed it. */
data class GiroPayPatchResponse(
    val statusCode: String?,
    val message: String?,
    val responseData: GiroPayPatchResponseData
)

data class GiroPayPatchResponseData(val card: GiroPayCard)

data class GiroPayCard(val cardId: String, val status: String)
