/*
 * Opens a tapped text link in WebContainerActivity, passing the URL under the "text" key of an
 * intent built from the TextView's context.
 */
package com.dorderio.app.fragments.editor

import android.widget.TextView
import com.dorderio.app.activity.WebContainerActivity
import com.dorderio.core.util.newIntentForClass

internal class OpenTextLinkAction(private val tv: TextView) : (String) -> Unit {
    override fun invoke(url: String) {
        val activity = tv.context

        if (activity != null)
            activity.startActivity(
                activity.newIntentForClass(WebContainerActivity::class.java, Pair("text", url))
            )
    }
}
