/*
 * Static logging that switches on printToStdout. When it is true, every method prints
 * "<level>/<tag>: <msg>" to stdout; when it is false, only logAssert and logPrintln reach
 * android.util.Log, and the other methods log nothing.
 */
package com.sydalio.android;

public class DebugLog {
    public static boolean printToStdout = false;

    public static void logAssert(String tag, String msg) {
        if (printToStdout)
            System.out.println("ASSERT/" + tag + ": " + msg);
        else
            android.util.Log.println(android.util.Log.ASSERT, tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        if (printToStdout)
            System.out.println("D/" + tag + ": " + msg);
    }

    public static void logError(String tag, String msg) {
        if (printToStdout)
            System.out.println("E/" + tag + ": " + msg);
    }

    public static void logInfo(String tag, String msg) {
        if (printToStdout)
            System.out.println("I/" + tag + ": " + msg);
    }

    /**
     * Prints the numeric priority, for example 3/tag: msg for Log.DEBUG.
     */
    public static void logPrintln(int priority, String tag, String msg) {
        if (printToStdout)
            System.out.println(priority + "/" + tag + ": " + msg);
        else
            android.util.Log.println(priority, tag, msg);
    }

    public static void logVerbose(String tag, String msg) {
        if (printToStdout)
            System.out.println("V/" + tag + ": " + msg);
    }

    public static void logWarning(String tag, String msg) {
        if (printToStdout)
            System.out.println("W/" + tag + ": " + msg);
    }
}
