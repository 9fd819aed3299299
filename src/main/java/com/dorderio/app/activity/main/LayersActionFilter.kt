/*
 * Tells whether an element action has the Layers action type.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.ElementAction

object LayersActionFilter {
  fun isLayersAction(action: ElementAction): Boolean = action.actionType == ElementActionType.Layers
}
