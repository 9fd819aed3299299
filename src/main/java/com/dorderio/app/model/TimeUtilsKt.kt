package com.dorderio.app.model

import androidx.annotation.IntRange
import java.util.Date
import kotlin.math.min

/**
 * Formats this timestamp together with [additionalTimes], showing [msPlaces] millisecond digits
 * (at most three). Without any millisecond digits it falls back to [formatTimes].
 */
fun Long.formatTime(
  vararg additionalTimes: Long,
  @IntRange(from = 0L, to = 3L) msPlaces: Int = 3
): String =
  if (msPlaces > 0)
    /**
     * The range annotation is only a lint hint, so larger values are clamped here: 5 gives three
     * digits.
     */
    TimeFormat.formatWithMilliseconds(Date(this), this, min(msPlaces, 3), *additionalTimes)
  else
    formatTimes(*additionalTimes)

fun Long.formatTimes(vararg additionalTimes: Long): String =
  TimeFormat.format(Date(this), this, *additionalTimes)

fun String.parseDate(): Date? = TimeFormat.parse(this)
