package com.dorderio.core.util

import android.content.Context
import android.content.Intent
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** An intent that may be started from any context, a service's included. */
fun Intent.asActivityIntent(): Intent = addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

/** Whether the text is an http(s) link. */
val String.isWebUrl: Boolean get() = startsWith("http://", true) || startsWith("https://", true)

/** The text with the characters file systems refuse replaced by '_'. */
fun String.toSafeFileName(): String = replace(Regex("[\\\\/:*?\"<>|\\x00-\\x1f]"), "_").trim()

/** Runs the block for the application context, in the background or on the UI thread. */
fun launchWithContext(context: Context, background: Boolean, block: suspend Context.() -> Unit): Job =
    applicationScope.launch(if (background) backgroundDispatcher else uiDispatcher) {
        context.applicationContext.block()
    }

/** The file name a link ends in, without its query: "https://h/pdf/a.pdf?x=1" -> "a.pdf". */
val String.fileNameFromUrl: String get() = substringBefore('?').substringAfterLast('/')

/** The file name a link or path ends in, as [fileNameFromUrl] gives it. */
val String.fileName: String get() = fileNameFromUrl

/** The text as a lower-case key of letters, digits and '_': "ERROR_FILE_ERROR" -> "error_file_error". */
val String.asKey: String get() = lowercase(java.util.Locale.ROOT).replace(Regex("[^a-z0-9]+"), "_").trim('_')
