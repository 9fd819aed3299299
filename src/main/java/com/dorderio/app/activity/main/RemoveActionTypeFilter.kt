/*
 * A predicate that is true for each action whose type appears in removeActionTypes.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementAction
import com.dorderio.app.model.ElementActionType

class RemoveActionTypeFilter(private val removeActionTypes: List<ElementActionType>) : (ElementAction) -> Boolean {
    override fun invoke(it: ElementAction) = it.type in removeActionTypes
}
