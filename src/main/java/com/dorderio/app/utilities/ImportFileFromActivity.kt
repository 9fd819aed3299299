package com.dorderio.app.utilities

import androidx.lifecycle.lifecycleScope
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.launchIn

internal class ImportFileFromActivity(private val scheduledImport: ScheduledImport) : Function2<ToolbarActivity, String, Unit> {
    fun importFile(receiver: ToolbarActivity, name: String) {
        // Only runs while the activity that scheduled the import is still alive
        scheduledImport.activityRef.get()?.lifecycleScope?.launchIn {
            // Titles the receiver, which need not be the activity held by the reference.
            receiver.title = name
        }
    }

    /**
     * Lets this be passed wherever a (ToolbarActivity, String) -> Unit callback is expected.
     */
    override fun invoke(p1: ToolbarActivity, p2: String) {
        importFile(p1, p2)
    }
}
