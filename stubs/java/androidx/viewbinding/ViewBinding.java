package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Stand-in for androidx.viewbinding (no served package): the type that the binding classes of
 * com.obrelia.mplframework.databinding implement, a layout's views bound by id.
 */
public interface ViewBinding {

    /** The root view of the bound layout. */
    @NonNull
    View getRoot();
}
