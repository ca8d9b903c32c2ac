/*
 * Collects a user's name, birth date, email and address so a giropay payment method can be added,
 * and sends them through MplGiroPayViewModel. Each text watcher reports edits to
 * onFieldTextChanged, which clears that field's error, while the validate methods set errors and
 * move focus. A tap on continue registers the response observers once, checks every field and the
 * privacy checkbox, then has onboardGiroPayPayment build the request. A successful response
 * reaches loadGiroPayApp, which saves the provision id, starts the notification timer and replaces
 * this screen with the next one. onCreate must inflate binding before initView, because everything
 * else reads the lateinit binding.
 */
package com.obrelia.mplframework.giropay.view

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.sydalio.android.`$InternalALPlugin`
import com.sydalio.android.`$InternalALPlugin`.getStringNoDefaultValue
import com.sydalio.android.`$InternalALPlugin`.wrap
import com.obrelia.mplframework.R
import com.obrelia.mplframework.activity.MplAddPaymentMethodActivity
import com.obrelia.mplframework.databinding.ActivityMplSetupGiroPayPaymentBinding
import com.obrelia.mplframework.giropay.model.Acceptance
import com.obrelia.mplframework.giropay.model.Addresses
import com.obrelia.mplframework.giropay.model.DateOfBirth
import com.obrelia.mplframework.giropay.model.DeviceInfo
import com.obrelia.mplframework.giropay.model.GiroPay
import com.obrelia.mplframework.giropay.model.GiroPayResponse
import com.obrelia.mplframework.giropay.utils.GiroPayDateValidation
import com.obrelia.mplframework.giropay.utils.GiroPayNotificationTimer
import com.obrelia.mplframework.giropay.viewmodel.MplGiroPayViewModel
import com.obrelia.mpl.listeners.FieldChangeListener
import com.obrelia.mpl.listeners.FieldTextWatcher
import com.obrelia.mplframework.utils.CommonUtils
import com.obrelia.mplframework.utils.CustomTypefaceSpan
import com.obrelia.mpl.activity.MplCoreActivity
import com.obrelia.mpl.utils.JsonUtils
import com.obrelia.mpl.utils.PreferenceStore
import com.obrelia.mpl.utils.UiUtils
import com.obrelia.mpl.views.MplEditText
import com.obrelia.mpl.views.MplTextView
import org.apache.commons.lang3.StringUtils
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

//Class MplSetupGIroPayPaymentActivity which manage all ui and other logic

class MplSetupGiroPayPaymentActivity : MplCoreActivity(), FieldChangeListener,
    TextView.OnEditorActionListener {

    /**
     * Null until initView creates it, so the click listeners must not run before initView; the
     * continue listener dereferences it with !!.
     */
    private var giroPayViewModel: MplGiroPayViewModel? = null
    private lateinit var binding: ActivityMplSetupGiroPayPaymentBinding

    /**
     * Sets length limits and per-field watchers, with this activity as the listener that
     * FieldTextWatcher is given.
     */
    private fun addTextChangeListeners() {

        // setFilters replaces any filters already on the field, so each field here keeps only this
        // one length limit.
        binding.firstNameEditText.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(32)))
        binding.lastNameEditText.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(32)))
        binding.emailEditText.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(50)))
        binding.streetNameEditText.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(64)))
        binding.apartmentNameEditText.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(64)))
        // The post code field accepts at most 5 characters, and the country field further down
        // accepts at most 7.
        binding.postCodeEditText.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(5)))
        binding.cityEditText.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(64)))
        binding.countryEditText.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(7)))

        binding.firstNameEditText.addTextChangedListener(
            FieldTextWatcher(
                this,
                binding.firstNameEditText,
                binding.firstNameValidationText
            )
        )
        binding.lastNameEditText.addTextChangedListener(
            FieldTextWatcher(
                this,
                binding.lastNameEditText,
                binding.lastNameValidationText
            )
        )
        // The date-of-birth field gets no text watcher here; the picker callback runs
        // validateDobField itself after it writes the date.
        binding.dobEditText.setOnClickListener{ showDatePicker() }
        binding.emailEditText.addTextChangedListener(
            FieldTextWatcher(
                this,
                binding.emailEditText,
                binding.emailValidationText
            )
        )
        binding.streetNameEditText.addTextChangedListener(
            FieldTextWatcher(
                this,
                binding.streetNameEditText,
                binding.streetNameValidationText
            )
        )
        binding.postCodeEditText.addTextChangedListener(
            FieldTextWatcher(
                this,
                binding.postCodeEditText,
                binding.postCodeValidationText
            )
        )
        binding.cityEditText.addTextChangedListener(
            FieldTextWatcher(
                this,
                binding.cityEditText,
                binding.cityValidationText
            )
        )
        // Marks city as the last field, so the keyboard's action key sends IME_ACTION_DONE to
        // onEditorAction.
        binding.cityEditText.imeOptions = EditorInfo.IME_ACTION_DONE
    }

    /**
     * Method is used to get Address details
     */
    private fun getAddressesDetails(): Addresses {
        // Apartment and country are read here but no validate method checks them, so they may be
        // empty in the request.
        val streetNameEditText = binding.streetNameEditText.text.toString()
        val apartmentNameEditText = binding.apartmentNameEditText.text.toString()
        val postCodeEditText = binding.postCodeEditText.text.toString()
        val cityEditText = binding.cityEditText.text.toString()
        val countryEditText = binding.countryEditText.text.toString()

        // The arguments go in the order street, apartment, city, country, post code, which differs
        // from the order in which they are read. The last argument is the fixed code "DE", which
        // does not depend on the typed country text.
        return Addresses(
            streetNameEditText,
            apartmentNameEditText,
            cityEditText,
            countryEditText,
            postCodeEditText,
            "DE"
        )
    }

    /**
     * Method is used to get Day,Month & year
     */
    private fun getDayMonthYear(strDate: String): DateOfBirth {
        // Expects the picker's dd/MM/yyyy text, for example "05/03/1990" becomes day "05", month
        // "03" and year "1990". With fewer than three slash-separated parts, the indexing throws.
        val dayMonthYearSplitter = strDate.split("/")
        val dayNumber = dayMonthYearSplitter[0]
        val monthNumber = dayMonthYearSplitter[1]
        val yearNumber = dayMonthYearSplitter[2]
        // DateOfBirth takes year first, so the parts are passed in reverse of their order in the
        // text.
        return DateOfBirth(yearNumber, monthNumber, dayNumber)
    }

    /**
     * Method is used to hide error validation text on edit text view
     */
    private fun hideErrorValidationText(editText: MplEditText, textView: MplTextView) {
        // Resets the field to the normal background and black text and hides the message, undoing
        // what UiUtils.showFieldError displayed.
        textView.visibility = View.GONE
        editText.background = ContextCompat.getDrawable(this, R.drawable.edittext_background)
        editText.setTextColor(ContextCompat.getColor(this, R.color.black))
    }

    /**
     * Method is used to initiate all view and buttons
     */
    private fun initView() {
        binding.headerLayout.headerText.text =
            getStringNoDefaultValue(this, R.string.giro_header_title)
        binding.headerLayout.headerBackBtn.visibility = android.view.View.VISIBLE
        UiUtils.setStatusBarColor(this, R.color.notification_status_bar)
        // The view model is created before setViewClickListeners runs, because the continue
        // listener uses it with !!.
        giroPayViewModel =
            ViewModelProvider(this)[MplGiroPayViewModel::class.java]
        spannableStyleAndActionString()
        addTextChangeListeners()
        setViewClickListeners()
    }

    /**
     * Method is used to save the provision id, start the notification timer and open the next giro pay screen
     */
    internal fun loadGiroPayApp(response: Response<GiroPayResponse?>) {
        // body() is dereferenced with !!, so callers pass only responses whose body is present;
        // the success observer checks this before calling.
        PreferenceStore.getInstance(this).putString(
            "giropay_provision_id",
            response.body()!!.responseData.provisionId
        )
        val responseData = response.body()!!.responseData
        // If starting the countdown throws, the timer is stopped so that no partly started
        // countdown stays running. The screen change below still happens either way.
        try {
            GiroPayNotificationTimer.getInstance()?.initCountdownTimer(
                this,
                responseData.giropay.deepLink
            )
            GiroPayNotificationTimer.getInstance()?.startCountDownTimer()
        } catch (e: java.lang.Exception) {
            GiroPayNotificationTimer.getInstance()?.onCountDownTimerStop()
        }
        val intent = Intent(this, MplOneStepAwayGiroPayPaymentActivity::class.java)
        intent.putExtra("giroPayDeeplink", responseData.giropay.deepLink)
        intent.putExtra("call_required", false)
        // finish() removes this screen from the back stack, so going back from the next screen
        // does not return to the form.
        startActivity(intent)
        finish()
    }

    /**
     * This method is used to onboard Giro Pay Payment
     */
    private fun onboardGiroPayPayment() {
        // With no network the method stops before the progress indicator is shown, so nothing is
        // left waiting to be hidden.
        if (!UiUtils.isNetworkAvailable(this)) {
            UiUtils.showMessage(
                this,
                getStringNoDefaultValue(this, R.string.network_error_prompt2)
            )
            return
        }

        // A missing value falls back to the four-letter text "null", not to a Kotlin null.
        val userID = PreferenceStore.getInstance(this).getStringOrDefault("USER_ID", "null")
        val authToken = PreferenceStore.getInstance(this)
            .getStringOrDefault("LOGGED_IN_USER_AUTH_TOKEN", "null")
        // The progress indicator is hidden only by the success or error observer registered in
        // setViewClickListeners.
        UiUtils.showProgress(this)
        giroPayViewModel?.run {
            val firstName = binding.firstNameEditText.text.toString().trim()
            val lastName = binding.lastNameEditText.text.toString().trim()
            val email = binding.emailEditText.text.toString().trim()
            // The DOB field has already passed validateDob at this point, so it holds text in the
            // picker's format.
            val dob = getDayMonthYear(binding.dobEditText.text.toString())
            val address = getAddressesDetails()
            // The three URIs are the success, cancel and error return links handed to the payment
            // flow, in that order.
            val giroPay = GiroPay(
                "essogermany://opengiropaysuccess",
                "essogermany://opengiropaycancel",
                "essogermany://opengiropayerror"
            )
            val deviceId = UiUtils.getDeviceIdentifier(this@MplSetupGiroPayPaymentActivity)
            val deviceInfo = DeviceInfo(deviceId)
            val acceptance = Acceptance("GIROPAYPRIVACYPOLICY", "1.0")
            // Inside run, this refers to the view model, so the request is built and sent by it;
            // device id and acceptance are passed in along with the form values.
            val paymentOnboardGiroPay = this.getGiroPayRequestDetails(
                firstName,
                lastName,
                email,
                dob,
                address,
                giroPay,
                deviceInfo,
                acceptance
            )
            addGiropayPaymentMethod(
                paymentOnboardGiroPay,
                userID!!,
                authToken!!
            )
        }
    }

    /**
     * This method is used to set the click listeners of the giro payment screen
     */
    private fun setViewClickListeners() {

        // Only the city field gets the editor action handler, matching the IME_ACTION_DONE set on
        // it.
        binding.cityEditText.setOnEditorActionListener(this)
        binding.headerLayout.headerBackBtn.setOnClickListener {
            // This assigns the activity's own intent property before starting it, so getIntent()
            // afterward returns this new intent.
            intent = Intent(this, MplAddPaymentMethodActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
            finish()
        }

        binding.continueButton.setOnClickListener {
            // The observers are added at the first tap only: another set would get the last
            // answer again at once, and each answer would be handled once per tap.
            if (!giroPayViewModel!!.onBoardGiroPayResponse.hasObservers()) {
                //Observer Response
                giroPayViewModel!!.onBoardGiroPayResponse.observe(this) { response ->
                    UiUtils.hideProgress()
                    // A response without a body is ignored here; only the progress indicator is
                    // hidden.
                    if (response.body() != null) {
                        loadGiroPayApp(response)
                    }
                }

                //Observe Error Response
                giroPayViewModel!!.onBoardGiroPayErrorResponse.observe(this) { response ->
                    UiUtils.hideProgress()
                    if (response.errorBody() != null) {
                        // The error body is read as a string once and parsed as a GiroPayResponse;
                        // nothing is shown if parsing gives null.
                        val mplResponse =
                            response.errorBody()!!.let { body ->
                                JsonUtils.fromJson(
                                    body.string(),
                                    GiroPayResponse::class.java
                                )
                            }

                        if (mplResponse != null) {
                            UiUtils.showMessage(
                                this, mplResponse.message, "",
                                getStringNoDefaultValue(this, com.obrelia.mplframework.R.string.global_ok_btn_txt)
                            )
                        }
                    }
                }
            }

            // All fields are checked first, so the privacy alert appears only once the form itself
            // is valid.
            if (validateGiroPayDetails()) {

                if (!binding.giroPrivacyCheckBox.isChecked) {
                    val privacyErrorMsg =
                        getStringNoDefaultValue(this, R.string.giro_pay_privacy_error)
                    val privacyErrorMsgTitle =
                        getStringNoDefaultValue(this, R.string.giro_pay_privacy_error_title)
                    showAlertMessage(privacyErrorMsg, privacyErrorMsgTitle)
                    // Returning here skips the onboarding call; the user must tick the box and tap
                    // continue again.
                    return@setOnClickListener
                }
                onboardGiroPayPayment()
            }
        }
    }

    /**
     * Method is used to display alert message at the time of error
     */
    private fun showAlertMessage(message: String, title: String) {
        // The dialog cannot be dismissed by touching outside it or pressing back; only the OK
        // button, which cancels it, closes it.
        val alertBuilder = AlertDialog.Builder(this, R.style.alertDialogThemeCustom)
        alertBuilder.setTitle(title)
        alertBuilder.setMessage(message).setCancelable(false)
        alertBuilder.setPositiveButton(
            getStringNoDefaultValue(
                this,
                R.string.global_ok_btn_txt
            )
        ) { dialog, _ ->
            dialog.cancel()
        }.show()
    }

    //Show date picker dialog
    private fun showDatePicker() {
        // Hides the keyboard first, because the field opens a dialog instead of taking typed text.
        UiUtils.hideKeyboard(this)
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        val datePickerDialog = DatePickerDialog(
            this,
            { _, yearPicker, monthOfYear, dayOfMonth ->

                // Display Selected date in TextView
                val calendar = Calendar.getInstance()
                // Kotlin's indexed set calls Calendar.set(year, month, day); monthOfYear is
                // zero-based, so picking 5 March 1990 passes 2 and formats as "05/03/1990".
                calendar[yearPicker, monthOfYear] = dayOfMonth
                val date = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(
                    calendar.time
                )
                binding.dobEditText.setText(date)
                // setText may also trigger a watcher if one exists, but the error is cleared here
                // directly so the picker path works on its own.
                validateDobField(
                    binding.dobEditText.editableText,
                    binding.dobEditText,
                    binding.dobValidationText
                )
            },
            year,
            month,
            day
        )

        // Dates after the current moment cannot be picked, so a birth date is never in the future.
        datePickerDialog.datePicker.maxDate = System.currentTimeMillis()
        datePickerDialog.show()
    }

    /**
     * Routes each watcher callback to the clearing rule for that field by comparing view ids.
     * Names use showHideErrorView, the DOB uses validateDobField, and the rest use validateField.
     * An id that matches no branch does nothing.
     */
    override fun onFieldTextChanged(
        editText: EditText,
        editable: Editable,
        textView: TextView?
    ) {
        if (editText.id == binding.firstNameEditText.id) {
            showHideErrorView(
                editable,
                binding.firstNameEditText,
                binding.firstNameValidationText
            )
        } else if (editText.id == binding.lastNameEditText.id) {
            showHideErrorView(
                editable,
                binding.lastNameEditText,
                binding.lastNameValidationText
            )
        } else if (editText.id == binding.dobEditText.id) {
            validateDobField(editable, binding.dobEditText, binding.dobValidationText)
        } else if (editText.id == binding.emailEditText.id) {
            validateField(editable, binding.emailEditText, binding.emailValidationText)
        } else if (editText.id == binding.streetNameEditText.id) {
            validateField(
                editable,
                binding.streetNameEditText,
                binding.streetNameValidationText
            )
        } else if (editText.id == binding.postCodeEditText.id) {
            validateField(
                editable,
                binding.postCodeEditText,
                binding.postCodeValidationText
            )
        } else if (editText.id == binding.cityEditText.id) {
            validateField(editable, binding.cityEditText, binding.cityValidationText)
        }
    }

    /**
     * Method is used to error validation for textView if editText is correct then show UI as normal
     */
    private fun showHideErrorView(editable: Editable, editText: MplEditText, textView: MplTextView) {
        // Clears a name error only when the text is non-empty and UiUtils.hasDigit returns false;
        // otherwise the earlier error stays until the next validation.
        if (editable.isNotEmpty()) {
            if (!UiUtils.hasDigit(editText.text.toString())) {
                UiUtils.clearFieldError(this, editText, textView)
            }
        }
    }

    /**
     * Method is used to implement privacy policy layout design
     */
    private fun spannableStyleAndActionString() {
        // The tap target inside the privacy text: it records FROM_GIROPAY_TERMS in preferences,
        // then opens the terms URL in a browser.
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                PreferenceStore.getInstance(this@MplSetupGiroPayPaymentActivity).putBoolean("FROM_GIROPAY_TERMS", true)
                CommonUtils.launchBrowser(
                    this@MplSetupGiroPayPaymentActivity, getStringNoDefaultValue(
                        this@MplSetupGiroPayPaymentActivity,
                        R.string.giropay_tnc_url
                    )
                )
            }

            // Draws the link text in blue with no underline, overriding the default link style.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(this@MplSetupGiroPayPaymentActivity, R.color.blue)
                ds.isUnderlineText = false
            }
        }
        // Both indexes come from locating the sub text inside the full privacy text, and the three
        // spans below cover that same range.
        val startIndex = UiUtils.getStartIndex(
            getStringNoDefaultValue(
                this,
                R.string.giro_privacy_text
            ), getStringNoDefaultValue(
                this, R.string.giro_privacy_sub_text
            )
        )
        val endIndex = UiUtils.getEndIndex(
            getStringNoDefaultValue(this, R.string.giro_privacy_text), getStringNoDefaultValue(
                this, R.string.giro_privacy_sub_text
            )
        )

        val termsAndPrivacy =
            SpannableStringBuilder(getStringNoDefaultValue(this, R.string.giro_privacy_text))
        termsAndPrivacy.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        // The color span is added only when the sub text was found, that is, when startIndex is
        // not -1.
        if (startIndex != -1)
            termsAndPrivacy.setSpan(
                ForegroundColorSpan(
                    getColor(
                        R.color.btn_blue
                    )
                ), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )

        // Applies the bold font asset named by the FONT_BOLD string to the same range.
        termsAndPrivacy.setSpan(
            CustomTypefaceSpan(
                getStringNoDefaultValue(this, R.string.giro_privacy_sub_text).trim(),
                Typeface.createFromAsset(assets, getStringNoDefaultValue(this, R.string.FONT_BOLD))
            ), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )

        binding.giroPayPrivacyText.text = termsAndPrivacy
        // LinkMovementMethod is needed for the ClickableSpan to receive taps; without it the text
        // is styled but inert.
        binding.giroPayPrivacyText.movementMethod = LinkMovementMethod.getInstance()
        // Sets the color shown behind the link while it is being pressed.
        binding.giroPayPrivacyText.highlightColor =
            ContextCompat.getColor(this, R.color.blue)
    }

    /***
     * Validate city
     */
    private fun validateCity(): Boolean {
        // The value is trimmed first, so a city made only of spaces counts as empty.
        if (TextUtils.isEmpty(binding.cityEditText.text.toString().trim())) {
            UiUtils.showFieldError(
                this,
                binding.cityEditText,
                binding.cityValidationText,
                getStringNoDefaultValue(this, R.string.giro_pay_city_error)
            )
            binding.cityEditText.requestFocus()
            return false
        }
        return true
    }

    /**
     * Validate Dob
     */
    private fun validateDob(): Boolean {
        // Each failing check shows its message and moves focus to the field, and only the first
        // failing check for this field runs. The format check through
        // GiroPayDateValidation.isValid runs only on non-empty text.
        if (TextUtils.isEmpty(binding.dobEditText.text.toString().trim())) {
            UiUtils.showFieldError(
                this,
                binding.dobEditText,
                binding.dobValidationText,
                getStringNoDefaultValue(this, R.string.giro_pay_dob_error)
            )
            binding.dobEditText.requestFocus()
            return false
        } else if (!TextUtils.isEmpty(binding.dobEditText.text.toString().trim())) {
            if (!GiroPayDateValidation.isValid(binding.dobEditText.text.toString())) {
                UiUtils.showFieldError(
                    this,
                    binding.dobEditText,
                    binding.dobValidationText,
                    getStringNoDefaultValue(this, R.string.giro_pay_incorrect_dob_error)
                )
                binding.dobEditText.requestFocus()
                return false
            }
        }
        return true
    }

    override fun attachBaseContext(context: Context) {
        // The base context is wrapped so the Sydalio plugin can supply strings.
        super.attachBaseContext(wrap(context))
    }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        // The plugin is notified for each inflated view, and the default inflation result is then
        // returned unchanged.
        `$InternalALPlugin`.onCreateView(name, context, attrs)
        return super.onCreateView(name, context, attrs)
    }

    /**
     * Method is used to hide the dob error once the entered date contains a number
     */
    private fun validateDobField(editable: Editable, editText: MplEditText, textView: MplTextView) {
        // Clears the DOB error only when the text is non-empty and contains a digit; a picked date
        // always does, since it is formatted as dd/MM/yyyy.
        if (editable.isNotEmpty()) {
            if (UiUtils.hasDigit(editText.text.toString())) {
                hideErrorValidationText(editText, textView)
            }
        }
    }

    /**
     * Validate Email
     */
    private fun validateEmail(): Boolean {
        // The emptiness check here does not trim, so text made only of spaces passes it and is
        // then rejected by the email format check on the trimmed value.
        if (TextUtils.isEmpty(binding.emailEditText.text)) {
            UiUtils.showFieldError(
                this,
                binding.emailEditText,
                binding.emailValidationText,
                getStringNoDefaultValue(this, R.string.giro_pay_email_error)
            )
            binding.emailEditText.requestFocus()
            return false
        } else if (!TextUtils.isEmpty(binding.emailEditText.text.toString())) {
            if (!UiUtils.isValidEmail(binding.emailEditText.text.toString().trim())) {
                UiUtils.showFieldError(
                    this,
                    binding.emailEditText,
                    binding.emailValidationText,
                    getStringNoDefaultValue(this, R.string.giro_pay_incorrect_email_error)
                )
                binding.emailEditText.requestFocus()
                return false
            }
        }
        return true
    }

    /**
     * Method is used to hide the error of email, street name, post code and city once text is entered
     */
    private fun validateField(editable: Editable, editText: MplEditText, textView: MplTextView) {
        // Any non-empty text clears the error; the content itself is checked again only by the
        // validate methods on the next continue tap.
        if (editable.isNotEmpty()) {
            UiUtils.clearFieldError(this, editText, textView)
        }
    }

    /**
     * Validate First Name
     */
    private fun validateFirstName(): Boolean {
        if (TextUtils.isEmpty(binding.firstNameEditText.text.toString().trim())) {
            UiUtils.showFieldError(
                this,
                binding.firstNameEditText,
                binding.firstNameValidationText,
                getStringNoDefaultValue(this, R.string.giro_pay_firstname_error)
            )
            binding.firstNameEditText.requestFocus()
            return false
        } else if (!StringUtils.isAsciiPrintable(binding.firstNameEditText.text.toString())) {
            UiUtils.showFieldError(
                this,
                binding.firstNameEditText,
                binding.firstNameValidationText,
                getStringNoDefaultValue(this, R.string.invalid_characters_txt)
            )
            binding.firstNameEditText.requestFocus()
            return false
        }
        return true
    }

    /**
     * Method is used to validate Giro Pay details
     */
    private fun validateGiroPayDetails(): Boolean {
        // Every validator runs, with no short-circuiting, so all invalid fields show their errors
        // together. Because each one calls requestFocus in order, focus ends on the last invalid
        // field: with empty first name and city, it lands on city.
        val isFirstNameValid = validateFirstName()
        val isLastNameValid = validateLastName()
        val isDobValid = validateDob()
        val isEmailValid = validateEmail()
        val isStreetNameValid = validateStreetName()
        val isPostCodeValid = validatePostCode()
        val isCityValid = validateCity()

        return isFirstNameValid && isLastNameValid && isDobValid && isEmailValid && isStreetNameValid && isPostCodeValid && isCityValid

    }

    /**
     * Validate Last Name
     */
    private fun validateLastName(): Boolean {
        // Same rules as validateFirstName: trimmed emptiness first, then printable ASCII on the
        // untrimmed text.
        if (TextUtils.isEmpty(binding.lastNameEditText.text.toString().trim())) {
            UiUtils.showFieldError(
                this,
                binding.lastNameEditText,
                binding.lastNameValidationText,
                getStringNoDefaultValue(this, R.string.giro_pay_lastname_error)
            )
            binding.lastNameEditText.requestFocus()
            return false
        } else if (!StringUtils.isAsciiPrintable(binding.lastNameEditText.text.toString())) {
            UiUtils.showFieldError(
                this,
                binding.lastNameEditText,
                binding.lastNameValidationText,
                getStringNoDefaultValue(this, R.string.invalid_characters_txt)
            )
            binding.lastNameEditText.requestFocus()
            return false
        }
        return true
    }

    /***
     * Validate PostCode
     */
    private fun validatePostCode(): Boolean {
        // Only emptiness is checked; the length filter caps the field at 5 characters, but shorter
        // or non-numeric text passes.
        if (TextUtils.isEmpty(binding.postCodeEditText.text.toString().trim())) {
            UiUtils.showFieldError(
                this,
                binding.postCodeEditText,
                binding.postCodeValidationText,
                getStringNoDefaultValue(this, R.string.giro_pay_postcode_error)
            )
            binding.postCodeEditText.requestFocus()
            return false
        }
        return true
    }

    /***
     * Validate Street Name
     */
    private fun validateStreetName(): Boolean {
        // Street name is required and the apartment field is not.
        if (TextUtils.isEmpty(binding.streetNameEditText.text.toString().trim())) {
            UiUtils.showFieldError(
                this,
                binding.streetNameEditText,
                binding.streetNameValidationText,
                getStringNoDefaultValue(this, R.string.giro_pay_street_error)
            )
            binding.streetNameEditText.requestFocus()
            return false
        }
        return true
    }

    override fun onBackPressed() {
        // The default back handling runs first and then the payment method list screen is started;
        // unlike the header back button, there is no explicit finish() call here.
        super.onBackPressed()
        intent = Intent(this, MplAddPaymentMethodActivity::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflation must come before initView, since every helper reads the lateinit binding.
        binding = ActivityMplSetupGiroPayPaymentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initView()
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Either a hardware Enter key or the keyboard's Done action removes focus from the city
        // field.
        if (event?.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
            binding.cityEditText.clearFocus()
        }
        // Returning false leaves the event unconsumed, so the default editor action handling still
        // runs, for example closing the keyboard.
        return false
    }
}
