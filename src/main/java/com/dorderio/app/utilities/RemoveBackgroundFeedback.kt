package com.dorderio.app.utilities

import android.app.Dialog
import android.content.Context
import com.dorderio.core.util.showProgressDialog

/** Shows a progress dialog with [message] that back may close when [cancellable]; null without a [context]. */
fun showProgressDialog(context: Context?, message: String, cancellable: Boolean = false): Dialog? =
    context?.showProgressDialog(message)?.apply { setCancelable(cancellable) }
