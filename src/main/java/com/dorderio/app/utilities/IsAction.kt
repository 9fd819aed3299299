/*
 * Predicate object reporting whether an in-app notification has its isAction flag set.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.InAppNotification

object IsAction : (InAppNotification) -> Boolean {
    override fun invoke(n: InAppNotification): Boolean = n.isAction
}
