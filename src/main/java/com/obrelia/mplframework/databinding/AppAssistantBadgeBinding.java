/*
 * Wraps the FrameLayout root of R.layout.app_assistant_badge and the single ImageView under it
 * with id app_assistant_icon. inflate builds the tree and delegates to bind. bind throws
 * NullPointerException when the icon id is absent, and otherwise returns a binding whose two
 * fields never change.
 */
package com.obrelia.mplframework.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obrelia.mplframework.R;

/**
 * The views of layout app_assistant_badge, bound by id, as the build's view-binding step makes them.
 */
public final class AppAssistantBadgeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView appAssistantIcon;

  private AppAssistantBadgeBinding(@NonNull FrameLayout rootView, @NonNull ImageView appAssistantIcon) {
    this.rootView = rootView;
    this.appAssistantIcon = appAssistantIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppAssistantBadgeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppAssistantBadgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params; attaching happens below so that bind gets the
    // FrameLayout and not parent.
    View root = inflater.inflate(R.layout.app_assistant_badge, parent, false);
    // Requires a non-null parent when attachToParent is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Throws NullPointerException naming the first id that the view does not hold. */
  @NonNull
  public static AppAssistantBadgeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.app_assistant_icon;
      ImageView appAssistantIcon = ViewBindings.findChildViewById(rootView, id);
      if (appAssistantIcon == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException here even though the icon was
      // found.
      return new AppAssistantBadgeBinding((FrameLayout) rootView, appAssistantIcon);
    }
    // With one lookup in the block, id here can only be app_assistant_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
