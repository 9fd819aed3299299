/*
 * Lets the tour launch an app that is already installed, or otherwise view a url through a
 * new-task intent.
 */
package com.dorderio.app.fragments.tour

import android.content.Intent
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.openApp
import com.dorderio.core.util.toUri
import com.dorderio.core.util.withFlagNewTask

// Opens the installed app, otherwise views the url
suspend fun openUrl(app: App?, moreAppsTour: MoreAppsTour, url: String) {
    // A null app always takes the url path, because its installation cannot be checked.
    if (app != null && app.isInstalled(moreAppsTour)) {
        // If the tour has no activity, nothing is opened and the url is not viewed either.
        moreAppsTour.activity?.openApp(app)
    } else {
        moreAppsTour.startActivity(Intent(Intent.ACTION_VIEW, url.toUri()).withFlagNewTask())
    }
}
