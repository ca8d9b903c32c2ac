/*
 * Adapts LogDelegate to android.util.Log. getLogger fixes the tag once, and each returned method
 * formats its message through format before calling the matching Log level.
 */
package unnamed;

import android.util.Log;

/**
 * Makes the LogDelegate of a class: the Android log, tagged with the class's simple name.
 */
public final class LogDelegateFactory {

    private LogDelegateFactory() {
    }

    public static LogDelegate getLogger(final Class<?> clazz) {
        final String tag = clazz.getSimpleName();
        return new LogDelegate() {
            @Override
            public void debug(String msg, Object... args) {
                Log.d(tag, format(msg, args));
            }

            @Override
            public void info(String msg, Object... args) {
                Log.i(tag, format(msg, args));
            }

            @Override
            public void warn(String msg, Object... args) {
                Log.w(tag, format(msg, args));
            }

            @Override
            public void error(String msg, Object... args) {
                Log.e(tag, format(msg, args));
            }

            @Override
            public void error(String msg, Throwable t) {
                // A Throwable argument selects this overload over the varargs one, so the message
                // is logged unformatted, together with the stack trace.
                Log.e(tag, msg, t);
            }
        };
    }

    private static String format(String msg, Object... args) {
        // A message with no arguments is used as is, so "100%" stays "100%". With arguments, "%d
        // items" and 3 give "3 items".
        return args.length == 0 ? msg : String.format(msg, args);
    }
}
