/*
 * Dialog click handler that opens the plans-billing help page and finishes the main activity when
 * the page is dismissed. The page URL uses a default base when no help URL is configured.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.Constants
import com.dorderio.core.util.openPage

internal class MainActivityOpenBillingHelp(private val activity: MainActivity) : (DialogInterface) -> Unit {
    override fun invoke(ignore: DialogInterface) {
        activity.openPage("${Constants.helpUrl ?: "https://help.example/"}plans-billing", args = *App.formatArgs(), onDismiss = MainActivityFinishAfterBillingHelp(activity))
    }
}
