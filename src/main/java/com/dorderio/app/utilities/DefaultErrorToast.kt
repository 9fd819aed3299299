package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.core.util.showToast
import com.dorderio.pdf.R

/** Tells the user that something went wrong, with no more detail. */
fun Context?.toastDefaultError() = showToast(R.string.something_went_wrong)
