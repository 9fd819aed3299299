package com.dorderio.app.utilities

import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.fragment.app.Fragment
import com.dorderio.core.util.toast
import com.dorderio.pdf.R

/**
 * Opens the app of [intent] for [fragment]'s result under [requestCode]. A file picked for the
 * annotator ([forAnnotator]) is kept readable after the pick, so the PDF can be opened again later.
 */
fun launchFilePicker(fragment: Fragment, intent: Intent, requestCode: Int, forAnnotator: Boolean) {
    if (forAnnotator)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
    try {
        @Suppress("DEPRECATION")
        fragment.startActivityForResult(intent, requestCode)
    } catch (e: ActivityNotFoundException) {
        fragment.toast(R.string.unsupported_file_format)
    }
}
