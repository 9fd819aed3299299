package com.dorderio.app

import android.app.Application
import com.dorderio.app.utilities.CrashReporter
import com.dorderio.core.base.chromeVersion
import io.sentry.a1_2
import io.sentry.d4_2

private class CrashReportingSetup(
    private val dorderio: Dorderio
) : (Application) -> Unit {

    fun setupCrashReporting(application: Application) {
        // Tag the Sentry scope with the Chrome version
        if (dorderio.isProduction)
            // Only production builds tag the Sentry scope; other builds skip this step.
            d4_2.C { scope -> configureScope(scope) }


        // CrashReporter gets the same tag in every build, whatever isProduction is.
        CrashReporter.setTag("chrome_version", chromeVersion().toString())
    }

    companion object {
        private fun configureScope(scope: a1_2) {
            setChromeVersionTag(scope)
        }

        fun setChromeVersionTag(scope: a1_2) {
            scope.a("chrome_version", chromeVersion().toString())
        }
    }

    override fun invoke(application: Application) = setupCrashReporting(application)

}
