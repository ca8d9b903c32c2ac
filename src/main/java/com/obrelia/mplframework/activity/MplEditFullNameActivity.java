/*
 * Subclass of MplCommonEditFullNameActivity whose only additions are wrapping the base context and
 * reporting each view creation to $InternalALPlugin before the superclass handles it.
 */
package com.obrelia.mplframework.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sydalio.android.$InternalALPlugin;

public class MplEditFullNameActivity extends MplCommonEditFullNameActivity  {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext($InternalALPlugin.wrap(newBase));
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        $InternalALPlugin.onCreateView(name, context, attrs);
        return super.onCreateView(name, context, attrs);
    }
}
