package com.dorderio.app.utilities

/** An error as a report field holds it: on one line, at most [REPORT_VALUE_MAX] characters. */
fun String.toReportValue(): String = trim().replace(Regex("\\s+"), " ").take(REPORT_VALUE_MAX)

const val REPORT_VALUE_MAX = 1024
