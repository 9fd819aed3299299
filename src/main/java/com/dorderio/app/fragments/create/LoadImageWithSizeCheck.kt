/*
 * Makes sure size categories exist before calling loadImage. If the repository holds none, it
 * fetches them first, and if that fetch fails it shows an error instead of loading.
 */
package com.dorderio.app.fragments.create

import android.view.View
import com.dorderio.app.model.MediaItem
import com.dorderio.app.utilities.showError

suspend fun ImageViewer.loadImageWithSizeCheck(
    item: MediaItem?,
    previewUrl: String?,
    backRemoverFlow: Boolean,
    progressIView: View
) {
    // Sizes are fetched first when none are known yet
    if (sizeRepository.categories.isEmpty()) {
        // The progress view stays disabled while the fetch suspends.
        progressIView.isEnabled = false
        val sizes = sizeRepository.fetchSizes().success
        progressIView.isEnabled = true
        if (sizes)
            loadImage(item, previewUrl, backRemoverFlow)
        else
            showError()
    } else
        loadImage(item, previewUrl, backRemoverFlow)
}
