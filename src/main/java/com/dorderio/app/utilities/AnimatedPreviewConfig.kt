package com.dorderio.app.utilities

import android.view.View
import android.view.ViewGroup
import com.dorderio.app.Dorderio

/** Whether the app's config (the animated previews' settings among it) is still to be fetched. */
fun isConfigUpdatePending(): Boolean = Dorderio.configRepository.getConfig() == null

/** Fetches the app's config anew. */
suspend fun updateConfig() = Dorderio.configRepository.refresh()

/** Makes the view fill its parent. */
fun View.fillParent() {
    layoutParams?.let {
        it.width = ViewGroup.LayoutParams.MATCH_PARENT
        it.height = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams = it
    }
}
