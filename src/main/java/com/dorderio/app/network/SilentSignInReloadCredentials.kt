/*
 * Requests a reload of editor credentials by posting a command event.
 */
package com.dorderio.app.network

import com.dorderio.app.model.Event

suspend fun silentSignInReloadCredentials() {
    Event("cmdReloadEditorCredentials").post()
}
