/*
 * Finishes the main activity after the settings screen opened from the upgrade dialog.
 */
package com.dorderio.app.activity.main

internal class MainActivityFinishAfterSettings(private val activity: MainActivity) : () -> Unit {
    override fun invoke() = activity.finish()
}
