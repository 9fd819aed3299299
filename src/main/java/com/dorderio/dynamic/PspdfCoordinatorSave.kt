/*
 * Saves a PDF with the given options for a PspdfCoordinator. It records the password on the
 * project, replaces the coordinator's document, and stores or clears an encrypted password for the
 * file's path in user preferences. It then hides the toolbar and saves, either directly through
 * the fragment or through saveDocument. On success with a non-empty permission set, it adds a
 * save-to-downloads toolbar action.
 */
package com.dorderio.dynamic

import android.view.View
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.userPreferences
import com.dorderio.core.base.getColorCompat
import com.dorderio.core.base.putNullableString
import com.dorderio.core.base.removeKey
import com.dorderio.core.base.resolveColor
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.encrypt
import com.dorderio.pdf.R
import com.pspdfkit.document.DocumentSaveOptions
import com.pspdfkit.document.PdfDocument
import java.io.File
import java.lang.ref.WeakReference

suspend fun PspdfCoordinator.saveWithOptions(
    saveOptions: DocumentSaveOptions,
    doc: PdfDocument,
    andRerender: Boolean
) {
    val password = saveOptions.password
    // A null password is stored on the project as an empty string.
    project.password = password.orEmpty()

    var file = File(project.localFilePath())

    // An empty permission set counts as secure: the file is opened first and no export action is
    // offered afterwards.
    val secure = saveOptions.permissions.isEmpty()

    if (secure) {
        PspdfDocument.open(
            activity ?: return,
            file,
            null,
            project.name
        )
    }

    // The boolean is true only for a non-null empty password; a null password gives false.
    document = PspdfDocument(
        activity ?: return,
        file,
        project.name,
        password?.isEmpty() == true,
        doc
    )

    // The preference key includes the local file path, so each file keeps its own entry, and a
    // null password removes it.
    if (password != null)
        userPreferences.putNullableString("prefsKeyPdfPasswordForPath_" + project.localFilePath(), password.encrypt())
    else
        userPreferences.removeKey("prefsKeyPdfPasswordForPath_" + project.localFilePath())

    if (!andRerender)
        Event("cmdUpdateProject", project = project).post()

    // Hide the toolbar on the hosting activity if there is one, otherwise on the current screen
    when {
        pager?.pagerActivity != null ->
            pager?.pagerActivity?.setToolbarVisibility(View.GONE)
        else ->
            (pager?.currentFragment as? ScreenFragment)?.setToolbarVisibility(View.GONE)
    }

    val onComplete: PspdfCoordinator.(Boolean) -> Unit = { success ->
        if (success && !secure) {
            // The toolbar action holds only a weak reference, so it does nothing once the
            // coordinator has been collected.
            val me = WeakReference(this)

            val export: () -> Unit = {
                me.get()?.exportToDownloads(project)
            }

            (pager?.currentFragment as? ScreenFragment)?.let { fragment ->
                fragment.addToolbarAction(
                    R.string.done,
                    colorPrimary = fragment.resolveColor(R.color.green),
                    iconTextId = R.string.save_to_downloads,
                    onSelected = export
                )
            } ?: pager?.pagerActivity?.let { toolbarActivity ->
                toolbarActivity.addToolbarAction(R.string.done, colorPrimary = toolbarActivity.getColorCompat(R.color.green),
                    iconTextId = R.string.save_to_downloads, onSelected = export)
            }
        }
    }

    // Save directly unless re-rendering was requested and failed
    (if (andRerender) saveDocument(onComplete)?.let { onDocumentLoadFailed(it) } else null) ?: run {
        // This runs when andRerender is false, or when saveDocument returns null, or when
        // onDocumentLoadFailed yields null.
        fragment.save()
        onComplete(true)
    }
}
