/*
 * Binds the LinearLayout root of R.layout.activity_mpl_setup_giro_pay_payment and twenty views
 * under it to final fields: edit texts for a person's details and address, validation texts named
 * to match most of them, a privacy checkbox and text, a continue button, and the header. inflate
 * builds the tree and hands it to bind, which resolves ids in alphabetical order of their names
 * and stops at the first one that is missing. The header is not kept as a plain view but is
 * wrapped in a HeaderLytBinding, so bind succeeds only if the header's own ids are present as
 * well.
 */
package com.obrelia.mplframework.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obrelia.mpl.views.MplButton;
import com.obrelia.mpl.views.MplEditText;
import com.obrelia.mpl.views.MplTextView;
import com.obrelia.mplframework.R;

/**
 * The views of layout activity_mpl_setup_giro_pay_payment, bound by id, as the build's view-binding step makes them.
 */
public final class ActivityMplSetupGiroPayPaymentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MplEditText apartmentNameEditText;

  @NonNull
  public final MplEditText cityEditText;

  /**
   * Each validation text is paired by name with an edit text; apartmentNameEditText and
   * countryEditText have no such partner.
   */
  @NonNull
  public final MplTextView cityValidationText;

  @NonNull
  public final MplButton continueButton;

  @NonNull
  public final MplEditText countryEditText;

  @NonNull
  public final MplEditText dobEditText;

  @NonNull
  public final MplTextView dobValidationText;

  @NonNull
  public final MplEditText emailEditText;

  @NonNull
  public final MplTextView emailValidationText;

  @NonNull
  public final MplEditText firstNameEditText;

  @NonNull
  public final MplTextView firstNameValidationText;

  @NonNull
  public final TextView giroPayPrivacyText;

  @NonNull
  public final CheckBox giroPrivacyCheckBox;

  /**
   * Holds a binding, not a view. It is built by HeaderLytBinding.bind from the view with id
   * header_layout, and its getRoot returns that same view.
   */
  @NonNull
  public final HeaderLytBinding headerLayout;

  @NonNull
  public final MplEditText lastNameEditText;

  @NonNull
  public final MplTextView lastNameValidationText;

  @NonNull
  public final MplEditText postCodeEditText;

  @NonNull
  public final MplTextView postCodeValidationText;

  @NonNull
  public final MplEditText streetNameEditText;

  @NonNull
  public final MplTextView streetNameValidationText;

  /**
   * Private, so the only way to get an instance is bind, after all twenty lookups have succeeded.
   * The parameters follow the alphabetical id order used in bind, with the header binding in the
   * header_layout slot.
   */
  private ActivityMplSetupGiroPayPaymentBinding(@NonNull LinearLayout rootView, @NonNull MplEditText apartmentNameEditText, @NonNull MplEditText cityEditText, @NonNull MplTextView cityValidationText, @NonNull MplButton continueButton, @NonNull MplEditText countryEditText, @NonNull MplEditText dobEditText, @NonNull MplTextView dobValidationText, @NonNull MplEditText emailEditText, @NonNull MplTextView emailValidationText, @NonNull MplEditText firstNameEditText, @NonNull MplTextView firstNameValidationText, @NonNull TextView giroPayPrivacyText, @NonNull CheckBox giroPrivacyCheckBox, @NonNull HeaderLytBinding headerLayout, @NonNull MplEditText lastNameEditText, @NonNull MplTextView lastNameValidationText, @NonNull MplEditText postCodeEditText, @NonNull MplTextView postCodeValidationText, @NonNull MplEditText streetNameEditText, @NonNull MplTextView streetNameValidationText) {
    this.rootView = rootView;
    this.apartmentNameEditText = apartmentNameEditText;
    this.cityEditText = cityEditText;
    this.cityValidationText = cityValidationText;
    this.continueButton = continueButton;
    this.countryEditText = countryEditText;
    this.dobEditText = dobEditText;
    this.dobValidationText = dobValidationText;
    this.emailEditText = emailEditText;
    this.emailValidationText = emailValidationText;
    this.firstNameEditText = firstNameEditText;
    this.firstNameValidationText = firstNameValidationText;
    this.giroPayPrivacyText = giroPayPrivacyText;
    this.giroPrivacyCheckBox = giroPrivacyCheckBox;
    this.headerLayout = headerLayout;
    this.lastNameEditText = lastNameEditText;
    this.lastNameValidationText = lastNameValidationText;
    this.postCodeEditText = postCodeEditText;
    this.postCodeValidationText = postCodeValidationText;
    this.streetNameEditText = streetNameEditText;
    this.streetNameValidationText = streetNameValidationText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMplSetupGiroPayPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMplSetupGiroPayPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; with true the inflater would return parent instead
    // of the layout's root, and bind needs that root.
    View root = inflater.inflate(R.layout.activity_mpl_setup_giro_pay_payment, parent, false);
    // A null parent combined with attachToParent true fails at addView with NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Throws NullPointerException naming the first id that the view does not hold. */
  @NonNull
  public static ActivityMplSetupGiroPayPaymentBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves this block with id set to the view that was not found, so the code after the
    // block reports exactly that id.
    missingId: {
      // The fixed order decides which id is reported when several are absent: with both
      // city_edit_text and email_edit_text missing, only city_edit_text appears in the message.
      id = R.id.apartment_name_edit_text;
      MplEditText apartmentNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (apartmentNameEditText == null) {
        break missingId;
      }

      id = R.id.city_edit_text;
      MplEditText cityEditText = ViewBindings.findChildViewById(rootView, id);
      if (cityEditText == null) {
        break missingId;
      }

      id = R.id.city_validation_text;
      MplTextView cityValidationText = ViewBindings.findChildViewById(rootView, id);
      if (cityValidationText == null) {
        break missingId;
      }

      id = R.id.continue_button;
      MplButton continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.country_edit_text;
      MplEditText countryEditText = ViewBindings.findChildViewById(rootView, id);
      if (countryEditText == null) {
        break missingId;
      }

      id = R.id.dob_edit_text;
      MplEditText dobEditText = ViewBindings.findChildViewById(rootView, id);
      if (dobEditText == null) {
        break missingId;
      }

      id = R.id.dob_validation_text;
      MplTextView dobValidationText = ViewBindings.findChildViewById(rootView, id);
      if (dobValidationText == null) {
        break missingId;
      }

      id = R.id.email_edit_text;
      MplEditText emailEditText = ViewBindings.findChildViewById(rootView, id);
      if (emailEditText == null) {
        break missingId;
      }

      id = R.id.email_validation_text;
      MplTextView emailValidationText = ViewBindings.findChildViewById(rootView, id);
      if (emailValidationText == null) {
        break missingId;
      }

      id = R.id.first_name_edit_text;
      MplEditText firstNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (firstNameEditText == null) {
        break missingId;
      }

      id = R.id.first_name_validation_text;
      MplTextView firstNameValidationText = ViewBindings.findChildViewById(rootView, id);
      if (firstNameValidationText == null) {
        break missingId;
      }

      id = R.id.giro_pay_privacy_text;
      TextView giroPayPrivacyText = ViewBindings.findChildViewById(rootView, id);
      if (giroPayPrivacyText == null) {
        break missingId;
      }

      id = R.id.giro_privacy_check_box;
      CheckBox giroPrivacyCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (giroPrivacyCheckBox == null) {
        break missingId;
      }

      id = R.id.header_layout;
      // Looked up as a plain View. HeaderLytBinding.bind below casts it to RelativeLayout, and
      // throws ClassCastException if the included root is any other type.
      View headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }
      // If the header lacks one of its own ids, the NullPointerException comes from this call and
      // names that inner id, not header_layout. In that case the lookups for last_name_edit_text
      // and the ids after it never run.
      HeaderLytBinding binding_headerLayout = HeaderLytBinding.bind(headerLayout);

      id = R.id.last_name_edit_text;
      MplEditText lastNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (lastNameEditText == null) {
        break missingId;
      }

      id = R.id.last_name_validation_text;
      MplTextView lastNameValidationText = ViewBindings.findChildViewById(rootView, id);
      if (lastNameValidationText == null) {
        break missingId;
      }

      id = R.id.post_code_edit_text;
      MplEditText postCodeEditText = ViewBindings.findChildViewById(rootView, id);
      if (postCodeEditText == null) {
        break missingId;
      }

      id = R.id.post_code_validation_text;
      MplTextView postCodeValidationText = ViewBindings.findChildViewById(rootView, id);
      if (postCodeValidationText == null) {
        break missingId;
      }

      id = R.id.street_name_edit_text;
      MplEditText streetNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (streetNameEditText == null) {
        break missingId;
      }

      id = R.id.street_name_validation_text;
      MplTextView streetNameValidationText = ViewBindings.findChildViewById(rootView, id);
      if (streetNameValidationText == null) {
        break missingId;
      }

      // The cast requires the view given to bind to be a LinearLayout; any other type throws
      // ClassCastException after all lookups have passed.
      return new ActivityMplSetupGiroPayPaymentBinding((LinearLayout) rootView, apartmentNameEditText, cityEditText, cityValidationText, continueButton, countryEditText, dobEditText, dobValidationText, emailEditText, emailValidationText, firstNameEditText, firstNameValidationText, giroPayPrivacyText, giroPrivacyCheckBox, binding_headerLayout, lastNameEditText, lastNameValidationText, postCodeEditText, postCodeValidationText, streetNameEditText, streetNameValidationText);
    }
    // Reached only through a break. getResourceName turns the int id into the package:id/name
    // form, which the message then carries.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
