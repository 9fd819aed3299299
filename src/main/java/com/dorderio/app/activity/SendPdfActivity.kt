/*
 * Asks the user whether support may check a PDF that failed to import, then closes the screen once
 * that dialog goes away. onCreate reads the project id from the intent, looks up the PDF URL and
 * the name stored for it, and shows the dialog. After showing, the positive button gets a new
 * click listener that sends the report, replacing the one given at build time. Dismissing the
 * dialog finishes the activity, so the activity lives only as long as the dialog.
 */
package com.dorderio.app.activity

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.utilities.contactSupport
import com.dorderio.app.utilities.getPdfUrl
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.app.utilities.hideUrl
import com.dorderio.app.utilities.test.feedback
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.formattedString
import com.dorderio.core.base.getStringPreference
import com.dorderio.core.base.resourceString
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.cancelButton
import com.dorderio.core.util.dismissSafely
import com.dorderio.core.util.showWithTestKey
import com.dorderio.pdf.R

class SendPdfActivity : ToolbarActivity() {
    companion object {
        fun reportFailedImport(activity: SendPdfActivity, projectId: String, pdfKey: String?, dialog: AlertDialog, view: View) {
            // The report text is the project id plus the URL passed through hideUrl, or a
            // placeholder when there is no URL. The dialog is dismissed only in the completion
            // callback, which in turn finishes the activity.
            contactSupport(activity, "FAILED PDF IMPORT: $projectId" + " " + (pdfKey?.let { hideUrl(it) } ?: "-URL missing-"), arrayOf("PDF_fail")) {
                dialog.dismissSafely()
            }
        }

        fun onDialogDismissed(activity: SendPdfActivity, di: DialogInterface) {
            activity.finish()
        }
    }

    override val layoutId get() = R.layout.activity_container_no_toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(R.string.report_pdf)

        // Without a project id the activity finishes at once and shows nothing.
        val projectId = intent.getStringExtra("argProjectId") ?: return finish()

        val pdfKeyProjectId = getPdfUrl(projectId)

        // The preference key is built from the URL itself, and the title falls back to "PDF" when
        // either the URL or the stored name is null.
        val fileName = pdfKeyProjectId?.let { getStringPreference(getUserPreferences(), "prefsKeyNameForUrl_$it") } ?: "PDF"

        alertCompat(
            "${resourceString(R.string.holy_moly_the_pdf_you_imported_is_not_responding)}\n${resourceString(R.string.can_one_of_our_developers_check_your_file_to_investigate_this_further_q)}",
            formattedString(R.string.failed_to_import_s, fileName)
        ) {
            positiveButton(R.string.send_pdf) { }
            cancelButton { }
        }.showWithTestKey(feedback.button.contact.key)?.run {
            getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                reportFailedImport(this@SendPdfActivity, projectId, pdfKeyProjectId, this, it)
            }

            setOnDismissListener {
                onDialogDismissed(this@SendPdfActivity, it)
            }
        }
    }
}
