/*
 * Matches an ElementAction only when its type is Group; every other type gives false.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementAction
import com.dorderio.app.model.ElementActionType

internal object ElementActionGroupFilter : (ElementAction) -> Boolean {
    override operator fun invoke(action: ElementAction) = action.type == ElementActionType.Group
}
