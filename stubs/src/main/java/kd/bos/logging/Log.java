// Stand-in for the host platform: the logger interface.
package kd.bos.logging;

public interface Log {
    boolean isDebugEnabled();

    boolean isInfoEnabled();

    void debug(String format, Object... args);

    void info(String format, Object... args);

    void warn(String msg, Throwable t);

    void error(String msg, Throwable t);
}
