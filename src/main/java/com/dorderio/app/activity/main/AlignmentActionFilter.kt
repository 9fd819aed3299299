/*
 * Tests whether an element action has the alignment type, by plain equality.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.ElementAction

class AlignmentActionFilter {
    fun isAlignmentAction(action: ElementAction): Boolean = action.type == ElementActionType.Alignment
}
