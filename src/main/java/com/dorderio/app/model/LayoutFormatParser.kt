package com.dorderio.app.model

import org.json.JSONObject

/** Builds a format from its id, looking up the name stored under that id. */
class LayoutFormatParser(private val thisRun: JSONObject) : (String) -> LayoutFormat {
    override fun invoke(it: String) = LayoutFormat().apply {
        // A non-numeric id throws NumberFormatException; a missing name throws JSONException.
        id = it.toLong()
        name = thisRun.getString(it)
    }
}
