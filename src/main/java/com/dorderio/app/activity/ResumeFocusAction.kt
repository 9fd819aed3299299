/*
 * Shows the keyboard for the given field only while the activity's content view is visible and its
 * search text is null or empty.
 */
package com.dorderio.app.activity

import android.widget.EditText
import androidx.core.view.isVisible
import com.dorderio.app.utilities.showKeyboard

internal class ResumeFocusAction(
    private val activity: TemplateAutomationActivity,
    private val editText: EditText
) : Function0<Unit> {
    override fun invoke() {
        if (activity.contentView?.isVisible == true && activity.searchText.isNullOrEmpty()) {
            activity.showKeyboard(editText)
        }
    }
}
