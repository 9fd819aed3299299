/*
 * Dismisses the helper's current dialog, if there is one, then opens the web container screen with
 * the clicked string passed as its "text" parameter.
 */
package com.dorderio.app.utilities

import android.widget.TextView
import com.dorderio.app.activity.WebContainerActivity
import com.dorderio.core.util.startActivityWithParams

private class OpenWebPageOnClick(private val iab: SubscriptionIab, private val tvCancel: TextView) : (String) -> Unit {
    override fun invoke(it: String) {
        iab.currentDialog()?.dismiss()
        tvCancel.context?.startActivityWithParams<WebContainerActivity>("text" to it)
    }
}
