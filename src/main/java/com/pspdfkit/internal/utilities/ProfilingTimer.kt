package com.pspdfkit.internal.utilities

import com.pspdfkit.utils.PdfLog
import java.util.Locale
import java.util.concurrent.Callable

/**
 * Class to measure elapsed time, not to be
 * confused with java.util.Timer, use this to measure any custom point on any scale.
 *
 * Initialize with a message and it will post messages together.
 */
class ProfilingTimer(val message: String? = null) {

    private val start = System.nanoTime()
    private var lastIntervalStart = start

    private fun createMessage(message: String?): String {
        val initialMessage = this.message
        // Caller name.
        val name = message ?: callingMethodName
        val newMessage = StringBuilder()
        if (initialMessage != null) newMessage.append(this.message).append(" - ")

        newMessage.append(name)
        return newMessage.toString()
    }

    /**
     * Divides nanoseconds into milliseconds with three decimals, e.g. 1,234,567 ns gives "1.235".
     * Locale.US keeps the decimal point a dot whatever the device locale.
     */
    private fun formatDuration(elapsed: Long): String = String.format(Locale.US, "%.3f", elapsed.toFloat() / NANOSECOND_IN_ONE_MILLISECOND)

    /**
     * Wraps passed function and measures the elapsed time.
     */
    @Throws(Exception::class)
    @JvmOverloads
    fun <T> logInterval(callable: Callable<T>, message: String? = null): T {
        // The logged interval runs from the previous logInterval call (or construction), not only
        // over this callable. If the call throws, nothing is logged and the interval start is
        // unchanged.
        val result = callable.call()
        logInterval(message)
        return result
    }

    /**
     * Logs time elapsed since last time this functions was called.
     *
     * @param message Your custom message.
     */
    @JvmOverloads
    fun logInterval(message: String? = null) {
        val elapsed = System.nanoTime() - lastIntervalStart
        PdfLog.v(LOG_TAG, "${createMessage(message)}: ${formatDuration(elapsed)} ms")
        // The interval is reset after the log line is written, so the time spent formatting and
        // logging falls into the next interval.
        lastIntervalStart = System.nanoTime()
    }

    /**
     * Logs time elapsed since start of timer.
     *
     * @param message Your custom message.
     */
    @JvmOverloads
    fun logTime(message: String? = null) {
        val elapsed = System.nanoTime() - start
        PdfLog.i(LOG_TAG, "${createMessage(message)}: ${formatDuration(elapsed)} ms (since start)")
    }

    companion object {
        private const val LOG_TAG = "PSPDF.ProfilingTimer"

        private const val NANOSECOND_IN_ONE_MILLISECOND = 1000000

        /**
         * Evaluates call and measures the time.
         *
         * @param callable Lambda function.
         */
        @Throws(Exception::class)
        @JvmStatic
        fun <T> logTime(callable: Callable<T>): T {
            // A fresh timer makes the logged interval cover only the callable. If the callable
            // throws, the exception propagates and nothing is logged.
            val startTime = ProfilingTimer()

            val result = callable.call()
            startTime.logInterval()

            return result
        }
    }
}
