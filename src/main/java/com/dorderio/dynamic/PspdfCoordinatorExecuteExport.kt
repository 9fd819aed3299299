/*
 * Exports the passed coordinator's project as a PDF, using the activity of the weakly held
 * coordinator and doing nothing once that coordinator is gone.
 */
package com.dorderio.dynamic

import com.dorderio.app.utilities.exportPdf
import java.lang.ref.WeakReference

internal fun exportFromWeakCoordinator(weakRef: WeakReference<PspdfCoordinator>, coordinator: PspdfCoordinator) {
    weakRef.get()?.let { c ->
        c.activity?.let { act ->
            act.exportPdf(coordinator.project)
        }
    }
}
