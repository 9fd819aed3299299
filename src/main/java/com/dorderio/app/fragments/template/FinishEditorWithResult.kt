package com.dorderio.app.fragments.template

import android.app.Activity
import com.dorderio.core.activity.ToolbarActivity

/**
 * Callback that sets RESULT_OK on the given activity and then finishes it.
 */
internal class FinishEditorWithResult(private val thisRun: ToolbarActivity) : () -> Unit {
    override fun invoke() {
        thisRun.setResult(Activity.RESULT_OK)
        thisRun.finish()
    }
}
