/*
 * Masks the PIN field only while it holds exactly one character, moves the cursor to the end, then
 * passes the text to the callback. setData supplies the text before each run.
 */
package com.obrelia.mplframework.utils

import android.text.method.PasswordTransformationMethod
import android.widget.EditText

/**
 * callBack defaults to a no-op, and passing null skips notification.
 */
class PinTextChangeRunnable(val editText: EditText, val callBack: ((String) -> Unit)? = {}) : Runnable {
    private var text: String = ""

    override fun run() {
        if (text.length == 1) {
            editText.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            editText.transformationMethod = null
        }
        editText.setSelection(text.length)
        callBack?.invoke(text)
    }

    fun setData(text: String) {
        this.text = text
    }
}
