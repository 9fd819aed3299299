/*
 * Returns the package's launch intent, or null when none is found.
 */
package com.dorderio.app.utilities

import android.app.Activity
import android.content.Intent

suspend fun Activity.launchIntentForPackage(
    packageName: String
): Intent? = packageManager.getLaunchIntentForPackage(packageName)
