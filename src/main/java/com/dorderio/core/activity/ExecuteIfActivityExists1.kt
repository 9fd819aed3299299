/*
 * Binds an intent, callback and activity so ToolbarActivity's static helper can later be invoked
 * without arguments.
 */
package com.dorderio.core.activity

import android.content.Intent

private class ExecuteIfActivityExists1(
    val intent: Intent,
    val onActivityExists: (Intent) -> Unit,
    val activity: ToolbarActivity
) {
    fun execute() = ToolbarActivity.executePendingIntentIfOriginalActivityIsRunning(onActivityExists, activity, intent)
}
