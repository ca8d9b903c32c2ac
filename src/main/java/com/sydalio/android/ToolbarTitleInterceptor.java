package com.sydalio.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import unnamed.InflationInterceptor;
import unnamed.InflationResult;

/**
 * Interceptor that runs after the view is created and passes the resource ids behind a toolbar's
 * title and subtitle attributes to $InternalALPlugin.
 */
public class ToolbarTitleInterceptor implements InflationInterceptor {
    /**
     * Check if the view is the {@link android.widget.Toolbar} class
     *
     * @param view to test
     * @return {@code true} if the view is the {@link android.widget.Toolbar} class; {@code false} otherwise
     */
    public final boolean isFrameworkToolbar(final View view) {
        return view instanceof android.widget.Toolbar;
    }
    /**
     * Check if the view is the {@link androidx.appcompat.widget.Toolbar} class
     *
     * @param view to test
     * @return {@code true} if the view is the {@link androidx.appcompat.widget.Toolbar} class; {@code false} otherwise
     */
    public final boolean isAppCompatToolbar(final View view) {
        return view instanceof Toolbar;
    }
    @NonNull
    @Override
    public InflationResult intercept(Chain chain) {
        // Getting request and response
        final InflationResult response = chain.proceed(chain.request());
        // Get view, attributes and context from response
        final View view = response.getView();
        final AttributeSet attributeSet = response.getAttributes();
        final Context context = response.getContext();

        if (view == null) {
            return response;
        }

        // Check on Toolbar (framework or support)
        if (!((isFrameworkToolbar(view) || isAppCompatToolbar(view)) && attributeSet != null)) {
            return response;
        }

        for (int i = 0; i < attributeSet.getAttributeCount(); i++) {
            // Get attribute name and attribute value
            final String value = attributeSet.getAttributeValue(i);
            final String name = attributeSet.getAttributeName(i);
            // Only resource references (values starting with "@") carry an id. Literal text is
            // left as inflated.
            if (value != null && value.startsWith("@")) {
                switch (name) {
                    case "title":
                    case "android:title":
                    case "app:title":
                        // getAttributeResourceValue returns the default 0 when the attribute is
                        // not a resource reference.
                        $InternalALPlugin.setActionBarTitle(view, attributeSet.getAttributeResourceValue(i, 0));
                        break;
                    case "subtitle":
                    case "android:subtitle":
                    case "app:subtitle":
                        $InternalALPlugin.setActionBarSubTitle(view, attributeSet.getAttributeResourceValue(i, 0));
                        break;
                    // For a style attribute, title and subtitle are read from the style resource.
                    // Indices 0 and 1 follow the order of the int array passed in.
                    case "style":
                        TypedArray styleAttrs;
                        styleAttrs = context.obtainStyledAttributes(attributeSet.getAttributeResourceValue(i, 0),
                                new int[]{android.R.attr.title, android.R.attr.subtitle});
                        try {
                            final int titleId = styleAttrs.getResourceId(0, -1);
                            // getResourceId returns the default -1 when the style does not set the
                            // attribute, so only positive ids are applied.
                            if (titleId > 0)
                                $InternalALPlugin.setActionBarTitle(view, titleId);
                            final int subTitleId = styleAttrs.getResourceId(1, -1);
                            if (subTitleId > 0)
                                $InternalALPlugin.setActionBarSubTitle(view, subTitleId);
                        } catch (Exception e) { // Ignore
                        } finally {
                            // The TypedArray is recycled in finally, so it is released even when
                            // applying an id throws.
                            styleAttrs.recycle();
                        }
                        break;
                }
            }
        }
        return response;
    }
}
