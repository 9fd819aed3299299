/*
 * Runs after a stale cart is cleared and picks one save path from the event.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event

internal class ClearCartAndSave(
    private val event: Event,
    private val activity: DesignEditorActivity
) : () -> Unit {
    override fun invoke() {
        if (event.actionOnSave?.isNotEmpty() == true)
            // valueOf throws IllegalArgumentException if actionOnSave is not the name of an
            // ActionOnSave constant.
            activity.saveAs(DesignEditorActivity.ActionOnSave.valueOf(event.actionOnSave!!), false)
        else if (event.checked == true)
            activity.download(false)
        else
            activity.saveAnyway("after clearing stale shopping cart because user has already licensed all content", false)
    }
}
