/*
 * Shows a dialog fragment through a ToolbarActivity's fragment manager and logs argument and state
 * errors instead of letting them propagate.
 */
package com.dorderio.core.activity

import android.util.Log
import androidx.fragment.app.DialogFragment
import com.dorderio.core.util.logException
import java.util.concurrent.CancellationException

internal class ToolbarActivityShowDialog(
    private val dialog: DialogFragment,
    private val allowMultipleInstances: Boolean,
    private val tag: String?
) : (ToolbarActivity) -> Unit {
    override fun invoke(doWhenRunning: ToolbarActivity) {
        // Failures to show the dialog are logged instead of crashing
        try {
            // When multiple instances are allowed, the tag is dropped to null; otherwise the given
            // tag is used.
            dialog.show(doWhenRunning.supportFragmentManager, tag.takeUnless { allowMultipleInstances })
        } catch (e: CancellationException) {
            // This catch comes first because CancellationException is a subclass of
            // IllegalStateException, and rethrowing it keeps cancellation from being swallowed by
            // the logging branch.
            throw e
        } catch (e: IllegalArgumentException) {
            logException(Log.ERROR, e)
        } catch (e: IllegalStateException) {
            logException(Log.ERROR, e)
        }
    }
}
