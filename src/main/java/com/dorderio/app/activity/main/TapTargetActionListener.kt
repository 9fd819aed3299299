/*
 * Forwards tap-target callbacks to a floating action button: only a CLICK action fires the
 * button's click listener through callOnClick, and any other action is ignored.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.TapTargetAction
import com.google.android.material.floatingactionbutton.FloatingActionButton

internal class TapTargetActionListener(private val button: FloatingActionButton) : ((TapTargetAction) -> Unit) {
    override fun invoke(pagesShowcaseAction: TapTargetAction) {
        if (pagesShowcaseAction == TapTargetAction.CLICK)
            button.callOnClick()
    }
}
