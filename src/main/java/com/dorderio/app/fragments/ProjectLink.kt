package com.dorderio.app.fragments

import android.app.Activity
import com.dorderio.app.model.Project
import com.dorderio.core.util.copyToClipboard
import com.dorderio.pdf.R

/** Copies the design's link (its file, else its preview) to the clipboard. */
fun Project.copyLink(activity: Activity) =
    activity.copyToClipboard(fileUrl().ifEmpty { thumbnailUrl() }, R.string.text_copied_to_clipboard, R.string.error)
