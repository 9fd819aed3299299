// Stand-in for the PDF SDK's public API (com.pspdfkit.utils.PdfLog): hands the engine's log lines
// to the loggers the app sets.
package com.pspdfkit.utils;

import android.util.Log;

public final class PdfLog {
    private PdfLog() {}

    public interface Logger {
        default boolean isLogged(int priority, String tag) { return true; }

        void log(int priority, String tag, String message, Throwable throwable);
    }

    private static volatile Logger[] loggers = {};

    public static void setLoggers(Logger... newLoggers) { loggers = newLoggers; }

    public static void e(String tag, Throwable throwable, String message) {
        for (Logger logger : loggers)
            if (logger.isLogged(Log.ERROR, tag)) logger.log(Log.ERROR, tag, message, throwable);
    }
}
