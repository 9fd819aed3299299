package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.ElementAction

/**
 * Tests whether an element action has the group type, by plain equality.
 */
class GroupActionFilter {
    fun isGroupAction(action: ElementAction): Boolean = action.type == ElementActionType.Group
}
