/*
 * Posts an event asking the UI to show element actions for a part, then runs an optional callback.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.ElementAction
import com.dorderio.app.model.Event
import com.dorderio.app.model.VideoPart
import com.dorderio.core.util.FragmentUtils

private suspend fun VideoParts.updateButtonsCallback(
    userAction: Boolean,
    fromOnResume: Boolean,
    part: VideoPart?,
    actions: List<ElementAction>,
    callback: (suspend () -> Unit)?
) {
    // Explicit user actions always post. Other calls post only when they do not come from onResume
    // and the fragment is attached and resumed.
    if (userAction || (!fromOnResume && FragmentUtils.isAttached(this) && isResumed())) {
        Event(
            "cmdShowElementActions",
            number = part?.let {
                // A null part sends number -1.
                it.indexIn(project, VideoPart.TransitionLinking.NEAREST_PREFERRING_NEXT, injected + offset())
            } ?: -1,
            objectsList = actions,
            force = userAction
        ).post()
    }

    callback?.invoke()
}
