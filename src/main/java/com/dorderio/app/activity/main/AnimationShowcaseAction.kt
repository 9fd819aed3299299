/*
 * Starts the editor's showcase animation only when the tap-target event is a click; other events
 * are ignored.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.TapTargetAction

class AnimationShowcaseAction(private val activity: EditorActivity) : (TapTargetAction) -> Unit {
    override fun invoke(action: TapTargetAction) {
        if (action == TapTargetAction.CLICK)
            activity.animateShowcase()
    }
}
