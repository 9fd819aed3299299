/*
 * Reacts to the editor reporting that printing opened. It first checks that each requested page
 * index maps to the page id ordered at the same position; on any mismatch, or when the project or
 * order list is absent, it shows an error snackbar and stops. Otherwise it stores bleed and slug
 * margins on the activity from the JSON's bleed object. When a double check is required it
 * switches the screen into review mode and, once progress completes, loads the order's first page;
 * otherwise it saves with CHECK_PROOF.
 */
package com.dorderio.app.activity.main

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.dorderio.app.activity.main.DesignEditorActivity.ActionOnSave
import com.dorderio.app.model.Margins
import com.dorderio.app.utilities.Analytics
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.colorOf
import com.dorderio.core.base.fadeIn
import com.dorderio.core.base.res2String
import com.dorderio.core.util.log
import com.dorderio.core.util.logException
import com.dorderio.core.util.onLaidOut
import com.dorderio.core.view.Button
import com.dorderio.core.view.TextView
import com.dorderio.pdf.R
import kotlinx.coroutines.flow.update
import org.json.JSONArray
import org.json.JSONObject

internal class PrintFlowHandler(
    private val activity: DesignEditorActivity,
    private val printOrderPages: List<Long>?,
    private val printPages: IntArray
) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(it: JSONObject?, jsonArray: JSONArray?, callback: String?) {
        log("editor.printing.opened: $it")

        val project = activity.project

        // Every requested page has to match the page ordered for printing at the same position
        if (project == null || printOrderPages == null || printPages.asSequence().mapIndexed { index, page -> Pair(index, page) }
                .any { (index, page) -> printOrderPages.getOrNull(index).let { id -> id == null || id != activity.project!!.pages.getOrNull(page)?.id } }) {
            // Logged only when both the project and order list exist, so it records a real
            // mismatch: printPages [0, 2] with order [a, b] fails unless page 2's id is b, and it
            // also fails when the order list is shorter than printPages.
            if (activity.project != null && printOrderPages != null) {
                logException(Exception("Print page inconsistency: Requested ${printPages.joinToString { p -> "$p (${activity.project?.pages?.getOrNull(p)?.id})" }}, but ordering ${printOrderPages.joinToString()}"))
            }

            val canRetry = activity.canRetry()
            // Without a retry the action label is null, so the snackbar shows no retry label; the
            // action re-saves with PRINT.
            val errorMessage = (if (canRetry) R.string.tap_to_try_again else R.string.please_try_again_soon).res2String()

            ToolbarActivity.showSnackbar(
                activity,
                R.string.terrible_failure.res2String() + '\n' + errorMessage,
                color = colorOf(R.color.error, activity),
                actionLabel = if (canRetry) R.string.retry.res2String() else null,
                onAction = { activity.performSave(ActionOnSave.PRINT, false) }
            )

            return
        }

        val bleed = it?.optJSONObject("bleed")

        // Three cases: a present bleed reads each side from the JSON, using 0.4 for any missing
        // field and cm units; a bleed object without present sets bleedNotPresent and falls
        // through to the 0.4 cm default; no bleed object gives the same default with the flag left
        // false.
        activity.bleedNotPresent = false
        activity.bleedMargins = bleed?.takeIf { it.optBoolean("present") }?.let {
            Margins(it.optDouble("left", 0.4), it.optDouble("top", 0.4), it.optDouble("right", 0.4), it.optDouble("bottom", 0.4),
                it.optString("units", "cm"))
        } ?: bleed?.let { activity.bleedNotPresent = true; null } ?: Margins(0.4,0.4,0.4,0.4,"cm")

        // Slug margins differ from the bleed margins only when bleed is present.
        activity.slugMargins = if (bleed?.optBoolean("present") == true)
            Margins(bleed.optDouble("slugLeft", 0.4), bleed.optDouble("slugTop", 0.4), bleed.optDouble("slugRight", 0.4), bleed.optDouble("slugBottom", 0.4),
                bleed.optString("units", "cm"))
        else
            activity.bleedMargins

        if (activity.doubleCheckRequired) {
            activity.doubleCheckFlow.update { true }

            activity.findViewById<TextView>(R.id.tvEditorActionTitle).setText(R.string.double_check)
            activity.findViewById<RelativeLayout>(R.id.rlPageNavigation).run {
                // Navigation appears only for projects with more than one page.
                visibility = if (activity.project.let { it != null && it.pageCount() > 1 }) View.VISIBLE else View.GONE
                if (visibility == View.VISIBLE) {
                    onLaidOut {
                        activity.findViewById<TextView>(R.id.tvEditorActionTitle).run {
                            // The navigation's width (it named the handler's JSON here, which has none).
                            setPaddingRelative(this@onLaidOut.width, paddingTop, 0, paddingBottom)
                        }
                    }
                }
            }
            activity.findViewById<LinearLayout>(R.id.rlEditorActionHeader).fadeIn(300)
            activity.findViewById<LinearLayout>(R.id.llEditorActionPerPage).fadeIn(300)

            activity.setEditorEnabled(false)

            // After progress completes, a present print order shows Skip, hides the status row and
            // loads its first page id; a missing order shows the print error instead.
            ToolbarActivity.onProgressComplete(activity) {
                activity.printOrder.let { order ->
                    if (order != null) {
                        Analytics.track("Print review", true, true)

                        activity.findViewById<Button>(R.id.bSkip).visibility = View.VISIBLE
                        activity.findViewById<RelativeLayout>(R.id.rlEditorActionStatus).visibility = View.GONE
                        activity.showPrintStatus()

                        // Assumes the order has details with at least one page id; the !!
                        // operators and first() throw otherwise.
                        val pageIds = order.details()!!.pageIds()!!
                        activity.loadPrintPage(pageIds.first())
                    } else
                        activity.showPrintError()
                }
            }
        } else
            activity.performSave(ActionOnSave.CHECK_PROOF, false)
    }
}
