/*
 * Holds typed references to the views of the privacy_policy_for_playstore_update_lyt layout, whose
 * root is a RelativeLayout. inflate creates the layout and passes its root to bind. bind finds the
 * accept and decline buttons, the header, the q2_paypal_btn_lyt container and the WebView by id,
 * then builds the binding. The first missing view ends the search with a NullPointerException
 * naming its id.
 */
package com.obrelia.mplframework.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrelia.mplframework.R;
import com.obrelia.mpl.views.MplButton;

public final class PrivacyPolicyForPlaystoreUpdateLytBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MplButton acceptBtn;

  @NonNull
  public final MplButton declineBtn;

  @NonNull
  public final HeaderLytBinding headerLyt;

  @NonNull
  public final LinearLayout q2PaypalBtnLyt;

  @NonNull
  public final WebView termsConditionWebview;

  @NonNull
  public static PrivacyPolicyForPlaystoreUpdateLytBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrivacyPolicyForPlaystoreUpdateLytBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, so root is the layout's own root, which bind then expects to
    // be a RelativeLayout.
    View root = inflater.inflate(R.layout.privacy_policy_for_playstore_update_lyt, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  private PrivacyPolicyForPlaystoreUpdateLytBinding(@NonNull RelativeLayout rootView,
      @NonNull MplButton acceptBtn, @NonNull MplButton declineBtn,
      @NonNull HeaderLytBinding headerLyt, @NonNull LinearLayout q2PaypalBtnLyt,
      @NonNull WebView termsConditionWebview) {
    this.rootView = rootView;
    this.acceptBtn = acceptBtn;
    this.declineBtn = declineBtn;
    this.headerLyt = headerLyt;
    this.q2PaypalBtnLyt = q2PaypalBtnLyt;
    this.termsConditionWebview = termsConditionWebview;
  }

  @NonNull
  public static PrivacyPolicyForPlaystoreUpdateLytBinding bind(@NonNull View rootView) {
    int id;
    // Each break jumps past the return to the exception, with id still holding the view that was
    // not found; lookups follow this order, so accept_btn is reported before any later missing
    // view.
    missingId: {
      id = R.id.accept_btn;
      MplButton acceptBtn = ViewBindings.findChildViewById(rootView, id);
      if (acceptBtn == null) {
        break missingId;
      }

      id = R.id.decline_btn;
      MplButton declineBtn = ViewBindings.findChildViewById(rootView, id);
      if (declineBtn == null) {
        break missingId;
      }

      id = R.id.header_lyt;
      View headerLyt = ViewBindings.findChildViewById(rootView, id);
      if (headerLyt == null) {
        break missingId;
      }
      // The header child is wrapped in HeaderLytBinding, so its inner views are reached through
      // headerLyt.
      HeaderLytBinding binding_headerLyt = HeaderLytBinding.bind(headerLyt);

      id = R.id.q2_paypal_btn_lyt;
      LinearLayout q2PaypalBtnLyt = ViewBindings.findChildViewById(rootView, id);
      if (q2PaypalBtnLyt == null) {
        break missingId;
      }

      id = R.id.terms_condition_webview;
      WebView termsConditionWebview = ViewBindings.findChildViewById(rootView, id);
      if (termsConditionWebview == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a RelativeLayout.
      return new PrivacyPolicyForPlaystoreUpdateLytBinding((RelativeLayout) rootView, acceptBtn,
          declineBtn, binding_headerLyt, q2PaypalBtnLyt, termsConditionWebview);
    }
    // Converts the failed numeric id to its resource name so the message says which view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
