/*
 * Handles app events for a bottom-sheet page-selection dialog tied to a PDF coordinator. When
 * pages are picked for this dialog, it starts the export service for the coordinator's project
 * with those pages and the format of the pending action, then closes the dialog. A cancel clears
 * the pending action. A pro-unlock event removes the end drawable from the given text view.
 */
package com.dorderio.dynamic

import android.widget.TextView
import com.dorderio.app.model.Event
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.network.PdfExportService
import com.dorderio.app.network.fileName
import com.dorderio.core.util.dismissSafely
import com.dorderio.core.util.setDrawableEnd
import com.dorderio.core.util.startServiceCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.internal.Ref

class PagesSelectionListener(
    val view: TextView,
    val coordinator: PspdfCoordinator,
    val dialog: BottomSheetDialog,
    val actionRef: Ref.ObjectRef<PdfConvertService.Action?>
) {
    fun onEventMainThread(event: Event) {
        when (event.type) {
            "cmdPagesSelected" -> {
                // Events are matched to this dialog by combining the fragment's unique key with
                // the dialog's hash code, so selections from other dialogs are ignored.
                if (event.id == coordinator.fragment.uniqueKey + dialog.hashCode()) {
                    val pages = event.data as IntArray
                    coordinator.activity?.let { activity ->
                        val project = coordinator.project
                        val name = project.fileName()
                        val title = coordinator.project.title
                        // A missing action or format returns from onEventMainThread entirely, so
                        // the dialog is not dismissed in that case.
                        val format = actionRef.element?.exportFormat ?: return
                        activity.startServiceCompat(
                            PdfExportService.createIntent(activity, project, project.localFilePath(), name, format, pages)
                        )
                    }
                    // This runs even when the activity is null, so the dialog closes without
                    // starting an export.
                    dialog.dismissSafely()
                }
            }
            "cmdPagesSelectionCancelled" -> {
                if (event.id == coordinator.fragment.uniqueKey + dialog.hashCode()) {
                    // Clearing the shared action means a later selection event for this dialog
                    // starts no export.
                    actionRef.element = null
                }
            }
            "cmdNotifyProUnlocked" -> view.setDrawableEnd(null)
            else -> { }
        }
    }
}
