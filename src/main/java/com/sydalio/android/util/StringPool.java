package com.sydalio.android.util;

import java.util.HashMap;

/**
 * Hands out one String per distinct character run, so the names and values that repeat through a
 * large answer share one copy.
 */
public final class StringPool {
    public final HashMap<String, String> pool = new HashMap<>();

    public String get(char[] chars, int start, int length) {
        String s = new String(chars, start, length);
        String pooled = pool.get(s);
        if (pooled == null) {
            pool.put(s, s);
            pooled = s;
        }
        return pooled;
    }
}
