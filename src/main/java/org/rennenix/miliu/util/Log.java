/*
 * Mirrors android.util.Log's v, d, i, w and e calls behind one static switch. While the switch is
 * off, which is the default, every call returns without logging.
 */
package org.rennenix.miliu.util;

/**
 * 日志工具, 只有打开调试(setDebug(true))时才输出
 */
public class Log {

    /**
     * Shared by the whole process: one setDebug call changes every later call from every class.
     */
    private static boolean debug = false;

    public static void setDebug(boolean show) {
        debug = show;
    }

    public static void v(String tag, String msg) {
        if (debug) android.util.Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (debug) android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (debug) android.util.Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (debug) android.util.Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (debug) android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (debug) android.util.Log.e(tag, msg, tr);
    }
}
