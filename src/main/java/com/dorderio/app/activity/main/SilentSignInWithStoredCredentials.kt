package com.dorderio.app.activity.main

import com.dorderio.app.model.Company
import com.dorderio.app.network.silentSignIn
import com.dorderio.core.util.logInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Signs the user in again with the stored credentials after the editor page [url] logged out, then
 * hands the outcome and [user] to [callback] on the main thread.
 */
internal class SilentSignInWithStoredCredentials(
    private val activity: DesignEditorActivity,
    private val url: String,
    private val callback: (Boolean, Company?) -> Unit,
    private val user: Company?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        logInfo("Signing in again for the editor page $url")
        val signedIn = silentSignIn().signIn(activity, fromActiveEditor = true)
        withContext(Dispatchers.Main) { callback(signedIn, user) }
    }
}
