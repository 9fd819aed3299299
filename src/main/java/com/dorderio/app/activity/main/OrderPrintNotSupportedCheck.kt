/*
 * Decides how the print screen reacts when selected pages can't be printed. It can send the
 * project back to the editor for repair, show an alert offering auto-fix or contact, or contact
 * support and close. check works through these cases in order and stops at the first that applies.
 * The shared autofixing reference is set by auto-fix buttons, so the dismiss listeners leave the
 * activity open while a fix runs.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.content.DialogInterface
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.model.ProjectPage
import com.dorderio.app.utilities.Constants
import com.dorderio.app.utilities.Support
import com.dorderio.app.utilities.contactSupport
import com.dorderio.app.utilities.convertSize
import com.dorderio.app.utilities.isCompanyFlow
import com.dorderio.core.base.formatStringRes
import com.dorderio.core.base.stringRes
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.cancelButton
import com.dorderio.core.util.log
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.showDialog
import com.dorderio.pdf.R
import kotlin.jvm.internal.Ref
import kotlin.math.abs

class OrderPrintNotSupportedCheck(
    private val format: LayoutFormat?,
    private val activity: OrderPrintActivity,
    private val pagesWithBrokenData: List<ProjectPage>,
    private val unsupportedSelectedPages: List<Int>,
    private val supportType: Support,
    private val dpi: Float,
    private val tolerance: Float,
    val autofixing: Ref.BooleanRef
) {
    companion object {
        /**
         * Dismissing the dialog closes the activity unless an auto-fix button already set
         * autofixing.
         */
        private fun onFirstDialogDismissed(autofixing: Ref.BooleanRef, activity: OrderPrintActivity, dialog: DialogInterface) {
            if (!autofixing.element) {
                activity.finish()
            }
        }

        private fun onSecondDialogDismissed(autofixing: Ref.BooleanRef, activity: OrderPrintActivity, dialog: DialogInterface) {
            if (!autofixing.element) {
                activity.finish()
            }
        }
    }

    fun check() {
        val firstPageWithInconsistentUnit: Iterator<Int>;
        // A repair redirect needs four things: a known format, at most two selected pages, at
        // least one broken page, and every broken page passing allPagesFixable.
        if ((format != null) && (activity.pages.size <= 2) && (pagesWithBrokenData.isNotEmpty()) && (allPagesFixable(format))) {
            // If this activity's own intent already carries the repair flag, the redirect is
            // skipped and the checks below run instead. This stops the repair from being requested
            // again.
            val repairingForPrint: Boolean = activity.getIntent().getBooleanExtra("argPrintRepairProject", false);
            if (!repairingForPrint) {
                log("All unsupported selected pages can be autofixed by reopening in the editor and saving them");
                // The editor isn't started here; the result intent returned to the caller names
                // DesignEditorActivity and carries the project as JSON.
                activity.repairRequested = true;
                // The editor page is one-based, so selected pages [0, 3] open page 4.
                activity.setResult(Activity.RESULT_OK, newIntentForClass(
                    activity,
                    DesignEditorActivity::class.java,
                    *arrayOf(
                        Pair("argProject", activity.project.toJson()),
                        Pair("argPrintRepairProject", true),
                        Pair("argPrintPages", activity.pages),
                        Pair("argEditorCurrentPage", activity.pages.last() + 1)
                    )
                ));
                activity.finish();
                return;
            }
        }
        // Equal sizes mean every selected page is unsupported, for example pages [0, 1] with
        // unsupported [0, 1]. No alert is shown in that case.
        if (unsupportedSelectedPages.size == activity.pages.size) {
            log("All selected pages are unsupported for printing");
            activity.contactSupport(supportType, details = activity.supportExtras);
            activity.finish();
        } else {
            firstPageWithInconsistentUnit = unsupportedSelectedPages.iterator();
            while (firstPageWithInconsistentUnit.hasNext()) {
                val input: Int = firstPageWithInconsistentUnit.next();
                // The first pixel-sized unsupported page shows a single alert and returns, so
                // later pages are never checked.
                if (activity.project.pages[input].unit == "px") {
                    // The auto-fix hint is added only outside the company flow.
                    val message = stringRes(R.string.at_least_one_page_is_sized_in_pixels_etc) +
                        if (!isCompanyFlow) "\n" + stringRes(R.string.tap_auto_fix_to_automatically_copy_your_whole_project_etc) else ""
                    val messageDialog = activity.alertCompat(message) {
                        // The alert's buttons come from UnsupportedPagesAlertBuilder, which gets
                        // the same autofixing reference that the dismiss listener reads.
                        UnsupportedPagesAlertBuilder(activity, autofixing, unsupportedSelectedPages)(this)
                    }.showDialog()
                    // If showDialog returns null, no dismiss listener is attached and nothing here
                    // finishes the activity.
                    messageDialog?.setOnDismissListener { onFirstDialogDismissed(autofixing, activity, it) }
                    return;
                }
            }
            if ((format != null) && (unsupportedSelectedPages.isNotEmpty())) {
                log("Some selected pages are unsupported for printing because they have different dimensions than the project");
                // If the format has a name, the name and size are merged through the
                // s1_s2_in_brackets string; otherwise only the size is shown.
                var formatName: String = format.formattedSize;
                if (format.name.isNotEmpty()) {
                    formatName = formatStringRes(R.string.s1_s2_in_brackets, format.name, formatName);
                };
                // The size comparison always holds in this branch, because the equal case was
                // handled above. So auto-fix depends only on not being in the company flow.
                val autofix: Boolean = (unsupportedSelectedPages.size != activity.pages.size) && (!isCompanyFlow);
                val message = formatStringRes(R.string.some_of_your_selected_pages_are_sized_differently_from_your_projects_format_s_etc, formatName) +
                    if (autofix) "\n" + stringRes(R.string.tap_auto_fix_to_automatically_copy_your_whole_project_etc) else ""
                val messageDialog = activity.alertCompat(message) {
                    cancelButton { }
                    if (autofix) {
                        positiveButton(R.string.auto_fix) {
                            // The flag is set before autoFix runs, so the dialog closing afterward
                            // doesn't finish the activity.
                            autofixing.element = true
                            activity.autoFix(unsupportedSelectedPages)
                        }
                    } else {
                        neutralButton(formatStringRes(R.string.contact_s, Constants.supportContact)) {
                            activity.contactUs()
                        }
                    }
                }.showDialog()
                messageDialog?.setOnDismissListener { onSecondDialogDismissed(autofixing, activity, it) }
            } else {
                // This branch is reached when the format is null or no selected page is
                // unsupported.
                log("All selected pages are supported for printing, but it's still not possible to print");
                activity.contactSupport(supportType, details = activity.supportExtras);
                activity.finish();
            }
        }
    }

    // Every broken page is sized in pixels and matches the format's dimensions within tolerance
    fun allPagesFixable(format: LayoutFormat): Boolean {
        // The format's unit is force-unwrapped, so a null unit throws here. For example, with
        // tolerance 1, a converted width of 2480.0 and a page width of 2479.5 differ by 0.5 and
        // pass.
        return pagesWithBrokenData.all { p ->
            p.unit == "px" &&
                abs(format.width.convertSize(format.unit!!, dpi) - p.width) < tolerance &&
                abs(format.height.convertSize(format.unit!!, dpi) - p.height) < tolerance
        }
    }
}
