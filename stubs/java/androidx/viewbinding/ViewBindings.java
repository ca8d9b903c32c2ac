package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

/**
 * Stand-in for androidx.viewbinding (no served package): the lookup that the binding classes use.
 */
public final class ViewBindings {

    private ViewBindings() {
    }

    /**
     * The view with that id among the children of rootView (rootView itself excluded), or null;
     * rootView must be a ViewGroup to have any.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public static <T extends View> T findChildViewById(View rootView, @IdRes int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return (T) found;
            }
        }
        return null;
    }
}
