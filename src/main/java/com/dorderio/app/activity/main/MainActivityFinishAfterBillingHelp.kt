/*
 * Finishes the main activity once the billing help page is dismissed.
 */
package com.dorderio.app.activity.main

internal class MainActivityFinishAfterBillingHelp(private val activity: MainActivity) : () -> Unit {
    override fun invoke() = activity.finish()
}
