package com.obrelia.mpl;

import android.widget.Filter;

import org.robolectric.annotation.Implements;

/**
 * The host's part of list filtering: Android filters on the filter's own thread and publishes the
 * results on the main thread, while Robolectric's own shadow of Filter filters on the calling
 * thread (where a filter that waits for an answer posted to the main thread never ends). This
 * shadow replaces that one and implements nothing, so Android's Filter runs as it is.
 * robolectric.properties names it.
 */
@Implements(Filter.class)
public class HostFilter {
}
