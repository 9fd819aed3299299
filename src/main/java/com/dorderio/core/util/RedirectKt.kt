package com.dorderio.core.util

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog

/** The constant's name in lower case, as links and paths spell it ("create_print"). */
fun Enum<*>.lowercaseName(): String = name.lowercase()

/** An alert with [message] as its text, to be shown by the caller. */
fun Context.textAlertDialog(message: CharSequence, init: (AlertBuilder<AlertDialog>.() -> Unit)? = null): AlertBuilder<AlertDialog>? =
    alertCompat(message, null, init)

/** A copy of this intent to start, so that the one handed on (e.g. in a bus event) stays as it was. */
fun Intent.prepareForStart(): Intent = Intent(this)

/** The path segment of a link naming this value: its lowercase name with '-' for '_' (UPGRADE gives "upgrade"). */
val Enum<*>.urlPathOf: String get() = lowercaseName().replace('_', '-')
