/*
 * Turns a received array of category objects into display names through mapObjectsTo with
 * ShapeCategoryName, then posts them in a cmdGotShapeCategories event; a null array posts nothing.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event
import com.dorderio.app.utilities.mapObjectsTo
import org.json.JSONArray
import org.json.JSONObject

internal object GotShapeCategoriesHandler : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(obj: JSONObject?, array: JSONArray?, id: String?) {
        array?.let {
            Event("cmdGotShapeCategories", ArrayList<String?>().apply {
                it.mapObjectsTo(this, ShapeCategoryName)
            }).post()
        }
    }
}
