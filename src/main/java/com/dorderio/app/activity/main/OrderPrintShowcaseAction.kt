/*
 * Starts a print order from the editor only when the tap-target event is a click.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.TapTargetAction

class OrderPrintShowcaseAction(private val activity: EditorActivity) : (TapTargetAction) -> Unit {
    override fun invoke(it: TapTargetAction) {
        if (it == TapTargetAction.CLICK)
            activity.orderPrint()
    }
}
