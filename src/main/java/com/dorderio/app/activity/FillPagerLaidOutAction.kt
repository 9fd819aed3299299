package com.dorderio.app.activity

import android.view.View
import android.widget.EditText
import com.dorderio.app.utilities.showKeyboard

/**
 * Shows the keyboard for the field if the first visible child is shown and no text is set yet
 */
class FillPagerLaidOutAction(private val activity: TemplateAutomationActivity, private val text: EditText) : () -> Unit {

    override fun invoke() {
        val firstVisibleChild = activity.firstVisibleChild
        // The check reads the activity's currentText, not this field's text; a null first child
        // means no keyboard.
        if (firstVisibleChild != null && firstVisibleChild.visibility == View.VISIBLE && activity.currentText.isNullOrEmpty()) {
            activity.showKeyboard(text)
        }
    }
}
