package com.dorderio.app.fragments.template

import androidx.recyclerview.widget.RecyclerView

import com.dorderio.core.util.isStationaryNetworkActive

/**
 * Applies the network check to image loading, unless the scroll state changed while the check was running.
 */
suspend fun Templates.onScrollStateChangedBody(newState: Int, recyclerView: RecyclerView) {
    val enableLoading = requireActivity().isStationaryNetworkActive()

    // The network check suspends, so the result is dropped if the scroll state changed while it
    // ran.
    if (newState == recyclerView.scrollState) {
        if (enableLoading) {
            if (isImageLoadingDisabled)
                setImageLoadingEnabled()

            if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                setTemplatePreviewLoadingEnabled(true)
        } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            setImageLoadingDisabled()
            setTemplatePreviewLoadingEnabled(true)
        }
    }
}
