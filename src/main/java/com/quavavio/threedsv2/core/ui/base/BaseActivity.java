package com.quavavio.threedsv2.core.ui.base;

import android.graphics.Color;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.quavavio.threedsv2.core.ToolbarCustomization;

/** The base of the SDK's screens: they share its toolbar customisation. */
public abstract class BaseActivity extends AppCompatActivity {

    /** Gives the toolbar the colours and header text that the app set. */
    public static void customizeToolbar(Toolbar toolbar, ToolbarCustomization customization) {
        if (customization.getBackgroundColor() != null) {
            toolbar.setBackgroundColor(Color.parseColor(customization.getBackgroundColor()));
        }
        if (customization.getTextColor() != null) {
            toolbar.setTitleTextColor(Color.parseColor(customization.getTextColor()));
        }
        if (customization.getHeaderText() != null) {
            toolbar.setTitle(customization.getHeaderText());
        }
    }
}
