/*
 * Base fragment whose view creation only recolours the header and returns no view. When the app
 * uses a themed header, most screens get the app background colour on the status bar and toolbar,
 * with dark status bar icons from API 23. The dashboard and refer-a-friend screens get the
 * tutorial status bar colour instead.
 */
package com.obrelia.mpl.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obrelia.mpl.R;
import com.obrelia.mpl.utils.UiUtils;

public class BaseFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reads getActivity(), so the fragment must be attached when this runs.
        updateHeaderView();
        return null;
    }

    /**
     * Sets the status bar and toolbar colours for the current screen.
     */
    public void updateHeaderView() {
        // Without a themed header, nothing is changed.
        if (UiUtils.hasThemedHeader()) {
            if (!(this instanceof MplDashboardFragment) && !(this instanceof MplReferAFriendFragment)) {
                if (Build.VERSION.SDK_INT >= 23) {
                    UiUtils.setStatusBarColor(getActivity(), R.color.app_bkg_color);
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                // A screen with no toolbar view skips the toolbar colour.
                RelativeLayout toolbarlayout = getActivity().findViewById(R.id.toolbar);
                if (toolbarlayout != null) {
                    toolbarlayout.setBackgroundColor(getResources().getColor(R.color.app_bkg_color));
                }
            }else{
                UiUtils.setStatusBarColor(getActivity(), R.color.tutorial_status_bar_color);
                RelativeLayout toolbarlayout = getActivity().findViewById(R.id.toolbar);
                if (toolbarlayout != null) {
                    toolbarlayout.setBackgroundColor(getResources().getColor(R.color.tutorial_status_bar_color));
                }
            }
        }
    }

}
