/*
 * Matches an ElementAction only when its type is Alignment; every other type gives false.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementAction
import com.dorderio.app.model.ElementActionType

internal object ElementActionAlignmentFilter : (ElementAction) -> Boolean {
    override operator fun invoke(action: ElementAction) = action.type == ElementActionType.Alignment
}
