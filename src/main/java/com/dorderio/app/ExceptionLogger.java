package com.dorderio.app;

import com.dorderio.core.util.ErrorReporter;

/**
 * The new exception carries message as context and keeps error as its cause.
 */
public final class ExceptionLogger {public static void logException(final String message, final Throwable error) { ErrorReporter.report(new Exception(message, error)); }
    /** Logs the error with the message, without reporting it. */
    public static void log(final String message, final Throwable error) { ErrorReporter.log(message, error); }}
