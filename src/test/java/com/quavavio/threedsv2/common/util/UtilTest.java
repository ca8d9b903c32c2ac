/*
 * Checks that appending compares whole separated entries: "2" is appended even though "02" ends
 * with it, while a repeated "02" is not.
 */
package com.quavavio.threedsv2.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The SDK's field helpers. */
public class UtilTest {

    @Test
    public void aValueThatEndsAnotherFieldIsStillAppended() {
        StringBuilder field = new StringBuilder("01,02");
        Util.appendUniqueField(field, ",", "2");
        Util.appendUniqueField(field, ",", "02");
        assertEquals("01,02,2", field.toString());
    }
}
