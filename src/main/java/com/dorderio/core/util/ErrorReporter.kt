/*
 * Funnels logging through two private write overloads, one for messages and one for throwables,
 * which print to logcat, append to the rolling log file and then either capture a Sentry event or
 * add a breadcrumb. The many public names, in the object and at top level, differ only in the
 * priority they pass and whether a message wraps the throwable as Exception(message, t). The
 * report forms skip write and the file and always capture. Every thread shares the rolling log, so
 * appending is synchronized, and both its files live under cacheFolder.
 */
package com.dorderio.core.util

import android.util.Log
import io.sentry.Breadcrumb
import io.sentry.Sentry
import io.sentry.SentryLevel
import com.dorderio.core.base.cacheFolder
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter

/**
 * Logs to logcat and reports to Sentry. Priorities are android.util.Log's (2 VERBOSE .. 7 ASSERT).
 * log*, debug, info and warn write logcat and leave a Sentry breadcrumb; report* sends a Sentry event,
 * and so do the log forms given an ERROR (6) or higher priority.
 */
object ErrorReporter {
    private const val TAG = "Dorderio"

    /**
     * ASSERT (7) counts as ERROR, while VERBOSE (2), DEBUG (3) and any other unmatched priority
     * fall to DEBUG.
     */
    private fun levelOf(priority: Int) = when {
        priority >= Log.ERROR -> SentryLevel.ERROR
        priority == Log.WARN -> SentryLevel.WARNING
        priority == Log.INFO -> SentryLevel.INFO
        else -> SentryLevel.DEBUG
    }

    /** The app's rolling log, which a report to support sends: the lines written lately, and the ones before them. */
    val recentLog: File get() = File(cacheFolder, "log_recent.txt")
    /**
     * Holds the lines moved out of recentLog at the last rollover; each rollover deletes it first,
     * so at most two log files exist.
     */
    val olderLog: File get() = File(cacheFolder, "log_older.txt")

    /** Adds [text] to the rolling log; past 256 KB the recent lines become the older ones. */
    @Synchronized private fun appendToLog(priority: Int, text: String) {
        // Any failure in the file steps is swallowed, so a logging call does not throw because of
        // the file.
        runCatching {
            // Checked before the append, so the recent file can pass 256 KB by one line; renameTo
            // then moves it onto the just-deleted older name.
            if (recentLog.length() > 256 * 1024) recentLog.renameTo(olderLog.apply { delete() })
            // Each line is an ISO instant, a priority letter and the text; the letter is indexed
            // by priority minus VERBOSE, so WARN (5) takes index 3, and a priority outside the six
            // letters gives 'A'.
            recentLog.appendText("${java.time.Instant.now()} ${"VDIWEA".getOrElse(priority - Log.VERBOSE) { 'A' }} $text\n")
        }
    }

    private fun write(priority: Int, message: String?) {
        val text = message ?: "null"
        Log.println(priority, TAG, text)
        appendToLog(priority, text)
        // Only ERROR and above become Sentry events; lower priorities are kept as breadcrumbs that
        // go along with a later event.
        if (priority >= Log.ERROR) Sentry.captureMessage(text, levelOf(priority))
        else Sentry.addBreadcrumb(Breadcrumb(text).apply { level = levelOf(priority) })
    }

    /**
     * Logcat and the file get the full stack trace, while a breadcrumb carries only summarize's
     * one-line text.
     */
    private fun write(priority: Int, t: Throwable) {
        Log.println(priority, TAG, stackTraceText(t))
        appendToLog(priority, stackTraceText(t))
        // Captured as an exception, so Sentry keeps the throwable's own stack rather than the text
        // written above.
        if (priority >= Log.ERROR) Sentry.captureException(t)
        else Sentry.addBreadcrumb(Breadcrumb(summarize(t)).apply { level = levelOf(priority) })
    }

    /**
     * Class simple name and message, e.g. "IOException: closed"; a null message shows as null.
     */
    @JvmStatic fun summarize(t: Throwable?): String =
        if (t == null) "null" else "${t.javaClass.simpleName}: ${t.message}"

    @JvmStatic fun stackTraceText(t: Throwable?): String =
        if (t == null) "" else StringWriter().also { t.printStackTrace(PrintWriter(it)) }.toString()

    @JvmStatic fun stackTrace(t: Throwable?) = stackTraceText(t)

    @JvmStatic fun stackTraceOf(t: Throwable?) = stackTraceText(t)

    /**
     * A plain message logs at INFO, so it only leaves a breadcrumb.
     */
    @JvmStatic fun log(message: String?) = write(Log.INFO, message)

    /**
     * A bare throwable logs at ERROR and is therefore captured as a Sentry event.
     */
    @JvmStatic fun log(t: Throwable) = write(Log.ERROR, t)

    @JvmStatic fun log(priority: Int, t: Throwable) = write(priority, t)

    /**
     * The message becomes a wrapping Exception whose cause is t, so the event and the file show
     * the message first and t under "Caused by".
     */
    @JvmStatic fun log(message: String?, t: Throwable) = write(Log.ERROR, Exception(message, t))

    @JvmStatic fun d(message: String?) = write(Log.DEBUG, message)

    @JvmStatic fun debug(message: String?) = write(Log.DEBUG, message)

    @JvmStatic fun logDebug(message: String?) = write(Log.DEBUG, message)

    @JvmStatic fun logVerbose(message: String?) = write(Log.VERBOSE, message)

    @JvmStatic fun info(message: String?) = write(Log.INFO, message)

    @JvmStatic fun logInfo(message: String?) = write(Log.INFO, message)

    @JvmStatic fun warn(message: String?) = write(Log.WARN, message)

    @JvmStatic fun warn(t: Throwable) = write(Log.WARN, t)

    @JvmStatic fun warning(t: Throwable) = write(Log.WARN, t)

    /**
     * The priority given decides here, so ERROR or higher still sends an event.
     */
    @JvmStatic fun warning(priority: Int, t: Throwable) = write(priority, t)

    @JvmStatic fun w(priority: Int, t: Throwable) = write(priority, t)

    @JvmStatic fun logWarning(message: String?) = write(Log.WARN, message)

    @JvmStatic fun logWarning(t: Throwable) = write(Log.WARN, t)

    @JvmStatic fun logWarning(message: String?, t: Throwable) = write(Log.WARN, Exception(message, t))

    @JvmStatic fun logError(message: String?) = write(Log.ERROR, message)

    @JvmStatic fun logError(t: Throwable) = write(Log.ERROR, t)

    @JvmStatic fun logError(message: String?, t: Throwable) = write(Log.ERROR, Exception(message, t))

    @JvmStatic fun logException(t: Throwable) = write(Log.ERROR, t)

    @JvmStatic fun logException(priority: Int, t: Throwable) = write(priority, t)

    @JvmStatic fun logException(message: String?, t: Throwable) = write(Log.ERROR, Exception(message, t))

    @JvmStatic fun logThrowable(t: Throwable) = write(Log.ERROR, t)

    @JvmStatic fun logThrowable(priority: Int, t: Throwable) = write(priority, t)

    /** Sends [t] to Sentry whatever the priority, after writing it to logcat. */
    @JvmStatic fun report(priority: Int, t: Throwable) {
        // The priority only sets the logcat level; unlike write, nothing is appended to the
        // rolling log.
        Log.println(priority, TAG, stackTraceText(t))
        Sentry.captureException(t)
    }

    @JvmStatic fun report(t: Throwable) = report(Log.ERROR, t)

    @JvmStatic fun report(message: String?) {
        Log.println(Log.ERROR, TAG, message ?: "null")
        Sentry.captureMessage(message ?: "null", SentryLevel.ERROR)
    }

    @JvmStatic fun reportError(t: Throwable) = report(Log.ERROR, t)

    @JvmStatic fun reportError(message: String?) = report(message)

    @JvmStatic fun reportException(t: Throwable) = report(Log.ERROR, t)

    @JvmStatic fun reportException(priority: Int, t: Throwable) = report(priority, t)

    @JvmStatic fun reportNonFatal(priority: Int, t: Throwable) = report(priority, t)

    @JvmStatic fun reportWarning(t: Throwable) = report(Log.WARN, t)

    /**
     * Sent at INFO level, yet as a full Sentry event rather than a breadcrumb.
     */
    @JvmStatic fun reportMessage(message: String?) {
        Log.println(Log.INFO, TAG, message ?: "null")
        Sentry.captureMessage(message ?: "null", SentryLevel.INFO)
    }
}

/**
 * Top-level forwards to ErrorReporter, so callers can log without naming the object; each keeps
 * its target's priority rules.
 */
fun log(message: String?) = ErrorReporter.log(message)
fun log(priority: Int, t: Throwable) = ErrorReporter.log(priority, t)
fun log(message: String?, t: Throwable) = ErrorReporter.log(message, t)
fun d(message: String?) = ErrorReporter.d(message)
fun w(priority: Int, t: Throwable) = ErrorReporter.w(priority, t)
fun logDebug(message: String?) = ErrorReporter.logDebug(message)
fun debug(message: String?) = ErrorReporter.debug(message)
fun info(message: String?) = ErrorReporter.info(message)
/**
 * Goes through log, not report, so a priority below ERROR only leaves a breadcrumb.
 */
fun error(priority: Int, t: Throwable) = ErrorReporter.log(priority, t)
fun logInfo(message: String?) = ErrorReporter.logInfo(message)
fun logWarning(message: String?) = ErrorReporter.logWarning(message)
fun logWarning(t: Throwable) = ErrorReporter.logWarning(t)
fun logWarning(message: String?, t: Throwable) = ErrorReporter.logWarning(message, t)
fun logError(message: String?) = ErrorReporter.logError(message)
fun logError(t: Throwable) = ErrorReporter.logError(t)
fun logError(message: String?, t: Throwable) = ErrorReporter.logError(message, t)
fun logException(t: Throwable) = ErrorReporter.logException(t)
fun logException(priority: Int, t: Throwable) = ErrorReporter.logException(priority, t)
fun logException(message: String?, t: Throwable) = ErrorReporter.logException(message, t)
fun logThrowable(t: Throwable) = ErrorReporter.logThrowable(t)
fun logThrowable(priority: Int, t: Throwable) = ErrorReporter.logThrowable(priority, t)
fun report(t: Throwable) = ErrorReporter.report(t)
fun report(priority: Int, t: Throwable) = ErrorReporter.report(priority, t)
fun report(message: String?) = ErrorReporter.report(message)
fun reportError(t: Throwable) = ErrorReporter.reportError(t)
/**
 * Goes through reportWarning: logged at WARN in logcat and still captured as a Sentry event.
 */
fun reportNonFatal(t: Throwable) = ErrorReporter.reportWarning(t)
fun reportError(message: String?) = ErrorReporter.reportError(message)
fun reportException(t: Throwable) = ErrorReporter.reportException(t)
fun reportException(priority: Int, t: Throwable) = ErrorReporter.reportException(priority, t)

/** The throwable's stack trace, as reports carry it. */
fun Throwable.errorText(): String = ErrorReporter.stackTraceText(this)

/** A text of several lines (a stack trace) as a JSON array of its lines. */
fun String.toJsonValue(): org.json.JSONArray = org.json.JSONArray(lines().filter { it.isNotBlank() })
