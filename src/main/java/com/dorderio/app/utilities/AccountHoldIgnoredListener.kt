/*
 * Dialog callback that only records an analytics event when the account hold warning is ignored.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

private object AccountHoldIgnoredListener : Function1<DialogInterface, Unit> {
    override fun invoke(it: DialogInterface) {
        Analytics.track("User ignored account hold warning")
    }
}
