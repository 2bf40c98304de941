/*
 * Plain stand-in for the JPush push service SDK, which no registry serves and which needs the
 * vendor's push servers. It keeps no connection; it only records that the app started it.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static boolean debugMode;
    private static boolean initialized;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }
}
