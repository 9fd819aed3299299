/*
 * Exports the project's PDF through the coordinator's activity, doing nothing if the weakly held
 * coordinator is gone or has no activity.
 */
package com.dorderio.dynamic

import com.dorderio.app.utilities.exportPdf
import java.lang.ref.WeakReference

private class ExportPdfAction(
    private val weakRef: WeakReference<PspdfCoordinator>,
    private val outer: PspdfCoordinator
) : () -> Unit {
    override fun invoke() {
        weakRef.get()?.run {
            activity?.let { it.exportPdf(outer.project) }
        }
    }
}
