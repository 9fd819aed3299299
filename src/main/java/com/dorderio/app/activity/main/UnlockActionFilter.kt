/*
 * Tests whether an action has the unlock type, by equality.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.ElementAction

class UnlockActionFilter {
    fun isUnlockAction(at: ElementAction): Boolean = at.type == ElementActionType.Unlock
}
