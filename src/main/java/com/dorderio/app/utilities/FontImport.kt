package com.dorderio.app.utilities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import java.io.File

/** Adds the font [file] to the brand kit: FileUploadService uploads it and posts "cmdFileUploaded" with [extras]. */
fun addFontFile(activity: Activity, file: File, extras: Bundle?) =
    uploadPickedFile(activity, Intent().setData(Uri.fromFile(file)), extras ?: Bundle())

/** The font import was declined: nothing is uploaded. */
fun cancelFontImport(activity: Activity) = activity.toast(R.string.request_cancelled)
