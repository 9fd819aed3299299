/*
 * Adds a chrome_version tag for crash reporting when invoked with the Application. The Sentry
 * scope gets the tag only in production, while CrashReporter gets it in every environment. Both
 * read chromeVersion() at setup time and store it as a string.
 */
package com.dorderio.app

import android.app.Application
import com.dorderio.app.utilities.CrashReporter
import com.dorderio.core.base.chromeVersion
import io.sentry.IScope
import io.sentry.Sentry

internal class CrashReportingSetup(
    private val dorderio: Dorderio
) : (Application) -> Unit {

    fun setupCrashReporting(application: Application) {
        // Tag the Sentry scope with the Chrome version
        if (AppEnvironment.isProduction)
            Sentry.configureScope { scope -> configureScope(scope) }


        CrashReporter.setTag("chrome_version", chromeVersion().toString())
    }

    companion object {
        private fun configureScope(scope: IScope) {
            setChromeVersionTag(scope)
        }

        /**
         * Reads chromeVersion() on each call, so the tag holds the value current at that moment.
         */
        fun setChromeVersionTag(scope: IScope) {
            scope.setTag("chrome_version", chromeVersion().toString())
        }
    }

    override fun invoke(application: Application) = setupCrashReporting(application)

}
