/*
 * Ignores both JSON arguments and sends a cmdShowThumbnail event with the stored id and the string
 * as extra text.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event

import org.json.JSONArray
import org.json.JSONObject

class ShowThumbnail(private val id: String) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(p1: JSONObject?, p2: JSONArray?, p3: String?) {
        Event("cmdShowThumbnail", id, extraText = p3).send(0L)
    }
}
