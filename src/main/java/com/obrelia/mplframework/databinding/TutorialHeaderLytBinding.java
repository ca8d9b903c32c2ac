/*
 * Binds the RelativeLayout root of R.layout.tutorial_header_lyt and its one MplTextView with id
 * header_text. This is the same resource id that HeaderLytBinding looks up, but each binding
 * searches only under the root it is given. inflate builds the tree and calls bind, which throws
 * NullPointerException if the id is absent.
 */
package com.obrelia.mplframework.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obrelia.mpl.views.MplTextView;
import com.obrelia.mplframework.R;

/**
 * The views of layout tutorial_header_lyt, bound by id, as the build's view-binding step makes them.
 */
public final class TutorialHeaderLytBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MplTextView headerText;

  private TutorialHeaderLytBinding(@NonNull RelativeLayout rootView, @NonNull MplTextView headerText) {
    this.rootView = rootView;
    this.headerText = headerText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TutorialHeaderLytBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TutorialHeaderLytBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; attaching is left to the step below so bind gets the
    // RelativeLayout root.
    View root = inflater.inflate(R.layout.tutorial_header_lyt, parent, false);
    // attachToParent true needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Throws NullPointerException naming the first id that the view does not hold. */
  @NonNull
  public static TutorialHeaderLytBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The only id checked, so a failure always names header_text.
      id = R.id.header_text;
      MplTextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      // Throws ClassCastException if the root handed to bind is not a RelativeLayout.
      return new TutorialHeaderLytBinding((RelativeLayout) rootView, headerText);
    }
    // Runs only after the break above; getResourceName turns the int id into package:id/name form
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
