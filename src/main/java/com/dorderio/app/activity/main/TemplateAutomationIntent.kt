/*
 * Starts template automation with the intent's project, folder and company ids; missing folder or
 * company ids default to 0.
 */
package com.dorderio.app.activity.main

import android.content.Intent
import com.dorderio.app.utilities.TemplateAutomation

internal suspend fun handleTemplateAutomation(activity: DesignEditorActivity, intent: Intent) {
    TemplateAutomation.start(
        activity,
        intent.getStringExtra("argProjectId"),
        intent.getLongExtra("argFolderId", 0L),
        intent.getLongExtra("argCompanyId", 0L)
    )
}
