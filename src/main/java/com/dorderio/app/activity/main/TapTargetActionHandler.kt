/*
 * Handles tap-target actions for the editor: a click while no target is current closes and
 * refreshes an open tool menu, then shows the next target.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.TapTargetAction

internal class TapTargetActionHandler(private val editorActivity: EditorActivity) : ((TapTargetAction) -> Unit) {
    override fun invoke(action: TapTargetAction) {
        with(editorActivity) {
            // Other actions, and clicks while a target is current, do nothing.
            if (currentTapTarget() == null && action == TapTargetAction.CLICK) {
                if (isToolMenuOpen) {
                    hideToolMenu()
                    refreshToolMenu()
                }

                showNextTapTarget()
            }
        }
    }
}
