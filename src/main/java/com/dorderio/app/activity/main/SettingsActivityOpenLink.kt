/*
 * Opens a link clicked in a TextView in a WebContainerActivity, passing the URL as "text"; it does
 * nothing when the view has no context.
 */
package com.dorderio.app.activity.main

import android.widget.TextView
import com.dorderio.app.activity.WebContainerActivity
import com.dorderio.core.util.newIntentForClass

/**
 * Opens a link clicked in [tv] in a [WebContainerActivity].
 */
class SettingsActivityOpenLink(
    private val tv: TextView,
) : (String) -> Unit {
    override fun invoke(it: String) {
        val c = tv.context ?: return
        c.startActivity(newIntentForClass(c, WebContainerActivity::class.java, "text" to it))
    }
}
