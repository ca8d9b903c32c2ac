package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The view made for an InflationRequest (null when nobody could make it), with the name, context
 * and attributes it was made from.
 */
public final class InflationResult {
    public final View view;
    public final String name;
    public final Context context;
    public final AttributeSet attrs;

    public InflationResult(View view, String name, Context context, AttributeSet attrs) {
        this.view = view;
        this.name = name;
        this.context = context;
        this.attrs = attrs;
    }

    public View getView() {
        return view;
    }

    public Context getContext() {
        return context;
    }

    public AttributeSet getAttributes() {
        return attrs;
    }
}
