/*
 * Detaches the dismiss listener from the activity's progress dialog, if one exists.
 */
package com.dorderio.app.utilities

import com.dorderio.core.activity.ToolbarActivity

class ClearDismissListener(
    private val activity: ToolbarActivity
) : () -> Unit {
    override fun invoke() {
        activity.progressDialog?.setOnDismissListener(null)
    }
}
