/*
 * Invoked with a path, it hands ConvertFiles a failed PDF-merge status for that path, carrying an
 * error message and asking for animation.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.ConversionStatus
import com.dorderio.core.base.getString
import com.dorderio.pdf.R
import kotlin.jvm.internal.Lambda

private class ConvertFilesFailure(private val files: ConvertFiles) : Lambda<Unit>(1), (String) -> Unit {
    override fun invoke(path: String) {
        // The message joins two resource strings with a newline, and every "TTF" in the second
        // string is replaced with "PDF".
        files.setStatus(
            ConversionStatus(
                "cmdPdfMergeFail",
                path,
                0,
                0,
                true,
                false,
                getString(R.string.failed_to_process_s, "PDF") +
                    "\n" + getString(R.string.please_select_a_ttf_file).replace("TTF", "PDF")
            ),
            animate = true
        )
    }
}
