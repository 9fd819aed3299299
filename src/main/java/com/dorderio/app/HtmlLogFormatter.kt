/*
 * Renders each log record as one HTML line: an italic UTC timestamp, the message, then </br> and a
 * newline.
 */
package com.dorderio.app

import com.dorderio.core.util.DateSerialization
import java.util.Date
import java.util.logging.Formatter
import java.util.logging.LogRecord

class HtmlLogFormatter : Formatter() {
    override fun format(record: LogRecord?) = "<i>${DateSerialization.utcDateFormat.format(Date(record!!.millis))} UTC</i> - ${record.message}</br>\n"
}
