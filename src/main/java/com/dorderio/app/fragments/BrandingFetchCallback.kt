/*
 * Handles a JSON response for a Templates screen. A non-null result is parsed into its restricted
 * template before the list refreshes, a null result reports an error, and progress is hidden
 * either way.
 */
package com.dorderio.app.fragments

import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.toastError
import com.dorderio.core.util.toTypedObject
import org.json.JSONObject

/**
 * Stores the template parsed from the response and refreshes the list.
 */
class BrandingFetchCallback(private val templates: Templates) {

    fun onBrandingFetched(q: ApiResponse<JSONObject>) {
        if (q.result != null) {
            val data = q.result.toString()
            templates.restrictedTemplate = data.toTypedObject<RestrictedTemplate>()
            templates.refreshList()
        } else
            templates.toastError()

        templates.hideProgress()
    }
}
