/*
 * Numeric error codes from 100 to 103. The callback interface reports errors as message strings
 * instead.
 */
package com.ab.android.appconfig.utils;

public class AppConfigErrorCodes {
    private AppConfigErrorCodes(){}
    public static final int NETWORK_ERROR_CODE = 100;
    public static final int EMPTY_RESPONSE_ERROR_CODE = 101;
    public static final int PARSE_ERROR_CODE = 102;
    public static final int UNKNOWN_ERROR_CODE = 103;
}
