package com.dorderio.core.util

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/** The first whole number in the text ("50 credits" gives 50), else null. */
fun String.extractInt(): Int? = Regex("\\d+").find(this)?.value?.toIntOrNull()

// Returns the throwable, as the generic report() does (callers hand it on).
fun Throwable.report(): Throwable = also { ErrorReporter.report(it) }

/** Shows the alert with [positiveKey], [negativeKey] and [neutralKey] as its buttons' test keys (content descriptions). */
fun AlertBuilder<AlertDialog>?.showWithTestKeys(positiveKey: String?, negativeKey: String? = null, neutralKey: String? = null): AlertDialog? =
    showDialog()?.apply {
        positiveKey?.let { getButton(DialogInterface.BUTTON_POSITIVE)?.contentDescription = it }
        negativeKey?.let { getButton(DialogInterface.BUTTON_NEGATIVE)?.contentDescription = it }
        neutralKey?.let { getButton(DialogInterface.BUTTON_NEUTRAL)?.contentDescription = it }
    }

/** Sends [message] to Sentry; [andThen] is told whether it was taken (false while Sentry is off). */
fun android.content.Context.report(message: String, andThen: (Boolean) -> Unit) =
    andThen(io.sentry.Sentry.captureMessage(message, io.sentry.SentryLevel.ERROR) != io.sentry.protocol.SentryId.EMPTY_ID)
