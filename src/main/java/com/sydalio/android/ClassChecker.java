package com.sydalio.android;

/**
 * Tells whether a class is on the class path; the test-runner checks go through it.
 */
public class ClassChecker {
    public boolean isClassPresent(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
