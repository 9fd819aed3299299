package com.dorderio.app.activity.main

import com.dorderio.app.model.Company

/**
 * What follows the silent sign-in the editor page's log-out asked for: the editor page [url] is
 * loaded again when it worked, else the user is signed out.
 */
internal class LogoutRetryCallback(
    private val activity: DesignEditorActivity,
    private val url: String
) : (Boolean, Company?) -> Unit {
    override fun invoke(signedIn: Boolean, user: Company?) {
        activity.handleUrlLoadingSession(url, signedIn, user)
    }
}
