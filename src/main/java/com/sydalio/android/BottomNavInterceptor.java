/*
 * Localizes the menus of bottom navigation views as layouts are inflated. intercept first lets the
 * rest of the chain inflate the view. If the view is a FrameLayout that
 * ALDeviceUtil.hasSuperclassNamed matches, it then reads the view's menu attribute and passes that
 * resource id and the view's Menu to $InternalALPlugin.localizeBottomNavigationMenu.
 */
package com.sydalio.android;

import android.util.AttributeSet;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Method;

import unnamed.InflationInterceptor;
import unnamed.InflationResult;

public class BottomNavInterceptor implements InflationInterceptor {

    public final boolean isBottomNavigationContainer(View v) {
        return (v instanceof FrameLayout) && ALDeviceUtil.hasSuperclassNamed(v.getClass(), "BottomNavigationView");
    }

    @Override
    public InflationResult intercept(InflationInterceptor.Chain chain) {
        InflationResult response = chain.proceed(chain.request());

        View view = response.getView();
        AttributeSet attrSet = response.getAttributes();
        response.getContext();

        if (view != null && isBottomNavigationContainer(view) && attrSet != null) {
            for (int i = 0; i < attrSet.getAttributeCount(); ++i) {

                attrSet.getAttributeValue(i);
                final String attrName = attrSet.getAttributeName(i);
                switch (attrName) {
                    case "menu":
                        try {
                            // getMenu is looked up by reflection, so any matching class with a
                            // public no-argument getMenu works; any failure is printed and the
                            // inflated view is returned unchanged.
                            Method getMenu = view.getClass().getMethod("getMenu");
                            Menu bottomNavigationMenu = (Menu) getMenu.invoke(view);
                            // Gives 0 when the attribute is not a resource reference.
                            final int menuResId = attrSet.getAttributeResourceValue(i, 0);
                            $InternalALPlugin.localizeBottomNavigationMenu(menuResId, bottomNavigationMenu);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        return response;
    }
}
