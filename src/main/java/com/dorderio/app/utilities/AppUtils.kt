package com.dorderio.app.utilities

import com.dorderio.core.base.stringOf
import com.dorderio.pdf.R

object AppUtils {
    /** The app's name as the user sees it. */
    val appName: String get() = stringOf(R.string.app_name)
}
