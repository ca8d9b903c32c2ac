package com.sydalio.android;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

/**
 * The hooks that the build plugin puts in place of the app's own resource calls (getString,
 * setText, setHint, attachBaseContext ...), and that the SDK's inflation interceptors call for
 * the attributes of inflated views.
 */
public class $InternalALPlugin {

    public static Context wrap(Context base) {
        return ALInternal.getInstance().wrapContext(base);
    }

    /**
     * Hands the SDK the context of the view being created, so it can read the app's resources
     * before init; the view itself is made by the wrapped context's inflater.
     */
    public static View onCreateView(String name, Context context, AttributeSet attrs) {
        ALInternal.getInstance().contextHolder.initialize(context);
        return null;
    }

    public static String getStringNoDefaultValue(Context context, int id) {
        return ALInternal.getInstance().stringResolver.getFormattedStringById(context, id, null);
    }

    public static String getStringNoDefaultValue(Resources resources, int id) {
        return ALInternal.getInstance().stringResolver.getFormattedStringById(resources, id, null);
    }

    public static String getStringNoDefaultValue(Fragment fragment, int id) {
        return ALInternal.getInstance().stringResolver.getFormattedStringById(fragment, id, null);
    }

    public static void setText(View view, int id) {
        ALInternal.getInstance().setTranslatedText((TextView) view, id);
    }

    public static void setHint(View view, int id) {
        ALInternal.getInstance().localizeHint(view, id);
    }

    public static void setActionBarTitle(View toolbar, int id) {
        ALInternal.getInstance().setToolbarTitle(toolbar, id);
    }

    public static void setActionBarSubTitle(View toolbar, int id) {
        if (toolbar instanceof Toolbar) {
            ALInternal.getInstance().setActionBarSubtitle((Toolbar) toolbar, id);
        } else if (toolbar instanceof android.widget.Toolbar) {
            ALInternal.getInstance().setActionBarSubtitle((android.widget.Toolbar) toolbar, id);
        }
    }

    public static void localizeBottomNavigationMenu(int menuRes, Menu menu) {
        ALInternal.getInstance().localizeBottomNavigationMenu(menuRes, menu);
    }
}
