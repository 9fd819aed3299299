/*
 * Reports whether a package is installed and enabled, logging every lookup failure and, for
 * unexpected errors, retrying with a launch-intent check.
 */
package com.dorderio.app.utilities

import android.content.Context
import android.content.pm.PackageManager
import com.dorderio.core.util.ErrorReporter
import java.util.concurrent.CancellationException

fun isPackageInstalled(context: Context, packageName: String) =
    try {
        // Throws NameNotFoundException when the package is absent; the returned info is discarded,
        // since only the lookup matters.
        context.packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
        context.packageManager.getApplicationInfo(packageName, 0).enabled
    } catch (e: CancellationException) {
        // Rethrown so that cancellation is not swallowed by the broad Throwable catch below.
        throw e
    } catch (e: PackageManager.NameNotFoundException) {
        ErrorReporter.logWarning("Error resolving $packageName", e)
        false
    } catch (t: Throwable) {
        ErrorReporter.logError("Error resolving $packageName", t)

        // Fall back to checking for a launch intent of an enabled app
        try {
            // The app counts as installed only if it has a launch intent and is also enabled.
            context.packageManager.getLaunchIntentForPackage(packageName) != null &&
                    context.packageManager.getApplicationInfo(packageName, 0).enabled
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            ErrorReporter.logError("Error resolving $packageName", t)
            false
        }
    }
