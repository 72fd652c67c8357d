package com.weltatia.mywheel.service;

/**
 * A log destination for {@link SpLog}: error, debug and info lines, each with an optional
 * Throwable.
 */
public interface ISpLog {
    void e(String tag, String message);

    void e(String tag, String message, Throwable throwable);

    void d(String tag, String message);

    void d(String tag, String message, Throwable throwable);

    void i(String tag, String message);

    void i(String tag, String message, Throwable throwable);
}
