/*
 * Appends caller-tagged messages to logcat.txt in the app's external cache directory while
 * CommonUtils.isShareLogsEnabled() is true. The Object overload of printLog writes strings
 * directly. It hands throwables, and any exception it catches itself, to the Throwable overload,
 * which writes only the exception message. The stack helpers read the frame two levels above
 * themselves, which is the caller of whatever method called them.
 */
package com.obrelia.framework.logger;

import androidx.annotation.NonNull;

import com.obrelia.framework.logger.utils.AppLoggerConstant;
import com.obrelia.framework.logger.utils.LoggerUtility;
import com.obrelia.mpl.common.ContextUtils;
import com.obrelia.mpl.common.utils.CommonUtils;

/**
 * Class responsible to write the crash log.
 */
public class AppLog {
    private static final String EXCEPTION_MESSAGE = "Exception has occured!";

    /**
     * Function to print log
     */
    public static void printLog(@NonNull String logKey, String className, String methodName, int lineNumber, Object log) {
        try {
            // A null log or disabled sharing ends the call before anything is formatted or
            // written.
            if (!CommonUtils.isShareLogsEnabled() || log == null) {
                return;
            }
            if (log instanceof String) {
                logCustomError(className, methodName, lineNumber, (String) log);
            } else if (log instanceof Throwable) {
                // The location comes from the stack here, not from the arguments, and the cast
                // selects the Throwable overload; an Error fails the cast and reaches the
                // ClassCastException catch.
                printLog(logKey, getClassName(), getMethodName(), getLineNumber(), (Exception) log);
            }
        } catch (ClassCastException e) {
            printLog(logKey, getClassName(), getMethodName(), getLineNumber(), e);
        } catch (Exception e) {
            printLog(logKey, getClassName(), getMethodName(), getLineNumber(), e);
        }
    }

    /**
     * Function to print exception.
     */
    public static void printLog(@NonNull String logKey, String className, String methodName, int lineNumber,  Throwable throwable) {
        // the result is not used here; logCustomError checks the setting itself
        CommonUtils.isShareLogsEnabled();
        Throwable e = throwable.fillInStackTrace();
        logCustomError(className, methodName, lineNumber,  e.getMessage());
    }

    public static String getClassName(){
        return new Throwable().getStackTrace()[2].getClassName();
    }

    public static int getLineNumber(){
        return new Throwable().getStackTrace()[2].getLineNumber();
    }

    public static String getMethodName(){
        return new Throwable().getStackTrace()[2].getMethodName();
    }


    /**
     * Log Cat custom error
     */
    private static void logCustomError(String className, String methodName, int lineNumber, String message) {
        if (CommonUtils.isShareLogsEnabled()) {
            // For example ("A", "run", 12, "boom") gives "ClassName: A, Method Name: run, Line
            // Number: 12,\r\nMessage: boom".
            String errorMsg = "ClassName: " + className + ", Method Name: " + methodName + ", Line Number: " + lineNumber + ",\r\nMessage: " + message;
            LoggerUtility.writeLogger(ContextUtils.getApplicationContext().getExternalCacheDir(), AppLoggerConstant.LOGS_FILE_NAME, errorMsg);
        }
    }



}
