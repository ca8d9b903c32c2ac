/*
 * Holds typed references to four views of R.layout.activity_mpl_one_step_away_giro_pay_payment and
 * to its ConstraintLayout root, so callers reach them without repeated id lookups. Either inflate
 * overload builds the view tree and passes it to bind, which looks up each id in a fixed order and
 * calls the private constructor only after every lookup succeeds. bind can also wrap a tree that
 * was inflated elsewhere. Every field is final and set once, so a binding stays tied to the tree
 * it was made from.
 */
package com.obrelia.mplframework.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obrelia.mpl.views.MplButton;
import com.obrelia.mplframework.R;

/**
 * The views of layout activity_mpl_one_step_away_giro_pay_payment, bound by id, as the build's view-binding step makes them.
 */
public final class ActivityMplOneStepAwayGiroPayPaymentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cancelFuellingTxt;

  @NonNull
  public final MplButton continueBtn;

  @NonNull
  public final TextView oneStepAwayDesc;

  @NonNull
  public final TextView oneStepAwayTitle;

  private ActivityMplOneStepAwayGiroPayPaymentBinding(@NonNull ConstraintLayout rootView, @NonNull TextView cancelFuellingTxt, @NonNull MplButton continueBtn, @NonNull TextView oneStepAwayDesc, @NonNull TextView oneStepAwayTitle) {
    this.rootView = rootView;
    this.cancelFuellingTxt = cancelFuellingTxt;
    this.continueBtn = continueBtn;
    this.oneStepAwayDesc = oneStepAwayDesc;
    this.oneStepAwayTitle = oneStepAwayTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMplOneStepAwayGiroPayPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMplOneStepAwayGiroPayPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params from parent without
    // attaching the view. Attaching is done by hand below, so bind always receives the layout's
    // own root and never the parent.
    View root = inflater.inflate(R.layout.activity_mpl_one_step_away_giro_pay_payment, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Throws NullPointerException naming the first id that the view does not hold. */
  @NonNull
  public static ActivityMplOneStepAwayGiroPayPaymentBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block with id still holding that view's id, and the ids
    // after it are not checked. For example, if continue_btn is absent, the message names
    // id/continue_btn even when one_step_away_title is absent too.
    missingId: {
      id = R.id.cancel_fuelling_txt;
      TextView cancelFuellingTxt = ViewBindings.findChildViewById(rootView, id);
      if (cancelFuellingTxt == null) {
        break missingId;
      }

      id = R.id.continue_btn;
      MplButton continueBtn = ViewBindings.findChildViewById(rootView, id);
      if (continueBtn == null) {
        break missingId;
      }

      id = R.id.one_step_away_desc;
      TextView oneStepAwayDesc = ViewBindings.findChildViewById(rootView, id);
      if (oneStepAwayDesc == null) {
        break missingId;
      }

      id = R.id.one_step_away_title;
      TextView oneStepAwayTitle = ViewBindings.findChildViewById(rootView, id);
      if (oneStepAwayTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the view passed to bind is not a ConstraintLayout.
      return new ActivityMplOneStepAwayGiroPayPaymentBinding((ConstraintLayout) rootView, cancelFuellingTxt, continueBtn, oneStepAwayDesc, oneStepAwayTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
