/*
 * Loads a font file, then, if the activity passes isAlive, either rejects it, adds it directly for
 * a ttf extension, or asks the user to confirm before adding or cancelling.
 */
package com.dorderio.app.utilities

import android.graphics.Typeface
import android.os.Bundle
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.createDialogWithResourceMessage
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.showDialog
import com.dorderio.core.util.toast
import com.dorderio.core.util.withActivity
import com.dorderio.pdf.R
import java.io.File
import java.util.concurrent.CancellationException

suspend fun ActivityRef<ToolbarActivity>.handleFontFile(file: File, extension: String, extras: Bundle?) {
    val font: Typeface? = try {
        Typeface.createFromFile(file)
    } catch (t: Throwable) {
        // Cancellation is rethrown so the coroutine still stops; any other failure is logged and
        // treated as an unreadable font.
        if (t is CancellationException)
            throw t

        ErrorReporter.log(5, t)
        null
    }

    withActivity {
        val activity = it

        if (activity.isAlive()) {
            // A file that loads as the default typeface counts as invalid, the same as a load
            // failure.
            if (font == null || font == Typeface.DEFAULT)
                activity.toast(R.string.please_select_a_ttf_file)
            else if (extension == "ttf")
                addFontFile(activity, file, extras)
            else
                activity.createDialogWithResourceMessage(R.string.is_this_really_a_font_q, R.string.attention) {
                    positiveButton(R.string.yes) { addFontFile(activity, file, extras) }
                    negativeButton(R.string.no) { cancelFontImport(activity) }
                }.showDialog()
        }
    }
}
