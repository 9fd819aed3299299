/*
 * Reports read progress for a PDF merge. Each call bumps a counter shared through an IntRef and
 * turns it into a percentage of all URIs. It then sends a progress status that names the file
 * being read.
 */
package com.dorderio.app.fragments

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.dorderio.app.model.ConversionStatus
import com.dorderio.app.network.PdfConvertService
import com.dorderio.core.base.getString
import com.dorderio.pdf.R
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

private class ConvertFilesReadProgress(
    private val files: ConvertFiles,
    private val uri: Uri,
    private val readProgress: Ref.IntRef,
    private val uris: List<Uri>
) : Lambda<Unit>(2), (FragmentActivity, String) -> Unit {
    override fun invoke(p1: FragmentActivity, p2: String) {
        reportReadProgress(p1, p2)
    }

    private fun reportReadProgress(fileFrom: FragmentActivity, name: String) {
        val uploadId = uri.toString()

        // The increment comes before the division so the first call already counts. With 3 URIs,
        // successive calls give 33, 66 and 100, because integer division truncates.
        ++readProgress.element
        val progress = readProgress.element * 100 / uris.size

        files.onConversionUpdate(
            ConversionStatus(
                "cmdPdfMergeProgress",
                uploadId,
                0,
                progress,
                false,
                false,
                "${getString(R.string.trying_to_read_s, name)}\n${PdfConvertService.Action.MERGE_PDF.title()}"
            ),
            notify = true
        )
    }
}
