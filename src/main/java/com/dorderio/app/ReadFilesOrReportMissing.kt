/*
 * Resolves each uri to a file under the conversion cache folder and collects file-to-path pairs
 * into out, stopping at the first uri that yields no file.
 */
package com.dorderio.app

import android.net.Uri
import com.dorderio.app.utilities.canReadExternalStorage
import com.dorderio.app.utilities.conversionCacheFolder
import com.dorderio.core.base.formattedString
import com.dorderio.core.util.fileFrom
import com.dorderio.core.util.setProgressMessageText
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import java.io.File

/** @return `true` if a uri did not lead to a file */
internal suspend fun readFilesOrReportMissing(
    fileActivity: FileConversionActivity,
    uris: List<Uri>,
    referrer: String,
    out: MutableMap<File, String>
): Boolean {
    for (uri in uris) {
        val folder = fileActivity.conversionCacheFolder
        val root = fileActivity.conversionCacheFolder
        val readExternalStoragePermissionGranted = fileActivity.canReadExternalStorage(referrer)

        // While reading, the progress dialog shows the name being read; the second value is kept
        // alongside the file.
        val (file, inaccessibleExternalPath) = fileActivity.fileFrom(
            null,
            uri,
            folder,
            onProgress = { name -> fileActivity.progressDialog?.setProgressMessageText(formattedString(R.string.trying_to_read_s, name)) }
        )

        // The first missing file aborts the loop after one toast, and entries already added stay
        // in out, so out may hold a partial set.
        if (file == null) {
            toast(fileActivity, formattedString(R.string.the_selected_file_seems_to_be_missing))
            return true
        }

        // A null path is stored as an empty string, and a duplicate file replaces its earlier
        // entry.
        out[file] = inaccessibleExternalPath.orEmpty()
    }

    return false
}
