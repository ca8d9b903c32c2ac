package unnamed;

/**
 * Where com.ab.framework's Logger writes: the log of one class. A message with arguments is a
 * String.format pattern.
 */
public interface LogDelegate {

    void debug(String msg, Object... args);

    void info(String msg, Object... args);

    void warn(String msg, Object... args);

    void error(String msg, Object... args);

    void error(String msg, Throwable t);
}
