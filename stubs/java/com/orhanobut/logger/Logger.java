/*
 * Stand-in for the Logger 1.x library (com.orhanobut:logger), which no registry serves here.
 * Only the members the app calls; messages go to android.util.Log under the tag given to init.
 */
package com.orhanobut.logger;

import android.util.Log;

public final class Logger {
    private static final Settings settings = new Settings();

    private Logger() {
    }

    public static Settings init(String tag) {
        settings.tag = tag;
        return settings;
    }

    public static void d(String message, Object... args) {
        log(Log.DEBUG, message, args);
    }

    public static void e(String message, Object... args) {
        log(Log.ERROR, message, args);
    }

    private static void log(int priority, String message, Object... args) {
        if (settings.logLevel == LogLevel.NONE) {
            return;
        }
        String text = String.valueOf(message);
        if (message != null && args != null && args.length > 0) {
            text = String.format(message, args);
        }
        Log.println(priority, settings.tag, text);
    }

    public static final class Settings {
        private String tag = "PRETTYLOGGER";
        private int methodCount = 2;
        private LogLevel logLevel = LogLevel.FULL;

        public Settings setMethodCount(int methodCount) {
            this.methodCount = methodCount;
            return this;
        }

        public Settings setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }
    }
}
