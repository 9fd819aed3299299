package com.dorderio.app.utilities

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.Lifecycle
import com.dorderio.app.model.Project
import com.dorderio.app.network.PdfImportService
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.formattedResourceString
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.isOnline
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.showAlert
import com.dorderio.core.util.startServiceCompat
import com.dorderio.pdf.R
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

/**
 * The import of the PDF project [projectId] (titled [name]) that [activity] asked for: its file is
 * fetched (importFile), then imported (importProject) while the activity is still resumed.
 */
class ScheduledImport(activity: ToolbarActivity, var projectId: String, private val name: String, private val via: String) {
    val activityRef = WeakReference(activity)
    val toastRef = WeakReference<Context>(activity.applicationContext)

    fun importFile() {
        if (isActivityShown()) showFetchingMessage(name)
        loadProject(projectId) { onProjectLoaded(it) }
    }

    /** A PDF imported before is offered to edit again (or add as new); else it is added as a new design. */
    fun importProject() {
        val activity = activityRef.get() ?: return
        val project = Project.forId(projectId)
        val prefs = userPreferences
        val imported = prefs.getString("prefsKeyPdfProject_${project.fileUrl()}", null)?.let(Project::forId)
        if (imported == null) addNewPdfProject(activity, prefs, project, via)
        else activity.alertCompat(formattedResourceString(R.string.opening_pdf_project_named_s, imported.title), null,
            ImportAndEditPdfAlert(imported, Ref.BooleanRef(), activity, prefs, project, via, false)).showAlert()
    }
}

fun ToolbarActivity.isResumedNow() = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

fun ToolbarActivity.isShownNow() = lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

/** The wording of the button that imports a PDF as a design to edit it. */
fun getImportAndEditPdfWordingId() = R.string.import_and_edit_pdf

/**
 * Edit everything: imports the PDF of [project] as a design. The user confirms first unless
 * [skipImportConfirmation]; offline, unless [skipConnectionChecks], the user is told and may proceed.
 */
fun ToolbarActivity.startImport(project: Project, withProgressShown: Boolean, skipImportConfirmation: Boolean, skipConnectionChecks: Boolean) {
    val accepted = Ref.BooleanRef()
    when {
        !skipImportConfirmation -> alertCompat(formattedResourceString(R.string.import_pdf_to_edit_s, project.title), null,
            ConfigureAcceptDialog(accepted, this, project, withProgressShown, skipConnectionChecks)).showAlert()
        !skipConnectionChecks && !isOnline(this) -> alertCompat(R.string.you_may_be_offline, null,
            ConfigureProceedDialog(accepted, this, project, withProgressShown, skipImportConfirmation)).showAlert()
        else -> {
            if (withProgressShown) showProgress(formattedResourceString(R.string.fetching_file_s, project.title))
            ScheduledImport(this, project.id, project.title, "import").runImportStep()
        }
    }
}

/** Hands the PDF of [project] to PdfImportService, which makes a new design of it. */
fun addNewPdfProject(activity: ToolbarActivity, userPrefs: SharedPreferences, project: Project, via: String) {
    Analytics.track("Import PDF", mapOf("via" to via, "signedIn" to userPrefs.contains("prefsKeyUserId")))
    activity.hideProgress()
    activity.startServiceCompat(activity.newIntentForClass<PdfImportService>("item" to project.localFilePath()))
}
