/*
 * Routes each message to up to three sinks. Logcat receives it when debugEnabled is set, the
 * Jucore tracer once Jucore.initDone and tracerEnabled are true, and FileLogger while Jucore is
 * not yet initialized. The level chooses both the Logcat method and the tracer method, with debug
 * and verbose sharing DebugLog.
 */
package app.util;

import android.util.Log;

import ws.cysano.im.JucoreAdp.Jucore;

public class Logger {
    /**
     * False by default, which suppresses Logcat output and the stack traces from logThrowable.
     */
    public static boolean debugEnabled = false;
    /**
     * Affects only the tracer; before Jucore is initialized, messages still reach FileLogger.
     */
    public static boolean tracerEnabled = true;

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
             Log.d(tag, msg);
        }
        if (Jucore.initDone && tracerEnabled) {
            Jucore.getInstance().getTracer().DebugLog(tag, msg);
        }
        if (!Jucore.initDone) {
            FileLogger.log(tag + ", " + msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (debugEnabled) {
             Log.v(tag, msg);
        }
        if (Jucore.initDone && tracerEnabled) {
            Jucore.getInstance().getTracer().DebugLog(tag, msg);
        }
        if (!Jucore.initDone) {
            FileLogger.log(tag + ", " + msg);
        }
    }

    public static void info(String tag, String msg) {
        if (debugEnabled) {
             Log.i(tag, msg);
        }
        if (Jucore.initDone && tracerEnabled) {
            Jucore.getInstance().getTracer().KeyInfoLog(tag, msg);
        }
        if (!Jucore.initDone) {
            FileLogger.log(tag + ", " + msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (debugEnabled) {
             Log.w(tag, msg);
        }
        if (Jucore.initDone && tracerEnabled) {
            Jucore.getInstance().getTracer().WarnLog(tag, msg);
        }
        if (!Jucore.initDone) {
            FileLogger.log(tag + ", " + msg);
        }
    }

    public static void error(String tag, String msg) {
        if (debugEnabled) {
             Log.e(tag, msg);
        }
        if (Jucore.initDone && tracerEnabled) {
            Jucore.getInstance().getTracer().ErrorLog(tag, msg);
        }
        if (!Jucore.initDone) {
            FileLogger.log(tag + ", " + msg);
        }
    }

    /**
     * Prints the stack trace only when debugEnabled is set; nothing reaches the tracer or
     * FileLogger.
     */
    public static void logThrowable(Throwable tr) {
        if (debugEnabled) {
            tr.printStackTrace();
        }
    }

    /**
     * Logs an event under a tag, e.g. the currency of a trial: logWithTag("USD", "trial_phonenumber", "").
     */
    public static void logWithTag(String tag, String event, String detail) {
        // A null or empty detail logs just the event; otherwise the event and detail are joined by
        // a comma and logged at info level.
        info(tag, detail == null || detail.length() == 0 ? event : event + ", " + detail);
    }

    /**
     * Logs the throwable's string form through error, then its stack trace through logThrowable.
     */
    public static void error(Throwable tr) {
        error("Logger", String.valueOf(tr));
        logThrowable(tr);
    }
}
