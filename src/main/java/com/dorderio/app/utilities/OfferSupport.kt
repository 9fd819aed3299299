package com.dorderio.app.utilities

import android.content.Context

/**
 * Tells the user that something failed ([message], or the default naming support) and offers to
 * write to support: [buttonActionHandler] does that, else a request about [key] is written.
 */
fun Context.offerSupport(
    key: String? = null,
    message: String? = null,
    onCancel: (() -> Unit)? = null,
    buttonActionHandler: (() -> Unit)? = null
) = showSupportDialog(key.orEmpty(), errorMessage = message, onDismiss = onCancel, onContact = buttonActionHandler)
