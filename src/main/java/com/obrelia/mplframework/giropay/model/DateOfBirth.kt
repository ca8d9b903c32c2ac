package com.obrelia.mplframework.giropay.model

/** A date of birth in parts, as the picker gives them: "1990", "03", "07". */
data class DateOfBirth(val year: String, val month: String, val day: String)
