package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.AppEnvironment
import com.dorderio.app.Dorderio
import com.dorderio.app.model.Country
import com.dorderio.core.base.getString
import com.dorderio.core.base.getDefaultPreferences
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.onLaidOut
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.File
import java.lang.ref.WeakReference

/*
 * The report-an-issue step (the drawer's Report an issue and Request a feature, and each [Support] kind): a dialog
 * takes the user's comment (at least [MIN_FEEDBACK_CHARACTERS] characters, unless the kind needs none), the reply
 * address, and a screenshot of the screen it was opened over and the app's logs, then files a support ticket on the
 * app's server ("support/tickets", this port's name: no file names the request) and adds the report's data and its
 * uploaded files to it (submitFeedbackData). A ticket that can't be made goes to support by e-mail.
 */

const val MIN_FEEDBACK_CHARACTERS = 10

/** Opens the feedback dialog for [type] over this screen; [file] (a log) and [details] go with the report. */
fun Activity.sendFeedback(type: Support, includeLogs: Boolean = true, file: File? = null, details: ((JSONObject) -> Unit)? = null) {
    FeedbackMaoniHandler(this as AppCompatActivity, type, includeLogs, takeScreenshot(), file, details).show()
}

/** The screen as shown, kept as a PNG in the cache; null when it isn't laid out. */
fun Activity.takeScreenshot(): File? {
    val root = window?.decorView?.rootView?.takeIf { it.width > 0 && it.height > 0 } ?: return null
    val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    return File(cacheDir, "screenshot-${System.currentTimeMillis()}.png").also { file ->
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

/** The feedback dialog of [type]: its comment and address fields, the screenshot and log boxes, the claim's country. */
class FeedbackMaoniHandler(
    private val activity: AppCompatActivity,
    private val type: Support,
    private val includeLogs: Boolean,
    private val screenshot: File?,
    private val log: File?,
    private val details: ((JSONObject) -> Unit)?
) {
    val contextReference: WeakReference<Context>? = WeakReference(activity)
    var spinner: Spinner? = null

    fun show() {
        val view = activity.layoutInflater.inflate(R.layout.dialog_feedback, null)
        val etComment = view.findViewById<EditText>(R.id.etComment)
        val etEmail = view.findViewById<EditText>(R.id.etEmail)
        val cbScreenshot = view.findViewById<CheckBox>(R.id.cbScreenshot)
        val cbLogs = view.findViewById<CheckBox>(R.id.cbLogs)
        etEmail.setText(getDefaultPreferences().getString("user_email"))
        cbScreenshot.visibility = if (screenshot != null) View.VISIBLE else View.GONE
        cbLogs.isChecked = includeLogs
        // A copyright claim names where it applies: everywhere, or a country picked from the list
        val claimCountryTypes = arrayOf(activity.getString(R.string.worldwide), activity.getString(R.string.select_country))
        spinner = view.findViewById<Spinner>(R.id.spClaimCountry).also { spinner ->
            spinner.visibility = if (type == Support.COPYRIGHT) View.VISIBLE else View.GONE
            FeedbackCountrySelected(claimCountryTypes, this).invoke(Country("", claimCountryTypes[1]))
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                    if (position == 1) pickCountry(FeedbackCountrySelected(claimCountryTypes, this@FeedbackMaoniHandler))
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
        etComment.onLaidOut { FeedbackShowKeyboardOnLayout(this@FeedbackMaoniHandler, this)() }

        val dialog = AlertDialog.Builder(activity).setTitle(type.subjectId).setView(view)
            .setPositiveButton(R.string.send, null).setNegativeButton(android.R.string.cancel, null).show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val comment = etComment.text.toString().trim()
            if (!type.noMinCharacters && comment.length < MIN_FEEDBACK_CHARACTERS) {
                etComment.error = activity.getString(R.string.please_write_at_least_d_characters, MIN_FEEDBACK_CHARACTERS)
                return@setOnClickListener
            }
            val data = JSONObject()
            details?.invoke(data)
            if (type == Support.COPYRIGHT) data.put("claim_country", spinner?.selectedItem?.toString())
            dialog.dismiss()
            activity.submitFeedback(
                type, comment, etEmail.text.toString().trim(), data,
                screenshot.takeIf { cbScreenshot.isChecked }, log.takeIf { cbLogs.isChecked }, cbLogs.isChecked
            )
        }
    }

    private fun pickCountry(onPicked: (Country) -> Unit) {
        val countries = Country.load(activity).orEmpty()
        AlertDialog.Builder(activity).setItems(countries.map { it.name }.toTypedArray()) { _, i -> onPicked(countries[i]) }.show()
    }
}

/**
 * Files the report: the ticket first (subject, comment, reply address, the app's details), then its data, screenshot
 * and logs through [submitFeedbackData], which also tells which of the app's servers timed out.
 */
fun AppCompatActivity.submitFeedback(type: Support, comment: String, email: String, joData: JSONObject, screenshot: File?, log: File?, withLogs: Boolean) {
    val subject = getString(type.subjectId)
    val userEmail = getDefaultPreferences().getString("user_email").ifEmpty { null }
    val joParams = JSONObject().put("subject", subject).put("comment", comment).put("email", email).put("type", type.name)
        .put("app_version", com.dorderio.app.BuildConfig.VERSION_NAME).put("flavor", FLAVOR).put("user_id", currentUserId)
    val applicationContext = applicationContext
    lifecycleScope.launch {
        val response = Dorderio.repository.execute<JSONObject>("support/tickets", joParams.toRequestBody(), doNotAppendCredentials = isGuestMode)
        val ticketId = response.data?.optString("id")?.ifEmpty { null }
        val apiUrl = AppEnvironment.apiBaseUrl()
        submitFeedbackData(
            joData, email, userEmail, screenshot, lifecycleScope, "txt", "crash-screenshots", log,
            ErrorReporter.recentLog.takeIf { withLogs } ?: File(""), ErrorReporter.olderLog.takeIf { withLogs } ?: File(""),
            null, false, apiUrl, !pingUrl(apiUrl), AppEnvironment.fallbackBaseUrl, false, false, false,
            response, applicationContext, joParams, type, subject, comment, isPremium(), ticketId
        )
        toast(R.string.thank_you_for_giving_us_feedback)
    }
}

/** [uploadFileToS3] in [scope] to [folder] (under the device's model with [deviceSpecific]); [contentType] confirms the extension. */
fun uploadFileToS3Defaults(
    scope: LifecycleCoroutineScope, file: File, type: String?, folder: String, deviceSpecific: Boolean,
    contentType: String? = null, onSuccess: (FileUpload, String, String, Boolean) -> Unit
): String? = scope.uploadFileToS3(file, type, if (deviceSpecific) "$folder/${android.os.Build.MODEL}" else folder, confirmedExtension = contentType, completion = onSuccess)

/**
 * One file of a report was uploaded ([state]): its link (on the fallback server with [fallback]) stands in the
 * report under [name], or a note that it failed, and goes to the ticket [ticketId]; without a ticket the report
 * went by e-mail already.
 */
fun uploadFeedbackFile(
    joData: JSONObject, applicationContext: Context, ticketId: String, joParams: JSONObject, type: Support,
    sendFallbackToPremium: Boolean, state: FileUpload, url: String, fallback: Boolean, name: String
) {
    joData.put(name, if (state == FileUpload.COMPLETED) url else "upload ${state.name.lowercase()}")
    if (fallback) joData.put("${name}_fallback", true)
    if (ticketId.isNotEmpty())
        sendFeedbackToTicket(applicationContext, ticketId, joData, joParams, "$name: ${joData.get(name)}", type, null, null, sendFallbackToPremium)
}

/** Adds [message] with the report's [joData] to the ticket [ticketId]; if that fails, the report goes by e-mail. */
fun sendFeedbackToTicket(
    applicationContext: Context, ticketId: String, joData: JSONObject, joParams: JSONObject, message: String,
    type: Support, subject: String?, comment: String?, sendFallbackToPremium: Boolean
) {
    Dorderio.applicationScope.launch {
        val body = JSONObject().put("message", message).put("data", JSONObject(joData.toString()))
        val response = Dorderio.repository.execute<JSONObject>("support/tickets/$ticketId/messages", body.toRequestBody(), doNotAppendCredentials = isGuestMode)
        if (!response.isSuccessful && subject != null)
            sendFeedbackByEmail(applicationContext, joData, joParams, type, subject, comment ?: "", sendFallbackToPremium)
    }
}

/** Sends the report to support by e-mail: [comment] with its data, to the premium address with [sendFallbackToPremium]. */
fun sendFeedbackByEmail(
    applicationContext: Context, joData: JSONObject, joParams: JSONObject, type: Support, subject: String,
    comment: String, sendFallbackToPremium: Boolean
) {
    applicationContext.contactSupport(type, subject = if (sendFallbackToPremium) "[Premium] $subject" else subject, message = comment) { json ->
        joData.keys().forEach { json.put(it, joData.get(it)) }
        json.put("params", joParams)
    }
}

/** Writes [content] to a new file of type [extension] in the cache, to attach to a report. */
fun createFile(content: String, extension: String): File =
    File(com.dorderio.core.base.appContext.cacheDir, "log-${System.currentTimeMillis()}.$extension").apply { writeText(content) }

/** The file's size in megabytes. */
val File.fileSizeMb: Double get() = length() / (1024.0 * 1024.0)
