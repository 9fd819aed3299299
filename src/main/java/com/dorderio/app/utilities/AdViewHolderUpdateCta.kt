/*
 * Sets the call-to-action button to the open text when the app is installed, else to the
 * get_the_app text.
 */
package com.dorderio.app.utilities

import com.dorderio.core.util.setTextResource
import com.dorderio.pdf.R

suspend fun OurAdList.AdViewHolder<*>.updateCtaText(itemPosition: Int, app: App) {
    // Stops if the holder now shows another item, or the recycler is missing or released.
    if (itemPosition != position || (recycler ?: return).isRecyclerViewReleased)
        return

    val tv = bCta
    // With no activity, the button gets the get_the_app text.
    val installed = app.isInstalled(recycler?.activity ?: return tv.setTextResource(R.string.get_the_app))

    tv.setTextResource(if (installed) R.string.open else R.string.get_the_app)
}
