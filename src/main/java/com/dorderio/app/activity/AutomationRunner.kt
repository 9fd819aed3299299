/*
 * Runs the activity's template automation by passing the activity and its automation id to
 * TemplateAutomation.execute.
 */
package com.dorderio.app.activity

import com.dorderio.app.utilities.TemplateAutomation

internal class AutomationRunner(private val activity: TemplateAutomationActivity) {
    suspend operator fun invoke() {
        TemplateAutomation.execute(activity, activity.automationId)
    }
}
