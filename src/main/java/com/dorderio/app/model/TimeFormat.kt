package com.dorderio.app.model

import java.util.Date
import java.util.Locale

/**
 * Times of the video editor's inputs (durations, positions) as text: "m:ss", or "h:mm:ss" when
 * this time or a reference time reaches an hour, optionally with millisecond digits ("1:05.25").
 */
object TimeFormat {
    fun separator(): Char = ':'

    fun format(date: Date, time: Long, vararg referenceTimes: Long): String {
        val ms = date.time
        val withHours = maxOf(time, referenceTimes.maxOrNull() ?: 0L) >= 3_600_000L
        val seconds = ms / 1000 % 60
        val minutes = ms / 60_000
        return if (withHours)
            String.format(Locale.US, "%d%c%02d%c%02d", minutes / 60, separator(), minutes % 60, separator(), seconds)
        else
            String.format(Locale.US, "%d%c%02d", minutes, separator(), seconds)
    }

    /** As format, followed by the first places digits of the milliseconds (1 to 3). */
    fun formatWithMilliseconds(date: Date, time: Long, places: Int, vararg referenceTimes: Long): String =
        format(date, time, *referenceTimes) + "." + String.format(Locale.US, "%03d", date.time % 1000).take(places)

    /** Reads "[[h:]m:]s[.fraction]" (a comma also separates the fraction); null if it is no time. */
    fun parse(text: String): Date? {
        val parts = text.trim().replace(',', '.').split(separator())
        if (parts.isEmpty() || parts.size > 3 || parts.any { it.isEmpty() })
            return null
        val seconds = parts.last().toDoubleOrNull()?.takeIf { it >= 0.0 } ?: return null
        var total = Math.round(seconds * 1000)
        var factor = 60_000L
        for (part in parts.dropLast(1).asReversed()) {
            total += (part.toLongOrNull()?.takeIf { it >= 0L } ?: return null) * factor
            factor *= 60
        }
        return Date(total)
    }
}
