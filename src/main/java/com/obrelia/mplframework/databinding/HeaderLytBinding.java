/*
 * Binds the RelativeLayout root of R.layout.header_lyt and nine views under it: four text views,
 * three image buttons, an image view and a frame layout. A caller can inflate it directly, or call
 * bind on a header that already sits inside another tree, as ActivityMplSetupGiroPayPaymentBinding
 * does for its header_layout view. bind checks the ids in alphabetical order of their names and
 * gives up at the first absent one. Every field is set once by the private constructor.
 */
package com.obrelia.mplframework.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obrelia.mpl.views.MplTextView;
import com.obrelia.mplframework.R;

/**
 * The views of layout header_lyt, bound by id, as the build's view-binding step makes them.
 */
public final class HeaderLytBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView filterCount;

  @NonNull
  public final ImageButton headerBackBtn;

  @NonNull
  public final ImageButton headerBackImageBtn;

  @NonNull
  public final ImageButton headerFilter;

  @NonNull
  public final TextView headerLeftCountTxt;

  @NonNull
  public final ImageView headerLogo;

  @NonNull
  public final TextView headerRightTxt;

  /**
   * The view with id header_text must be an MplTextView or a subclass of it. A plain TextView
   * under that id would throw ClassCastException at the assignment in bind.
   */
  @NonNull
  public final MplTextView headerText;

  /**
   * Typed as FrameLayout, a container, unlike the other eight fields, which are leaf views.
   */
  @NonNull
  public final FrameLayout layoutFilter;

  private HeaderLytBinding(@NonNull RelativeLayout rootView, @NonNull TextView filterCount, @NonNull ImageButton headerBackBtn, @NonNull ImageButton headerBackImageBtn, @NonNull ImageButton headerFilter, @NonNull TextView headerLeftCountTxt, @NonNull ImageView headerLogo, @NonNull TextView headerRightTxt, @NonNull MplTextView headerText, @NonNull FrameLayout layoutFilter) {
    this.rootView = rootView;
    this.filterCount = filterCount;
    this.headerBackBtn = headerBackBtn;
    this.headerBackImageBtn = headerBackImageBtn;
    this.headerFilter = headerFilter;
    this.headerLeftCountTxt = headerLeftCountTxt;
    this.headerLogo = headerLogo;
    this.headerRightTxt = headerRightTxt;
    this.headerText = headerText;
    this.layoutFilter = layoutFilter;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderLytBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderLytBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lends its layout params without the view being attached, so the value returned is
    // always the header's own root.
    View root = inflater.inflate(R.layout.header_lyt, parent, false);
    // attachToParent true with a null parent throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Throws NullPointerException naming the first id that the view does not hold. */
  @NonNull
  public static HeaderLytBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out leaves id at the first lookup that failed, so the error names one view even
    // when several are missing.
    missingId: {
      // The alphabetical order decides the report: if header_logo and header_text are both absent,
      // only header_logo is named.
      id = R.id.filter_count;
      TextView filterCount = ViewBindings.findChildViewById(rootView, id);
      if (filterCount == null) {
        break missingId;
      }

      id = R.id.header_back_btn;
      ImageButton headerBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (headerBackBtn == null) {
        break missingId;
      }

      id = R.id.header_back_image_btn;
      ImageButton headerBackImageBtn = ViewBindings.findChildViewById(rootView, id);
      if (headerBackImageBtn == null) {
        break missingId;
      }

      id = R.id.header_filter;
      ImageButton headerFilter = ViewBindings.findChildViewById(rootView, id);
      if (headerFilter == null) {
        break missingId;
      }

      id = R.id.header_left_count_txt;
      TextView headerLeftCountTxt = ViewBindings.findChildViewById(rootView, id);
      if (headerLeftCountTxt == null) {
        break missingId;
      }

      id = R.id.header_logo;
      ImageView headerLogo = ViewBindings.findChildViewById(rootView, id);
      if (headerLogo == null) {
        break missingId;
      }

      id = R.id.header_right_txt;
      TextView headerRightTxt = ViewBindings.findChildViewById(rootView, id);
      if (headerRightTxt == null) {
        break missingId;
      }

      id = R.id.header_text;
      MplTextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.layout_filter;
      FrameLayout layoutFilter = ViewBindings.findChildViewById(rootView, id);
      if (layoutFilter == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; this holds for the standalone inflate path and for a
      // nested header alike.
      return new HeaderLytBinding((RelativeLayout) rootView, filterCount, headerBackBtn, headerBackImageBtn, headerFilter, headerLeftCountTxt, headerLogo, headerRightTxt, headerText, layoutFilter);
    }
    // getResourceName yields the package:id/name form of the missing id, which the message appends
    // after its fixed prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
