/*
 * Handles the outcome of a media pick. It removes the heavy-processing dismiss hook and hides
 * progress, then either replaces the current part, inserts the new one, or reports why nothing
 * arrived.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.VideoPart
import com.dorderio.app.utilities.showError
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import java.io.IOException
import kotlin.jvm.internal.Ref

class VideoPartsOnMediaSelectedCallback(
    private val heavyProcessing: Ref.BooleanRef,
    private val parts: VideoParts,
    private val replace: Boolean,
    private val currentItem: VideoPart
) {
    val onResult: (part: VideoPart?, e: Throwable?) -> Unit = { part, e ->
        if (heavyProcessing.element)
            parts.dialog?.setOnDismissListener(null)

        parts.hideProgressDialog()

        if (part != null && replace) { // The user picked something to replace the existing part
            // The launched update runs only if a part equal to currentItem was actually swapped.
            val replaced = parts.replacePart(part) { it == currentItem }

            if (replaced) {
                parts.launchUpdate(replace = true, callback = suspend {
                    if (parts.shouldRefresh())
                        parts.refresh()
                })
            }
        } else if (part != null) { // The user picked something to add a new part
            // The part is already in the project, so its project index minus the offset gives its
            // position in this list; for example, index 5 with offset 2 inserts at 3.
            parts.add(parts.project.parts.indexOf(part) - parts.offset(), part)

            if (parts.shouldRefresh()) {
                parts.refreshPartButtons()
                parts.refresh()
            }
        } else if (e is IOException) {
            parts.toast(R.string.the_selected_file_seems_to_be_missing)
        } else if (e != null) {
            parts.activity?.showError()
        } else {
            parts.toast(R.string.request_cancelled)
        }
    }
}
