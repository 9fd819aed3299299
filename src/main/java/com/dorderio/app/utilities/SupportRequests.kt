package com.dorderio.app.utilities

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.dorderio.app.BuildConfig
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.okButton
import com.dorderio.core.util.showSafely
import com.dorderio.pdf.R
import org.json.JSONObject

/**
 * Writes to support: an e-mail to the support address whose subject is the kind of issue and
 * whose body holds the details the caller adds (a "reason" at least), with the app's version and
 * the user's id when [withDetails] is set.
 */
fun Context.contactSupport(
    support: Support = Support.LIVE_BUG,
    withDetails: Boolean = false,
    subject: String? = null,
    message: String? = null,
    attachment: Uri? = null,
    includeLogs: Boolean = false,
    details: ((JSONObject) -> Unit)? = null
) {
    val json = JSONObject()
    details?.invoke(json)
    if (withDetails)
        json.put("app_version", BuildConfig.VERSION_NAME).put("flavor", FLAVOR).put("user_id", currentUserId)
    if (includeLogs)
        json.put("include_logs", true)
    val body = listOfNotNull(message, json.takeIf { it.length() > 0 }?.toString(2)).joinToString("\n\n")
    val email = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", Constants.supportEmail, null))
        .putExtra(Intent.EXTRA_SUBJECT, subject ?: getString(support.subjectId))
        .putExtra(Intent.EXTRA_TEXT, body)
        .apply {
            if (attachment != null) {
                putExtra(Intent.EXTRA_STREAM, attachment)
                clipData = ClipData.newRawUri("", attachment)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        }
    startActivity(
        Intent.createChooser(email, getString(R.string.contact_s, Constants.supportContact))
            .apply { if (this@contactSupport !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
    )
}

/** Writes to support about [reason], with the [error] that led to it. */
fun Context.contactSupport(reason: String, error: Throwable? = null) = contactSupport(details = ContactErrorDetails(reason, error))

/** Writes to support with [message], marked with [tags]; [onStarted] runs once the e-mail is handed on. */
fun contactSupport(context: Context, message: String, tags: Array<String>, onStarted: () -> Unit) {
    context.contactSupport(message = message) { it.put("tags", org.json.JSONArray(tags)) }
    onStarted()
}

/**
 * Tells the user that something failed ([title], the [message] naming support, or the
 * [errorMessage]) and offers to write to support about [reason]; [onContact] replaces that offer's
 * default action.
 */
fun Context.showSupportDialog(
    reason: String,
    title: String? = null,
    @StringRes message: Int = R.string.something_went_wrong_please_contact_s,
    errorMessage: String? = null,
    onDismiss: (() -> Unit)? = null,
    onRetry: (() -> Unit)? = null,
    onContact: (() -> Unit)? = null
) {
    alertCompat(errorMessage ?: getString(message, Constants.supportContact), title) {
        neutralButton(getString(R.string.contact_s, Constants.supportContact)) {
            onContact?.invoke() ?: contactSupport(reason)
        }
        if (onRetry != null) positiveButton(R.string.retry) { onRetry() } else okButton()
        if (onDismiss != null) onDismiss { onDismiss() }
    }.showSafely()
}

/** Tells the user that something went wrong and whom to contact. */
fun Context.showError() {
    alertCompat(getString(R.string.something_went_wrong_please_contact_s, Constants.supportContact), getString(R.string.error)) {
        okButton()
    }.showSafely()
}

fun Fragment.showError() {
    context?.showError()
}

/** Tells that something failed; its contact button writes to support with the details [f] adds (a reason at least). */
fun Context.showDialog(f: (JSONObject) -> Unit) = showSupportDialog("", onContact = { contactSupport(details = f) })
