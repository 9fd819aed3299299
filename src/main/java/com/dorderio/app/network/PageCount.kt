/*
 * Gives FileNotificationService a file's page count as a Long, rounded to the nearest whole
 * number, so 3.5 becomes 4.
 */
package com.dorderio.app.network

import com.dorderio.app.utilities.getPageCount
import java.io.File
import kotlin.math.roundToLong

suspend fun FileNotificationService.pageCount(file: File): Long = file.getPageCount().roundToLong()
