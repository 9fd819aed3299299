/*
 * Function object that returns the jo JSONObject held by a JsonHolder.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.JsonHolder
import org.json.JSONObject

internal object JoGetter : (JsonHolder) -> JSONObject {
    override fun invoke(holder: JsonHolder) = holder.jo
}
