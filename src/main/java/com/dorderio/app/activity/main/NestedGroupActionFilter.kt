package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.ElementAction

/**
 * Tests whether an action has the group type, by equality.
 */
class NestedGroupActionFilter {
    fun isGroupAction(at: ElementAction): Boolean = at.type == ElementActionType.Group
}
