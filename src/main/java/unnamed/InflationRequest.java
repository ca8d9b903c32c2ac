package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view the inflater is about to create: its tag name, context, attributes and parent, and the
 * creator that makes it once every interceptor has run.
 */
public final class InflationRequest {
    /**
     * Makes the view, or returns null to leave it to the inflater's own creation.
     */
    public interface ViewCreator {
        View onCreateView(View parent, String name, Context context, AttributeSet attrs);
    }

    public final String name;
    public final Context context;
    public final AttributeSet attrs;
    public final View parent;
    public final ViewCreator creator;

    public InflationRequest(String name, Context context, AttributeSet attrs, View parent, ViewCreator creator) {
        this.name = name;
        this.context = context;
        this.attrs = attrs;
        this.parent = parent;
        this.creator = creator;
    }
}
