/*
 * Warns the user when a soft keyboard from a non-system app is in use. A global-layout listener on
 * the activity's root view runs on every layout pass. It checks whether the keyboard looks open,
 * judged by how much of the window is covered, and whether the default input method is a
 * non-system package. If the stored flag is not yet set, it hides the keyboard and shows a message
 * whose OK button sets that flag.
 */
package com.obrelia.mplframework.utils

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.pm.ApplicationInfo
import android.graphics.Rect
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import com.sydalio.android.`$InternalALPlugin` as InternalALPlugin
import com.obrelia.mplframework.R
import com.obrelia.mpl.utils.PreferenceStore
import com.obrelia.mpl.utils.UiUtils

object KeyboardUtil {

    private fun isKeyboardShown(rootView: View): Boolean {
        // A 128 dp threshold converted to pixels. At density 2.75 the limit is 352 px; a root
        // bottom of 2200 with a visible bottom of 1400 gives a difference of 800, so the keyboard
        // counts as shown.
        val softKeyboardHeight = 128
        val r = Rect()
        rootView.getWindowVisibleDisplayFrame(r)
        val dm = rootView.resources.displayMetrics
        val heightDiff = rootView.bottom - r.bottom
        return heightDiff > softKeyboardHeight * dm.density
    }

    private fun isUsingCustomInputMethod(context: Context): Boolean {
        val imeManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val enabledInputMethods: List<InputMethodInfo> = imeManager.enabledInputMethodList
        // If this id is null or matches no enabled method, the loop finds nothing and the result
        // is false. Preinstalled keyboards carry FLAG_SYSTEM and also give false.
        val currentInputMethod: String? = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.DEFAULT_INPUT_METHOD
        )
        for (i in 0 until enabledInputMethods.size) {
            val method = enabledInputMethods[i]
            if (method.id == currentInputMethod) {
                if (method.serviceInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM == 0) {
                    return true
                }
            }
        }
        return false
    }


    /**
     * Used to check whether user using custom keyboard or not and
     * then inform them about how to switch back from custom keyboard
     */
    @JvmStatic
    fun validateCustomKeyboard(activity: Activity) {
        val rootView = activity.window.decorView.rootView
        val viewTreeObserver = rootView.viewTreeObserver

        // The listener is never removed, so the stored boolean is what stops the message from
        // reappearing; it is written only when OK is tapped.
        viewTreeObserver.addOnGlobalLayoutListener {
            if (isKeyboardShown(rootView) && isUsingCustomInputMethod(activity) && !PreferenceStore.getInstance(activity)
                    .getBoolean(
                        "IS_CUSTOM_KEYBOARD_SHOWN"
                    )
            ) {
                // Hiding the keyboard makes isKeyboardShown false on the next layout passes until
                // the user opens the keyboard again.
                UiUtils.hideKeyboard(activity)
                UiUtils.showMessage(
                    activity,
                    InternalALPlugin.getStringNoDefaultValue(
                        activity,
                        R.string.custom_keyboard_popup_message
                    ),
                    InternalALPlugin.getStringNoDefaultValue(
                        activity,
                        R.string.custom_keyboard_popup_title
                    ),
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                        PreferenceStore.getInstance(activity).putBoolean("IS_CUSTOM_KEYBOARD_SHOWN", true)
                    }
                )

            }
        }
    }
}
