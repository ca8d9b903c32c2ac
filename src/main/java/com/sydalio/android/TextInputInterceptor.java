/*
 * Lets inflation proceed, then re-applies text and hint resource references from the layout's
 * attributes through $InternalALPlugin. It acts on TextViews and on views whose superclass is
 * named TextInputLayout; any other view, or a null one, is returned untouched. Only attribute
 * values starting with "@" are used.
 */
package com.sydalio.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import unnamed.InflationInterceptor;
import unnamed.InflationResult;

/**
 * Handles 'android:hint' and 'android:text' attributes of a xml layout's TextInput.
 */
public class TextInputInterceptor implements InflationInterceptor {

  @Override
  public InflationResult intercept(InflationInterceptor.Chain chain) {
    InflationResult response = chain.proceed(chain.request());
    View view    = response.getView();
    AttributeSet attributeSet   = response.getAttributes();
    Context context = response.getContext();

    boolean isTextInputLayout = false;
    // A TextInputLayout gets only its hint; its text and style attributes are skipped.
    if (!(view instanceof TextView)) {
      isTextInputLayout = view != null && ALDeviceUtil.hasSuperclassNamed(view.getClass(), "TextInputLayout");
      if (!isTextInputLayout) {
        return response;
      }
    }

    if (attributeSet != null) {
      for (int key = 0; key < attributeSet.getAttributeCount(); key++) {
        String  value = attributeSet.getAttributeValue(key);

        // Literal strings are skipped, because only resource references carry an id to re-apply.
        if (value == null || !value.startsWith("@")) continue;
        switch (attributeSet.getAttributeName(key)) {
          // Both the namespaced and the bare attribute names are accepted.
          case "android:text":
          case "text":
            if (!isTextInputLayout) {
              $InternalALPlugin.setText(view, attributeSet.getAttributeResourceValue(key, 0));
            }
            break;
          case "android:hint":
          case "hint":
            $InternalALPlugin.setHint(view, attributeSet.getAttributeResourceValue(key, 0));
            break;
          case "style":
            if (!isTextInputLayout) {
              int textAttr = android.R.attr.text;
              int hintAttr = android.R.attr.hint;
              int[] attrList = new int[]{textAttr, hintAttr};
              // Reads text and hint from the referenced style; the ids default to -1 and are
              // applied only when positive, and the TypedArray must be recycled after use.
              int resId = attributeSet.getAttributeResourceValue(key, 0);
              TypedArray styleArray =
                  context.obtainStyledAttributes(resId, attrList);
              int textId = styleArray.getResourceId(0, -1);
              int hintId = styleArray.getResourceId(1, -1);
              if (textId > 0)
                $InternalALPlugin.setText(view, textId);
              if (hintId > 0)
                $InternalALPlugin.setHint(view, hintId);
              styleArray.recycle();
            }
            break;
        }
      }
    }

    return response;
  }
}
