/*
 * Dialog handler that calls openStoreListing on the held activity and ignores the dialog argument.
 */
package com.dorderio.app.utilities

import android.app.Activity
import android.content.DialogInterface

internal class FeedbackUpdateNowListener(private val activity: Activity) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        activity.openStoreListing()
    }
}
