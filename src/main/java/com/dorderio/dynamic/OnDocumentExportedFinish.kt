/*
 * Ends the export by calling finishExport with both flags true.
 */
package com.dorderio.dynamic

import com.dorderio.dynamic.PspdfCoordinator.SaveListener

fun SaveListener.onDocumentExportedFinish() {
    finishExport(true, true)
}
