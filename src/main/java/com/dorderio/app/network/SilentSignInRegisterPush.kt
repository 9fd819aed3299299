/*
 * Requests push subscription registration, always by posting a command event first.
 */
package com.dorderio.app.network

import android.content.Context
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.editor.EditorWebViewer

suspend fun silentSignInRegisterPush(fromActiveEditor: Boolean, context: Context) {
    Event("cmdRegisterPushSubscription").post()
    // Callers outside the active editor also register directly, passing the application context.
    if (!fromActiveEditor)
        EditorWebViewer.registerPushSubscription(context.applicationContext)
}
