/*
 * Stand-in for the Logger 1.x library's log level (com.orhanobut:logger is not served here).
 */
package com.orhanobut.logger;

public enum LogLevel {
    FULL,
    NONE
}
