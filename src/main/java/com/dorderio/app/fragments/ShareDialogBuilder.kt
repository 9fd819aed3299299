/*
 * Adds three buttons to a share dialog: Continue shares the design through options, Resize opens
 * ResizeActivity with the project and a page number, and Cancel only closes the dialog. Each
 * button reads options when it is tapped, not when the builder is made.
 */
package com.dorderio.app.fragments

import androidx.appcompat.app.AlertDialog
import com.dorderio.app.activity.ResizeActivity
import com.dorderio.app.network.Format
import com.dorderio.pdf.R
import com.dorderio.core.util.toJson
import com.dorderio.core.util.AlertBuilder
import org.jetbrains.anko.startActivity

internal class ShareDialogBuilder(
        private val options: ExportOptions,
        private val item: ExportOptions.ShareTarget,
        private val packageName: String,
        private val supportedFormats: Array<Format>
) : (AlertBuilder<AlertDialog>) -> Unit {

    override fun invoke(builder: AlertBuilder<AlertDialog>) {
        builder.positiveButton(R.string.action_continue) {
            // item.title must be set by the time Continue is tapped, or the non-null assertion
            // throws here.
            options.shareDesign(item.title!!, packageName, item.selected, supportedFormats)
        }
        builder.neutralButton(R.string.resize) {
            val argProject = options.project.toJson()
            // Needs at least one selected page, since first() throws on an empty list; one is
            // added to the first value, so 0 is sent as 1.
            val argEditorCurrentPage = options.selectedPages.first() + 1
            options.requireActivity().startActivity<ResizeActivity>(
                    "argProject" to argProject,
                    "argEditorCurrentPage" to argEditorCurrentPage
            )
        }
        builder.negativeButton(android.R.string.cancel, ShareCancelListener)
    }

}
