/*
 * Localizes the menu of inflated navigation drawers. The rest of the inflation chain produces the
 * view first. If that view is a NavigationView whose XML attributes carry a non-zero "menu"
 * resource reference, the id and the view's live Menu go to the ALInternal singleton for
 * localizing. Any exception in that step is logged as a warning, and the inflation result is
 * returned unchanged either way, so translation cannot break inflation.
 */
package com.sydalio.android;

import android.view.Menu;
import android.view.View;

import com.google.android.material.navigation.NavigationView;

import unnamed.InflationInterceptor;
import unnamed.InflationResult;

/**
 * Interceptor that localizes the menu of inflated NavigationViews.
 */
public class MenuTranslationInterceptor implements InflationInterceptor {

    public MenuTranslationInterceptor() {}

    @Override
    public InflationResult intercept (InflationInterceptor.Chain chain) {
        // Proceeding first means the view, and the menu it inflated, already exist when the
        // attributes are read.
        InflationResult response = chain.proceed(chain.request());
        View v = response.getView();
        if (v == null) {
            return response;
        }
        if (v instanceof NavigationView && response.getAttributes() != null) {
            try {
                for (int i = 0; i < response.getAttributes().getAttributeCount(); i++) {
                    String name = response.getAttributes().getAttributeName(i);
                    if (name.equals("menu")) {
                        // getAttributeResourceValue returns the given default 0 when the value is
                        // not a resource reference, and the next check skips that case.
                        int id = response.getAttributes().getAttributeResourceValue(i, 0);
                        if (id != 0) {
                            Menu _menu = ((NavigationView)v).getMenu();
                            ALInternal.getInstance().localizeMenu(id, _menu);
                        }
                    }
                }
            } catch (Exception e) {
                SydalioLog.warn("Error automatically translating navigation view menu: " + e.getMessage());
            }
        }
        return response;
    }
}
