/*
 * Builds tutorial page 4, inflating the animated layout for a custom brand, a compact theme or a
 * wide screen, and the static layout otherwise.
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

public class MplTutorialFourFragment extends Fragment {
  public MplTutorialFourFragment(){

  }


  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view;
    if(UiUtils.isCustomBrand() || UiUtils.isCompactTheme() || UiUtils.isWideScreen()){
      view = inflater.inflate(R.layout.tutorial_four_animation_lyt, container,false);
      // Only the subtitle is replaced, using the tutorial3 string, and only when animation is
      // supported or the global flag is on. A missing entry yields empty text.
      if(UiUtils.isAnimationSupported() || AppConstants.animationEnabled){
        TextView subTitle = view.findViewById(R.id.tutorial_page_sub_title);
        Sydalio.setText(subTitle, Sydalio.getString(R.string.tutorial3_subtitle, ""));
      }
    } else {
      view = inflater.inflate(R.layout.tutorial_four_lyt, container,false);
    }

    view.setTag(4); // page position within the tutorial
    return view;
  }
}
