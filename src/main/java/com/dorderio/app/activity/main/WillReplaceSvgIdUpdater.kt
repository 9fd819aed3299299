/*
 * Acts as a callback that reads an item's id from its JSON object and records it as the photo's
 * willReplaceSvgId. It logs both the old and the new values.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Photo


import org.json.JSONArray
import org.json.JSONObject
import com.dorderio.core.util.log

internal class WillReplaceSvgIdUpdater(
        private val photo: Photo
) : (JSONObject?, JSONArray?, String?) -> Unit {

    override fun invoke(obj: JSONObject?, _children: JSONArray?, _itemId: String?) {
        // A null obj throws here, and a missing id makes getString throw. The children and item id
        // arguments are ignored.
        val itemId = obj!!.getString("id")

        log("Updating willReplaceSvgId from ${photo.willReplaceSvgId} to $itemId")

        photo.willReplaceSvgId = itemId
    }

}
