/*
 * Resizes the current page to a format picked in ResizeActivity, reacting only to
 * cmdFormatSelected events whose id equals the activity's hash code. The event's LayoutFormat is
 * compared with the format the page already matches. If width, height and unit all agree, a
 * confirmation dialog is shown first; otherwise the resize runs at once through applyLayoutFormat.
 */
package com.dorderio.app.activity

import com.dorderio.app.model.Event
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.matchingFormats
import com.dorderio.app.utilities.resizeDesign
import com.dorderio.core.util.createDialog
import com.dorderio.core.util.cancelButton
import com.dorderio.core.util.showDialog
import com.dorderio.pdf.R

class ResizeActivityFormatSelectedHandler(private val event: Event, private val activity: ResizeActivity) {
    fun handleEvent() {
        if (event.command == "cmdFormatSelected" && event.id == activity.hashCode()) {
            val formats = activity.formatsProvider().getFormats()

            with(event.data as LayoutFormat) {
                val unit = this.unit ?: "px"

                // pageNumber is treated as 1-based, so page 1 reads list index 0.
                val page = activity.project.pages[activity.pageNumber.dec()]

                // Prefer the format the project names for this page; if that name is null or not
                // in the list, fall back to the first format whose size fits the page in the
                // page's own unit.
                val matchingFormat =
                    page.getFormatNameForProject(activity.project)?.let { name -> formats.firstOrNull { it.name == name } }
                        ?: matchingFormats(Size(page.width, page.height), page.unit, formats).firstOrNull()

                // Confirm first when the page already has the selected size
                if (
                    matchingFormat?.width == width &&
                    matchingFormat.height == height &&
                    matchingFormat.unit == unit
                )
                    showDialog(createDialog(activity, R.string.the_design_is_already_of_this_size_etc) {
                        positiveButton(R.string.yes) {
                            // this@with is needed because inside the dialog builder a plain this
                            // does not refer to the selected format.
                            applyLayoutFormatNow(activity, this@with, unit, formats)
                        }
                        cancelButton()
                    })
                else
                    applyLayoutFormat(activity, this, unit, formats)
            }
        }
    }

    companion object {
        fun applyLayoutFormatNow(activity: ResizeActivity, format: LayoutFormat, unit: String, formats: List<LayoutFormat>) =
            applyLayoutFormat(activity, format, unit, formats)

        /**
         * Only named, non-custom formats pass an id: the listed format's id by name, else the
         * format's own, parsed as a Long; custom, unnamed or unparseable ids become 0.
         */
        fun applyLayoutFormat(activity: ResizeActivity, format: LayoutFormat, unit: String, formats: List<LayoutFormat>) =
            resizeDesign(
                activity,
                activity.project,
                activity.pageNumber,
                format.width,
                format.height,
                unit,
                if (!format.isCustom && format.name.isNotEmpty())
                    (formats.firstOrNull { it.name == format.name }?.id ?: format.id)?.toString()?.toLongOrNull() ?: 0L
                else
                    0L
            )
    }
}
