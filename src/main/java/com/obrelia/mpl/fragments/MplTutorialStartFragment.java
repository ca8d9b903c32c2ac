/*
 * Builds tutorial page 1, using the animated layout for a custom brand, a compact theme or a wide
 * screen, and the static layout otherwise.
 */
package com.obrelia.mpl.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.UiUtils;

public class MplTutorialStartFragment extends Fragment {

  public MplTutorialStartFragment() {

  }


  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view;
    if (UiUtils.isCustomBrand() || UiUtils.isCompactTheme() || UiUtils.isWideScreen()) {
      view = inflater.inflate(R.layout.tutorial_start_animation_lyt, container, false);
      // Heading and title strings replace the layout text only when animation is supported or the
      // global flag is on. Missing entries yield empty text.
      if (UiUtils.isAnimationSupported()|| AppConstants.animationEnabled) {
        TextView title = view.findViewById(R.id.tutorial_page_title);
        TextView subTitle = view.findViewById(R.id.tutorial_page_sub_title);
        Sydalio.setText(title, Sydalio.getString(R.string.tutorial1_heading, ""));
        Sydalio.setText(subTitle, Sydalio.getString(R.string.tutorial1_title, ""));

      }
    } else {
      view = inflater.inflate(R.layout.tutorial_start_lyt, container, false);
    }
    view.setTag(1); // page position within the tutorial
    return view;
  }
}
