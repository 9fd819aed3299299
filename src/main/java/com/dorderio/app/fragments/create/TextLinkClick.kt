/*
 * Opens WebContainerActivity with the given text under the "text" extra, using the text view's
 * context; if there is no context, nothing starts.
 */
package com.dorderio.app.fragments.create

import android.widget.TextView
import com.dorderio.app.activity.WebContainerActivity
import com.dorderio.core.util.newIntentForClass

class TextLinkClick(private val textView: TextView) : (String) -> Unit {
    override fun invoke(text: String) {
        textView.context?.let { context ->
            context.startActivity(context.newIntentForClass(WebContainerActivity::class.java, "text" to text))
        }
    }
}
