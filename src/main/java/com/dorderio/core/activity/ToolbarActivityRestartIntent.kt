/*
 * Builds an intent that restarts the app's launch activity as a new task, falling back to this
 * activity's component.
 */
package com.dorderio.core.activity

import android.content.Intent

private suspend fun ToolbarActivity.restartIntent() =
    (packageManager.getLaunchIntentForPackage(packageName)?.component ?: componentName).let(Intent::makeRestartActivityTask)
