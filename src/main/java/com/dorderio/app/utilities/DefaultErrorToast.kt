package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.core.util.showToast
import com.dorderio.pdf.R

/** Tells the user [messageId]. */
fun showToast(context: Context?, @androidx.annotation.StringRes messageId: Int) = context.showToast(messageId)

/** Tells the user that something went wrong, with no more detail. */
fun Context?.toastDefaultError() = showToast(R.string.something_went_wrong)
