/*
 * Adds an ungroup button that runs UngroupClickListener with this action, its elements and the
 * caller id, and a cancel button whose handler does nothing.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementAction
import com.dorderio.pdf.R
import com.dorderio.core.util.AlertBuilder

class UngroupDialogBuilder(
    private val activity: DesignEditorActivity,
    private val item: ElementAction,
    private val elements: List<EditorElement>,
    private val callerId: Int
) : (AlertBuilder<*>) -> Unit {
    override fun invoke(builder: AlertBuilder<*>) {
        with(builder) {
            // The ungroup label comes from the com.dorderio.pdf resources, not the app's own R.
            positiveButton(R.string.action_ungroup, UngroupClickListener(activity, item, elements, callerId))
            negativeButton(android.R.string.cancel, CancelClickListener)
        }
    }
}
