/*
 * Shows an indefinite snackbar announcing that new content is being created. Non-template
 * automation types add a line that names the campaign or company being processed, falling back to
 * the customization workspace when no name is given. The OK action tries to inflate a progress
 * layout and start it at zero.
 */
package com.dorderio.app.activity

import android.view.ViewGroup
import com.dorderio.app.model.AutomationType
import com.dorderio.core.base.color
import com.dorderio.core.base.formatStringRes
import com.dorderio.core.base.getStringRes
import com.dorderio.core.util.fromHtml
import com.dorderio.core.util.inflate
import com.dorderio.pdf.R
import com.google.android.material.snackbar.Snackbar

fun TemplateAutomationActivity.submitSnackbar(campaignOrCompanyName: String?) =
    showSnackbar(
        text = fromHtml(
            "<b>".plus(getStringRes(R.string.creating_new_content)).plus("</b>".plus(
                if (type != AutomationType.TEMPLATE)
                    "<br/>".plus(formatStringRes(R.string.processing_s_this_may_take_a_while_please_check_your_notifications_for_progress, campaignOrCompanyName ?: workspaceForCustomization))
                else ""
            ))
        )!!,
        duration = Snackbar.LENGTH_INDEFINITE,
        textColor = color(this, R.color.gray_themed),
        actionText = getStringRes(android.R.string.ok),
        action = {
            (this as? ViewGroup)?.inflate(R.layout.snackbar_progress, true)?.let { pb ->
                updateProgress(pb, 0)
            }
        }
    )
