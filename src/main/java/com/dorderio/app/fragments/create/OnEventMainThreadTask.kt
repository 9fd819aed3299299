package com.dorderio.app.fragments.create

import androidx.fragment.app.FragmentActivity
import com.dorderio.app.utilities.TemplateAutomation

class OnEventMainThreadTask(private val formats: Formats) {

    /**
     * Automation is force-loaded only when none is pending; formats are reloaded in every case
     * except a missing activity.
     */
    suspend fun run() {
        if ( formats.pendingAutomation() == null ) {
            // Without an activity nothing is loaded and the formats are left as they are
            val activity: FragmentActivity = formats.getActivity() ?: return
            TemplateAutomation.loadAutomation(activity, force = true)
        }

        // Runs only after loadAutomation has returned.
        formats.reloadFormats()
    }
}
