/*
 * On a click, waits until the editor's pages are ready, then shows them unless they are already
 * shown; other events are ignored.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.TapTargetAction

class PagesShowcaseAction(private val activity: EditorActivity) : (TapTargetAction) -> Unit {
    override fun invoke(pagesShowcaseAction: TapTargetAction) {
        if (pagesShowcaseAction == TapTargetAction.CLICK) {
            activity.doWhenPagesReady {
                if (!activity.arePagesShown())
                    activity.showPages()
            }
        }
    }
}
