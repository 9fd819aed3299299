package com.dorderio.app.utilities

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.activity.main.ViewerActivity
import com.dorderio.app.model.Project
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.network.PdfImportService
import com.dorderio.core.base.Config
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.startServiceCompat

/** [listener] hears the bus's "cmdNotifyProUnlocked" (its onEventMainThread) until it is removed. */
fun addProUnlockedListener(listener: Any) = listener.registerForEvents()

fun removeProUnlockedListener(listener: Any) = listener.unregisterFromEvents()

/** Credits are on for a user whose data carries a credit balance. */
fun enableCredits(): Boolean = Config.user?.has("credits") == true

/** Offers the upgrade, [reason] saying what the user tried. */
fun showUpgradeOffer(activity: Activity?, reason: String) = activity.openUpgrade(reason)

/** The PDF of [project] opened in the viewer with no editing options to offer ([showing]: the viewer is up). */
fun onPdfOpened(activity: Activity, showing: Boolean, project: Project) {
    Analytics.track("Viewed PDF", mapOf("shown" to showing, "pages" to project.pageCount()))
}

/**
 * Edit everything: the PDF of [project] is imported as a design by PdfImportService (for a signed-in
 * user; the others are asked to sign in first).
 */
fun openPdfInEditor(activity: Activity, project: Project, via: String, skipImportConfirmation: Boolean, withProgressShown: Boolean) {
    activity.requireSignIn {
        Analytics.track("Edit PDF", mapOf("via" to via))
        ImportPdfActivityAction(project, withProgressShown, skipImportConfirmation, false)(activity)
    }
}

/**
 * The PDF tools for [project] (its pages to JPG or PNG, split): the one picked asks, in the viewer
 * ([fromViewer]), which pages it takes; elsewhere PdfConvertService runs it on the whole file.
 */
fun Activity.showPdfTools(project: Project, via: String, fromViewer: Boolean) {
    val tools = PdfConvertService.Action.values().filter { it.isEnabled() }
    AlertDialog.Builder(this).setTitle(project.title).setItems(tools.map { it.label() }.toTypedArray()) { _, which ->
        Analytics.track("Tapped PDF tool", mapOf("via" to via, "tool" to tools[which].name))
        (this as? ViewerActivity)?.coordinator?.takeIf { fromViewer }?.selectPages(tools[which])
            ?: startServiceCompat(newIntentForClass<PdfConvertService>("index" to tools[which].ordinal, "item" to project.localFilePath()))
    }.show()
}
