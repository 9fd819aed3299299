package com.dorderio.app.model

import androidx.annotation.IntRange
import java.util.Date
import kotlin.math.min

/**
 * Formats this timestamp together with [additionalTimes], showing [placesAfterSeconds] millisecond digits
 * (at most three). Without any millisecond digits it falls back to [formatTimes].
 */
fun Long.formatTime(
  vararg additionalTimes: Long,
  @IntRange(from = 0L, to = 3L) placesAfterSeconds: Int = 3
): String =
  if (placesAfterSeconds > 0)
    /**
     * The range annotation is only a lint hint, so larger values are clamped here: 5 gives three
     * digits.
     */
    TimeFormat.formatWithMilliseconds(Date(this), this, min(placesAfterSeconds, 3), *additionalTimes)
  else
    formatTimes(*additionalTimes)

fun Long.formatTimes(vararg additionalTimes: Long): String =
  TimeFormat.format(Date(this), this, *additionalTimes)

fun String.parseDate(): Date? = TimeFormat.parse(this)
