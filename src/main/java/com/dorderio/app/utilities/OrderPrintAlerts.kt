package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.cancelButton
import com.dorderio.core.util.okButton
import com.dorderio.core.util.showSafely
import com.dorderio.pdf.R
import org.json.JSONObject

/** Tells the user that the step failed: Cancel runs [onCancel], Contact runs [onContactSupport]. */
fun Context.showConfirmation(onCancel: () -> Unit, onContactSupport: () -> Unit) {
    alertCompat(getString(R.string.something_went_wrong_please_contact_s, Constants.supportContact)) {
        setCancelable(false)
        cancelButton { onCancel() }
        positiveButton(getString(R.string.contact_s, Constants.supportContact)) { onContactSupport() }
    }.showSafely()
}

/** Writes to support about a failure, with the data that [details] adds and the app's details. */
fun Context.showWarning(details: (JSONObject) -> Unit) = contactSupport(Support.LIVE_BUG, withDetails = true, details = details)

/** What a support prompt tells support ([support]). */
class SupportPrompt {
    var details: ((JSONObject) -> Unit)? = null
}

fun SupportPrompt.support(details: (JSONObject) -> Unit) {
    this.details = details
}

/** Tells the user that something went wrong: OK runs [onOk], Contact writes to support what [prompt] names. */
fun Context.showSupportPrompt(onOk: () -> Unit, prompt: SupportPrompt.() -> Unit) {
    val details = SupportPrompt().apply(prompt).details ?: {}
    alertCompat(getString(R.string.something_went_wrong_please_contact_s, Constants.supportContact)) {
        okButton { onOk() }
        neutralButton(getString(R.string.contact_s, Constants.supportContact)) { showWarning(details) }
    }.showSafely()
}

/** [Context.userNeedsToGoOnline] of [context]. */
fun userNeedsToGoOnline(context: Context?): Boolean = context?.userNeedsToGoOnline() == true
