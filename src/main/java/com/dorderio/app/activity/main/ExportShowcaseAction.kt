/*
 * Runs the supplied callback only when the tap-target event is a click; any other event does
 * nothing.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.TapTargetAction

class ExportShowcaseAction(private val andDo: () -> Unit) : (TapTargetAction) -> Unit {
    override fun invoke(exportShowcaseAction: TapTargetAction) {
        if (exportShowcaseAction == TapTargetAction.CLICK) {
            andDo()
        }
    }
}
