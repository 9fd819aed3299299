/*
 * Sends a "cmdUpdateProjectFolders" event each time it is invoked.
 */
package com.dorderio.app.network

import com.dorderio.app.model.Event

internal object OnDownloadExecuteProjectFolder {
    operator fun invoke() {
        Event("cmdUpdateProjectFolders").send()
    }
}
