package com.dorderio.app.network

import com.dorderio.app.utilities.getPageCount
import java.io.File
import zb.d_2

/**
 * The result is always returned as Long, whatever type getPageCount yields.
 */
suspend fun FileNotificationService.pageCount(file: File): Long = d_2.M0(file.getPageCount())
