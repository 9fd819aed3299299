/*
 * Shows the unsupported-operation string resource as a toast on the stored activity.
 */
package com.dorderio.core.activity

import com.dorderio.core.util.toast
import com.dorderio.core.R

private class ShowUnsupportedOperation(val activity: ToolbarActivity) {

    fun execute() = activity.toast(R.string.unsupported_operation)

}
