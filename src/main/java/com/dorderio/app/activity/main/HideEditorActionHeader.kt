/*
 * Hides the editor action header only when neither lock flag is set and the activity reports no
 * header actions; if any check fails, the header is left as it is.
 */
package com.dorderio.app.activity.main

import android.view.View
import android.widget.LinearLayout
import com.dorderio.app.R

class HideEditorActionHeader(
    private val activity: DesignEditorActivity
) : () -> Unit {
    override fun invoke() {
        if (!activity.editorActionLocked.value && !activity.editorActionHeaderLocked.value && !activity.hasHeaderActions()) {
            with(activity) {
                findViewById<LinearLayout>(R.id.rlEditorActionHeader).run {
                    visibility = View.GONE
                }
            }
        }
    }
}
