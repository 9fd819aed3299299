/*
 * Handles the answer to a permission request for sharing one page image. While the options are
 * alive, a grant starts SaveSharedImage asynchronously, and a denial shows the permission-denied
 * message on the activity if it still exists.
 */
package com.dorderio.app.fragments

import androidx.fragment.app.FragmentActivity
import com.dorderio.app.utilities.showPermissionDenied
import com.dorderio.core.util.runAsync
import java.lang.ref.WeakReference

internal class SharePermissionResult(
        val fullImageUrl: String?,
        val page: Int,
        val activityRef: WeakReference<FragmentActivity?>,
        val options: ExportOptions,
        val packageName: String
) : (Boolean) -> Unit {

    override fun invoke(granted: Boolean) {
        if (options.isAlive)
            if (granted) {
                runAsync(options, SaveSharedImage(this))
            } else {
                activityRef.get()?.let { it.showPermissionDenied() }
            }
    }
}
