package com.dorderio.core.util

import androidx.appcompat.app.AlertDialog
import com.dorderio.core.R
import org.json.JSONArray

/**
 * Adds a button that writes an e-mail to support (its test key [testKey]) and shows the dialog;
 * null when it could not be shown.
 */
fun AlertBuilder<AlertDialog>.addContactButton(testKey: String): AlertDialog? {
    neutralButton(R.string.contact_support) { dialog ->
        (dialog as? AlertDialog)?.context?.let { it.sendEmail(it.getString(R.string.support_at_app_com)) }
    }
    return showDialogWithDescriptions(neutralContentDescription = testKey)
}

/** True when the array holds [value]. */
fun JSONArray.jsonArrayContains(value: Any): Boolean = (0 until length()).any { opt(it) == value }
