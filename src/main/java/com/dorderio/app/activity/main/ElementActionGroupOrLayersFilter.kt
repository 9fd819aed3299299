/*
 * Matches an ElementAction when its type is either Group or Layers, and rejects every other type.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementAction
import com.dorderio.app.model.ElementActionType

internal object ElementActionGroupOrLayersFilter : (ElementAction) -> Boolean {
    override operator fun invoke(action: ElementAction) =
        action.type == ElementActionType.Group || action.type == ElementActionType.Layers
}
