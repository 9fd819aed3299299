/*
 * Binds an intent, callback and activity for a deferred call to ToolbarActivity's static helper,
 * exactly as ExecuteIfActivityExists1 does.
 */
package com.dorderio.core.activity

import android.content.Intent

private class ExecuteIfActivityExists2(
    val intent: Intent,
    val onActivityExists: (Intent) -> Unit,
    val activity: ToolbarActivity
) {
    fun execute() = ToolbarActivity.executePendingIntentIfOriginalActivityIsRunning(onActivityExists, activity, intent)
}
