package com.obrelia.mplframework.model.preference

import com.obrelia.mplframework.giropay.model.Acceptance

/** The customer's preferences: the notices accepted, the latest first. */
data class PreferenceDetailsResponse(val statusCode: String?, val responseData: PreferenceDetails?)

data class PreferenceDetails(val acceptances: List<Acceptance>?)
