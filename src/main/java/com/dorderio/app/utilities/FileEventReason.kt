/*
 * Classifies a failed conversion into a short reason code and writes it into the given JSON object
 * under "reason", checking the status message and the event command in a fixed order.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.ConversionStatus
import com.dorderio.app.model.Event
import com.dorderio.app.model.VideoProject
import com.dorderio.core.base.string
import com.dorderio.core.util.ErrorReporter
import com.dorderio.pdf.R
import org.json.JSONObject

class FileEventReason(
    private val status: ConversionStatus,
    private val event: Event
) : (JSONObject) -> Unit {
    override fun invoke(p1: JSONObject) = putReason(p1)

    fun putReason(it: JSONObject) {
        // The first matching branch wins, so a message naming that forms designer yields its code
        // even when the command is a video or download failure.
        val reason = when {
            "Adobe LiveCycle Forms Designer" in status.message() -> "unsupported_xfa_pdf"
            event.command == "cmdVideoAssemblyFail" -> {
                VideoProject.lastError()?.let { error ->
                    it.put("error", ErrorReporter.stackTraceOf(error))
                }

                "video_error"
            }
            event.command == "cmdFileDownloadFail" -> "download_timeout"
            string(R.string.our_servers_are_very_busy) in status.message() -> "import_503"
            else -> "android_error"
        }

        it.put("reason", reason)
    }
}
