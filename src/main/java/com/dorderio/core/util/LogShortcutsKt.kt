package com.dorderio.core.util

import androidx.fragment.app.DialogFragment

fun logD(message: String?) = logDebug(message)

fun logW(message: String?) = logWarning(message)

fun logE(t: Throwable) = log(android.util.Log.ERROR, t)

/** The argument naming the tag a dialog is shown under (see ToolbarActivity.showDialog). */
const val ARG_DIALOG_TAG = "argDialogTag"

/** Shows this dialog under [tag] rather than its class name. */
fun <T : DialogFragment> T.withTag(tag: String): T = apply {
    arguments = (arguments ?: android.os.Bundle()).apply { putString(ARG_DIALOG_TAG, tag) }
}
