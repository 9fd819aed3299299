/*
 * Predicate that accepts an element action only when its type is RemoveBackground.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementAction
import com.dorderio.app.model.ElementActionType

private object BackRemovalActionFilter : (ElementAction) -> Boolean {
    override fun invoke(action: ElementAction) =
        action.type == ElementActionType.RemoveBackground
}
