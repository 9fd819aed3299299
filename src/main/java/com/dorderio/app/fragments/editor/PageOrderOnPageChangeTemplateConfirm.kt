/*
 * Confirm handler for the change-template reset dialog: it logs, then launches
 * PickTemplateActivity for result with request code 9100, passing the project id, current editor
 * page and page index taken from order. When tvChangeTemplate is selected, restriction data and
 * the company-flow flag are also sent. The flow type depends on whether the host activity is a
 * ContainerActivity.
 */
package com.dorderio.app.fragments.editor

import android.content.DialogInterface
import com.dorderio.app.activity.PickTemplateActivity
import com.dorderio.app.fragments.template.PickTemplateFlow
import com.dorderio.app.utilities.isCompanyFlow
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.util.args
import com.dorderio.core.util.createIntent
import com.dorderio.core.util.log
import com.dorderio.core.util.restrictedTemplateJson

class PageOrderOnPageChangeTemplateConfirm(private val order: PageOrder) : Function1<DialogInterface, Unit> {
        override fun invoke(it: DialogInterface) {
            log("PageOrder: Change template reset msg confirmed")
            // Inside run, activity, args, project and startActivityForResult resolve against
            // order.
            order.run {
                // A null tvChangeTemplate counts as unselected.
                if (tvChangeTemplate?.isSelected == true) {
                    // This branch needs restrictedTemplate to be set; the !! throws a
                    // NullPointerException otherwise.
                    val pairs = arrayOf<Pair<String, Any?>>(
                        "argProject" to project.id,
                        "argEditorCurrentPage" to args.getInt("argEditorCurrentPage"),
                        "index" to pageIndex,
                        "argRestrictions" to restrictions.toString(),
                        "argRestrictedTemplate" to restrictedTemplate!!.restrictedTemplateJson,
                        "argShowSet" to isCompanyFlow,
                        "argPickTemplateFlowType" to if (activity is ContainerActivity)
                            PickTemplateFlow.CHANGE_TEMPLATE
                        else
                            PickTemplateFlow.EDITOR_CHANGE_TEMPLATE
                    )
                    // With no attached activity, the intent is null and no picker starts.
                    val intent = activity?.let { createIntent(it, PickTemplateActivity::class.java, *pairs) }
                    if (intent != null)
                        startActivityForResult(intent, 9100)
                } else if (!isCompanyFlow) {
                    // In a company flow with the toggle unselected, neither branch runs and
                    // confirming launches nothing.
                    val pairs = arrayOf<Pair<String, Any?>>(
                        "argProject" to project.id,
                        "argEditorCurrentPage" to args.getInt("argEditorCurrentPage"),
                        "index" to pageIndex,
                        "argPickTemplateFlowType" to if (activity is ContainerActivity)
                            PickTemplateFlow.CHANGE_TEMPLATE
                        else
                            PickTemplateFlow.EDITOR_CHANGE_TEMPLATE
                    )
                    val intent = activity?.let { createIntent(it, PickTemplateActivity::class.java, *pairs) }
                    if (intent != null)
                        startActivityForResult(intent, 9100)
                }
            }
        }
    }
