/*
 * Checks that a session token becomes "Bearer " plus the token, both on its own and as the
 * Authorization entry of the header map.
 */
package com.obrelia.mpl.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AppConstantsTest {

    @Test
    public void theSessionTokenIsSentAsABearerAuthorizationHeader() {
        assertEquals("Bearer abc.def", AppConstants.formatAuthToken("abc.def"));
        assertEquals("Bearer abc.def", AppConstants.getAuthHeaders("abc.def").get("Authorization"));
    }
}
