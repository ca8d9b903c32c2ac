package io.branch.referral.validators;

import android.content.Context;

/**
 * Stand-in of Branch's integration check (the library is not served). With no Branch SDK there is
 * no integration to check.
 */
public class IntegrationValidator {

    private IntegrationValidator() {
    }

    public static void validate(Context context) {
    }
}
