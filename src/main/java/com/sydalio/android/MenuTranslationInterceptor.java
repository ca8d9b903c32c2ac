package com.sydalio.android;

import android.view.Menu;
import android.view.View;

import com.google.android.material.navigation.NavigationView;

import unnamed.InflateInterceptor;
import unnamed.InflateResult;

/**
 * Interceptor that localizes the menu of inflated NavigationViews.
 */
public class MenuTranslationInterceptor implements InflateInterceptor {

    public MenuTranslationInterceptor() {}

    @Override
    public InflateResult intercept (InflateInterceptor.Chain chain) {
        // Inflation must run first, because the menu can only be localized once the NavigationView
        // exists.
        InflateResult response = chain.proceed(chain.request());
        View v = response.view();
        if (v == null) {
            return response;
        }
        if (v instanceof NavigationView && response.attrs() != null) {
            try {
                for (int i = 0; i < response.attrs().getAttributeCount(); i++) {
                    String name = response.attrs().getAttributeName(i);
                    if (name.equals("menu")) {
                        // A zero id means the attribute holds no resource reference, so it is
                        // skipped.
                        int id = response.attrs().getAttributeResourceValue(i, 0);
                        if (id != 0) {
                            Menu _menu = ((NavigationView)v).getMenu();
                            ALInternal.getInstance().localizeMenu(id, _menu);
                        }
                    }
                }
            } catch (Exception e) {
                // A failure only logs a warning, so inflation still returns the view.
                SydalioLog.warn("Error automatically translating navigation view menu: " + e.getMessage());
            }
        }
        return response;
    }
}
