/*
 * Loads the folder through TemplateAutomation, then reports success of the collection automation
 * for it.
 */
package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.core.util.mainDispatcher
import kotlinx.coroutines.withContext

suspend fun autoCreateFolder(context: Context, folderId: Long) {
    TemplateAutomation.loadFolder(context, folderId, true)

    // The success event is posted only after loading returns, and on the main dispatcher.
    withContext(mainDispatcher()) {
        showCollectionAutomationSuccess(folderId)
    }
}
