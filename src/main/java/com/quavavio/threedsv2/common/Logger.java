/*
 * Gives each class a named logger that writes info, warning and error messages to the Android log.
 * It also appends each message, prefixed with the short class name, to one static in-memory buffer
 * that every logger shares. Debug calls produce no output, and isEnabled reports false. The buffer
 * can be read whole through getBuffer, read as its last characters through tail, or replaced with
 * an empty one through createNewBuffer.
 */
package com.quavavio.threedsv2.common;

import android.util.Log;

import com.quavavio.threedsv2.Application;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

public abstract class Logger {

    /**
     * Shared by every LoggerImpl; createNewBuffer swaps in a new builder, so a reference taken
     * earlier from getBuffer keeps pointing at the old one.
     */
    private static StringBuilder buffer = new StringBuilder();

    public static Logger getLogger(Class clazz) {
        return new LoggerImpl(clazz.getName());
    }

    public static void createNewBuffer() {
        buffer = new StringBuilder();
    }

    public abstract void debug(String message);

    public abstract void debug(String message, Throwable t);

    public abstract void error(String message);

    public abstract void error(String message, Throwable t);

    public static StringBuilder getBuffer() {
        return buffer;
    }

    public abstract void info(String message);

    public abstract void info(String message, Throwable t);

    public abstract boolean isEnabled();


    /**
     * Returns at most the last l characters: with 120 buffered characters and l = 100 it returns
     * substring(20), and when l is at least the length the whole buffer comes back.
     */
    public static String tail(int l) {
        int n = buffer.length();
        if (n > l) {
            return buffer.substring(n - l);
        }
        return buffer.toString();
    }

    public abstract void warn(String message);

    public abstract void warn(String message, Throwable t);

    protected static class LoggerImpl extends Logger {

        protected String className;

        protected LoggerImpl(String className) {
            this.className = className;
        }

        /**
         * Synchronized on the LoggerImpl class, so concurrent log calls append one after another.
         * Once the buffer holds 1,000,000 or more characters, as many characters as the new
         * message has are dropped from the front first, so 1,000,000 buffered plus a 50-character
         * message stays at 1,000,000; a message longer than the buffer clears it entirely.
         */
        private static synchronized void appendToBuffer(String message) {
            if (buffer.length() >= 1000000) {
                buffer.delete(0, message.length() < buffer.length() ? message.length() : buffer.length());
            }
            buffer.append(message);
        }

        @Override
        public void debug(String message) {
            debug(message, null);
        }

        // Debug output is disabled.
        @Override
        public void debug(String message, Throwable t) {
        }

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public void error(String message) {
            error(message, null);
        }

        @Override
        public void error(String message, Throwable t) {
            try {
                String output = formatMessage(message, t);
                Log.e(className, output);
                appendToBuffer(Application.decryptString("") + getShortName() + Application.decryptString("") + output);
            } catch (UnsupportedEncodingException e) {
            }
        }

        @Override
        public void info(String message) {
            info(message, null);
        }

        @Override
        public void info(String message, Throwable t) {
            try {
                String output = formatMessage(message, t);
                Log.i(className, output);
                appendToBuffer(Application.decryptString("") + getShortName() + Application.decryptString("") + output);
            } catch (UnsupportedEncodingException e) {
            }
        }

        @Override
        public void warn(String message) {
            warn(message, null);
        }

        @Override
        public void warn(String message, Throwable t) {
            try {
                String output = formatMessage(message, t);
                Log.w(className, output);
                appendToBuffer(Application.decryptString("") + getShortName() + Application.decryptString("") + output);
            } catch (UnsupportedEncodingException e) {
            }
        }

        /**
         * println makes the result end in a line separator, and a null message becomes the text
         * "null"; an unsupported charset name throws to the caller's catch, so that entry is
         * neither logged nor buffered.
         */
        private String formatMessage(String message, Throwable t) throws UnsupportedEncodingException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            PrintStream out = new PrintStream(bytes, true, Application.decryptString(""));
            out.println("" + message);
            return new String(bytes.toByteArray(), Application.decryptString(""));
        }

        /**
         * Returns the part of the class name after the last occurrence of the separator string, or
         * the full name when the separator does not occur.
         */
        private String getShortName() {
            int i = className.lastIndexOf(Application.decryptString(""));
            if (i < 0) {
                return className;
            }
            return className.substring(i + 1);
        }

    }

}
