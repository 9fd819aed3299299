/*
 * When invoked, sets the shared selection flag to false, then has the activity clear its
 * selection.
 */
package com.dorderio.app

import kotlin.jvm.internal.Ref

class ClearSelectionAction(
    private val madeSelection: Ref.BooleanRef,
    private val activity: FileConversionActivity
) : () -> Unit {
    override fun invoke() {
        madeSelection.element = false
        activity.clearSelection()
    }
}
