/*
 * Reacts to a session problem while loading the editor URL. In silent mode it records an analytics
 * event and reloads the same URL after a zero delay. Otherwise it clears user data and cookies,
 * then logs out silently, naming the company whose access was lost.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Company
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.LogOutFlow
import com.dorderio.app.utilities.clearAllCookies
import com.dorderio.app.utilities.clearUserData
import com.dorderio.app.utilities.logOut
import com.dorderio.core.base.runDelayed

internal fun DesignEditorActivity.handleUrlLoadingSession(passedInUrl: String, silent: Boolean, user: Company?) {
    if (silent)
        runDelayed(0L) {
            Analytics.track("Reloading editor silent", true, true)
            loadEditor(passedInUrl, true)
        }
    else {
        clearUserData()
        clearAllCookies()
        logOut(LogOutFlow.SILENT, accessLostToCompany = user)
    }
}
