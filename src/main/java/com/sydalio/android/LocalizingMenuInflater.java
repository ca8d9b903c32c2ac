package com.sydalio.android;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * Sydalio menu inflater.
 * Use this when you build a custom Android Menu ressource that requires Menu localization.
 */
public class LocalizingMenuInflater extends MenuInflater {

    /**
     * null after the one-argument constructor, in which case inflate() falls back to the platform
     * inflater.
     */
    public MenuInflater delegate;

    public LocalizingMenuInflater(Context context) {
        super(context);
    }

    /**
     * Inflation is delegated to the given Android Menu inflater.
     */
    public LocalizingMenuInflater(Context context, MenuInflater inflater) {
        super(context);

        this.delegate = inflater;
    }

    /**
     * Localization runs after inflation, so the menu items exist, and it runs on both paths.
     */
    @Override
    public void inflate(int menuRes, Menu menu) {
        if(delegate != null){
            this.delegate.inflate(menuRes, menu);
        } else {
            super.inflate(menuRes, menu);
        }
        // localize the menu
        ALInternal.getInstance().localizeMenu(menuRes, menu);
    }
}
