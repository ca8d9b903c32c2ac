/*
 * Builds tutorial page 2 by picking the animated or static fuel layout with the same brand, theme
 * and screen checks as the other pages. No text is overridden here.
 */
package com.obrelia.mpl.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obrelia.mpl.R;
import com.obrelia.mpl.utils.UiUtils;

public class MplTutorialFuelFragment extends Fragment {
  public MplTutorialFuelFragment(){

  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view;
    // Unlike the other tutorial pages, the animated layout's text is left exactly as the layout
    // defines it.
    if(UiUtils.isCustomBrand() || UiUtils.isCompactTheme() || UiUtils.isWideScreen()){
      view = inflater.inflate(R.layout.tutorial_fuel_animation_lyt, container,false);
    } else {
      view = inflater.inflate(R.layout.tutorial_fuel_lyt, container,false);
    }
    view.setTag(2); // page position within the tutorial
    return view;
  }
}
