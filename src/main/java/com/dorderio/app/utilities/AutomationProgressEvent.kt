/*
 * Posts a cmdAutomationProgress event with the percentage as primary value, the automation message
 * as data, and the preview-loading flag.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.AutomationMessage
import com.dorderio.app.model.Event

fun autoCreationProgressEvent(progressPercent: Int, message: AutomationMessage, loadingPreview: Boolean) {
    Event(
        "cmdAutomationProgress",
        primaryValue = progressPercent,
        data = message,
        isLoadingPreview = loadingPreview
    ).post()
}
