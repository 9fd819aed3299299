/*
 * Wires the three buttons of an export alert. Continue sets the shared overrideSize flag and
 * replays the send-to button's click. Resize resizes the project's page to the predefined size.
 * Both close the bottom sheet, and Cancel does nothing.
 */
package com.dorderio.app.activity.main

import android.widget.TextView
import com.dorderio.app.network.DownloadProjectService
import com.dorderio.app.utilities.resizeProject
import com.dorderio.core.util.dismissSafely
import com.dorderio.pdf.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.internal.Ref
import com.dorderio.core.util.AlertBuilder

internal fun DesignEditorActivity.setUpExportResizeDialog(
    alert: AlertBuilder<*>,
    overrideSize: Ref.BooleanRef,
    bSendTo: TextView,
    bottomSheetDialog: BottomSheetDialog,
    predefinedSize: DownloadProjectService.PredefinedSize,
    page: Int
) {
    alert.positiveButton(R.string.action_continue) {
        // The flag is set before the replayed click, so that handler already sees the override.
        overrideSize.element = true
        bSendTo.callOnClick()
        bottomSheetDialog.dismissSafely()
    }

    alert.neutralButton(R.string.resize) {
        // Destructures the predefined size into offering id, theme id, width and height.
        predefinedSize.let { (offeringId, themeId, width, height) ->
            resizeProject(this, project!!, page, offeringId, themeId, width, height)
        }
        bottomSheetDialog.dismissSafely()
    }

    alert.negativeButton(android.R.string.cancel, NO_OP_CANCEL_RESIZE)
}
