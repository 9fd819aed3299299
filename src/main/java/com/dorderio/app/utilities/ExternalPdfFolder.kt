package com.dorderio.app.utilities

import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.fragment.ScreenFragment
import java.io.File

/** Null while the fragment is not attached to an activity. */
internal fun ScreenFragment.externalPdfFolder(): File? =
    activity?.let { a -> a.getPdfFolder() }

/** The folder the activity keeps the user's PDFs in. */
internal val ToolbarActivity.externalPdfFolder: File
    get() = getPdfFolder()
