/*
 * Confirm-button callback that, when a project exists, launches the template picker with request
 * code 9100 in the editor change-template flow. Which extras it sends depends on whether a
 * template is loaded and whether that template supports sets. With no template, the picker gets
 * only the project, page, index and flow type, and it is not opened at all when shouldShowSet() is
 * true.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.activity.PickTemplateActivity
import com.dorderio.app.fragments.template.PickTemplateFlow
import com.dorderio.app.utilities.shouldShowSet
import com.dorderio.core.util.d
import com.dorderio.core.util.restrictedTemplateJson
import org.jetbrains.anko.startActivityForResult

/**
 * Opens the template picker for replacing the current design, passing on the current template's
 * restrictions if there is a template.
 */
internal class ChangeTemplateConfirmed(private val activity: DesignEditorActivity) : (DialogInterface) -> Unit {
    override fun invoke(p1: DialogInterface) {
        d("Editor: Change template reset msg confirmed")

        // Without a project nothing happens, since every launch below reads the project id with
        // !!.
        if (activity.project != null) {
            activity.template?.let {
                // Only sets-capable templates forward argShowSet; otherwise the same extras are
                // sent without it.
                if (it.supportsSets())
                    // index is currentPage minus one, so currentPage 1 gives index 0.
                    activity.startActivityForResult<PickTemplateActivity>(9100,
                        Pair("argProject", activity.project!!.id),
                        Pair("argEditorCurrentPage", activity.currentPage),
                        Pair("index", activity.currentPage - 1),
                        Pair("argRestrictions", activity.restrictions.toString()),
                        Pair("argRestrictedTemplate", activity.template!!.restrictedTemplateJson),
                        Pair("argShowSet", shouldShowSet()),
                        Pair("argPickTemplateFlowType", PickTemplateFlow.EDITOR_CHANGE_TEMPLATE)
                    )
                else
                    activity.startActivityForResult<PickTemplateActivity>(9100,
                        Pair("argProject", activity.project!!.id),
                        Pair("argEditorCurrentPage", activity.currentPage),
                        Pair("index", activity.currentPage - 1),
                        Pair("argRestrictions", activity.restrictions.toString()),
                        Pair("argRestrictedTemplate", activity.template!!.restrictedTemplateJson),
                        Pair("argPickTemplateFlowType", PickTemplateFlow.EDITOR_CHANGE_TEMPLATE)
                    )
            } ?: run {
                    // With no template and shouldShowSet() true, the block yields Unit and no
                    // picker opens.
                    if (shouldShowSet())
                        Unit
                    else {
                        activity.startActivityForResult<PickTemplateActivity>(9100,
                            Pair("argProject", activity.project!!.id),
                            Pair("argEditorCurrentPage", activity.currentPage),
                            Pair("index", activity.currentPage - 1),
                            Pair("argPickTemplateFlowType", PickTemplateFlow.EDITOR_CHANGE_TEMPLATE)
                        )
                    }
            }
        }
    }
}
