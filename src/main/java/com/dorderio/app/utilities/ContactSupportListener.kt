/*
 * Dialog click handler that ignores the dialog and starts a support request, adding the
 * unsupported XFA reason to its details.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface
import com.dorderio.core.activity.ToolbarActivity

class ContactSupportListener(private val activity: ToolbarActivity) {
    fun contactSupport(it: DialogInterface) {
        activity.contactSupport(
            details = AddUnsupportedXfaReason::invoke
        )
    }
}
