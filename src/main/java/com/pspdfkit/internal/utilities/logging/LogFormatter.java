package com.pspdfkit.internal.utilities.logging;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

public class LogFormatter {

    /**
     * Formats a log message using the {@link String#format} method.
     *
     * @param format Format string used to format the log message.
     * @param args   Arguments passed to the string formatter.
     * @return Formatted string.
     */
    @NonNull
    public static String format(@NonNull final String format, @NonNull final Object... args) {
        // Uses the device locale, so numbers follow the user's separators.
        return String.format(Locale.getDefault(), format, args);
    }

    /**
     * A utility method used by all the logging methods.
     *
     * @param tr     If not {@code null}, a Throwable to be printed as part of the logging message.
     * @param msg    If not {@code null}, message formatted as a printf style format string and then
     *               followed by the stack trace string.
     * @param params If {@code msg} is non-{@code null}, parameters to pass to String#format
     * @return constructs the logging message, including the stack trace string if a Throwable was given.
     */
    @NonNull
    @SuppressWarnings("WeakerAccess")
    public static String format(@Nullable final Throwable tr, @Nullable final String msg, @NonNull final Object[] params) {
        String message;
        if (msg != null) {
            // Without params the message is used verbatim, so a literal '%' is never parsed as a
            // format specifier.
            if (params.length > 0) {
                message = format(msg, params);
            } else {
                message = msg;
            }

            if (tr != null) {
                // The trace goes on its own line after the text.
                message = message + '\n' + Log.getStackTraceString(tr);
            }
        } else {
            // Without a message the result is only the stack trace.
            message = Log.getStackTraceString(tr);
        }

        return message;
    }

}
