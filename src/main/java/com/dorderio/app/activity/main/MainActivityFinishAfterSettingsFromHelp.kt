/*
 * Finishes the main activity after the settings screen opened from the help dialog.
 */
package com.dorderio.app.activity.main

internal class MainActivityFinishAfterSettingsFromHelp(private val activity: MainActivity) : () -> Unit {
    override fun invoke() = activity.finish()
}
