package com.dorderio.app.activity.main

import android.view.View
import android.view.ViewGroup

/** Removes [view] from its parent and clears the secondary tools of [activity]. */
internal class HideSecondaryToolsAction(private val view: View, private val activity: EditorActivity) : () -> Unit {
    /**
     * If the view has no ViewGroup parent, removal is skipped but the tools are still cleared.
     */
    override fun invoke() {
        (view.parent as? ViewGroup)?.removeView(view)
        activity.secondaryTools.clear()
    }
}
