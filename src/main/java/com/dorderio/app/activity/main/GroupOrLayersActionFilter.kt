package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.ElementAction

/**
 * Tests whether an element action is a group action or a layers action.
 */
class GroupOrLayersActionFilter {
    fun isGroupOrLayersAction(action: ElementAction): Boolean = action.type == ElementActionType.Group || action.type == ElementActionType.Layers
}
