/*
 * Refreshes items on the UI dispatcher only when the step succeeded and isAlive is true; otherwise
 * does nothing.
 */
package com.dorderio.app.fragments.template

import com.dorderio.core.util.isAlive
import com.dorderio.core.util.uiDispatcher
import kotlinx.coroutines.withContext

private suspend fun GeneratedTemplates.fontFileUrl(success: Boolean) {
    if (success && isAlive)
        withContext(uiDispatcher) {
            fontFileUrlLoad()
        }
}
