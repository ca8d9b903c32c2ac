/*
 * Round trip through MappingUtil's flag encoding: with "first" mapped to 1 and "fifth" to 16,
 * decoding what encodeAttributes writes for both names must give back the same list, in the same
 * order.
 */
package com.ixrerex.sdk.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** The flag sets that encodeAttributes writes as hex and decodeValue reads back. */
public class MappingUtilTest {

    @Test
    public void decodeValueReadsBackWhatEncodeAttributesWrote() {
        MappingUtil flags = new MappingUtil() {
        };
        flags.LOOKUP_MAP.put("first", 1L);
        flags.LOOKUP_MAP.put("fifth", 16L);
        ArrayList<String> states = new ArrayList<>(Arrays.asList("first", "fifth"));
        assertEquals(states, flags.decodeValue(flags.encodeAttributes(states)));
    }
}
