/*
 * Log file name and exception tag shared by the logger classes.
 */
package com.obrelia.framework.logger.utils;

public class AppLoggerConstant {
    public static final String LOGS_FILE_NAME = "logcat.txt";

    public static final String EXCPTN_TAG = "Exception";
}
