package com.dorderio.app.fragments.editor

import com.dorderio.app.network.ApiResponse
import org.json.JSONObject

// Only delivers the result if the picker is still showing the category it was fetched for.
private suspend inline fun deliverElements(category: String, picker: ElementPicker, response: (JSONObject?) -> Unit, r: ApiResponse<JSONObject>) {
    // Null data is still passed on; a category mismatch drops the result without calling response.
    if (category == picker.selectedCategory)
        response(r.data)
}
