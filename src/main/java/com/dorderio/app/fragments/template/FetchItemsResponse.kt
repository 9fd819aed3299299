/*
 * Handles a network result: on success it deletes the SVG fonts CSS file and refetches items,
 * otherwise reports failure.
 */
package com.dorderio.app.fragments.template

import com.dorderio.app.network.model.NetworkResult
import java.io.File

private suspend fun GeneratedTemplates.fetchItemsResponse(response: NetworkResult<Unit, String>, svgFontsCssFile: File, refresh: Boolean) {
    if (response.isSuccess) {
        // Deletion finishes before fetchItems starts.
        svgFontsCssFile.delete()

        fetchItems(refresh)
    } else
        fetchItemsFailure()
}
