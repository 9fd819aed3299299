/*
 * Suspends the caller until the activity's awaitLoaded call returns.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.awaitLoaded

internal suspend fun suspendWhenReady(activity: DesignEditorActivity) {
    activity.awaitLoaded()
}
