package com.dorderio.app.network

import android.content.Intent
import android.content.SharedPreferences
import com.dorderio.app.utilities.userPreferences
import com.dorderio.core.base.stringRes
import com.dorderio.pdf.R
import java.io.File

/** This content uri is the one the last upload handled (see [FileUploadService.handleUri]). */
val String.isUriHandled: Boolean
    get() = userPreferences.getString("prefsKeyHandledPdfUriId", null) == this

/** The heading of a PDF upload's progress. */
fun uploadStatusHeading(): String = stringRes(R.string.uploading)

/** Uploads the PDF [file] kept at [path], as a new upload (no earlier link). */
internal suspend fun uploadPdfBlock(service: PdfUploadService, file: File?, path: String, password: String, name: String, intent: Intent, prefs: SharedPreferences) =
    service.handlePdfWithDefaults(file, path, password, name, null, intent, prefs)
