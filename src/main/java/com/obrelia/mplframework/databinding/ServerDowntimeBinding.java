/*
 * Holds typed references to the views of the server_downtime layout, whose root is a
 * RelativeLayout. inflate creates the layout and passes its root to bind. bind locates the header,
 * the continue button, and the title, description and image views by id, wrapping the header in
 * TutorialHeaderLytBinding. If any of them is missing, no binding is built and a
 * NullPointerException names the id that failed.
 */
package com.obrelia.mplframework.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrelia.mplframework.R;
import com.obrelia.mpl.views.MplButton;
import com.obrelia.mpl.views.MplTextView;

public final class ServerDowntimeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as TutorialHeaderLytBinding, not the HeaderLytBinding used for header_lyt in the privacy
   * policy layout, so its members come from that class.
   */
  @NonNull
  public final TutorialHeaderLytBinding headerLyt;

  @NonNull
  public final MplButton locationContinueBtn;

  @NonNull
  public final MplTextView serverDownDesc;

  @NonNull
  public final ImageView serverDownImg;

  @NonNull
  public final MplTextView serverDownTitle;

  @NonNull
  public static ServerDowntimeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServerDowntimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout root; parent only lends layout
    // params here.
    View root = inflater.inflate(R.layout.server_downtime, parent, false);
    // Needs a non-null parent when true, since addView is called on it directly.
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

  private ServerDowntimeBinding(@NonNull RelativeLayout rootView,
      @NonNull TutorialHeaderLytBinding headerLyt, @NonNull MplButton locationContinueBtn,
      @NonNull MplTextView serverDownDesc, @NonNull ImageView serverDownImg,
      @NonNull MplTextView serverDownTitle) {
    this.rootView = rootView;
    this.headerLyt = headerLyt;
    this.locationContinueBtn = locationContinueBtn;
    this.serverDownDesc = serverDownDesc;
    this.serverDownImg = serverDownImg;
    this.serverDownTitle = serverDownTitle;
  }

  @NonNull
  public static ServerDowntimeBinding bind(@NonNull View rootView) {
    // Assigned before every lookup so that, after a break, the exception below names the exact
    // view that was missing.
    int id;
    // Lookups run header, button, description, image, title; the first one to come back null
    // breaks out, and later views are not checked.
    missingId: {
      id = R.id.header_lyt;
      View headerLyt = ViewBindings.findChildViewById(rootView, id);
      if (headerLyt == null) {
        break missingId;
      }
      TutorialHeaderLytBinding binding_headerLyt = TutorialHeaderLytBinding.bind(headerLyt);

      id = R.id.location_continue_btn;
      MplButton locationContinueBtn = ViewBindings.findChildViewById(rootView, id);
      if (locationContinueBtn == null) {
        break missingId;
      }

      id = R.id.server_down_desc;
      MplTextView serverDownDesc = ViewBindings.findChildViewById(rootView, id);
      if (serverDownDesc == null) {
        break missingId;
      }

      id = R.id.server_down_img;
      ImageView serverDownImg = ViewBindings.findChildViewById(rootView, id);
      if (serverDownImg == null) {
        break missingId;
      }

      id = R.id.server_down_title;
      MplTextView serverDownTitle = ViewBindings.findChildViewById(rootView, id);
      if (serverDownTitle == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if server_downtime's root is not a
      // RelativeLayout.
      return new ServerDowntimeBinding((RelativeLayout) rootView, binding_headerLyt,
          locationContinueBtn, serverDownDesc, serverDownImg, serverDownTitle);
    }
    // Turns the last attempted id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
