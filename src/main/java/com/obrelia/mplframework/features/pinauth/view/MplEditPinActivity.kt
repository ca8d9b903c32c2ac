/*
 * Lets the user type a new four-digit PIN into four one-character fields and submits it through
 * MplPinEntryViewModel. Filling a field moves the highlight and focus to the next field, and the
 * delete key moves back. Touch listeners control which fields can be tapped. onContinue joins the
 * digits and either shows an incomplete-PIN error or calls pinAuthEnrollment with the stored user
 * id and token. The observers registered in onCreate close the progress dialog; on a "201" status
 * they save mPin to preferences and the application, then clear the fields.
 */
package com.obrelia.mplframework.features.pinauth.view

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.sydalio.android.`$InternalALPlugin`
import com.obrelia.framework.logger.AppLog
import com.obrelia.mplframework.FirstFuelApplication
import com.obrelia.mplframework.R
import com.obrelia.mplframework.activity.MplCoreActivity
import com.obrelia.mplframework.features.pinauth.model.AddPinEnrollmentResponse
import com.obrelia.mplframework.features.pinauth.viewmodel.MplPinEntryViewModel
import com.obrelia.mplframework.listeners.OnSingleClickListener
import com.obrelia.mplframework.utils.PinEntryUtils
import com.obrelia.mplframework.utils.PreferenceUtil
import com.obrelia.mplframework.utils.Utility
import com.obrelia.mplframework.utils.pinAfterTextChanged
import com.obrelia.mplframework.utils.removeTextChanged

class MplEditPinActivity : MplCoreActivity(), PinEntryUtils.PinResultHandler, View.OnClickListener {
    /**
     * The four fields hold the PIN digits in order. They are bound in initView, and most later
     * code dereferences them with !!, so they must not be used before initView runs.
     */
    private var mPinCode1: EditText? = null
    private var mPinCode2: EditText? = null
    private var mPinCode3: EditText? = null
    private var mPinCode4: EditText? = null
    private var mHeaderCancelBtn: TextView? = null
    private var mPinEntryErrorTv: TextView? = null
    /**
     * Holds the PIN last built by onContinue or passed to pinSet. The success handler reads it to
     * decide what to persist.
     */
    private var mPin: String? = null
    private lateinit var viewModel: MplPinEntryViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mpl_edit_pin)
        viewModel = ViewModelProvider(this).get(MplPinEntryViewModel::class.java)
        if (viewModel.isProductTypeUkAndGermany()) {
            Utility.darkenStatusBar(this, R.color.notification_status_bar)
        }
        // The views must be bound before the observers are registered, because the success handler
        // clears the fields through !!.
        initView()
        observeApiCallResponse()
    }

    private fun observeApiCallResponse() {
        // Handles connection failures: it closes the dialog opened in updatePinEnrollment, logs
        // the failure and shows the network alert.
        viewModel.apiConnectionFailureLiveData.observe(this, Observer {
            Utility.hideProgressDialog()
            AppLog.printLog(
                "API Failure",
                AppLog.getClassName(),
                AppLog.getMethodName(),
                AppLog.getLineNumber(),
                it
            )
            Utility.showNetworkFailureAlertMessage(this)
        })
        viewModel.addPinEnrollmentResponse.observe(this, Observer {
            // A response whose body is null is ignored here.
            if (it?.body() != null) {
                handleEnrollmentResponse(it.body())
            }
        })
        viewModel.addPinEnrollmentErrorResponse.observe(this, Observer {
            Utility.hideProgressDialog()
            Utility.handleErrorForBaseResponseType(this, it)
        })
    }

    private fun handleEnrollmentResponse(responseData: AddPinEnrollmentResponse?) {
        // This comparison ignores case. A null statusCode compares unequal and falls to the else
        // branch, which shows the server message.
        if ("201".equals(responseData?.statusCode, true)) {
            Utility.hideProgressDialog()
            // The same PIN is written under both preference keys.
            PreferenceUtil.instance().saveStringParam("user_pin", mPin)
            PreferenceUtil.instance().saveStringParam("user_esso_pin", mPin)
            FirstFuelApplication.getInstance().setmIsPinAdded(true)
            FirstFuelApplication.getInstance().setmPin(mPin)
            Utility.showAlertMessage(
                this,
                `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.esso_pin_update_message)
            )
            // Clearing each field fires its text watcher with an empty string, which drops the
            // highlight from the following field.
            mPinCode1!!.setText("")
            mPinCode2!!.setText("")
            mPinCode3!!.setText("")
            mPinCode4!!.setText("")
        } else {
            Utility.hideProgressDialog()
            Utility.showAlertMessage(this, responseData?.message)
        }
    }

    private fun initView() {
        val mViewTitleHeader = findViewById<TextView>(R.id.header_text)
        mPinEntryErrorTv = findViewById(R.id.pin_entry_attemp_validation_txt)
        val mContinueButton = findViewById<Button>(R.id.security_pin_entry_continue_btn)
        mHeaderCancelBtn = findViewById(R.id.header_left_txt)
        mHeaderCancelBtn?.setText(`$InternalALPlugin`.getStringNoDefaultValue(this, R.string.global_cancel_btn_txt))
        mHeaderCancelBtn?.setTextColor(ContextCompat.getColor(this, R.color.cancel_text_button_blue))
        mHeaderCancelBtn?.setContentDescription(`$InternalALPlugin`.getStringNoDefaultValue(this, R.string.global_cancel_btn_txt))
        mHeaderCancelBtn?.visibility = View.VISIBLE
        mViewTitleHeader.text = `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.edit_pin_txt)
        mPinCode1 = findViewById(R.id.security_pin_entry_code1)
        mPinCode2 = findViewById(R.id.security_pin_entry_code2)
        mPinCode3 = findViewById(R.id.security_pin_entry_code3)
        mPinCode4 = findViewById(R.id.security_pin_entry_code4)
        // At the start only the first field accepts taps. Passing true makes the touch listener
        // consume the touch.
        disableTouch(mPinCode1, false)
        disableTouch(mPinCode2, true)
        disableTouch(mPinCode3, true)
        disableTouch(mPinCode4, true)
        // Each watcher passes the field's new text and the field itself, so onEditTextChanged can
        // tell which field changed.
        mPinCode1?.pinAfterTextChanged { onEditTextChanged(it, mPinCode1!!) }
        mPinCode2?.pinAfterTextChanged { onEditTextChanged(it, mPinCode2!!) }
        mPinCode3?.pinAfterTextChanged { onEditTextChanged(it, mPinCode3!!) }
        mPinCode4?.pinAfterTextChanged { onEditTextChanged(it, mPinCode4!!) }
        // The Go action on the last field submits the PIN the same way the continue button does.
        mPinCode4?.setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    onContinue()
                    return@setOnEditorActionListener true
                }
                false
            }
        // The 3000 argument is passed as given. onClick has a branch for this button's id.
        mContinueButton.setOnClickListener(OnSingleClickListener(this, 3000))
        mHeaderCancelBtn?.setOnClickListener(this)
        // The first field starts with the selected background.
        mPinCode1?.setBackgroundResource(R.drawable.edittext_pincode_select_screen)
        mPinCode1?.setOnClickListener(this)
        mPinCode2?.setOnClickListener(this)
        mPinCode3?.setOnClickListener(this)
        mPinCode4?.setOnClickListener(this)
    }

    /**
     * When a field becomes non-empty, it and the fields before it get the plain background, and
     * the next field is highlighted and focused. For example, typing 5 into field 2 leaves fields
     * 1 and 2 plain and focuses a highlighted field 3. When field 4 is filled it keeps its own
     * highlight, drops focus and hides the error text. When a field becomes empty, only the next
     * field's highlight is cleared.
     */
    private fun onEditTextChanged(s: String, editText: EditText) {
        if (editText == mPinCode1) {
            mPinCode1?.setBackgroundResource(R.drawable.edittext_pincode_screen)
            if (s.isNotEmpty()) {
                mPinCode2?.setBackgroundResource(R.drawable.edittext_pincode_select_screen)
                mPinCode2?.requestFocus()
            } else {
                mPinCode2?.setBackgroundResource(R.drawable.edittext_pincode_screen)
            }
        } else if (editText == mPinCode2) {
            mPinCode1?.setBackgroundResource(R.drawable.edittext_pincode_screen)
            mPinCode2?.setBackgroundResource(R.drawable.edittext_pincode_screen)
            if (s.isNotEmpty()) {
                mPinCode3?.setBackgroundResource(R.drawable.edittext_pincode_select_screen)
                mPinCode3?.requestFocus()
            } else {
                mPinCode3?.setBackgroundResource(R.drawable.edittext_pincode_screen)
            }
        } else if (editText == mPinCode3) {
            mPinCode1?.setBackgroundResource(R.drawable.edittext_pincode_screen)
            mPinCode2?.setBackgroundResource(R.drawable.edittext_pincode_screen)
            mPinCode3?.setBackgroundResource(R.drawable.edittext_pincode_screen)
            if (s.isNotEmpty()) {
                mPinCode4?.setBackgroundResource(R.drawable.edittext_pincode_select_screen)
                mPinCode4?.requestFocus()
            } else {
                mPinCode4?.setBackgroundResource(R.drawable.edittext_pincode_screen)
            }
        } else if (editText == mPinCode4) {
            mPinCode1?.setBackgroundResource(R.drawable.edittext_pincode_screen)
            mPinCode2?.setBackgroundResource(R.drawable.edittext_pincode_screen)
            mPinCode3?.setBackgroundResource(R.drawable.edittext_pincode_screen)
            if (s.isNotEmpty()) {
                mPinCode4?.setBackgroundResource(R.drawable.edittext_pincode_select_screen)
                mPinCode4?.clearFocus()
                mPinEntryErrorTv?.visibility = View.GONE
            } else {
                mPinCode4?.setBackgroundResource(R.drawable.edittext_pincode_screen)
            }
        }
    }

    /**
     * When field N (2 to 4) has focus, delete clears field N-1 and moves focus back to it. The
     * checks run from field 2 upward, so moving focus from field 4 to field 3 cannot trigger the
     * field-3 check again in the same key press. The event is still passed to the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (mPinCode2!!.isFocused) {
                mPinCode1!!.setText("")
                mPinCode2!!.setBackgroundResource(R.drawable.edittext_pincode_screen)
                mPinCode1!!.requestFocus()
            }
            if (mPinCode3!!.isFocused) {
                mPinCode2!!.setText("")
                mPinCode3!!.setBackgroundResource(R.drawable.edittext_pincode_screen)
                mPinCode2!!.requestFocus()
            }
            if (mPinCode4!!.isFocused) {
                mPinCode3!!.setText("")
                mPinCode4!!.setBackgroundResource(R.drawable.edittext_pincode_screen)
                mPinCode3!!.requestFocus()
            }
            // When no field has focus, for example after field 4 was filled and cleared its focus,
            // delete empties field 4 and focuses it again.
            if (!mPinCode4!!.isFocused && !mPinCode3!!.isFocused && !mPinCode2!!.isFocused && !mPinCode1!!.isFocused) {
                mPinCode4!!.setText("")
                mPinCode4!!.requestFocus()
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Rebuilds focus and tap permissions from the current text, advancing past each field that
     * holds exactly one character. For example, with fields 1 and 2 filled, focus ends on field 3.
     * Fields 2 and 3 can then be tapped, and fields 1 and 4 cannot.
     */
    private fun checkValidation() {
        disableTouch(mPinCode1, false)
        mPinCode1!!.requestFocus()
        if (mPinCode1!!.text.toString().length == 1) {
            mPinCode2!!.requestFocus()
            disableTouch(mPinCode2, false)
            disableTouch(mPinCode3, true)
            disableTouch(mPinCode4, true)
        }
        if (mPinCode2!!.text.toString().length == 1) {
            mPinCode3!!.requestFocus()
            disableTouch(mPinCode3, false)
            disableTouch(mPinCode1, true)
            disableTouch(mPinCode4, true)
        }
        if (mPinCode3!!.text.toString().length == 1) {
            mPinCode4!!.requestFocus()
            disableTouch(mPinCode4, false)
            disableTouch(mPinCode3, true)
            disableTouch(mPinCode2, true)
        }
    }

    // Returning true from the touch listener consumes the touch, so the field can't be focused by tapping.
    private fun disableTouch(focusable: EditText?, needTouchFocus: Boolean) {
        // Each call replaces the field's previous touch listener, so the latest call decides
        // whether taps reach the field.
        focusable!!.setOnTouchListener { view, motionEvent -> needTouchFocus }
    }

    override fun onPause() {
        // The keyboard is hidden before the activity leaves the foreground.
        hideKeyboard()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        hideKeyboard()
        // Runs on every resume, so focus and tap state always match the text the fields hold at
        // that moment.
        checkValidation()
    }

    override fun onDestroy() {
        // Paired with the pinAfterTextChanged registrations made in initView.
        mPinCode1?.removeTextChanged()
        mPinCode2?.removeTextChanged()
        mPinCode3?.removeTextChanged()
        mPinCode4?.removeTextChanged()
        super.onDestroy()
    }

    private fun showKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is requested against the first field no matter which field was clicked.
        imm.showSoftInput(mPinCode1, InputMethodManager.SHOW_FORCED)
    }

    private fun hideKeyboard() {
        // When no view has focus, there is no window token to hide the keyboard from.
        val view = currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    private fun onContinue() {
        Utility.hideSoftKeyboard(this)
        val pinCode1 = mPinCode1!!.text
        val pinCode2 = mPinCode2!!.text
        val pinCode3 = mPinCode3!!.text
        val pinCode4 = mPinCode4!!.text
        // Empty fields add nothing to the joined string. For example, "1", "", "3", "4" joins to
        // "134", whose length of 3 triggers the error branch.
        this.mPin = pinCode1.toString() + "" + pinCode2 + "" + pinCode3 + "" + pinCode4
        if (TextUtils.isEmpty(mPin) || mPin!!.length != 4) {
            val list: ArrayList<EditText> = ArrayList()
            list.add(mPinCode1!!)
            list.add(mPinCode2!!)
            list.add(mPinCode3!!)
            list.add(mPinCode4!!)
            // All four fields and the error TextView are passed so the utility can mark them with
            // the incomplete-PIN message.
            Utility.changePinEntryBgWithValidations(
                this,
                list,
                mPinEntryErrorTv,
                `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.error_pin_incomplete)
            )
        } else {
            updatePinEnrollment(mPin!!)
        }
    }

    private fun updatePinEnrollment(pin: String) {
        // Both preference values are required, because the !! dereferences below need them to be
        // present.
        val strUserId = PreferenceUtil.instance().getStringParam("USER_ID")
        val authtoken =
            PreferenceUtil.instance().getStringParam("LOGGED_IN_USER_AUTH_TOKEN")
        if (Utility.isNetworkAvailable(this)) {
            // This dialog is closed by whichever observer receives the outcome.
            Utility.showProgressDialog(this)
            viewModel.pinAuthEnrollment(strUserId!!, authtoken!!, pin)
        } else {
            // When the device is offline, no request is sent and no dialog is shown.
            Utility.showAlertMessage(
                this,
                `$InternalALPlugin`.getStringNoDefaultValue(this, R.string.network_error_prompt2)
            )
        }
    }

    /**
     * Only replaces mPin. It is persisted by the next successful enrollment response.
     */
    override fun pinSet(pin: String) {
        mPin = pin
    }

    override fun onClick(v: View) {
        val clickResourceId = v.id
        if (clickResourceId == R.id.security_pin_entry_continue_btn) {
            onContinue()
        } else if (clickResourceId == R.id.security_pin_entry_code1 || clickResourceId == R.id.security_pin_entry_code2 || clickResourceId == R.id.security_pin_entry_code3 || clickResourceId == R.id.security_pin_entry_code4) {
            showKeyboard()
        } else if (clickResourceId == R.id.header_left_txt) {
                // Cancel closes the screen without sending or saving anything.
                Utility.applyBtnAnimation(this, mHeaderCancelBtn)
                Utility.hideSoftKeyboard(this)
                finish()
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // The base context is wrapped by the plugin before the activity uses it.
        super.attachBaseContext(`$InternalALPlugin`.wrap(newBase))
    }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        // The plugin is told about each inflated view. Its result is ignored, and the default
        // inflation result is returned.
        `$InternalALPlugin`.onCreateView(name, context, attrs)
        return super.onCreateView(name, context, attrs)
    }
}
