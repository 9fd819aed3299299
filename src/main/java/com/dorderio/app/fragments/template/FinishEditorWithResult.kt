/*
 * Sets RESULT_OK on the given activity and then finishes it, as a no-argument callback.
 */
package com.dorderio.app.fragments.template

import android.app.Activity
import com.dorderio.core.activity.ToolbarActivity

internal class FinishEditorWithResult(private val activity: ToolbarActivity) : () -> Unit {
    override fun invoke() {
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
