package com.dorderio.app.utilities

import org.json.JSONArray
import org.json.JSONObject

/** The array's objects that [predicate] keeps, in order; other items are skipped. */
fun JSONArray.filterJsonObjects(predicate: (JSONObject) -> Boolean): List<JSONObject> =
    (0 until length()).mapNotNull { optJSONObject(it) }.filter(predicate)
