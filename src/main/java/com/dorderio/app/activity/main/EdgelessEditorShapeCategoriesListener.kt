package com.dorderio.app.activity.main

import com.dorderio.app.model.Event
import org.json.JSONArray
import org.json.JSONObject

object EdgelessEditorShapeCategoriesListener : (JSONObject?, JSONArray?, String?) -> Unit {
    /**
     * Passes the names of the shape categories sent by the editor on as an event.
     */
    override fun invoke(joParams: JSONObject?, jsArray: JSONArray?, raw: String?) {
        jsArray?.let {
            // Only the name field of each category is forwarded; a missing array sends no event.
            Event("cmdGotShapeCategories", (0 until it.length()).map { i -> it.getJSONObject(i).getString("name") }).send(0L)
        }
    }

}
