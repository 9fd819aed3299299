/*
 * Hides the text editor overlay and field and clears the field's text. It then creates the
 * pull-out text editor screen and starts it as a panel for a result, passing the element's type
 * ordinal and text.
 */
package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.Screen
import com.dorderio.app.model.EditorElement
import com.dorderio.core.util.withArgument
import com.dorderio.core.util.withText

class TextEditorOpener(private val element: EditorElement) : (EditorActivity) -> Unit {

    override fun invoke(activity: EditorActivity) {
        activity.textEditorOverlay().visibility = View.GONE

        with(activity.textEditorField()) {
            visibility = View.GONE
            setText(null)
        }

        val f = Screen.PULL_OUT_TEXT_EDITOR.create()

        activity.startPanelForResult(
            f.withArgument("argElementType" to element.type.ordinal).withText(element.text),
            16
        )
    }
}
