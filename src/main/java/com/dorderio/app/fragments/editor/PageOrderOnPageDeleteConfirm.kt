/*
 * Deletes the selected page after confirmation, showing loading first, only when online.
 */
package com.dorderio.app.fragments.editor

import android.content.DialogInterface
import com.dorderio.app.utilities.runIfOnlineFragment

internal class PageOrderOnPageDeleteConfirm(private val order: PageOrder) : (DialogInterface) -> Unit {

    override fun invoke(it: DialogInterface) {
        // Stops silently if the selected index is outside the page list.
        val item = order.pages.getOrNull(order.selectedIndex) ?: return
        runIfOnlineFragment(order) {
            order.setLoadingVisibility(0)
            order.deletePage(item)
        }
    }
}
