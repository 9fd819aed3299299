/*
 * Tests whether an action is one of the three text style toggles: bold, italic or underline.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.ElementAction

class TextStyleActionFilter {
    fun isTextStyleAction(at: ElementAction): Boolean =
            at.type == ElementActionType.Bold || at.type == ElementActionType.Italic || at.type == ElementActionType.Underline
}
