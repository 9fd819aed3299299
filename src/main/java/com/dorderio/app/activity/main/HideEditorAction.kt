/*
 * Hides the editor action panel unless the activity's editorActionLocked flag is set, in which
 * case its visibility is left unchanged.
 */
package com.dorderio.app.activity.main

import android.view.View
import android.widget.FrameLayout
import com.dorderio.app.R

class HideEditorAction(
    private val activity: DesignEditorActivity
) : () -> Unit {
    override fun invoke() {
        if (!activity.editorActionLocked.value) {
            with(activity) {
                findViewById<FrameLayout>(R.id.rlEditorAction).run {
                    visibility = View.GONE
                }
            }
        }
    }
}
