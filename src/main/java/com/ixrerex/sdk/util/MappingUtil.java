/*
 * Converts between a hexadecimal bit-flag string and the list of names that subclasses register in
 * LOOKUP_MAP, each name mapped to its flag value.
 */
package com.ixrerex.sdk.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class MappingUtil {
    protected HashMap<String, Long> LOOKUP_MAP = new HashMap<>();

    private String getKeyFromValue(Long l) {
        for (Map.Entry<String, Long> entry : LOOKUP_MAP.entrySet()) {
            if (entry.getValue().equals(l)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public ArrayList<String> decodeValue(String value) {
        ArrayList<String> states = new ArrayList<>();
        long input = Long.decode("0x" + value);
        // Walks the powers of two up to the input, so "5" gives bits 1 and 4 and their names; a
        // set bit with no matching name adds null.
        for (long i = 1; i <= input; i = i << 1) {
            if ((input & i) == i) {
                states.add(getKeyFromValue(i));
            }
        }
        return states;
    }

    public String encodeAttributes(ArrayList<String> states) {
        long value = 0;
        for (String ks : states) {
            Long v = LOOKUP_MAP.get(ks);
            // Unknown names add zero, and values are summed, so a repeated name counts twice.
            value = (value + (v == null ? 0 : v));
        }
        return Long.toHexString(value);
    }
}
