/*
 * Finishes the main activity once the help page is dismissed.
 */
package com.dorderio.app.activity.main

internal class MainActivityFinishAfterHelpPage(private val activity: MainActivity) : () -> Unit {
    override fun invoke() = activity.finish()
}
