/*
 * Launches the web container screen from the text view's context and passes the invoked string as
 * the extra named text.
 */
package com.dorderio.app.activity.main

import android.widget.TextView
import com.dorderio.app.activity.WebContainerActivity
import com.dorderio.core.util.newIntentForClass

class OpenTextInWebContainer(private val tv: TextView) : kotlin.jvm.functions.Function1<String, kotlin.Unit> { override fun invoke(text: String) {
        // When the context is null, nothing is launched.
        tv.context?.let { context ->
            context.startActivity(context.newIntentForClass<WebContainerActivity>(
                    "text" to text
            ))
        }
    }
}
