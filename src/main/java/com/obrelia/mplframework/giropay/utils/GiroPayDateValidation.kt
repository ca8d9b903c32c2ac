package com.obrelia.mplframework.giropay.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The set-up form's date of birth rule. */
object GiroPayDateValidation {

    /**
     * True for a real date in the picker's form dd/MM/yyyy ("31/02/1990" is not one) that is not
     * after today.
     */
    @JvmStatic
    fun isValid(text: String): Boolean {
        val format = SimpleDateFormat("dd/MM/yyyy", Locale.ROOT)
        format.isLenient = false
        return try {
            !format.parse(text.trim())!!.after(Date())
        } catch (e: ParseException) {
            false
        }
    }
}
