package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.dorderio.core.util.ErrorReporter

/** Tells the user that a request failed. */
fun Fragment.handleError() = toastError()

/** Reports [t], the failure of the [event] step, and tells the user that something went wrong. */
fun handleError(context: Context, event: String, t: Throwable) {
    ErrorReporter.report(Exception(event, t))
    context.showError()
}

/** Reports [throwable] and tells the user that something went wrong. */
fun Activity.handleError(throwable: Throwable) = handleError(this, "error", throwable)
