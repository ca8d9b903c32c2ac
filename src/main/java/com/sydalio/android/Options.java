/*
 * Holds a single public enabled flag, false by default under Java rules.
 */
package com.sydalio.android;

public class Options {
    public boolean enabled;
}
